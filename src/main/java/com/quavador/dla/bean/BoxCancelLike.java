/*
 * A song whose like the user took back on the device, described as in PlayDUISong.
 */
package com.quavador.dla.bean;

public class BoxCancelLike {
    private String musicLink;
    private String imgLink;
    private String musicName;
    private int duration;
    private String album;
    private String artist;
    private String from;
}
