/*
 * Tests FeedAccount's URL helpers and its stored header-date check, under Robolectric so that a
 * real Context and SharedPreferences are available. FeedAccount is one shared instance, so values
 * set here stay on it.
 */
package com.lorrolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FeedAccountTest {
    private final FeedAccount feed = FeedAccount.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the date that shouldUpdateHeader last accepted, from preference file "MyPreferences"
     * under the key "lastheaderupdatevideos".
     */
    private String storedHeaderDate() {
        return context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("lastheaderupdatevideos", null);
    }

    @Test
    public void youtubeIDFromURLTakesTheIdBeforeTheNextAmpersand() {
        assertEquals("abc", feed.youtubeIDFromURL("http://www.youtube.com/watch?v=abc&feature=youtube_gdata"));
        // An id with no "&" after it gives null, and so does "v=abc&t=1".
        assertNull(feed.youtubeIDFromURL("http://www.youtube.com/watch?v=abc"));
        assertNull(feed.youtubeIDFromURL("v=abc&t=1"));
    }

    @Test
    public void youtubeRSSURLDropsChannelFromTheStoredValue() {
        feed.setYoutube("channel/abc");
        assertEquals("http://gdata.youtube.com/feeds/base/users/abc/uploads?max-results=20&alt=rss&v=2", feed.youtubeRSSURL());
        assertEquals("abc", feed.getYoutube());
    }

    @Test
    public void shouldUpdateHeaderOnlyForALaterDate() throws Exception {
        // The first call succeeds against empty preferences. After that only a strictly later date
        // is accepted and stored; an equal, earlier or unparseable date returns false and leaves
        // 1/3/2015 stored.
        assertTrue(feed.shouldUpdateHeader(context, "1/2/2015"));
        assertTrue(feed.shouldUpdateHeader(context, "1/3/2015"));
        assertFalse(feed.shouldUpdateHeader(context, "1/3/2015"));
        assertFalse(feed.shouldUpdateHeader(context, "1/1/2015"));
        assertFalse(feed.shouldUpdateHeader(context, "not a date"));
        assertEquals("1/3/2015", storedHeaderDate());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void shouldUpdateHeaderReadsTheLongFormInAnyLocale() throws Exception {
        // The long form is compared down to the second and is read the same way under a Chinese
        // locale, AM/PM markers included.
        assertTrue(feed.shouldUpdateHeader(context, "12/31/2015 11:59:58 PM"));
        assertTrue(feed.shouldUpdateHeader(context, "12/31/2015 11:59:59 PM"));
        assertFalse(feed.shouldUpdateHeader(context, "12/31/2015 10:00:00 AM"));
        assertEquals("12/31/2015 11:59:59 PM", storedHeaderDate());
    }
}
