/*
 * A "content" widget: one item, described by its extras, shown alone or as an item of a
 * ListWidget.
 */
package com.quavador.dui.dsk.duiwidget;

public class ContentWidget extends DuiWidget {

    public ContentWidget() {
        super("content");
    }
}
