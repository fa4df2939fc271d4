package com.bradebex.musiclover.media;

import com.bradebex.musiclover.entity.Track;

import java.util.List;

/**
 * Asks the player service to play tracks; the mode tells how they join the queue.
 */
public class MediaPlayEvent {
    private int mode;
    private List<Track> tracks;

    public MediaPlayEvent(int mode, List<Track> tracks) {
        this.mode = mode;
        this.tracks = tracks;
    }

    public int getMode() {
        return mode;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
