/*
 * Replays a stored JSON control message into LanveVelNode.onMessage as the "local_asr.ctrl" topic
 * when run.
 */
package app.lanvevel;

import com.quavador.dui.manager.AIJavaException;

import org.json.JSONObject;

public class LanveVelMessageTask implements Runnable {

    public final LanveVelNode node;
    public final JSONObject message;

    public LanveVelMessageTask(LanveVelNode node, JSONObject message) {
        this.node = node;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            node.onMessage("local_asr.ctrl", message);
        } catch (Exception e) {
            // Failures are printed rather than rethrown, so run never throws.
            AIJavaException.printException(e);
        }
    }
}
