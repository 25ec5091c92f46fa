/*
 * Feed state lives on the FeedAccount singleton, not in the fragment, so it outlives fragment and
 * activity recreation. onPageSelected either starts the first network load or rebuilds the adapter
 * from the held feed. refresh reads the channel preference, builds the feed URL and starts
 * DownloadFeedTask. The task parses the RSS off the main thread, then writes the id, title and
 * description arrays and the row maps to FeedAccount in one matching order, and calls showFeed. A
 * row tap passes its position through FeedAccount to YoutubeActivity.
 */
package com.lorrolor.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorrolor.DownloadImageTask;
import com.lorrolor.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the channel's uploads from its RSS feed, filling FeedAccount's parallel arrays and
 * feedItems in feed order.
 */
public class YoutubeListFragment extends ListFragment {

    public void onPageSelected() {
        // The flag is cleared before loading, so selecting the page again while the download runs
        // does not start a second one.
        if (FeedAccount.getInstance().getFirstLoad()) {
            FeedAccount.getInstance().setFirstLoad(false);
            refresh();
        } else if (getListAdapter() == null) {
            showFeed();
        }
    }

    public void refresh() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored value must be set before youtubeRSSURL, which builds the URL from it; a value
        // such as "channel/abc" is kept as "abc".
        FeedAccount.getInstance().setYoutube(sharedPreferences.getString("OWNER_YOUTUBE", ""));

        String sURL = FeedAccount.getInstance().youtubeRSSURL();
        Log.i(getClass().getSimpleName(), "Load feed: " + sURL);
        // Returns at once; the list changes only when the task's onPostExecute runs on the main
        // thread.
        new DownloadFeedTask().execute(sURL);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the FeedAccount arrays directly, because the rows and the arrays
        // are built in the same order. The intent carries no extras, so the selection reaches
        // YoutubeActivity only through FeedAccount.
        FeedAccount.getInstance().setSelectionIndex(position);
        startActivity(new Intent(getActivity(), YoutubeActivity.class));
    }

    private void showFeed() {
        List<Map<String, String>> feedItems = FeedAccount.getInstance().getFeedItems();
        // feedItems is null before any feed has loaded; an empty list still lets the empty text
        // show.
        if (feedItems == null) {
            feedItems = new ArrayList<Map<String, String>>();
        }

        // Each row map's "thumbnail" value goes to R.id.thumbnail and its "title" value goes to
        // R.id.title.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), feedItems, R.layout.youtube_list_item,
                new String[]{"thumbnail", "title"}, new int[]{R.id.thumbnail, R.id.title});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // For the thumbnail the value is a URL string. The placeholder is set first so a
                // reused row does not keep the previous row's picture while the download runs, and
                // returning true skips SimpleAdapter's own image binding. The title returns false
                // and gets the default text binding.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(R.drawable.thumbnail_placeholder);
                    new DownloadImageTask((ImageView) view).execute(textRepresentation);
                    return true;
                }
                return false;
            }
        });

        // The empty text is what shows after a failed load, since a failure leaves feedItems
        // empty.
        setEmptyText(getResources().getString(R.string.no_videos));
        setListAdapter(adapter);
    }

    /**
     * Downloads the RSS feed and returns one {id, title, description} a video, in feed order; a
     * failed download gives none.
     */
    private class DownloadFeedTask extends AsyncTask<String, Void, List<String[]>> {

        @Override
        protected List<String[]> doInBackground(String... urls) {
            List<String[]> videos = new ArrayList<String[]>();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                InputStream in = connection.getInputStream();
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, null);
                    String[] video = null;
                    for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                        if (eventType == XmlPullParser.START_TAG) {
                            String name = parser.getName();
                            // Each item opens a new record that is appended at once, so feed order
                            // is kept. A field stays "" when the item lacks that tag.
                            if (name.equals("item")) {
                                video = new String[]{"", "", ""};
                                videos.add(video);
                            } else if ((video != null) && name.equals("link")) {
                                // The id is the text between "v=" and the next "&", e.g. "abc"
                                // from "...watch?v=abc&feature=youtube_gdata". Without a following
                                // "&" it comes back null.
                                video[0] = FeedAccount.getInstance().youtubeIDFromURL(parser.nextText());
                            } else if ((video != null) && name.equals("title")) {
                                video[1] = parser.nextText();
                            } else if ((video != null) && name.equals("description")) {
                                // nextText returns the unescaped text, so the description arrives
                                // as HTML, e.g. "<div><span>First words</span>...".
                                video[2] = parser.nextText();
                            }
                        }
                    }
                } finally {
                    // The finally block closes the stream even when parsing throws.
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing drops any records parsed before the error. A failed refresh therefore
                // replaces the held feed with an empty one in onPostExecute instead of keeping the
                // old list.
                videos.clear();
            }
            return videos;
        }

        @Override
        protected void onPostExecute(List<String[]> videos) {
            // Index i in every array and in feedItems refers to the same video.
            String[] videoIDArray = new String[videos.size()];
            String[] titleArray = new String[videos.size()];
            String[] descriptionArray = new String[videos.size()];
            List<Map<String, String>> feedItems = new ArrayList<Map<String, String>>();

            for (int i = 0; i < videos.size(); i++) {
                videoIDArray[i] = videos.get(i)[0];
                titleArray[i] = videos.get(i)[1];
                descriptionArray[i] = videos.get(i)[2];

                Map<String, String> item = new HashMap<String, String>();
                item.put("title", titleArray[i]);
                item.put("thumbnail", FeedAccount.getInstance().youtubeThumbnailURL(videoIDArray[i]));
                feedItems.add(item);
            }

            // The results are stored before the isAdded check, so a result that arrives after the
            // fragment is detached is still kept for the next showFeed.
            FeedAccount.getInstance().setVideoIDArray(videoIDArray);
            FeedAccount.getInstance().setTitleArray(titleArray);
            FeedAccount.getInstance().setDescriptionArray(descriptionArray);
            FeedAccount.getInstance().setFeedItems(feedItems);
            Log.i(getClass().getSimpleName(), "Videos loaded: " + videos.size());

            // showFeed needs getActivity and getResources, which only work while the fragment is
            // attached.
            if (isAdded()) {
                showFeed();
            }
        }
    }
}
