/*
 * Pairs a SkillContext.Builder with a Setting. Because the class is itself an ArrayList of
 * Setting, the constructor adds that Setting, so a new list holds exactly one element.
 */
package engine.setting;

import com.quavador.export.Setting;
import com.quavador.export.SkillContext;

import java.util.ArrayList;

/**
 * Skill setting。
 * 持有技能上下文Builder的Setting列表，创建时加入给定的Setting。
 */
public final class SkillSettingList extends ArrayList<Setting> {
	public Setting                  setting;
	public SkillContext.Builder skillBuilder;

	/**
	 * SkillSettingList
	 *
	 * @param builder Skill上下文Builder
	 * @param setting Skill setting
	 */
	public SkillSettingList(SkillContext.Builder builder, Setting setting) {
		super();
		this.skillBuilder = builder;
		this.setting = setting;
		// The public field and element 0 refer to the same object. A null setting is still added,
		// which gives a list of size one.
		add(this.setting);
	}

}
