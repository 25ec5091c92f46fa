package com.lorrolor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lorrolor.video.FeedAccount;

import java.io.InputStream;
import java.net.URL;

/**
 * Sets the image at a URL on an ImageView, from FeedAccount's image cache when there, else
 * downloaded and cached. A failed download leaves the view as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is read; calling with none throws here, outside the try.
        String url = urls[0];
        Bitmap bm = FeedAccount.getInstance().getImage(url);
        if (bm == null) {
            try {
                InputStream in = new URL(url).openStream();
                // decodeStream gives null for data that isn't an image, and that null is never
                // cached.
                bm = BitmapFactory.decodeStream(in);
                in.close();
                if (bm != null) {
                    FeedAccount.getInstance().cacheImage(url, bm);
                }
            } catch (Exception e) {
                // Any failure, a bad URL included, is only logged; onPostExecute then leaves the
                // view unchanged.
                e.printStackTrace();
            }
        }
        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        if (bm != null) {
            imageView.setImageBitmap(bm);
        }
    }
}
