/*
 * Shows one selected video: its large thumbnail, title and description, a play button and a share
 * action. All of these are read from the FeedAccount instance at its current selectionIndex, so
 * that index and the arrays must be set before this screen starts. onCreate also tints the action
 * bar from a stored colour, may add a Millennial Media or AdMob banner chosen by the stored
 * publisher ID, and logs an analytics event with the title. mAdType and mmHandler record which
 * banner was created, so the lifecycle methods pause, resume and destroy only that one.
 */
package com.lorrolor.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrolor.AdListener;
import com.lorrolor.AnalyticsApplication;
import com.lorrolor.DownloadImageTask;
import com.lorrolor.R;
import com.lorrolor.RefreshHandler;
import com.lorrolor.ShareItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.util.HashMap;
import java.util.Map;

public class YoutubeActivity extends AppCompatActivity {

    /**
     * Placement sizes in dp. onCreate tries them largest first, and canFit converts each one to
     * pixels.
     */
    final private static int MED_BANNER_WIDTH = 480;
    final private static int MED_BANNER_HEIGHT = 60;

    final private static int IAB_LEADERBOARD_WIDTH = 728;
    final private static int IAB_LEADERBOARD_HEIGHT = 90;

    final private static int BANNER_AD_WIDTH = 320;
    final private static int BANNER_AD_HEIGHT = 50;

    private MMAdView adViewMM;
    private AdView adView;

    //Used to determine which ad is showing so we know what listeners to pause
    private String mAdType = "";  //admob, millennial

    private String sTwitter;

    /**
     * Set only when a Millennial Media banner is created and null otherwise, which onPause and
     * onResume check before using it.
     */
    private RefreshHandler mmHandler;
    /**
     * Assigned near the end of onCreate and used in onResume, which runs after it.
     */
    private Tracker myTracker;

