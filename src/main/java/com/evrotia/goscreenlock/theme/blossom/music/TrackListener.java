/*
 * Callback that MusicControlCenter calls with each successfully parsed track.
 */
package com.evrotia.goscreenlock.theme.blossom.music;

/**
 * 用于监听音乐播放状态
 */
public interface TrackListener {
    void onTrackChanged(TrackInfo track);
}
