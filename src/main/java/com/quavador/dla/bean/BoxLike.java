/*
 * A song the user marked as liked on the device, described as in PlayDUISong.
 */
package com.quavador.dla.bean;

public class BoxLike {
    private String musicLink;
    private String imgLink;
    private String musicName;
    private int duration;
    private String album;
    private String artist;
    private String from;
}
