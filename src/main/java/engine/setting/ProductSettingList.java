/*
 * Pairs a ProductContext.Builder with a Setting. Because the class is itself an ArrayList of
 * Setting, the constructor adds that Setting, so a new list holds exactly one element.
 */
package engine.setting;

import com.quavador.export.ProductContext;
import com.quavador.export.Setting;

import java.util.ArrayList;

/**
 * Product setting。
 * 持有产品上下文Builder的Setting列表，创建时加入给定的Setting。
 */
public final class ProductSettingList extends ArrayList<Setting> {
	public Setting                    setting;
	public ProductContext.Builder productBuilder;

	/**
	 * ProductSettingList
	 *
	 * @param builder Product上下文Builder
	 * @param setting Product setting
	 */
	public ProductSettingList(ProductContext.Builder builder, Setting setting) {
		super();
		this.productBuilder = builder;
		this.setting = setting;
		// The public field and element 0 refer to the same object. A null setting is still added,
		// which gives a list of size one.
		add(this.setting);
	}

}
