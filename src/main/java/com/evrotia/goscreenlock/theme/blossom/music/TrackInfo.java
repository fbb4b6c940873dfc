/*
 * Mutable holder for artist, album and title, all starting null; only artist and title have
 * setters.
 */
package com.evrotia.goscreenlock.theme.blossom.music;

/**
 * 音乐播放器监控广播，从而辨别音乐会话的实体类
 */
public class TrackInfo {
    private String artist = null;
    private String album = null;
    private String title = null;

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
