/*
 * Lists tracks of one genre in tabs. It reads the genre and a toolbar title from the launching
 * intent, builds a TrackByGenrePagerAdapter for that genre, and links the tab strip to the pager.
 * The theme is taken from a name saved in private shared preferences. The menu offers up
 * navigation and a search screen.
 */
package com.bradebex.musiclover.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.adapter.TrackByGenrePagerAdapter;
import com.bradebex.musiclover.util.ThemeUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MusicByGenreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing key falls back to "VIOLET". The name is mapped through ThemeUtil's
        // search-activity theme lookup, and the theme is applied before super.onCreate and
        // setContentView so that inflated views use it.
        SharedPreferences pref = getSharedPreferences("com.bradebex.musiclover.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String theme = pref.getString("THEME_NAME", "VIOLET");
        setTheme(ThemeUtil.getSearchActivityThemeId(theme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_by_genre);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = findViewById(R.id.tabGenre);
        ViewPager viewPager = findViewById(R.id.viewPagerGenre);
        // Either extra is null if the caller omits it, and the adapter and title then receive
        // null.
        String genre = getIntent().getStringExtra("INTENT_PARAM_GENRE");
        String actionBarTitle = getIntent().getStringExtra("INTENT_PARAM_TITLE_ACTION_BAR");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(actionBarTitle);
        }

        viewPager.setAdapter(new TrackByGenrePagerAdapter(getSupportFragmentManager(), this, genre));
        // Linking happens after the adapter is set, so the tabs are built from the adapter's
        // pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_music, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menuSearch) {
            // Search opens SearchActivity but still falls through to the superclass, so the item
            // is not reported as handled here.
            startActivity(new Intent(this, SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
