/*
 * Forwards each synthesized audio chunk from the TTS core to the node's task manager, and drops
 * chunks that arrive before the task manager exists.
 */
package app.tts.proxy;

import app.tts.cdm.CdmTtsCore.TtsDataListener;

public class StreamDataCallback implements TtsDataListener
{
    public final LocalTtsNode node; 
    public StreamDataCallback(LocalTtsNode node)
    {
        this.node = node;
    }

    @Override
    public void onData(int type, byte[] buffer, String ttsid, String text, boolean final_)
    {
        if (node.taskManager!= null)
        {
            node.taskManager.onTtsCallback(type, buffer, ttsid + "", text, final_);
        }
    }
}
