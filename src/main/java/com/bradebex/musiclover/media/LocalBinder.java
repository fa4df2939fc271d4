/*
 * Binder that hands the MediaPlayerService it was built with back to a client through getService.
 */
package com.bradebex.musiclover.media;

import android.os.Binder;

public class LocalBinder extends Binder {
    private MediaPlayerService mService;

    public LocalBinder(MediaPlayerService mediaPlayerService) {
        mService = mediaPlayerService;
    }

    public MediaPlayerService getService() {
        return mService;
    }
}
