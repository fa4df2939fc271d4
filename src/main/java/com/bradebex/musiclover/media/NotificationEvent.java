package com.bradebex.musiclover.media;

import com.bradebex.musiclover.entity.Track;

/**
 * Posted by the player service: mode 0 shows or updates the playback notification with the track
 * and state, mode 1 tells it was closed from the notification.
 */
public class NotificationEvent {
    private int mode;
    private Track track;
    private int state;

    public NotificationEvent(int mode, Track track, int state) {
        this.mode = mode;
        this.track = track;
        this.state = state;
    }

    public int getMode() {
        return mode;
    }

    public Track getTrack() {
        return track;
    }

    public int getState() {
        return state;
    }
}
