/*
 * Reports playback changes from MediaPlayerService to EventBus subscribers as an ACTION_* code,
 * and the service sets a track only for ACTION_CHANGE_TRACK.
 */
package com.bradebex.musiclover.media;

import com.bradebex.musiclover.entity.Track;

public class MediaServiceEvent {
    public static final int ACTION_START = 0;
    public static final int ACTION_STOP = 1;
    public static final int ACTION_PAUSE = 2;
    public static final int ACTION_BUFFER = 3;
    public static final int ACTION_CHANGE_TRACK = 4;

    private int action;
    private Track track;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }
}
