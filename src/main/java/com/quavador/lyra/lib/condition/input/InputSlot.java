/*
 * Holds one recognized slot (name, value, raw text, pinyin and a start/end pair) built from a JSONObject
 * entry. toSlotJson flattens it into keys derived from the name, compareTo orders slots by start
 * position, and clone copies one for reuse.
 */
package com.quavador.lyra.lib.condition.input;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class InputSlot implements Cloneable, Comparable<InputSlot> {

    public int[] pos = new int[]{-1, -1};
    public String name;
    public String value;
    public String rawvalue;
    public String rawpinyin;
    public final String source = "dui";

    /**
     * With a null json every string stays null and pos stays {-1, -1}; pos is overwritten only
     * when the "pos" entry is found.
     */
    public InputSlot(final JSONObject json) {
        if (json != null) {
            name = json.getString("name");
            value = json.getString("value");
            rawvalue = json.getString("rawvalue");
            rawpinyin = json.getString("rawpinyin");
            JSONArray posArr = json.getJSONArray("pos");
            if (posArr != null) {
                pos[0] = posArr.getIntValue(0);
                pos[1] = posArr.getIntValue(1);
            }
        }
    }


    public String getName() {
        return name;
    }

    /**
     * Returns the live array, not a copy, so a caller that writes to it moves this slot.
     */
    public int[] getPos() {
        return pos;
    }

    public String getRawpinyin() {
        return rawpinyin;
    }

    public String getRawvalue() {
        return rawvalue;
    }

    public String getSource() {
        return source;
    }

    public String getValue() {
        return value;
    }

    public InputSlot setName(String name) {
        this.name = name;
        return this;
    }

    public InputSlot setRawpinyin(String rawpinyin) {
        this.rawpinyin = rawpinyin;
        return this;
    }

    public InputSlot setRawvalue(String rawvalue) {
        this.rawvalue = rawvalue;
        return this;
    }

    public InputSlot setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * Only non-null fields are written, except the source key, which is always present. For name
     * "city", value "a" and rawvalue "b" with no pinyin, the result holds city=a, city_origin=b
     * and city_source=dui.
     */
    public JSONObject toSlotJson() {
        JSONObject result = new JSONObject();

        if (value != null) {
            result.put(name, value);
        }
        if (rawvalue != null) {
            result.put(String.format("%s_origin", name), rawvalue);
        }
        if (rawpinyin != null) {
            result.put(String.format("%s_pinyin", name), rawpinyin);
        }
        result.put(String.format("%s_source", name), source);
        return result;
    }


    @Override
    public InputSlot clone() throws CloneNotSupportedException {
        InputSlot copy = (InputSlot) super.clone();
        copy.pos = pos.clone();
        return copy;
    }

    @Override
    public int compareTo(InputSlot o) {
        // Ascending by start offset, so a slot at 3 sorts before one at 7 (3 - 7 = -4), and slots
        // without a position (-1) come first.
        return pos[0] - o.getPos()[0];
    }
}
