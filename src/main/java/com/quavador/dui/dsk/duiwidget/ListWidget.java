/*
 * A "list" widget: addWidget appends a child widget to its "content" array and keeps "count" at
 * the number of children.
 */
package com.quavador.dui.dsk.duiwidget;

import org.json.JSONArray;
import org.json.JSONException;

public class ListWidget extends DuiWidget {

    public ListWidget() {
        super("list");
    }

    public ListWidget addWidget(DuiWidget child) {
        try {
            JSONArray content = widget.optJSONArray("content");
            if (content == null) {
                content = new JSONArray();
                widget.put("content", content);
            }
            content.put(child.widget);
            widget.put("count", content.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
