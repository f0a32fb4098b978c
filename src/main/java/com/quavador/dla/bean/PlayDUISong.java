/*
 * The song now playing from a DUI song list: its link, cover, name, length in seconds, album,
 * artist and source.
 */
package com.quavador.dla.bean;

public class PlayDUISong {
    private String musicLink;
    private String imgLink;
    private String musicName;
    private int duration;
    private String album;
    private String artist;
    private String from;
}
