/*
 * Reads broadcasts from several music players and turns each into a title and artist. The extra
 * keys it reads depend on which player's package name the action contains. When a title is found,
 * the track is handed to every listener in list order. The constructor creates an empty listener
 * list and a non-null currentTrack.
 */
package com.evrotia.goscreenlock.theme.blossom.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * {@link BroadcastReceiver} 接收各种音乐播放器发出的广播
 */
public class MusicControlCenter extends BroadcastReceiver {
    private TrackInfo currentTrack = null;
    private ArrayList<TrackListener> listeners = null;

    public MusicControlCenter() {
        listeners = new ArrayList<TrackListener>();
        currentTrack = new TrackInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are skipped, since parseTrack calls contains on the action
        // string.
        if(intent.getAction() != null) {
            // currentTrack is overwritten even when parsing yields null, so a broadcast with no
            // title clears it.
            currentTrack = this.parseTrack(intent);
            if(currentTrack != null) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    this.listeners.get(i).onTrackChanged(this.currentTrack);
                }
            }

        }
    }

    private TrackInfo parseTrack(Intent intent) {
        String action = intent.getAction();
        String artist;
        String track = null;
        TrackInfo result = null;
        try {
            // The substrings are tested in this order, so an action that contains several player
            // names takes the first matching branch.
            if(action.contains("com.android.music")) {
                track = intent.getStringExtra("track");
                artist = intent.getStringExtra("artist");
            } else if(action.contains("com.skysoft.kkbox.android")) {
                track = intent.getStringExtra("com.skysoft.kkbox.android.EXTRA_SONG_NAME");
                artist = intent.getStringExtra("com.skysoft.kkbox.android.EXTRA_ARTIST_NAME");
            } else if(action.contains("com.kugou.android.music")) {
                track = intent.getStringExtra("track");
                artist = intent.getStringExtra("artist");
            } else if(action.contains("com.maxmpz.audioplayer")) {
                // If this extra is absent, bundle.getString throws, and the catch returns null
                // because no title was read yet.
                Bundle bundle = intent.getParcelableExtra("track");
                track = bundle.getString("title");
                artist = bundle.getString("artist");
            } else if(action.contains("com.sds.android.ttpod")) {
                Bundle bundle = intent.getParcelableExtra("com.sds.android.ttpod.bundle.mediaitem");
                if(bundle != null) {
                    track = bundle.getString("title");
                    artist = bundle.getString("artist");
                } else {
                    artist = null;
                    track = null;
                }
            } else {
                track = null;
                artist = null;
            }
        } catch (Exception e) {
            // keep a title read before the failure, drop the artist
            if(track == null) {
                return result;
            }
            artist = null;
        }
        // Only a non-null title produces a TrackInfo; the artist may stay null, e.g. for a stock
        // music intent carrying a track extra but no artist extra.
        if(track != null) {
            result = new TrackInfo();
            result.setTitle(track);
            result.setArtist(artist);
        }
        return result;
    }

}
