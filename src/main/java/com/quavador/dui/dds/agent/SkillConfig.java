/*
 * One entry of the product's skill list (product.cfg "skill_list"): the skill's id and name.
 */
package com.quavador.dui.dds.agent;

public class SkillConfig {
    public String id;
    public String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SkillConfig{id='" + id + "', name='" + name + "'}";
    }
}
