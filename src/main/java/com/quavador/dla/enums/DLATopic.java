/*
 * Lists the topics that device replies and broadcasts arrive on, each tied to its message string.
 * getTopicByMsg turns an incoming string into the constant that MsgObserver.onNotify receives, and
 * any string that matches no constant falls back to the custom topic.
 */
package com.quavador.dla.enums;

import android.text.TextUtils;

/**
 * 应答指令主题枚举类
 */
public enum DLATopic {
    /**
     * 蓝牙广播
     */
    MSG_DEVICE_BLUETOOTH("device_bluetooth"),
    /**
     * 提示音控制结果广播
     */
    MSG_DEVICE_SOUND("device_sound"),
    /**
     * 上一首播放事件广播
     */
    MSG_DEVICE_PREV("device_prev"),
    /**
     * 下一首播放事件广播
     */
    MSG_DEVICE_NEXT("device_next"),
    /**
     * 暂停播放事件广播
     */
    MSG_DEVICE_SUSPEND("device_suspend"),
    /**
     * 继续播放事件广播
     */
    MSG_DEVICE_CONTINUE_PLAY("device_continue_play"),
    /**
     * 拖动播放位置事件广播
     */
    MSG_DEVICE_DRAG("device_drag"),
    /**
     * 播放模式改变广播
     */
    MSG_DEVICE_PLAY_MODE("device_play_mode"),
    /**
     * 当前播放歌曲信息广播
     */
    MSG_DEVICE_PLAY("device_play"),
    /**
     * 收藏成功广播
     */
    MSG_DEVICE_BOX_LIKE_RETURN("device_box_like_return"),
    /**
     * 取消收藏成功广播
     */
    MSG_DEVICE_BOX_CANCEL_RETURN("device_box_cancel_return"),
    /**
     * 喜歡當前播放的音樂
     */
    MSG_DEVICE_LIKE_NULL("device_like_null"),
    /**
     * 播放意圖請求與返回
     */
    MSG_DEVICE_TRIGER_INTENT("device_triger_intent"),
    /**
     * 設備狀態消息
     */
    MSG_DEVICE_STATE("device_state"),
    /**
     * 注冊IM平台广播
     */
    MSG_DEVICE_IM_ACCOUNT("device_im_account"),
    /**
     * 未读消息概况
     */
    MSG_DEVICE_UNREAD("device_unread"),
    /**
     * 查询语音未读消息回应广播
     */
    MSG_DEVICE_QUERY_UNREAD("device_query_unread"),
    /**
     * 语音播报微信消息广播
     */
    MSG_DEVICE_PLAY_WECHAT("device_play_wechat"),
    /**
     * 语音播放结果广播 非字典消息
     */
    MSG_DEVICE_SPEECH_NON("device_speech_none"),
    /**
     * 非字典消息 content里获取消息内容
     */
    MSG_DEVICE_MESSAGE_IN("device_message_in"),

    /**
     * 实时接收聊天消息广播
     */
    MSG_DEVICE_CHAT_MESSAGE_IN("device_chat_message_in"),
    /**
     * 聊天未读总未读数
     */
    MSG_DEVICE_CHAT_UNREAD("device_chat_unread"),
    /**
     * 聊天记录广播
     */
    MSG_DEVICE_CHAT_RECORDS("device_chat_records"),

    /**
     * 错误消息广播
     */
    MSG_DEVICE_ERROR("device_error"),

    /**
     * 设备变更广播
     */
    MSG_DEVICE_CHANGE("device_change"),
    /**
     * 唤醒广播
     */
    MSG_DEVICE_WAKE_UP("device_wake_up"),
    /**
     * 儿童身份识别广播
     */
    MSG_DEVICE_CHILD_IDENTIFICATION("device_child_identification"),
    /**
     * 自定义广播
     */
    MSG_DEVICE_CUSTOM("custom");

    /**
     * 触发 topic
     */
    private String msg;

    /**
     * Constant names do not always mirror their strings, e.g. MSG_DEVICE_SPEECH_NON holds
     * device_speech_none, so lookups must go by the string.
     */
    DLATopic(String msg) {
        this.msg = msg;
    }

    public final String getMsg() {
        return msg;
    }

    /**
     * Never returns null: an unknown or null msg yields MSG_DEVICE_CUSTOM, the same constant that
     * "custom" maps to, so the result alone cannot tell an unmatched string from a real custom
     * message.
     */
    public static DLATopic getTopicByMsg(String msg) {
        for (DLATopic value : values()) {
            if (TextUtils.equals(value.msg, msg)) return value;
        }
        return MSG_DEVICE_CUSTOM;
    }


    @Override
    public final String toString() {
        return "DLATopic{" +
                "msg='" + msg + '\'' +
                '}';
    }
}
