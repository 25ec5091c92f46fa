/*
 * Robolectric tests of the video list screen against a local FeedServer. setUp starts the server
 * on a free port over a temporary folder and points the JVM's HTTP proxy at it, so the app's http
 * feed and thumbnail URLs reach it unchanged. The channel preference "channel/lorrolor" makes the
 * app ask for user lorrolor, whose videos are read from lorrolor.tsv. AsyncTask bodies run inline,
 * and each test writes that file before starting the activity.
 */
package com.lorrolor.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolor.R;
import com.lorrolor.stub.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YoutubeListActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private FeedServer feedServer;
    private YoutubeListActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system choose a free port, which getPort then reports.
        feedServer = new FeedServer(data.getRoot(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feedServer.getPort()));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("OWNER_YOUTUBE", "channel/lorrolor").commit();
        // FeedAccount is shared across tests. Without this reset, an earlier test's cleared
        // first-load flag and held feed would make startList show old rows instead of loading.
        FeedAccount.getInstance().setFirstLoad(true);
        FeedAccount.getInstance().setFeedItems(null);
    }

    @After
    public void tearDown() {
        feedServer.stop();
        // Clearing keeps later tests in the same JVM from routing through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void writeChannel(String videos) throws Exception {
        // Each line is id, title and description separated by tabs; writing again replaces the
        // whole channel.
        Files.write(new File(data.getRoot(), "lorrolor.tsv").toPath(), videos.getBytes(StandardCharsets.UTF_8));
    }

    private ListView startList() {
        activity = Robolectric.buildActivity(YoutubeListActivity.class).setup().get();
        // Draining delivers the feed task's onPostExecute, which fills the list.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private String title(ListView list, int position) {
        // Each row is the map built in onPostExecute, with its title under "title".
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get("title").toString();
    }

    @Test
    public void listShowsTheVideosInFeedOrder() throws Exception {
        writeChannel("a1\tFirst video\tFirst words\nb2\tSecond video\tSecond words\n");
        ListView list = startList();

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("First video", title(list, 0));
        assertEquals("Second video", title(list, 1));
        assertArrayEquals(new String[]{"a1", "b2"}, FeedAccount.getInstance().getVideoIDArray());
        assertArrayEquals(new String[]{"First video", "Second video"}, FeedAccount.getInstance().getTitleArray());
        // FeedServer wraps each description in HTML, and the app keeps that markup.
        assertTrue(FeedAccount.getInstance().getDescriptionArray()[1].startsWith("<div><span>Second words</span><span>"));

        // getView binds the row, which starts a DownloadImageTask for its thumbnail URL; the
        // following idle delivers the result to the ImageView.
        ImageView thumbnail = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.thumbnail);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartShowsTheHeldListAndRefreshLoadsTheNewOne() throws Exception {
        writeChannel("a1\tFirst video\tFirst words\n");
        assertEquals(1, startList().getAdapter().getCount());

        writeChannel("c3\tNew video\tNew words\na1\tFirst video\tFirst words\n");
        ListView list = startList();
        // The first start cleared the first-load flag, so this start shows the held one-row feed
        // although the file now has two videos.
        assertEquals(1, list.getAdapter().getCount());

        // Refresh loads the file again, and the new video comes first as written.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("New video", title(list, 0));
        assertArrayEquals(new String[]{"c3", "a1"}, FeedAccount.getInstance().getVideoIDArray());
    }

    @Test
    public void unknownChannelGivesAnEmptyList() {
        // No file is written, so the server answers 404, the feed task clears its results, and the
        // list is empty.
        ListView list = startList();

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, FeedAccount.getInstance().getVideoIDArray().length);
        assertEquals("No videos", ((TextView) list.getEmptyView()).getText().toString());
        // A failed load leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingARowOpensThatVideo() throws Exception {
        writeChannel("a1\tFirst video\tFirst words\nb2\tSecond video\tSecond words\n");
        ListView list = startList();

        // Position 1 is the second row, which becomes the selection index.
        list.performItemClick(null, 1, 1);

        assertEquals(1, FeedAccount.getInstance().getSelectionIndex());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void recreationKeepsOneListThatRefreshReaches() throws Exception {
        // After recreate the content frame must hold exactly one list, and a refresh must still
        // update the list that is showing.
        activity = Robolectric.buildActivity(YoutubeListActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        writeChannel("a1\tFirst video\tFirst words\n");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
