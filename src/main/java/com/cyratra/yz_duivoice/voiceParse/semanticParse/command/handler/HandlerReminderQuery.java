/*
 * Registers a handler under the reminder-query skill key. OnMessageHandler takes no action on the
 * message, so a query gets no reply and changes nothing on the remote side.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

/**
 * 处理 提醒查询 技能
 */
public class HandlerReminderQuery implements IHandlerFactory<String, String> {
    private static final String TAG = HandlerReminderQuery.class.getName();

    private IRemoteControl remoteControl;

    public HandlerReminderQuery() {
        // The remote control is obtained once per handler instance, at construction.
        this.remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    @Override
    public String getSupperFlag() {
        String flag = "ai.dui.dskdm.reminder.query";
        return flag;
    }

    @Override
    public void OnMessageHandler(String result) {
    }
}
