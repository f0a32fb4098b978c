package com.cyratra.yz_duivoice.voiceControl.remote;

import static org.junit.Assert.assertEquals;

import com.cyratra.yz_duivoice.AppFromStart;
import com.cyratra.yz_duivoice.DUIVoiceControl;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWord;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Another app changes the main wake word through the voice service, from the app's start behind
 * the licence check: the product's word is replaced in the SDK's wake-up engine by the new one,
 * with its pinyin worked out by the app.
 */
public class WakeWordFromStartTest extends AppFromStart {

    @Test
    public void mainWakeWordIsReplaced() throws Exception {
        final DUIVoiceControl voice = startBehindTheCheck(server);
        assertEquals("你好小乐", voice.getMainWakeupWord());

        voice.addMainWakeupWord("小爱同学", "", "0.25", "我在");

        // the wake-up node takes the change from the bus
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "小爱同学".equals(voice.getMainWakeupWord());
            }
        }, 10000);
        List<WakeupWord> words = DDSControl.getDDSControl().getMainWakeupWords();
        assertEquals(1, words.size());
        assertEquals("小爱同学", words.get(0).getName());
        assertEquals("xiao ai tong xue", words.get(0).getPinyin());
        assertEquals(0.25f, Float.parseFloat(words.get(0).getThreshold()), 0f);
    }
}
