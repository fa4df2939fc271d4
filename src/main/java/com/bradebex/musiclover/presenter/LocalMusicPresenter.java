/*
 * Contract for a local music presenter: load device music, take runtime permission results with
 * the same parameters as the Activity callback, attach views and release on destroy.
 */
package com.bradebex.musiclover.presenter;

import android.support.annotation.NonNull;

import com.bradebex.musiclover.view.BottomPlayerView;
import com.bradebex.musiclover.view.LocalMusicView;

public interface LocalMusicPresenter {
    void loadLocalMusic();
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    void setLocalMusicView(LocalMusicView view);
    void onDestroy();
    void setBottomPlayerView(BottomPlayerView bottomPlayerView);
}
