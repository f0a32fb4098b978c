/*
 * Maps a widget type name to a fixed "context.widget.<type>" key for the seven known types and
 * returns an empty string for any other type; the handler passed to the constructor is only stored
 * in a public field.
 */
package app.dialog.dm;

import app.core.dialog.processor.dm.DialogHandler;

public class WidgetContextMapper {

    public final DialogHandler.OutputResultHandler config;

    public WidgetContextMapper(DialogHandler.OutputResultHandler config) {
        this.config = config;
    }

    public String getWidgetContext(String widgetType) {
        String contextKey;

        // Matching is exact and case-sensitive, so "Text" falls to the default and yields "",
        // while a null widgetType throws NullPointerException because a String switch hashes its
        // argument.
        switch (widgetType) {
            case "text":
                contextKey = "context.widget.text";
                break;
            case "list":
                contextKey = "context.widget.list";
                break;
            case "content":
                contextKey = "context.widget.content";
                break;
            case "image":
                contextKey = "context.widget.image";
                break;
            case "web":
                contextKey = "context.widget.web";
                break;
            case "media":
                contextKey = "context.widget.media";
                break;
            case "custom":
                contextKey = "context.widget.custom";
                break;
            default:
                contextKey = "";
                break;
        }

        return contextKey;
    }
}
