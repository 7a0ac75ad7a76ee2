/*
 * Binds a feed row's views from the row the cursor stands on; each subclass's bind decides which
 * views to fill. getString turns a missing value into "", so callers test for an absent column
 * value with equals(""). bindPhoto picks a URL and hands it to loadPhoto. loadPhoto resets the
 * image, tags it with the URL and queues the download on a shared pool. The decoded bitmap is
 * posted back to the UI thread and applied only if the view still waits for that URL.
 */
package com.mivorio.dev426248.app996844;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds a feed row's views from the item under the cursor. Photos load on a background thread;
 * the default drawable shows until then.
 */
public abstract class ItemBindingUtils
{
        /**
         * Shared by every binder and by the photo pages, so at most two downloads run at once and
         * the rest wait in the queue.
         */
        private static final ExecutorService photoLoader = Executors.newFixedThreadPool(2);

        public abstract void bind(View row, Cursor item, int defaultImage);

        /**
         * The cursor must stand on a row; an absent column throws IllegalArgumentException from
         * getColumnIndexOrThrow, while a null value comes back as "".
         */
        static String getString(Cursor item, String column)
        {
                String value = item.getString(item.getColumnIndexOrThrow(column));
                return value == null ? "" : value;
        }

        /**
         * Shows the item's thumbnail, else its media link, in the row's R.id.image.
         */
        protected static void bindPhoto(View row, Cursor item, int defaultImage)
        {
                // An empty thumb falls back to media_link; if both are empty, loadPhoto shows only
                // the default.
                String url = getString(item, "thumb");
                if (url.equals(""))
                {
                        url = getString(item, "media_link");
                }
                // The view with id image must be an ImageView, or the inferred cast fails.
                loadPhoto(row.findViewById(R.id.image), url, defaultImage);
        }

        /**
         * The view's tag holds the url it waits for, so a recycled view ignores an older load.
         */
        static void loadPhoto(final ImageView image, final String url, int defaultImage)
        {
                // Reset first so a reused view never keeps the previous row's bitmap while the new
                // one loads.
                image.setImageResource(defaultImage);
                // Set on the calling thread before the task is queued, so the check on the UI
                // thread compares against the newest request.
                image.setTag(url);
                if (url.equals(""))
                {
                        return;
                }
                // A MalformedURLException is an IOException too, so a bad URL ends in the catch
                // below like a failed fetch.
                photoLoader.execute(new Runnable()
                {
                        @Override
                        public void run()
                        {
                                try (InputStream in = new URL(url).openStream())
                                {
                                        // decodeStream gives null for data it can't decode, and
                                        // then nothing is posted.
                                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                                        if (bitmap != null)
                                        {
                                                // Views may only be touched on the UI thread, so the
                                                // result goes through post.
                                                image.post(new Runnable()
                                                {
                                                        @Override
                                                        public void run()
                                                        {
                                                                // Example: a row bound to URL A is rebound to B
                                                                // before A finishes; the tag is now B, so A's bitmap
                                                                // is dropped.
                                                                if (url.equals(image.getTag()))
                                                                {
                                                                        image.setImageBitmap(bitmap);
                                                                }
                                                        }
                                                });
                                        }
                                }
                                catch (IOException e)
                                {
                                        // The default drawable stays.
                                }
                        }
                });
        }
}
