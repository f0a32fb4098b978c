/*
 * Static null and emptiness checks that return at the first null or empty element; called with no
 * arguments, anyNull and anyEmpty return false.
 */
package app.dialog;

import java.util.Collection;

public class CheckUtil {
	/**
	 * if any of the object is null
	 * @param obs
	 * @return boolean
	 */
	public static boolean anyNull(Object... obs){
		for(Object ob : obs) if(null == ob) return true;
		return false;
	}
	
	/**
	 * if any of the char sequence is null or 0 length
	 * @param strs
	 * @return
	 */
	public static boolean anyEmpty(CharSequence... strs){
		for(CharSequence str : strs) if(str == null || str.length() == 0) return true;
		return false;
	}
	
	/**
	 * if the collection is null or empty
	 * @param list
	 * @return
	 */
	public static boolean isEmptyCollection(Collection<?> list){
		return list == null || list.isEmpty();
	}
}
