/*
 * Contract for a header with top and hot music lists, each with a loading indicator hidden
 * separately, plus its inflater.
 */
package com.bradebex.musiclover.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public interface HomeHeaderView {
    void hideTopLoading();
    void hideHotLoading();
    LayoutInflater getLayoutInflater();
    View getHeaderView();
    RecyclerView getRvTopMusic();
    RecyclerView getRvHotMusic();
}
