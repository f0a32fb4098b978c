/*
 * Shared integer codes for play modes, play states, seek kinds and media types, passed as plain
 * ints between the parsers and the voice-control service.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticControl.constant;

public class VoiceConstant {
    public static final int PLAY_MODE_SEQUENCE = 0;//顺序播放
    public static final int PLAY_MODE_RANDOM = 1;//随机播放
    public static final int PLAY_MODE_REPEAT_ONE = 2;//单曲循环
    public static final int PLAY_MODE_LOOP = 3;//列表循环
    //    0：to，快进/快退到指定时间，指定一个时间点
//    1：rel，在现有进度基础上快进/快退一段
//    2：rew,倒退
//    3：fap,快进
//    4: fob,快退
    public static final int PLAY_OR_PAUSE = 0;
    public static final int PLAY = 1;
    public static final int PAUSE = 2;
    public static final int STOP = 3;


    //seek()
    public static final int TO_TIME = 0;
    public static final int SPEED_TIME = 1;
    public static final int REWIND = 4;
    public static final int SPEED = 3;
    public static final int REWIND_TIME = 2;

    //把音频的选择统一化
    public static final int MEDIA_TYPE_JOKE = 1;
    public static final int MEDIA_TYPE_OLD_PRACTICE = 2;
    public static final int MEDIA_TYPE_COMIC_QUYI = 3;
    public static final int MEDIA_TYPE_COMIC_RADIO = 4;
    public static final int MEDIA_TYPE_NEWS = 5;
    public static final int MEDIA_TYPE_GX = 6;
    public static final int MEDIA_TYPE_POETRY = 7;
    public static final int MEDIA_TYPE_LIVE_RADIO = 8;
    public static final int MEDIA_TYPE_AUDIO_BOOK = 9;
    public static final int MEDIA_TYPE_CHILDREN_MUSIC = 10;
    public static final int MEDIA_TYPE_DLA = 11;

}
