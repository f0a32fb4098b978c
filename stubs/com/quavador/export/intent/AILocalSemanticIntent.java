// Stand-in for the engine library's local semantic engine intent (vendor SDK, not available; its
// class name does not appear in the project).
package com.quavador.export.intent;

import org.json.JSONObject;

/**
 * One understanding: the text (and its pinyin), the skill it is for, and the previous result as
 * context.
 */
public class AILocalSemanticIntent {
    private String text;
    private String pinyin;
    private String skillId;
    private JSONObject context;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getSkillId() {
        return skillId;
    }

    public void setContext(JSONObject context) {
        this.context = context;
    }

    public JSONObject getContext() {
        return context;
    }
}
