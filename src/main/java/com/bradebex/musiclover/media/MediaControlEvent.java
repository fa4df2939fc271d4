/*
 * Carries a media control request: an action code from the constants below plus fields for a track
 * id, a close-from-notification flag and a timer length in minutes.
 */
package com.bradebex.musiclover.media;

public class MediaControlEvent {
    /**
     * Codes run from 0 to 8 and are stored as plain ints; nothing checks that an action passed in
     * is one of them.
     */
    public static final int ACTION_PLAYPAUSE = 0;
    public static final int ACTION_NEXT = 1;
    public static final int ACTION_BACK = 2;
    public static final int ACTION_CHANGE = 3;
    public static final int ACTION_SHUFFLE = 4;
    public static final int ACTION_REPEAT = 5;
    public static final int ACTION_CLOSE = 6;
    public static final int ACTION_TIMER = 7;
    public static final int ACTION_PAUSE = 8;

    /**
     * Only the action is set by the constructor; the other fields keep their defaults unless a
     * setter is called.
     */
    private int action;
    private String trackId = "";
    private boolean isCloseFromNotification = false;
    /**
     * Defaults to 0 and is changed only through setTimerMinute.
     */
    private int timerMinute = 0;

    public MediaControlEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public boolean isCloseFromNotification() {
        return isCloseFromNotification;
    }

    public void setCloseFromNotification(boolean closeFromNotification) {
        isCloseFromNotification = closeFromNotification;
    }

    public void setTimerMinute(int timerMinute) {
        this.timerMinute = timerMinute;
    }

    public int getTimerMinute() {
        return timerMinute;
    }
}
