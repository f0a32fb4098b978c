// Stand-in for the engine library's com.quavador.export.widget.feedback.FeedbackWidget (vendor SDK, not available); callers only read toString.
package com.quavador.export.widget.feedback;

public class FeedbackWidget {
}
