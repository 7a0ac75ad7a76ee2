/*
 * Checks the content provider behind FeedContract through the TestSupport resolver helpers.
 * Channels are deduplicated by link on insert. Item queries filter by channel and sort by newest
 * pubdate first. Item inserts notify observers registered on the item URI.
 */
package com.mivorio.dev426248.app996844;

import static com.mivorio.dev426248.app996844.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FeedProviderTest
{
        @Test
        public void aChannelInsertedTwiceKeepsItsIdAndLastUpdate()
        {
                // A second insert with the same link returns the first id and keeps the
                // last_update written in between; a different link gets a new id.
                long first = insertChannel("http://example.com/feed");
                ContentValues values = new ContentValues();
                values.put("last_update", "2026-12-16 10:00:00.000");
                // Prefixing "" turns the long id into the string selection argument.
                resolver().update(FeedContract.ChannelContract.CONTENT_URI, values, "_id=?", new String[] { "" + first });

                assertEquals(first, insertChannel("http://example.com/feed"));
                assertEquals("2026-12-16 10:00:00.000", channelColumn(first, "last_update"));
                assertNotEquals(first, insertChannel("http://example.com/other"));
        }

        @Test
        public void itemsAreQueriedByChannelNewestFirst()
        {
                long photos = insertChannel("http://example.com/photos");
                long other = insertChannel("http://example.com/other");
                // The older item goes in before the newer one, with another channel's item between
                // them, so the asserted order must come from the provider's sort and its channel
                // filter.
                insertItem(photos, "Older", "http://example.com/1", null, "2026-12-01 10:00:00.000");
                insertItem(other, "Elsewhere", "http://example.com/x", null, "2026-12-20 10:00:00.000");
                insertItem(photos, "Newer", "http://example.com/2", null, "2026-12-02 10:00:00.000");

                assertEquals(Arrays.asList("Newer", "Older"), items(photos, "title"));
                // Deletes by channel and link, so only "Newer" in the photos channel goes; the
                // other channel is untouched.
                resolver().delete(FeedContract.ItemContract.CONTENT_URI, "channel_id = ? AND link = ?",
                        new String[] { "" + photos, "http://example.com/2" });
                assertEquals(Arrays.asList("Older"), items(photos, "title"));
                assertEquals(Arrays.asList("Elsewhere"), items(other, "title"));
        }

        @Test
        public void anItemChangeReachesItsObservers()
        {
                final List<Uri> changes = new ArrayList<>();
                // A null handler plus notifyForDescendants true catches changes to the item URI
                // and any URI below it.
                resolver().registerContentObserver(FeedContract.ItemContract.CONTENT_URI, true, new ContentObserver(null)
                {
                        @Override
                        public void onChange(boolean selfChange, Uri uri)
                        {
                                changes.add(uri);
                        }
                });
                insertItem(insertChannel("http://example.com/feed"), "One", "http://example.com/1", null, null);
                // Idles the main looper so any notification posted there is delivered before the
                // list is checked.
                shadowOf(Looper.getMainLooper()).idle();
                // Exactly one change is reported, and it is for the base item URI rather than an
                // id-appended one.
                assertEquals(Arrays.asList(FeedContract.ItemContract.CONTENT_URI), changes);
        }
}
