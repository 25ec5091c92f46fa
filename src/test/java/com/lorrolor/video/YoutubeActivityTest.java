/*
 * Robolectric tests of the video detail screen. setUp fills FeedAccount with two videos and
 * pre-caches their large thumbnails, so DownloadImageTask needs no network, and makes AsyncTask
 * bodies run inline. start stores the ad publisher preference, builds the activity and drains the
 * main looper. The tests check the thumbnail, the WebView HTML, the Tracker log lines, the play
 * and share intents, which ad view the publisher ID picks, and the banner size and refresh timing.
 */
package com.lorrolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.lorrolor.R;
import com.lorrolor.RefreshHandler;
import com.millennialmedia.android.MMAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {
    /**
     * The same Bitmap instance is cached under both ids, so assertSame proves the image came from
     * the cache and not from a decode.
     */
    private final Bitmap large = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        FeedAccount.getInstance().cacheImage("http://i1.ytimg.com/vi/a1/0.jpg", large);
        FeedAccount.getInstance().cacheImage("http://i1.ytimg.com/vi/b2/0.jpg", large);
        // Runnable::run runs each task on the calling thread; results still reach views through
        // the main looper, which start drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FeedAccount.getInstance().setVideoIDArray(new String[]{"a1", "b2"});
        FeedAccount.getInstance().setTitleArray(new String[]{"First video", "Second video"});
        FeedAccount.getInstance().setDescriptionArray(new String[]{
                "<div><span>First words</span><span>a1</span></div>", "Second <b>words</b>"});
        FeedAccount.getInstance().setSelectionIndex(0);
    }

    private ActivityController<YoutubeActivity> start(String adPublisherID) {
        // commit writes the value synchronously, so it is in place before the activity reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("AdPublisherID", adPublisherID).commit();
        ActivityController<YoutubeActivity> controller = Robolectric.buildActivity(YoutubeActivity.class).setup();
        // Draining runs the posted work, such as the image task's onPostExecute, before the test
        // inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private RelativeLayout adContainer(String adPublisherID) {
        // R.id.admobVideos holds whichever ad view the publisher ID selects, the Millennial one
        // included.
        return (RelativeLayout) start(adPublisherID).get().findViewById(R.id.admobVideos);
    }

    private String webViewData(YoutubeActivity activity) {
        // Returns the HTML the activity last passed to loadDataWithBaseURL.
        return shadowOf((WebView) activity.findViewById(R.id.titleDescWebView)).getLastLoadDataWithBaseURL().data;
    }

    private int logCount(String tag, String text) {
        int count = 0;
        // The Tracker under stubs logs each hit under tag "Tracker" as "<trackingId> screen
        // <screenName>: <hit map>".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void detailShowsThumbnailTitleAndDescriptionAndSendsAnalytics() {
        YoutubeActivity activity = start("0").get();

        assertSame(large, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.youtubeView)).getDrawable()).getBitmap());
        assertTrue(webViewData(activity).contains("<h2 style=\"color:#ffffff;\">First video</h2><p style=\"color:#ffffff;\">First words</span></p>"));
        // One start must send exactly one event labelled with the title and one screen view for
        // the screen named Videos.
        assertEquals(1, logCount("Tracker", "label=First video"));
        assertEquals(1, logCount("Tracker", "screen Videos: {type=screenview}"));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        // The selection index alone decides which array entry the next start shows; the second
        // description "Second <b>words</b>" must appear without its b tags.
        FeedAccount.getInstance().setSelectionIndex(1);
        assertTrue(webViewData(start("0").get()).contains("<p style=\"color:#ffffff;\">Second words</p>"));
    }

    @Test
    public void playOpensThePlayerOrOnAmazonTheWatchURL() {
        YoutubeActivity activity = start("0").get();
        activity.findViewById(R.id.playButton).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a1", intent.getStringExtra("video_id"));
        // The mask isolates the one flag, since other flags may be set; with it the player leaves
        // no entry in the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
        // setContentView(wv) makes the WebView the only child of the content frame.
        WebView playerView = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/a1", shadowOf(playerView).getLastLoadedUrl());

        // With manufacturer "amazon" the play button sends a view intent for the watch URL instead
        // of starting the embedded player.
        ShadowBuild.setManufacturer("amazon");
        activity.findViewById(R.id.playButton).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.youtube.com/watch?v=a1", intent.getDataString());
    }

    @Test
    public void shareOffersTheTitleAndLink() {
        YoutubeActivity activity = start("0").get();
        shadowOf(activity).clickMenuItem(R.id.shareButton);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("First video", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared link uses https, while the amazon watch URL uses http.
        assertEquals("First video https://www.youtube.com/watch?v=a1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adPublisherIDPicksTheAd() {
        // A "ca-app-pub-" ID adds an AdMob view. A bare "mm" leaves the container GONE, the state
        // AdListener sets on a failed request. "0" adds no ad view at all.
        assertTrue(adContainer("ca-app-pub-1").getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, adContainer("mm").getVisibility());
        assertEquals(0, adContainer("0").getChildCount());
    }

    @Test
    public void millennialBannerIsSizedByTheScreenAndRefreshesWhileResumed() {
        ActivityController<YoutubeActivity> controller = start("mm123");
        RelativeLayout container = (RelativeLayout) controller.get().findViewById(R.id.admobVideos);
        MMAdView adView = (MMAdView) container.getChildAt(0);
        // On the default test screen the banner is 320x50, and AdListener sizes the container to
        // the same 50. The logged request carries the ID without its "mm" prefix.
        assertEquals(320, adView.getLayoutParams().width);
        assertEquals(50, adView.getLayoutParams().height);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(50, container.getLayoutParams().height);
        assertEquals(1, logCount("MMAdView", "Ad request 123 320x50"));

        // Advancing one interval fires RefreshHandler's message once, giving a second request.
        // After pause, even two intervals add none, because onPause removed the pending message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RefreshHandler.REFRESH_INTERVAL_MS));
        assertEquals(2, logCount("MMAdView", "Ad request 123"));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * RefreshHandler.REFRESH_INTERVAL_MS));
        assertEquals(2, logCount("MMAdView", "Ad request 123"));

        // The new qualifiers apply to the next activity built, whose 800dp width selects the
        // 728x90 banner.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        MMAdView wideAdView = (MMAdView) adContainer("mm123").getChildAt(0);
        assertEquals(728, wideAdView.getLayoutParams().width);
        assertEquals(90, wideAdView.getLayoutParams().height);
    }
}
