package com.cyratra.yz_duivoice.voiceParse.semanticParse.command;

import static com.cyratra.standin.StandInApplication.remote;

import com.cyratra.standin.CloudDialogServer;
import com.cyratra.yz_duivoice.AppFromStart;
import com.cyratra.yz_duivoice.DUIVoiceControl;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * A command from the cloud dialog, from the app's start behind the licence check: the SDK hands
 * the dialog's command to the app's command observer, whose volume handler sets the device's
 * volume at the remote-control service (its stand-in).
 */
public class CommandFromStartTest extends AppFromStart {

    @Test
    public void volumeCommandFromTheDialogSetsTheDeviceVolume() throws Exception {
        DUIVoiceControl voice = startBehindTheCheck(server);
        remote.volume = 50;
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"dm.output\",\"skillId\":\"s1\",\"dm\":{"
                + "\"intentName\":\"设置音量\",\"command\":{\"api\":\"DUI.MediaController.SetVolume\","
                + "\"param\":{\"volume\":\"40%\"}},\"shouldEndSession\":true}}]"));

        voice.setDDSString("DDS_CONTROL_SEND_TEXT", "音量调到百分之四十");

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remote.volume == 40;
            }
        }, 20000);
    }
}