    /**
     * Returns the text between the first "span>" and the next "<span" after it, unchanged: for
     * example, "<span>Hi<span>" gives "Hi". If either marker is missing, it returns the whole
     * description with its HTML removed by Html.fromHtml.
     */
    private String parseDescription() {
        String htmlDesc = FeedAccount.getInstance().getDescriptionArray()[FeedAccount.getInstance().getSelectionIndex()];

        int spanIndex = htmlDesc.indexOf("span>");
        int pastSpanIndex = spanIndex + "span>".length();

        int endSpanIndex = htmlDesc.indexOf("<span", pastSpanIndex);

        if ((spanIndex < 0) || (endSpanIndex < 0)) {
            return Html.fromHtml(htmlDesc).toString();
        } else {
            //Extract text between span> and <span
            return htmlDesc.substring(pastSpanIndex, endSpanIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube);

        //Reset the ad type each time the activity is created
        mAdType = "";

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String sPrimaryColor = sharedPreferences.getString("OWNER_PRIMARYCOLOR", "");
        // The colour is stored as hex without the "#". An empty value keeps the theme colour, and
        // a value Color.parseColor rejects throws, is caught, and leaves the bar unchanged.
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

        this.setTitle("Videos");

        String sZoneID = sharedPreferences.getString("AdPublisherID", "");
        sTwitter = sharedPreferences.getString("OWNER_TWITTER", "");

        Log.i(getClass().getSimpleName(), "Zone ID: " + sZoneID);
        Log.i(getClass().getSimpleName(), "Twitter: " + sTwitter);
        //If override left Y, then ad ID by user will not work
        if ( (!getResources().getString(R.string.bOverrideAd).equals("Y")) && (!sZoneID.equals("0")) && (!sZoneID.equals("")) ) {
            // Reached only when the bOverrideAd resource isn't "Y" and the stored ID is neither
            // "0" nor empty. Otherwise no banner is added and mAdType stays empty.
            Log.i(getClass().getSimpleName(), "Load AdView for Publisher ID: (" + sZoneID + ")");

            // An ID starting with "mm" selects Millennial Media, and every "mm" in it is removed
            // to form the apid, so "mm123" becomes "123". Any other ID is used directly as an
            // AdMob ad unit.
            if (sZoneID.startsWith("mm")) {
                //Millennial Media
                Log.i(getClass().getSimpleName(), "Load Millennial Media");
                adViewMM = new MMAdView(this);
                String sZoneIDalt = sZoneID.replace("mm", "");

                adViewMM.setApid(sZoneIDalt);
                adViewMM.setId(MMSDK.getDefaultAdId());

                //Pick the largest placement that fits the screen width
                int placementWidth = BANNER_AD_WIDTH;
                int placementHeight = BANNER_AD_HEIGHT;
                // For example, at density 2.0 a 1080-pixel-wide screen fails the 728 dp check
                // (1456 px) but passes 480 dp (960 px), so the 480 by 60 placement is used.
                if (canFit(IAB_LEADERBOARD_WIDTH)) {
                    placementWidth = IAB_LEADERBOARD_WIDTH;
                    placementHeight = IAB_LEADERBOARD_HEIGHT;
                } else if (canFit(MED_BANNER_WIDTH)) {
                    placementWidth = MED_BANNER_WIDTH;
                    placementHeight = MED_BANNER_HEIGHT;
                }
                adViewMM.setWidth(placementWidth);
                adViewMM.setHeight(placementHeight);

                Log.i(getClass().getSimpleName(), "Placement Width = " + placementWidth + ", Height = " + placementHeight);

                // The container is sized in pixels from the chosen dp placement, and that pixel
                // height is also passed to AdListener.
                int creationWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        placementWidth,
                        getResources().getDisplayMetrics());

                int creationHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        placementHeight,
                        getResources().getDisplayMetrics());

                RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.admobVideos);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(creationWidth, creationHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adRelativeLayout.addView(adViewMM, layoutParams);

                Map<String, String> metaData = new HashMap<String, String>();
                // The app description string is sent as the request's keywords metadata.
                metaData.put("keywords", getResources().getString(R.string.description));
                MMRequest request = new MMRequest();
                request.setMetaValues(metaData);

                adViewMM.setMMRequest(request);
                adViewMM.setListener(new AdListener(adRelativeLayout, creationHeight));
                adViewMM.getAd();
                // Wrapping the view lets onPause and onResume forward to it through mmHandler.
                mmHandler = new RefreshHandler(adViewMM);

                //Set variable
                mAdType = "millennial";

            } else {
                adView = new AdView(this);
                adView.setAdUnitId(sZoneID);
                adView.setAdSize(AdSize.SMART_BANNER);

                RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.admobVideos);
                // The banner takes the container's full width and wraps its height.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adRelativeLayout.addView(adView, layoutParams);
                adView.loadAd(new AdRequest.Builder().build());

                mAdType = "admob";
            }
        }

        final WebView wv = (WebView)findViewById(R.id.titleDescWebView);
        wv.setBackgroundColor(Color.BLACK);
        WebSettings settings = wv.getSettings();
        settings.setDefaultTextEncodingName("utf-8");

        Button playButton = (Button) findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When os.name is "qnx" or the manufacturer is "amazon", the watch URL is opened
                // with ACTION_VIEW for whatever app handles it. Any failure there, including no
                // handler, is caught and printed. Other devices go to YouTubePlayerActivity with
                // the ID in the "video_id" extra.
                if (System.getProperty("os.name").equalsIgnoreCase("qnx") || (Build.MANUFACTURER.equalsIgnoreCase("amazon"))) {
                    //Open in YouTube App in BlackBerry
                    //Open in external browser in Kindle
                    try {
                        String videoId = FeedAccount.getInstance().getVideoIDArray()[FeedAccount.getInstance().getSelectionIndex()];
                        Intent browserIntentBB = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                        startActivity(browserIntentBB);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    //Android
                    Intent intent = new Intent(YoutubeActivity.this, YouTubePlayerActivity.class);
                    String videoId = FeedAccount.getInstance().getVideoIDArray()[FeedAccount.getInstance().getSelectionIndex()];
                    intent.putExtra("video_id", videoId);
                    // NO_HISTORY keeps the player out of the back stack once the user leaves it.
                    // setFlags replaces any flags already on the intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            }
        });

        ImageView youtubeImageView = (ImageView)findViewById(R.id.youtubeView);

        // The large thumbnail URL for the selected ID is handed to DownloadImageTask together with
        // the ImageView it fills.
        String imageURL = FeedAccount.getInstance().youtubeLargeThumbnailURL(FeedAccount.getInstance().getVideoIDArray()[FeedAccount.getInstance().getSelectionIndex()]);
        new DownloadImageTask(youtubeImageView).execute(imageURL);

        // The title and parseDescription's result are concatenated into the page unchanged, styled
        // white to show on the black background set above.
        String htmlData = "<html><head><meta charset=\"UTF-8\"></head><body><h2 style=\"color:#ffffff;\">" + FeedAccount.getInstance().getTitleArray()[FeedAccount.getInstance().getSelectionIndex()] + "</h2><p style=\"color:#ffffff;\">" + parseDescription() + "</p></body></html>";
        //Set the webViews text
        wv.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);

        // Get tracker.
        myTracker = ((AnalyticsApplication) this.getApplication()).getDefaultTracker();

        // This is the Category to display when you query the stats
        // in the Google Analytics dashboard.
        myTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getResources().getString(R.string.app_name))
                .setAction("Videos")
                .setLabel(FeedAccount.getInstance().getTitleArray()[FeedAccount.getInstance().getSelectionIndex()])
                .build());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mmHandler != null) {
            mmHandler.onPause();
        }

        //Pause Admob
        if (mAdType.equalsIgnoreCase("admob")) {
            // adView is non-null here because mAdType becomes "admob" only after onCreate has
            // created the AdMob view.
            adView.pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mmHandler != null) {
            mmHandler.onResume();
        }

        if (mAdType.equalsIgnoreCase("admob")) {
            adView.resume();
        }

        // Sends a screen view under the app name on every resume, including returns from the
        // player or the share screen.
        myTracker.setScreenName(getResources().getString(R.string.app_name));
        // Send a screen view.
        myTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        // Destroys the AdMob view when one exists. The null check covers both the Millennial and
        // the no-ad cases.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Converts the dp width to pixels at the current density and compares it with the screen width
     * in pixels. An exact match counts as fitting.
     */
    protected boolean canFit(int adWidth) {
        int adWidthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                adWidth,
                getResources().getDisplayMetrics());
        final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        return displayMetrics.widthPixels >= adWidthPx;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.youtube_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen. Share builds a watch link and a large thumbnail URL for the
        // selected video and passes them to ShareItem. The method returns true for every item,
        // including ones not matched here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.shareButton) {
            String sTitle = FeedAccount.getInstance().getTitleArray()[FeedAccount.getInstance().getSelectionIndex()];
            String sPermalink = "https://www.youtube.com/watch?v=" + FeedAccount.getInstance().getVideoIDArray()[FeedAccount.getInstance().getSelectionIndex()];
            String imageURL = FeedAccount.getInstance().youtubeLargeThumbnailURL(FeedAccount.getInstance().getVideoIDArray()[FeedAccount.getInstance().getSelectionIndex()]);

            ShareItem shareItem = new ShareItem(this);
            shareItem.Share(sTitle, sPermalink, imageURL);
        }

        return true;
    }
}
