/*
 * Maps widget type names to "context.widget.*" context strings for a
 * DialogController.DirectiveHandler. Unknown types map to an empty string.
 */
package app.dialog.control;

public class WidgetTypeMapper{
    public final DialogController.DirectiveHandler parent;

    public WidgetTypeMapper(DialogController.DirectiveHandler controller) {
        this.parent = controller;
    }

    /**
     * type must be non-null, because switching on a null String throws NullPointerException.
     * Matching is exact and case-sensitive, so "text" gives "context.widget.text" but "Text" gives
     * "".
     */
    public String toWidgetContext(String type) {
        String widgetContext = "";
        switch (type) {
            case "text":
                widgetContext = "context.widget.text";
                break;
            case "list":
                widgetContext = "context.widget.list";
                break;
            case "content":
                widgetContext = "context.widget.content";
                break;
            case "image":
                widgetContext = "context.widget.image";
                break;
            case "web":
                widgetContext = "context.widget.web";
                break;
            case "media":
                widgetContext = "context.widget.media";
                break;
            case "custom":
                widgetContext = "context.widget.custom";
                break;
            default:
                widgetContext = "";
                break;
        }
        return widgetContext;
    }

}
