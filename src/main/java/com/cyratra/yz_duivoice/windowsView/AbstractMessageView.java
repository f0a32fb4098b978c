/*
 * Base class for floating overlay windows. A subclass supplies the layout, widget binding, size,
 * flag and timing, and this class builds the WindowManager parameters, adds and removes the window
 * on the main thread, can put a full-screen background window underneath, and can close the window
 * after a delay. The constructor runs getObjectPool and initView before any subclass field
 * initializer or constructor body, so subclass code called from them sees only default field
 * values. isShowView is the shared state that stops show and close from adding or removing a
 * window twice.
 */
package com.cyratra.yz_duivoice.windowsView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cyratra.yz_duivoice.R;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.windowsView.Interface.IMessageView;
import com.cyratra.yz_duivoice.windowsView.pool.ObjectPool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬窗
 */

public abstract class AbstractMessageView<T> implements IMessageView<T> {
    private static final String TAG = AbstractMessageView.class.getName();

    /**
     * Window codes used as map keys by ViewManager and returned by getSupperFlag. Each subclass
     * must return a distinct one, or a later registration replaces an earlier one in the map.
     */
    public static final int VOICE_MESSAGE_VIEW_CODE = 0; //语音
    public static final int DLA_QR_CODE_VIEW = 1; //二维码
    public static final int DDS_UPDATE_VIEW = 2; //DDS-SDK更新


    private WindowManager mWindowManager = null;
    private Context mContext = null;
    private View mVoiceView = null;
    private LayoutInflater layoutInflater = null;
    private WindowManager.LayoutParams mLayoutParams = null;
    private WindowManager.LayoutParams mBgViewLayoutParams = null;
    private boolean isShowView = false;
    /**
     * Bound to the main looper, so posted work always runs on the UI thread, whatever thread posts
     * it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Pool supplied by the subclass; when it is null, createMessage always returns null.
     */
    private ObjectPool messagePool = null;

    /**
     * Subclasses read these from getObjectPool. Field initializers run before the constructor
     * body, so they already hold 10 and 5 when the constructor calls getObjectPool.
     */
    public int maxCapacity = 10; //对象池容量配置
    public int initialCapacity = 5; //对象池缓存配置

    /**
     * A fresh Timer and task are made each time a close is scheduled, because checkViewShowTime
     * cancels and clears the old pair first.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private static final int delayTime = 10 * 1000;
    private View bgView = null;

    /**
     * Order matters: the pool is fetched first, then the application context is stored before
     * initView, which inflates with it.
     */
    public AbstractMessageView() {
        messagePool = getObjectPool();
        mContext = YZ_DUIVoiceApplication.getApplication();
        initView();
    }

    /**
     * 设置在窗口的实例化View
     *
     * @param lf
     * @return
     */
    public abstract android.view.View loadView(LayoutInflater lf);

    /**
     * 绑定控件
     *
     * @param rootView
     */
    public abstract void findViewById(android.view.View rootView);

    /**
     * 初始化对象池
     *
     * @return
     */
    public abstract ObjectPool getObjectPool();

    /**
     * 标识，用来标记哪个对象，用来做区分
     *
     * @return int
     */
    public abstract int getSupperFlag();

    /**
     * 返回View宽度
     *
     * @return
     */
    public abstract int getWindowWidth();

    /**
     * 返回View高度
     *
     * @return
     */
    public abstract int getWindowHeight();

    /**
     * 消息显示时间
     *
     * @return
     */
    public abstract int getDelayTime();

    /**
     * 是否定时关闭
     *
     * @return
     */
    public abstract boolean isRunDelayTime();

    /**
     * 是否显示背景View
     *
     * @return 是，不是
     */
    public abstract boolean isShowBgView();


