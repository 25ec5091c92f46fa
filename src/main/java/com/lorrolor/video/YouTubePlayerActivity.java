package com.lorrolor.video;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

/**
 * Plays the video named by the "video_id" extra in the video site's embedded player, in a WebView
 * that fills the screen.
 */
public class YouTubePlayerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives null, so the URL would end in "null".
        String videoId = getIntent().getStringExtra("video_id");
        Log.i(getClass().getSimpleName(), "Play video: " + videoId);

        WebView wv = new WebView(this);
        // The embedded player is script-driven, so JavaScript must be on.
        wv.getSettings().setJavaScriptEnabled(true);
        setContentView(wv);
        wv.loadUrl("https://www.youtube.com/embed/" + videoId);
    }
}
