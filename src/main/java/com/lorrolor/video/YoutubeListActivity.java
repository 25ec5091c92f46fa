/*
 * Hosts the video list fragment in the content area, tints the action bar from a stored colour and
 * forwards the refresh and home menu actions. The fragment manager is checked before a fragment is
 * created, so recreating the activity reuses the existing fragment instead of adding a second one.
 * The fragment is told through onPageSelected each time the activity starts.
 */
package com.lorrolor.video;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lorrolor.R;

public class YoutubeListActivity extends AppCompatActivity {
    private YoutubeListFragment youtubeListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        youtubeListFragment = (YoutubeListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (youtubeListFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            youtubeListFragment = new YoutubeListFragment();
            // commit runs later, but the field already holds the new fragment, so onStart and the
            // menu can call it.
            ft.add(android.R.id.content, youtubeListFragment).commit();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String sPrimaryColor = sharedPreferences.getString("OWNER_PRIMARYCOLOR", "");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getTitle());

        // As in YoutubeActivity, an empty value keeps the theme colour, and a value
        // Color.parseColor rejects is caught and leaves the bar unchanged.
        if (sPrimaryColor != null) {
            if (!sPrimaryColor.equalsIgnoreCase("")) {
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#" + sPrimaryColor));
                    actionBar.setBackgroundDrawable(colorDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, including a return from another screen, not only the first one.
        youtubeListFragment.onPageSelected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is passed to the fragment and home finishes the activity. The method returns
        // true for every item, so any other item is also reported as handled.
        if (item.getItemId() == R.id.action_refresh) {
            youtubeListFragment.refresh();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
