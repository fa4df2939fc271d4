/*
 * Shows the genres in a two-column grid under a toolbar with an up arrow. onCreate applies the
 * saved theme, builds the list, and hands it with this view to a GenrePresenter, which is asked to
 * load all genres as the last step. The up arrow behaves as back, and the base context is wrapped
 * for Calligraphy.
 */
package com.bradebex.musiclover.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.presenter.GenrePresenter;
import com.bradebex.musiclover.presenter.impl.GenrePresenterImpl;
import com.bradebex.musiclover.util.ThemeUtil;
import com.bradebex.musiclover.view.GenreView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Grid of every genre; a genre opens MusicByGenreActivity.
 */
public class GenreActivity extends AppCompatActivity implements GenreView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme name comes from the private preference file, with VIOLET when none is saved.
        // setTheme runs before super.onCreate and setContentView so the inflated layout uses it.
        SharedPreferences pref = getSharedPreferences("com.bradebex.musiclover.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String theme = pref.getString("THEME_NAME", "VIOLET");
        setTheme(ThemeUtil.getSearchActivityThemeId(theme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.rvGenre);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The presenter receives its view and the list before loadAllGenres is called.
        GenrePresenter presenter = new GenrePresenterImpl(this, this);
        presenter.setView(this);
        presenter.setAdapter(recyclerView);
        presenter.loadAllGenres();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes back to whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
