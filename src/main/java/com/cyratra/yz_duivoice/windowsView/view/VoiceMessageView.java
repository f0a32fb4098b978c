/*
 * Full-screen singleton overlay that shows the voice assistant's live text, fed through pooled
 * VoiceMessage objects. Callers take a message from createMessage, fill it and pass it to
 * setMessage. setMessage applies the text on the main thread, shows the window if it isn't up, and
 * releases the message back to the pool. showView can first queue a default prompt chosen by
 * network state, hideView posts a reset to that prompt, and tapping anywhere closes the window and
 * stops the voice dialog.
 */
package com.cyratra.yz_duivoice.windowsView.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyratra.yz_duivoice.R;
import app.util.NetworkUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.Interface.IRemoteControl;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.windowsView.AbstractMessageView;
import com.cyratra.yz_duivoice.windowsView.bean.VoiceMessage;
import com.cyratra.yz_duivoice.windowsView.pool.ObjectPool;
import com.cyratra.yz_duivoice.windowsView.pool.VoiceMessagePool;

/**
 * 语音实时信息悬窗
 */

public class VoiceMessageView extends AbstractMessageView<VoiceMessage> implements View.OnClickListener {

    /**
     * Message type codes set on VoiceMessage; this class itself sets only MESSAGE_TYPE_DEFAULT.
     */
    public static final int MESSAGE_TYPE_RECORDING = 10; //录音状态
    public static final int MESSAGE_TYPE_NET = 11; //网络连接状态
    public static final int MESSAGE_TYPE_DEFAULT = 12; //默认显示

    /**
     * Created during class initialization, before TAG below is assigned. ViewManager gets it
     * through createMessageView.
     */
    private static final AbstractMessageView instance = new VoiceMessageView();
    private static final String TAG = VoiceMessageView.class.getName();
    public static final String defaultMessage = "有什么可以帮到您,请说";
    private static final String netWorkNetConnectMessage = "当前网络不可用,请先检查网络是否正常!";

    private TextView tv_voice_message; //信息显示
    private VoiceMessagePool voiceMessagePool = null; //自定义对象池，用来缓存message对象
    private String msg;
    /**
     * This class's own visible flag. showView sets it as soon as it passes its checks, which can
     * be before the posted window add actually runs.
     */
    private boolean isShow = false;
    /**
     * When true, showView skips queuing the default prompt, which would otherwise be applied
     * after, and overwrite, a real message.
     */
    private boolean isShowOtherMessage = true;
    private Context mContext = null;

    private DDSControl ddsControl;
    private IRemoteControl remoteControl;

    private VoiceMessageView() {
        mContext = YZ_DUIVoiceApplication.getApplication();
        ddsControl = DDSControl.getDDSControl();
        remoteControl = RemoteControlAIDL.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    /**
     * 获取悬窗（单例）
     *
     * @return {@link AbstractMessageView}
     */
    public static AbstractMessageView createMessageView() {
        return instance;
    }


    @Override
    public View loadView(LayoutInflater lf) {
        // Inflated without a parent, because the root becomes the window itself.
        return lf.inflate(R.layout.voice_message_layout, null);
    }

    @Override
    public void findViewById(View rootView) {
        tv_voice_message = (TextView) rootView.findViewById(R.id.tv_voice_message);
        // The whole root is clickable, so a tap anywhere on the full-screen window triggers
        // onClick.
        rootView.setOnClickListener(this);
    }

    @Override
    public ObjectPool getObjectPool() {
        if (voiceMessagePool == null) {
            // Uses the base class pool settings, 10 and 5, since this runs from the base
            // constructor after its field initializers. Up to 10 messages can be out at once;
            // after that createMessage returns null.
            voiceMessagePool = new VoiceMessagePool(maxCapacity, initialCapacity);
        }
        return voiceMessagePool;
    }

    @Override
    public int getSupperFlag() {
        return AbstractMessageView.VOICE_MESSAGE_VIEW_CODE;
    }

    @Override
    public int getWindowWidth() {
        // MATCH_PARENT in both directions with no background window: the message window itself
        // covers the screen.
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWindowHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDelayTime() {
        // Auto-close after 120000 ms from each show.
        return 2 * 60 * 1000;
    }

    @Override
    public boolean isRunDelayTime() {
        return true;
    }

    @Override
    public boolean isShowBgView() {
        return false;
    }

    @Override
    public void setMessage(final VoiceMessage message) {
        Log.d(TAG, "接到的语音消息：" + message.toString());
        synchronized (this) {
            // Posting moves the update to the main thread and keeps order: messages are applied in
            // the order setMessage was called.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tv_voice_message != null && message != null) {
                        msg = message.getMessage();
                        tv_voice_message.setText(msg);
                        // The first message after a hide brings the window back.
                        // isShowOtherMessage is set first, so showView doesn't queue the default
                        // prompt over this text.
                        if (!isShow) {
                            isShowOtherMessage = true;
                            showView();
                        }
                        // The message goes back to the pool only after its text was read, so
                        // callers must not touch it after passing it to setMessage.
                        releaseMessage(message);
                    }
                }
            });
        }
    }

    /**
     * 这一步可以进行状态的选择，可以根据实际需求进行变动
     */
    @Override
    public void showView() {

        // When the application's UI state flag is off, nothing is shown and isShow stays
        // unchanged.
        if (!YZ_DUIVoiceApplication.getApplication().getShowUIState()) {
            return;
        }

        if (!isShowOtherMessage) {
            // Picks the prompt by connectivity: connected gives the default question, offline
            // gives the network warning. The message is applied later by the posted runnable,
            // which also releases it.
            if (NetworkUtils.isNetworkConnected(mContext)) { //连接网络
                VoiceMessage msg = createMessage();
                msg.setMessageType(MESSAGE_TYPE_DEFAULT);
                msg.setMessage(defaultMessage);
                setMessage(msg);
            } else {
                VoiceMessage msg = createMessage();
                msg.setMessageType(MESSAGE_TYPE_DEFAULT);
                msg.setMessage(netWorkNetConnectMessage);
                setMessage(msg);
            }
        }
        isShow = true;
        super.showView();
    }

    @Override
    public void hideView() {
        // Index 1 of a fresh stack trace is the frame that called hideView; it is logged to show
        // what closed the window.
        Log.d(TAG, "hideView: 取消VIew的地方 = " + new Exception().getStackTrace()[1].getClassName()
                + "." + new Exception().getStackTrace()[1].getMethodName());
        super.hideView();
        // Cleared right after the close is posted, so the next setMessage reopens the window.
        isShow = false;
        // Posted after the close, so the reset text is in place before the window is next shown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tv_voice_message != null) {
                    tv_voice_message.setText(defaultMessage);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "点击了");
        // Closing by tap also stops the current dialog through DDSControl.
        hideView();
        ddsControl.stopDialog();
    }

    /**
     * Last text applied on the main thread; null until a message has been applied.
     */
    public String getMsg() {
        return msg;
    }
}