    @Override
    public void initView() {
        layoutInflater = LayoutInflater.from(mContext);
        mVoiceView = loadView(layoutInflater);

        // The background is a separate full-screen window, built only when the subclass asks for
        // it. bgView stays null otherwise, and close relies on that.
        if (isShowBgView()) {
            bgView = layoutInflater.inflate(R.layout.bg_view, null);
            mBgViewLayoutParams = new WindowManager.LayoutParams();
            mBgViewLayoutParams = new WindowManager.LayoutParams();
            mBgViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            ;
            // TYPE_SYSTEM_ALERT places the window over other apps, which needs the system overlay
            // permission.
            mBgViewLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            mBgViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mBgViewLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            mBgViewLayoutParams.format = PixelFormat.TRANSPARENT;
            mBgViewLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        findViewById(mVoiceView);

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        // FLAG_NOT_FOCUSABLE keeps key input with whatever is behind the window. Width and height
        // come from the subclass, in pixels or as MATCH_PARENT.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mLayoutParams.width = getWindowWidth();
        mLayoutParams.height = getWindowHeight();
        mLayoutParams.format = PixelFormat.TRANSPARENT;
    }

    @Override
    public void showView() {
        //在子线程调用UI显示
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Calls from other threads, including the Timer thread, are posted to the main
            // handler, so window changes always happen on the UI thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        } else {
            //在主线程调用UI显示
            show();
        }
    }

    private void show() {
        if (mWindowManager != null && mLayoutParams != null && mVoiceView != null) {
            // The flag blocks a second addView of the same view, which WindowManager rejects while
            // that view is still attached.
            if (!isShowView) {
                if (isShowBgView()) {
                    // Added before the message window, so the message window, added later, sits
                    // above the background.
                    mWindowManager.addView(bgView, mBgViewLayoutParams);
                }
                mWindowManager.addView(mVoiceView, mLayoutParams);
                isShowView = true;
                // Only a real add starts the auto-close timer; calling showView again while the
                // window is visible doesn't restart it.
                checkViewShowTime();    //判断是否定时关闭
            }
        }
    }

    private void close() {
        if (mWindowManager != null && mVoiceView != null) {
            if (isShowView) {
                // bgView is non-null only when isShowBgView was true in initView, so this removes
                // exactly what show added.
                if (bgView != null) {
                    mWindowManager.removeView(bgView);
                }
                if (mVoiceView != null) {
                    mWindowManager.removeView(mVoiceView);
                }
                isShowView = false;
            }
        }
    }

    @Override
    public void hideView() {
        //在子线程调用UI显示
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        } else {
            //在主线程调用UI显示
            close();
        }
    }

    @Override
    public T createMessage() {
        T mVoiceMessage = null;
        if (messagePool == null) {
            mVoiceMessage = null;
        } else {
            // Unchecked cast: the pool's element type must match T. Returns null when the pool has
            // nothing left to hand out.
            mVoiceMessage = (T) messagePool.acquire();
        }
        Log.d(TAG, "createMessage 是否为NULL = " + (mVoiceMessage == null));
        return mVoiceMessage;
    }

    @Override
    public void releaseMessage(T msg) {
        // Null messages and views without a pool are ignored, so callers may release without
        // checking.
        if (msg != null) {
            if (messagePool != null) {
                messagePool.release(msg);
            }
        }
    }

    @Override
    public void checkViewShowTime() {
        if (isRunDelayTime()) {
            // Cancelling first means each show starts a new full delay, for example 120000 ms for
            // the voice view, rather than keeping an older deadline.
            cancelViewShowTime();
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (mTimerTask == null) {
                final Timer timer = mTimer;
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        hideView();
                        timer.cancel();
                    }
                };
            }
            // One-shot: fires once after getDelayTime ms on the Timer's own thread, where hideView
            // posts the close to the main looper.
            mTimer.schedule(mTimerTask, getDelayTime());
        }
    }

    @Override
    public void cancelViewShowTime() {
        if (mTimer != null) {
            // A cancelled Timer can't schedule again, which is why both references are cleared and
            // rebuilt on the next use.
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;
        mTimer = null;
    }
}
