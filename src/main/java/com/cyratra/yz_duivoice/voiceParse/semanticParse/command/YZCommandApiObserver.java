/*
 * Receives DUI command callbacks and routes each one to a handler chosen by command topic. regist
 * subscribes the single instance to a fixed list of topics on the DDS agent and then has
 * CommandHandlerFactoryManager register its handlers, so it has an effect only once the agent
 * exists. onCall looks up the handler for the topic and lets the VoiceOpenApi service try to
 * consume the payload first. Only if the service does not consume it does the payload go to the
 * handler's OnMessageHandler. unregist removes the subscription for this observer.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command;

import android.util.Log;

import com.quavador.dui.dds.DDS;
import com.quavador.dui.dsk.duiwidget.CommandObserver;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IDUIVoiceOpenApi;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceOpenApiAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler.CommandHandlerFactoryManager;

public class YZCommandApiObserver implements CommandObserver {

    private static final String TAG = YZCommandApiObserver.class.getName();

    private static volatile YZCommandApiObserver yzCommandApiObserver = null;

    /**
     * These topic strings are the subscription keys passed to the agent, and handlers return them
     * from getSupperFlag. COMMAND_API_DEVICE_Control and COMMAND_API_DEVICE_CONTROL differ only in
     * case but are separate topics with separate values.
     */
    public static final String COMMAND_API_REMINDER_QUERY = "ai.dui.dskdm.reminder.query";
    public static final String COMMAND_API_REMINDER_INSERT = "ai.dui.dskdm.reminder.insert";
    public static final String COMMAND_API_REMINDER_REMOVE = "ai.dui.dskdm.reminder.remove";
    public static final String COMMAND_API_DEVICE_Shutdown = "DUI.System.Shutdown";
    public static final String COMMAND_API_DEVICE_OpenMode = "DUI.System.Sounds.OpenMode";
    public static final String COMMAND_API_DEVICE_CloseMode = "DUI.System.Sounds.CloseMode";
    public static final String COMMAND_API_DEVICE_VOLUME = "DUI.MediaController.SetVolume";
    public static final String COMMAND_API_DEVICE_Control = "cyratra.device.iot_control";
    public static final String COMMAND_API_DEVICE_CONTROL = "cyratra.device.control";
    public static final String COMMAND_API_OPEN_APP = "cyratra.device.openApp";
    public static final String COMMAND_API_DEVICE_CloseBluetooth = "DUI.System.Connectivity.CloseBluetooth";
    public static final String COMMAND_API_CLOSE_SCREEN = "DUI.System.Display.CloseScreen";
    public static final String COMMAND_API_OPEN_SCREEN = "DUI.System.Display.OpenScreen";

    private DDSControl ddsControl;

    private CommandHandlerFactoryManager manager;

    private IDUIVoiceOpenApi duiVoiceOpenApi;

    //智能控制
    private DeviceControlParse deviceControlParse;

    /**
     * Holds the handler from the latest onCall and is overwritten on every call, so it is not a
     * per-topic cache.
     */
    private IHandlerFactory<String, String> handlerFactory;

    /**
     * Collects the shared collaborators once. The VoiceOpenApi handle is obtained from the
     * application context.
     */
    private YZCommandApiObserver() {

        ddsControl = DDSControl.getDDSControl();
        deviceControlParse = DeviceControlParse.getInstance();
        manager = CommandHandlerFactoryManager.getInstance();
        duiVoiceOpenApi = VoiceOpenApiAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());

    }

    public static YZCommandApiObserver getInstance() {
        if (yzCommandApiObserver == null) {
            synchronized (YZCommandApiObserver.class) {
                if (yzCommandApiObserver == null) {
                    yzCommandApiObserver = new YZCommandApiObserver();
                }
            }
        }
        return yzCommandApiObserver;
    }


    /**
     * When the agent is null, nothing is subscribed and no handlers are registered, without any
     * error, so a later call can try again. A topic reaches onCall only if it is listed in this
     * array.
     */
    public void regist() {
        if (DDS.getInstance().getAgent() != null) {
            DDS.getInstance().getAgent().subscribe(
                    new String[]{
                            COMMAND_API_DEVICE_Shutdown,
                            COMMAND_API_DEVICE_CloseMode,
                            COMMAND_API_DEVICE_OpenMode,
                            COMMAND_API_DEVICE_VOLUME,
                            COMMAND_API_REMINDER_INSERT,
                            COMMAND_API_REMINDER_QUERY,
                            COMMAND_API_REMINDER_REMOVE,
                            COMMAND_API_DEVICE_CONTROL,
                            COMMAND_API_DEVICE_Control,
                            COMMAND_API_OPEN_APP,
                            COMMAND_API_DEVICE_CloseBluetooth,
                            COMMAND_API_CLOSE_SCREEN,
                            COMMAND_API_OPEN_SCREEN
                    }, this);

            //语义注册
            CommandHandlerFactoryManager.getInstance().registerMessageHandler();
        }
    }

    public void unregist() {
        if (DDS.getInstance().getAgent() != null) {
            DDS.getInstance().getAgent().unSubscribe(this);
        }
    }

    /**
     * s is the command topic and s1 its JSON payload; topics with no registered handler are
     * ignored. If the VoiceOpenApi handle exists and ddsAction returns true, the payload counts as
     * consumed and the local handler is skipped. A false result or a null handle lets the handler
     * run.
     */
    @Override
    public void onCall(String s, String s1) {
        handlerFactory = manager.getMessageHandler(s);
        if (handlerFactory != null) {
            Log.d(TAG, "Class Name:" + handlerFactory.getClass().getCanonicalName());
            Log.d(TAG, "command 技能  s = " + s + "    s1 = " + s1 + "   handlerFactory = " + handlerFactory.getSupperFlag());
            Log.d(TAG, "command 技能  s =        " + s + "    s1 = " + s1 + "   handlerFactory = " + handlerFactory.getSupperFlag());
            if (duiVoiceOpenApi != null && duiVoiceOpenApi.ddsAction(s1)) {
                return;
            }
            handlerFactory.OnMessageHandler(s1);
        }
    }
}
