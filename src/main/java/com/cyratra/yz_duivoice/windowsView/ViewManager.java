/*
 * Keeps one overlay window per code in a map, creating it lazily the first time that code is asked
 * for, and forwards show and hide calls to it. getView builds the view for a known code and stores
 * it under the flag the view itself reports. showView falls back to getView, while hideView never
 * creates a view.
 */
package com.cyratra.yz_duivoice.windowsView;

import com.cyratra.yz_duivoice.windowsView.Interface.IMessageView;
import com.cyratra.yz_duivoice.windowsView.view.DDSUpdateView;
import com.cyratra.yz_duivoice.windowsView.view.DLAQRCodeView;
import com.cyratra.yz_duivoice.windowsView.view.VoiceMessageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬窗管理器
 * 悬窗应用方法:<br>
 * <p>
 * 1.实现IMessageView接口/或者继承AbstractMessageView接口
 * 2.注册View到ViewManager <br>
 * 3.调用showView(Code)方法
 */

public class ViewManager {
    /**
     * Created eagerly, so the map exists before the first caller arrives.
     */
    private static ViewManager instance = new ViewManager();

    /**
     * 缓存窗口
     */
    private Map<Integer, AbstractMessageView> viewCacheMap = null;

    private ViewManager() {
        viewCacheMap = new HashMap<>();
    }

    /**
     * 获取悬窗管理器单例
     *
     * @return
     */
    public static ViewManager getInstance() {
        return instance;
    }

    /**
     * 注册窗口,获取实时信息
     *
     * @param view
     * @param <T>
     */
    private <T extends AbstractMessageView> void registerView(T view) {
        if (view != null) {
            // Keyed by the view's own flag, not by the code the caller asked with, so the two must
            // agree.
            viewCacheMap.put(view.getSupperFlag(), view);
        }
    }

    /**
     * 获取悬窗
     *
     * @return T
     */
    public IMessageView getView(int flag) {
        IMessageView mView = viewCacheMap.get(flag);
        // An unknown code leaves mView null; registerView ignores null, and null is returned.
        if (mView == null) {
            switch (flag) {
                case AbstractMessageView.VOICE_MESSAGE_VIEW_CODE:
                    // The voice view is a process-wide singleton, so the same object comes back
                    // even after removeView. The other two are built new each time, inflating
                    // fresh layouts.
                    mView = VoiceMessageView.createMessageView();
                    break;
                case AbstractMessageView.DLA_QR_CODE_VIEW:
                    mView = new DLAQRCodeView();
                    break;
                case AbstractMessageView.DDS_UPDATE_VIEW:
                    mView = new DDSUpdateView();
                    break;

            }
            registerView((AbstractMessageView) mView);
        }
        return mView;
    }

    /**
     * 移除View,移除View就无法再显示，需要再次注册
     * <p>
     * 尽量不要使用
     */
    public void removeView(int select) {
        // Only drops the map entry; a window already on screen stays there. A later showView or
        // getView for the same code registers a view again.
        viewCacheMap.remove(select);
    }

    /**
     * 显示View
     *
     * @param select {@link com.cyratra.yz_duivoice.windowsView.AbstractMessageView.VOICE_MESSAGE_VIEW_CODE}
     */
    public void showView(int select) {
        IMessageView mView = viewCacheMap.get(select);
        if (mView != null) {
            mView.showView();
        } else {
            mView = getView(select);
            if (mView != null) {
                mView.showView();
            }
        }
    }

    /**
     * 隐藏View
     *
     * @param select
     */
    public void hideView(int select) {
        // No lazy creation here: hiding a code that was never shown does nothing.
        AbstractMessageView mView = viewCacheMap.get(select);
        if (mView != null) {
            mView.hideView();
        }
    }
}
