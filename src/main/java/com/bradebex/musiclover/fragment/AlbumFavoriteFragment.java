/*
 * Inflates the album favorites layout without attaching it to the container and does nothing more.
 * The fragment keeps no state and sets no listeners on the inflated views.
 */
package com.bradebex.musiclover.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradebex.musiclover.R;

public class AlbumFavoriteFragment extends Fragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_album_favorite_fragment, container, false);
    }
}
