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

    public void setMusicLink(String musicLink) {
        this.musicLink = musicLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
