package com.cyratra.yz_duivoice.windowsView.Interface;

/**
 * 悬窗
 */

public interface IMessageView<T> {

    /**
     * 初始化View
     */
    void initView();

    /**
     * 实时更新信息
     *
     * @param msg
     */
    void setMessage(T msg);

    /**
     * 显示View
     */
    void showView();

    /**
     * 取消显示View
     */
    void hideView();

    /**
     * 创建一个对象处理实时信息
     *
     * @return
     */
    T createMessage();

    /**
     * 释放一个对象处理实时消息
     *
     * @param msg
     */
    void releaseMessage(T msg);

    /**
     * 开始计时
     */
    void checkViewShowTime();

    /**
     * 取消计时
     */
    void cancelViewShowTime();
}
