/*
 * Drives the feed list screens. When it is set up, each screen starts RssService for the feed URL
 * in its own string resource, and lists the items stored for the matching channel. Tests build a
 * screen, insert channels and items through TestSupport, and read started or stopped services and
 * started activities from the application's shadow. The broadcast helper sends the FEED_STARTING
 * and FEED_PROCESSED actions that the screens react to: the refresh item and swipe spinner follow
 * them, and FEED_PROCESSED stamps the channel's last_update. A recent stamp keeps the next screen
 * from fetching on its own.
 */
package com.mivorio.dev426248.app996844;

import static com.mivorio.dev426248.app996844.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class FeedScreenTest
{
        private final Application app = RuntimeEnvironment.getApplication();

        private static RecyclerView list(Activity screen)
        {
                // The screen's RecyclerView of feed items.
                return (RecyclerView) screen.findViewById(R.id.recycler_view);
        }

        private void broadcast(String action, String url)
        {
                // Builds the full action from the app's prefix. The intent carries
                // CATEGORY_DEFAULT, so it only matches receivers whose filters include that
                // category. The URL extra picks which screen's feed it is about.
                app.sendBroadcast(new Intent("com.mivorio.dev426248.app996844.intent.action." + action)
                        .addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", url));
                // Idling delivers the broadcast to registered receivers before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * Null when the current options menu has no refresh item.
         */
        private MenuItem refreshItem(Activity screen)
        {
                return shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
        }

        @Test
        public void aScreenFetchesItsFeedAndListsTheItemsStoredForIt() throws Exception
        {
                Rss97499 screen = Robolectric.buildActivity(Rss97499.class).setup().get();
                String url = app.getString(R.string.Rss97499_rss_feed_url);
                // The screen has already created its channel, and the provider returns the
                // existing id for the same link. That is why the service's CHANNEL_ID equals this
                // id.
                long channel = insertChannel(url);
                Intent fetch = shadowOf(app).getNextStartedService();
                assertEquals(RssService.class.getName(), fetch.getComponent().getClassName());
                assertEquals(url, fetch.getStringExtra("URL"));
                assertEquals(channel, fetch.getLongExtra("CHANNEL_ID", 0));
                assertTrue(fetch.getBooleanExtra("MEDIA_SUPPORT", false));

                insertItem(channel, "One", "http://example.com/1", "http://example.com/1.jpg", "2026-12-15 10:00:00.000");
                // An item in another channel must not be listed: after the wait, the adapter also
                // holds exactly one row.
                insertItem(insertChannel("http://example.com/other"), "Other", "http://example.com/x", null, null);
                idleUntil(() -> list(screen).getChildCount() == 1);
                assertEquals(1, list(screen).getAdapter().getItemCount());
                // The row's image view carries the item's media link as its tag.
                assertEquals("http://example.com/1.jpg", list(screen).getChildAt(0).findViewById(R.id.image).getTag());
        }

        @Test
        public void theListScreenShowsTitleDescriptionAndSharesTitleAndLink() throws Exception
        {
                // The item is stored before the screen is built, so it comes from the screen's
                // first query rather than from a change notification.
                long channel = insertChannel(app.getString(R.string.Rss97577_rss_feed_url));
                insertItem(channel, "Nebula", "http://example.com/n", "http://example.com/n.jpg", "2020-01-02 10:00:00.000");
                Rss97577 screen = Robolectric.buildActivity(Rss97577.class).setup().get();
                idleUntil(() -> list(screen).getChildCount() == 1);
                TextView title = (TextView) list(screen).getChildAt(0).findViewById(R.id.title);
                TextView description = (TextView) list(screen).getChildAt(0).findViewById(R.id.description);
                assertEquals("Nebula", title.getText().toString());
                assertEquals("About Nebula", description.getText().toString());

                list(screen).getChildAt(0).findViewById(R.id.share).performClick();
                Intent chooser = shadowOf(app).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // Sharing from a row wraps the send intent in a chooser, and the title-and-link
                // text sits in the inner intent.
                Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("Nebula: http://example.com/n", share.getStringExtra(Intent.EXTRA_TEXT));
        }

        @Test
        public void aTapOpensThePhotoScreenAtTheItem() throws Exception
        {
                long channel = insertChannel(app.getString(R.string.Rss97499_rss_feed_url));
                insertItem(channel, "Newer", "http://example.com/2", null, "2026-12-02 10:00:00.000");
                insertItem(channel, "Older", "http://example.com/1", null, "2026-12-01 10:00:00.000");
                // Row 1 is "Older", since rows list newest first.
                Intent open = tapIntent(Rss97499.class, 1);
                assertEquals(RSSPhotoContentActivity.class.getName(), open.getComponent().getClassName());
                assertEquals(1, open.getIntExtra("POSITION", -1));
                assertEquals(channel, open.getLongExtra("CHANNELID", -1));
                // The extras carry the photo screen's settings: its title, wallpaper and download
                // on, text off, and its theme.
                assertEquals("Landscapes", open.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
                assertTrue(open.getBooleanExtra("PHOTO_WALLPAPER", false));
                assertTrue(open.getBooleanExtra("PHOTO_DOWNLOAD", false));
                assertFalse(open.getBooleanExtra("PHOTO_TEXT", true));
                assertEquals(R.style.ActivityTheme_Rss97499, open.getIntExtra("ThemeResourceId", 0));
        }

        @Test
        public void theServiceBroadcastsDriveTheRefreshItemAndTheFiveMinuteRule() throws Exception
        {
                String url = app.getString(R.string.Rss97524_rss_feed_url);
                ActivityController<Rss97524> controller = Robolectric.buildActivity(Rss97524.class).setup();
                Rss97524 screen = controller.get();
                long channel = insertChannel(url);
                assertNotNull(shadowOf(app).getNextStartedService());
                // The stamp stays empty until a FEED_PROCESSED broadcast arrives for this URL.
                assertEquals("", channelColumn(channel, "last_update"));
                // Leaving stops the fetch; back on the screen, the cut-off feed is fetched again.
                controller.pause();
                assertEquals(RssService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
                controller.resume();
                assertNotNull(shadowOf(app).getNextStartedService());
                // The fetch started on resume also sets the swipe spinner running.
                assertTrue(((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).isRefreshing());

                broadcast("FEED_STARTING", url);
                // FEED_STARTING expands the refresh item's action view. FEED_PROCESSED collapses
                // it, stops the spinner and writes a parseable date to last_update.
                assertTrue(refreshItem(screen).isActionViewExpanded());
                broadcast("FEED_PROCESSED", url);
                assertFalse(refreshItem(screen).isActionViewExpanded());
                assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).isRefreshing());
                assertNotNull(FeedDates.parseDate(channelColumn(channel, "last_update")));

                // Reopened within five minutes: nothing is fetched, unless the user asks.
                controller.pause().stop().destroy();
                Rss97524 again = Robolectric.buildActivity(Rss97524.class).setup().get();
                // The stamp written just above is fresh, so the new screen starts no service.
                // Refresh in the menu still starts one for the same URL.
                assertNull(shadowOf(app).getNextStartedService());
                shadowOf(again).clickMenuItem(R.id.refresh);
                assertEquals(url, shadowOf(app).getNextStartedService().getStringExtra("URL"));
        }

        @Test
        public void eachScreenKeepsItsOwnFeed() throws Exception
        {
                // Both screens stay alive together. The broadcast for the first URL stamps only
                // the first channel, so each screen acts only on broadcasts that carry its own
                // URL.
                Robolectric.buildActivity(Rss97501.class).setup();
                Robolectric.buildActivity(Rss97502.class).setup();
                long first = insertChannel(app.getString(R.string.Rss97501_rss_feed_url));
                long second = insertChannel(app.getString(R.string.Rss97502_rss_feed_url));
                broadcast("FEED_PROCESSED", app.getString(R.string.Rss97501_rss_feed_url));
                assertNotEquals("", channelColumn(first, "last_update"));
                assertEquals("", channelColumn(second, "last_update"));
        }
}
