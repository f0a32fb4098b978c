/*
 * Lists every request the app can send, each with its wire value, the bean class its payload is
 * deserialized into, and a handler type. The type picks the builder in MessageHandlers (1 system,
 * 2 custom content, 3 custom control), and getActionByVal maps an incoming value string back to
 * its constant.
 */
package com.quavador.dla.enums;

import android.text.TextUtils;

import com.quavador.dla.bean.Bluetooth;
import com.quavador.dla.bean.BoxCancelLike;
import com.quavador.dla.bean.BoxLike;
import com.quavador.dla.bean.ChatRead;
import com.quavador.dla.bean.ChildIdentification;
import com.quavador.dla.bean.CustomBean;
import com.quavador.dla.bean.DUIRemindAdditionList;
import com.quavador.dla.bean.DUIRemindDeletionList;
import com.quavador.dla.bean.DeviceState;
import com.quavador.dla.bean.PlayDUISong;
import com.quavador.dla.bean.PlayDrag;
import com.quavador.dla.bean.PlayMode;
import com.quavador.dla.bean.QueryChatUnreadMsg;
import com.quavador.dla.bean.Sound;
import com.quavador.dla.bean.WakeupState;

/**
 * 请求指令枚举类
 */
public enum DLAAction {

    //**************系统默认消息*****************//
    //首次上线
    FIRST_ONLINE("first_online", null, 1),
    //解除绑定
    APP_UNBIND("app_unbind", null, 1),
    //上线
    ONLINE("online", null, 1),
    //蓝牙消息
    BLUETOOTH("bluetooth", Bluetooth.class, 1),
    //提示音控制
    SOUND("sound", Sound.class, 1),
    //上一首
    PLAY_PREV("prev", null, 1),
    //下一首
    PLAY_NEXT("next", null, 1),
    //播放暂停
    PLAY_SUSPEND("suspend", null, 1),
    //恢复播放
    PLAY_CONTINUE("continue_play", null, 1),
    //播放完成
    PLAY_DONE("play_done", null, 1),
    //拖动播放
    PLAY_DRAG("drag", PlayDrag.class, 1),
    //播放模式切换
    PLAY_MODE("play_mode", PlayMode.class, 1),
    //播放DUI歌单消息
    PLAY_DUI_SONG("play_dui", PlayDUISong.class, 1),
    //喜欢的音乐
    BOX_LIKE("box_like", BoxLike.class, 1),
    //取消喜欢的音乐
    BOX_CANCEL_LIKE("box_cancel_like", BoxCancelLike.class, 1),
    //喜欢当前播放的音乐
    PLAY_LIKE("like_play", null, 1),
    //添加DUI提醒类型
    DUI_REMIND_ADD("add_dui_remind", DUIRemindAdditionList.class, 1),
    //删除DUI提醒类型
    DUI_REMIND_DELETION("del_dui_remind", DUIRemindDeletionList.class, 1),
    //控制设备注册信息
    DEVICE_STATE("state", DeviceState.class, 1),
    //查询未读消息概况
    QUERY_VOICE_UNREAD_MSG("query_unread", null, 1),
    //查询聊天信息
    QUERY_CHAT_UNREAD_MSG("query_chat_unread", QueryChatUnreadMsg.class, 1),
    //记录聊天信息
    CHAT_READ("chat_read", ChatRead.class, 1),
    //语音消息提示已播完
    SPEECH_PLAY("speech_play", null, 1),
    //唤醒设置
    WAKEUP_STATE("wake_up", WakeupState.class, 1),
    //儿童身份识别
    CHILD_IDENTIFICATION("child_identification", ChildIdentification.class, 1),

    //***************自定义Content消息*******************//
    //上传自定义请求
    CUSTOM_CONTENT("custom_content", CustomBean.class, 2),

    //***************自定义Control消息*******************//
    //上传自定义请求
    CUSTOM_CONTROL("custom_control", CustomBean.class, 3),;


    /**
     * 指令值
     */
    private String value;

    /**
     * 实体类
     */
    private Class bindClazz;

    /**
     * 消息类型
     */
    private int type;

    /**
     * Each value must be unique across the constants, because getActionByVal returns the first
     * match.
     */
    DLAAction(String value, Class bindClazz, int type) {
        this.value = value;
        this.bindClazz = bindClazz;
        this.type = type;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Null for actions that carry no payload, such as prev or online.
     */
    public final Class getBindClazz() {
        return bindClazz;
    }

    /**
     * Used as the key into MessageHandlers; a type with no registered handler gets a null handler
     * there.
     */
    public final int getType() {
        return type;
    }


    /**
     * Scans all constants in order; an unknown or null value returns null, e.g. "drag" gives
     * PLAY_DRAG and "dragging" gives null.
     */
    public static DLAAction getActionByVal(String val) {
        for (DLAAction action : values()) {
            if (TextUtils.equals(action.value, val)) {
                return action;
            }
        }
        return null;
    }


    @Override
    public final String toString() {
        return "DLAAction{" +
                "value='" + value + '\'' +
                ", bindClazz=" + bindClazz +
                ", type=" + type +
                '}';
    }
}
