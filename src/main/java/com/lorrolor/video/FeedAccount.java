/*
 * Holds the video feed state that the video screens share, as one instance created when the class
 * loads and reached through getInstance. Callers store the channel and playlist, the parsed feed
 * items, the title, description and video ID arrays, and a selected index. Later screens read
 * those arrays back at that index. The class also builds feed and thumbnail URLs from the stored
 * values, keeps an in-memory bitmap cache keyed by URL, and uses a date saved in shared
 * preferences to decide whether the header needs reloading.
 */
package com.lorrolor.video;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedAccount {
    private String userid = "";
    private String username = "";
    private String youtube = "";
    private String channelID = "";
    private String channelName = "";

    private boolean bShowHeader = true;
    private String playlistId = "";
    private List<Map<String, String>> feedItems;

    /**
     * Index into the title, description and video ID arrays. It is -1 until a caller picks an
     * item, and readers such as YoutubeActivity index the arrays with it directly.
     */
    private int selectionIndex = -1;
    private boolean firstLoad = true;
    /**
     * YoutubeActivity reads this array, titleArray and descriptionArray at the same
     * selectionIndex, so all three must be set with matching lengths before it starts.
     */
    private String[] videoIDArray = null;
    private String[] titleArray;
    private String[] descriptionArray;

    private String saveFileDir;

    private Context baseContext;
    /**
     * Bitmaps are kept by URL for as long as this instance lives. Nothing here removes an entry,
     * and caching the same URL again replaces the earlier bitmap.
     */
    private HashMap<String, Bitmap> imageCacheMap =
            new HashMap<String, Bitmap>();
    private PendingIntent crashIntent;

    /**
     * These two values are static, so they live apart from the instance fields and are read and
     * written only through the static accessors below.
     */
    private static String sHeaderURL = "";
    private static String sHeaderDate = "";

    public static void setHeaderDate(String sDate) {
        sHeaderDate = sDate;
    }

    public static String getHeaderDate() {
        return sHeaderDate;
    }

    public static void setHeaderURL(String sURL) {
        sHeaderURL = sURL;
    }

    public static String getHeaderURL() {
        return sHeaderURL;
    }


    /**
     * The private constructor keeps this the only instance.
     */
    private static FeedAccount ourInstance = new FeedAccount();

    public static FeedAccount getInstance() {
        return ourInstance;
    }

    private FeedAccount() {
    }

    /**
     * Removes every "channel/" from the stored youtube value and writes the result back to the
     * field, so getYoutube afterwards returns the stripped form. For example, "channel/abc"
     * becomes "abc" and gives a users/abc/uploads URL for 20 RSS results.
     */
    public String youtubeRSSURL() {
        youtube = youtube.replace("channel/", "");
        return "http://gdata.youtube.com/feeds/base/users/" + youtube + "/uploads?max-results=20&alt=rss&v=2";
    }

    /**
     * Asks for up to 50 playlist item snippets. The stored playlistId is appended unchanged as the
     * last query parameter.
     */
    public String youtubeJSONURL() {
        return "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=50&key=YOUR_YOUTUBE_API_KEY&playlistId=" + playlistId;
    }

    /**
     * Returns the text between "v=" and the next "&": for example, "watch?v=abc&t=5" gives "abc".
     * It returns null when "v=" is missing or sits at index 0, and when no "&" follows it, so
     * "watch?v=abc" on its own gives null.
     */
    public String youtubeIDFromURL(String url) {
        int i = url.indexOf("v=");
        if (i > 0) {
            int j = url.indexOf("&", i);
            if (j > 0) {
                return url.substring(i + 2, j);
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    public String youtubeThumbnailURL(String ytID) {
        return "http://i1.ytimg.com/vi/" + ytID + "/default.jpg";
    }

    public String youtubeLargeThumbnailURL(String ytID) {
        return "http://i1.ytimg.com/vi/" + ytID + "/0.jpg";
    }

    /**
     * Joins userid and username with a hyphen. Both stay empty until setUserID and setUsername are
     * called.
     */
    public String refreshHeaderURL() {
        return "http://feeds.example/xml/blogs/" + userid + "-" + username + ".xml";
    }

    public void cacheImage(String url, Bitmap bm) {
        imageCacheMap.put(url, bm);
    }

    public Bitmap getImage(String url) {
        return imageCacheMap.get(url);
    }

    /**
     * Returns true when the header should be reloaded, and in that case saves newLastUpdate as the
     * new reference value. When nothing is stored yet, the "none" default matches, so it saves and
     * returns true straight away. Otherwise it returns true only when the new date is strictly
     * later than the stored one.
     */
    public boolean shouldUpdateHeader(Context context, String newLastUpdate) throws ParseException {
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String storedLastUpdate = settings.getString("lastheaderupdatevideos", "none");
        if (storedLastUpdate.equalsIgnoreCase("none")) {
            //Save newLastUpdate in preferences
            try {
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("lastheaderupdatevideos", newLastUpdate);

                // Commit the edits!
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            //Compare storedLastUpdate with newLastUpdate
            SimpleDateFormat dateFormatLong = new SimpleDateFormat("M/d/yyyy h:mm:ss aa", Locale.US);
            dateFormatLong.setLenient(false);
            SimpleDateFormat dateFormatShort = new SimpleDateFormat("M/d/yyyy", Locale.US);
            dateFormatShort.setLenient(false);

            Log.v(getClass().getSimpleName(), "Compare Dates.  Stored = " + storedLastUpdate + ". New = " + newLastUpdate);

            try {
                Date d1 = null;
                // The stored value's length picks the format for both strings. The short
                // "M/d/yyyy" form is at most 10 characters, so anything longer is parsed with the
                // long form that includes the time. If either parse fails, the ParseException is
                // caught below and the method returns false.
                if (storedLastUpdate.length() > 10) {
                    d1 = dateFormatLong.parse(storedLastUpdate);
                } else {
                    d1 = dateFormatShort.parse(storedLastUpdate);
                }
                Date d2 = null;
                if (storedLastUpdate.length() > 10) {
                    d2 = dateFormatLong.parse(newLastUpdate);
                } else {
                    d2 = dateFormatShort.parse(newLastUpdate);
                }
                // An equal or earlier date leaves the stored value unchanged and falls through to
                // return false.
                if (d2.after(d1)) {
                    //Save in preferences
                    try {
                        SharedPreferences.Editor editor = settings.edit();

                        editor.putString("lastheaderupdatevideos", newLastUpdate);

                        // Commit the edits!
                        editor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getSaveFileDir() {
        return saveFileDir;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public String[] getVideoIDArray() {
        return videoIDArray;
    }

    public String[] getDescriptionArray() {
        return descriptionArray;
    }

    public String[] getTitleArray() {
        return titleArray;
    }

    public List<Map<String, String>> getFeedItems() {
        return feedItems;
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    public boolean getFirstLoad() {
        return  firstLoad;
    }

    public Context getBaseContext() {
        return baseContext;
    }

    public PendingIntent getCrashIntent() {
        return crashIntent;
    }

    public boolean showHeader() {
        return bShowHeader;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setSaveFileDir(String saveFileDir) {
        this.saveFileDir = saveFileDir;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setFeedItems(List<Map<String, String>> feedItems) {
        this.feedItems = feedItems;
    }

    public void setSelectionIndex(int selectionIndex) {
        this.selectionIndex = selectionIndex;
    }

    public void setVideoIDArray(String[] videoIDArray) {
        this.videoIDArray = videoIDArray;
    }

    public void setDescriptionArray(String[] descriptionArray) {
        this.descriptionArray = descriptionArray;
    }

    public void setTitleArray(String[] titleArray) {
        this.titleArray = titleArray;
    }

    public void setFirstLoad(boolean first) {
         firstLoad = first;
    }

    public void setBaseContext(Context c) {
        baseContext = c;
    }

    public void setCrashIntent(PendingIntent i) {
        crashIntent = i;
    }

    public void setUserID(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setShowHeader(boolean bShowHeader) {
        this.bShowHeader = bShowHeader;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }
}
