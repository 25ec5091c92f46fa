/*
 * Opens the system chooser with a plain-text send intent built from a title and a link, so the
 * user picks which app shares it.
 */
package com.lorrolor;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class ShareItem {
    private Activity activity;

    public ShareItem(Activity activity) {
        this.activity = activity;
    }

    public void Share(String title, String link, String imageURL) {
        Log.i(getClass().getSimpleName(), "Share: " + link + " (" + imageURL + ")");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + " " + link);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share)));
    }
}
