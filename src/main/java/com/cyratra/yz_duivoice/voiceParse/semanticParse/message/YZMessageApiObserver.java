/*
 * Receives dialog-engine messages as one shared MessageObserver and routes each one by topic to a
 * handler. regist() subscribes the topics in mSubscribeKeys through DDSControl and has
 * MessageHandlerFactoryManager register its handlers. onMessage then looks up the handler for the
 * topic and passes it the raw payload. The object also holds one VoiceMessage that handlers reuse
 * through getVoiceMessage. Its playState flag is read by HandlerDialogEnd after a dialog ends to
 * decide whether to resume playback.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message;

import android.util.Log;

import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.MessageObserver;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler.MessageHandlerFactoryManager;
import com.cyratra.yz_duivoice.windowsView.Interface.IMessageView;
import com.cyratra.yz_duivoice.windowsView.bean.VoiceMessage;
import com.cyratra.yz_duivoice.windowsView.view.VoiceMessageView;

/**
 * 语音技能事件处理类
 */
public class YZMessageApiObserver implements MessageObserver {

    private static final String TAG = YZMessageApiObserver.class.getName();

    private IRemoteControl remoteControl;

    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static volatile YZMessageApiObserver yzCommandApiObserver = null;

    private DDSControl ddsControl = null;
    //  语音播放状态
    private boolean playState =  false;

    private VoiceMessage voiceMessage = null;

    private IMessageView<VoiceMessage> messageView;

    // 语音交互过程的监听事件
    private String[] mSubscribeKeys = {
            "sys.dialog.state",        //会话状态
            "context.output.text",      //文本应答 aiTTS
            "context.input.text",       //语音识别 aiASR
            "context.widget.content",    //屏幕内容展示
            "context.widget.list",       //列表选择
            "context.widget.web",       //web渲染
            "context.widget.media",    //播放器渲染
            "context.widget.custom",    //自定义渲染
            "sys.wakeup.result",        //唤醒结果
            "sys.kernel.ready",        //引擎初始化成功
            "sys.dialog.start",        //会话信息开始
            "sys.dialog.error",        //会话信息错误
            "sys.dialog.end",        //会话信息结束
            "sys.dialog.continue",        // 会话信息继续
            "sys.resource.updated",        //通用配置资源更新
            "sys.vad.begin",        //VAD开始
            "sys.vad.end",        //VAD结束
            "sys.vad.timeout",        //VAD超时
            "sys.upload.result",
            "sys.dm.inspire"        //技能主动触发
    };


    private MessageHandlerFactoryManager manager = null;

    /**
     * Private, so getInstance is the only way to get an instance; builds the message view once and
     * caches the one VoiceMessage that getVoiceMessage hands out.
     */
    private  YZMessageApiObserver(){
            this.manager = MessageHandlerFactoryManager.getInstance();
            this.ddsControl = DDSControl.getDDSControl();
            this.remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
            this.messageView =  VoiceMessageView.createMessageView();
            this.voiceMessage = this.messageView.createMessage();
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static YZMessageApiObserver getInstance(){
        if(null == yzCommandApiObserver){
            synchronized (YZMessageApiObserver.class){
                if(null == yzCommandApiObserver){
                    yzCommandApiObserver = new YZMessageApiObserver();
                }
            }
        }
        return yzCommandApiObserver;
    }


    /**
     * Resets the cached message to type 0 and empty text and returns that same object each time,
     * so each caller overwrites what the previous caller set. Only when nothing is cached does it
     * return a new message, and that one is not kept.
     */
    public VoiceMessage getVoiceMessage() {
        if(null != voiceMessage){
            voiceMessage.setMessageType(0);
            voiceMessage.setMessage("");
            return voiceMessage;
        }else{
            return messageView.createMessage();
        }
    }

    /**
     * Topics subscribed here that have no registered handler still arrive in onMessage and are
     * only logged.
     */
    public void regist(){
            ddsControl.subscribe(mSubscribeKeys, this);
            MessageHandlerFactoryManager.getInstance().registerMessageHandler();
    }

    public void unregist(){
        // Unsubscribes through the DDS agent directly; the registered handlers stay in the
        // manager.
        if (DDS.getInstance().getAgent() != null) {
            DDS.getInstance().getAgent().unSubscribe(this);
        }
    }

    @Override
    public void onMessage(String s, String s1) {
        Log.d(TAG,"接收到消息" + " s = " + s +  "    s1 = " + s1);
        // s is the topic and s1 the payload; a null lookup result means there is no handler, and
        // the message is dropped after the log line.
        IHandlerFactory<String, String> iHandlerFactory =  this.manager.getMessageHandler(s);
        if(null != iHandlerFactory){
                iHandlerFactory.OnMessageHandler(s1);
        }
    }

    /**
     * 设置语音播放状态。
     */
    public void setPlayState(boolean state){
        this.playState = state;
        // Frame 1 of a new Exception's stack trace is the method that called setPlayState, so the
        // log names the caller.
        Log.d(TAG,"setPlayState state = " + state
                + "    playState = " + getPlayState()
                + "   调用地方  =  "
                + new Exception().getStackTrace()[1].getClassName()
                + "."
                + new  Exception().getStackTrace()[1].getMethodName());
    }

    /**
     * 获取语音的播放状态
     */
    public boolean getPlayState(){
        Log.d(TAG, "语音开始事获取到播放的状态为:" + this.playState);
        return this.playState;
    }
}
