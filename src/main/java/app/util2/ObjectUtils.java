/*
 * Null and array checks, plus a list conversion that casts every element to a given class.
 */
package app.util2;

import java.util.ArrayList;
import java.util.List;

/**
 * 对象工具类 提供对象判空和类型转换功能
 */
public class ObjectUtils {

  /**
   * 判断对象是否为null
   */
  public static final boolean isNull(
      Object obj) {
    return obj == null;
  }

  /**
   * 判断对象是否为数组
   */
  public static final boolean isArray(
      Object obj) {
    // A null argument is reported as not an array instead of throwing.
    if (isNull(obj)) {
      return Boolean.FALSE;
    }
    return obj.getClass().isArray();
  }

  /**
   * 将Object转换为指定类型的List
   */
  public static <T> List<T> castList(Object obj, Class<T> clazz) {
    // Returns a new list, or null when obj is not a List; an element of the wrong type throws
    // ClassCastException, while null elements pass through.
    List<T> result = new ArrayList<>();
    if (obj instanceof List<?>) {
      for (Object o : (List<?>) obj) {
        result.add(clazz.cast(o));
      }
      return result;
    }
    return null;
  }
}
