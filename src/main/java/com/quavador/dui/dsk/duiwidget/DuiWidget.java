/*
 * A widget answer to a native API query. getJsonObject gives {"duiWidget": {...}}, the shape the
 * dialog reads from input.dm.data: the inner object carries the widget type and an "extra" object
 * that addExtra fills.
 */
package com.quavador.dui.dsk.duiwidget;

import org.json.JSONException;
import org.json.JSONObject;

public class DuiWidget {
    public final JSONObject widget = new JSONObject();

    public DuiWidget(String type) {
        try {
            widget.put("type", type);
            widget.put("extra", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts one value into the widget's "extra" object; a repeated key replaces the earlier value.
     */
    public DuiWidget addExtra(String key, Object value) {
        try {
            widget.getJSONObject("extra").put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A new object on each call, holding this widget under "duiWidget", so the caller may add
     * fields to it.
     */
    public JSONObject getJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("duiWidget", widget);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return getJsonObject().toString();
    }
}
