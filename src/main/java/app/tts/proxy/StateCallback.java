/*
 * Turns "update_state" control events into node state changes; every other control name is
 * ignored.
 */
package app.tts.proxy;

public class StateCallback implements LocalTtsNode.StateListener
{
    public final LocalTtsNode node; 
    public StateCallback(LocalTtsNode node)
    {
        this.node = node;
    }

    @Override
    public void onControl(String ctrl, String state)
    {
        if ("update_state".equals(ctrl))
        {
            LocalTtsNode.changeTtsState(node, state);
        }
    }
}
