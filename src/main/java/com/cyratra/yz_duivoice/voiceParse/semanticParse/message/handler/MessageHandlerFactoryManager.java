/*
 * Routes message keys to handlers through one static HashMap, keyed by each handler's
 * getSupperFlag value. getMessageHandler looks a key up so a caller can pass the payload to that
 * handler's OnMessageHandler. The no-argument registerMessageHandler fills the map with the
 * built-in handlers and must run first; until then every lookup returns null. A later put under an
 * existing key replaces the earlier handler, so each key has at most one handler.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;

import java.util.HashMap;
import java.util.Map;

public final class MessageHandlerFactoryManager {
    private MessageHandlerFactoryManager() {
    }

    /**
     * Eagerly created singleton; the private constructor prevents other instances. The handler map
     * is static, so it is shared no matter which instance is used.
     */
    private static final MessageHandlerFactoryManager instance = new MessageHandlerFactoryManager();

    public static final MessageHandlerFactoryManager getInstance() {
        return instance;
    }

    /**
     * Static table shared by all callers, keyed by the string each handler returns from
     * getSupperFlag.
     */
    private static Map<String, IHandlerFactory<String, String>> handlerMap =
            new HashMap<String, IHandlerFactory<String, String>>();

    /**
     * Returns null for a key that was never registered or has been removed, so callers must check
     * before dispatching.
     */
    public IHandlerFactory<String, String> getMessageHandler(String key){
        return handlerMap.get(key);
    }

    /**
     * Null handlers are ignored. T has a raw bound, so the cast to the String, String handler type
     * is unchecked, and a handler with other type arguments is stored without error.
     */
    public <T extends IHandlerFactory> void registerMessageHandler(T msgHandler) {
        if(msgHandler != null) {
            IHandlerFactory<String, String> msg = msgHandler;
            handlerMap.put(msg.getSupperFlag(), (IHandlerFactory<String, String>) msgHandler);
        }
    }
    /**
     * Removing a key that is not present does nothing.
     */
    public void removeMessageHandler(String key){
        handlerMap.remove(key);
    }

    /**
     * Creates a fresh instance of every built-in handler on each call. Each one replaces any
     * handler already under the same key, including one added earlier through
     * registerMessageHandler(T). The handler constructors, which fetch AIDL controls and the
     * message view, also run here.
     */
    public <T extends IHandlerFactory> void registerMessageHandler(){
        IHandlerFactory<String, String> widgetweb = new HandlerWidgetWeb();
        handlerMap.put(widgetweb.getSupperFlag(), widgetweb);
        IHandlerFactory<String, String> widgetlist = new HandlerWidgetList();
        handlerMap.put(widgetlist.getSupperFlag(), widgetlist);
        IHandlerFactory<String, String> widgetmedia = new HandlerWidgetMedia();
        handlerMap.put(widgetmedia.getSupperFlag(), widgetmedia);

        IHandlerFactory<String, String> sysresource = new HandlerResourceUpdated();
        handlerMap.put(sysresource.getSupperFlag(), sysresource);

        // HandlerOutputText's constructor creates the message view and fetches DDSControl and
        // voice control when this line runs.
        IHandlerFactory<String, String> contextoutputtext = new HandlerOutputText();
        handlerMap.put(contextoutputtext.getSupperFlag(), contextoutputtext);
        IHandlerFactory<String, String> syskernelready = new HandlerKernelReady();
        handlerMap.put(syskernelready.getSupperFlag(), syskernelready);
        IHandlerFactory<String, String> contextinputtext = new HandlerInputText();
        handlerMap.put(contextinputtext.getSupperFlag(), contextinputtext);
        IHandlerFactory<String, String> dminspire = new HandlerDMInspire();
        handlerMap.put(dminspire.getSupperFlag(), dminspire);
        IHandlerFactory<String, String> sysdialogstate = new HandlerDialogState();
        handlerMap.put(sysdialogstate.getSupperFlag(), sysdialogstate);
        IHandlerFactory<String, String> sysdialogstart = new HandlerDialogStart();
        handlerMap.put(sysdialogstart.getSupperFlag(), sysdialogstart);
        IHandlerFactory<String, String> sysdialogerror = new HandlerDialogError();
        handlerMap.put(sysdialogerror.getSupperFlag(), sysdialogerror);
        IHandlerFactory<String, String> sysdialogend = new HandlerDialogEnd();
        handlerMap.put(sysdialogend.getSupperFlag(), sysdialogend);

        IHandlerFactory<String, String> sysvadbegin = new HandlerVadBegin();
        handlerMap.put(sysvadbegin.getSupperFlag(), sysvadbegin);
        IHandlerFactory<String, String> sysdialogcontinue = new HandlerDialogContinue();
        handlerMap.put(sysdialogcontinue.getSupperFlag(), sysdialogcontinue);
        IHandlerFactory<String, String> sysvadend = new HandlerVadEnd();
        handlerMap.put(sysvadend.getSupperFlag(), sysvadend);
        IHandlerFactory<String, String> sysvadtimeout = new HandlerVadTimeOut();
        handlerMap.put(sysvadtimeout.getSupperFlag(), sysvadtimeout);

        IHandlerFactory<String, String> widgetcontent = new HandlerWidgetContent();
        handlerMap.put(widgetcontent.getSupperFlag(), widgetcontent);
        IHandlerFactory<String, String> widgetcustom = new HandlerWidgetCustom();
        handlerMap.put(widgetcustom.getSupperFlag(), widgetcustom);
        // This second HandlerVadTimeOut uses the same key and replaces the instance put a few
        // lines above.
        IHandlerFactory<String, String> sysvadtimeou1t = new HandlerVadTimeOut();
        handlerMap.put(sysvadtimeou1t.getSupperFlag(), sysvadtimeou1t);
        //唤醒回调处理
        IHandlerFactory<String, String> syswakupresult = new HandlerWakeupResult();
        // HandlerWakeupResult's constructor fetches RemoteControlAIDL, VoiceControlAIDL and the
        // message observer, so these are obtained at registration time.
        handlerMap.put(syswakupresult.getSupperFlag(), syswakupresult);
    }
}
