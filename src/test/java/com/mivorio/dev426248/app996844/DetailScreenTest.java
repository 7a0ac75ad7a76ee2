/*
 * Exercises the item detail screens, the photo pager and the classic web page, using channels and
 * items inserted through the content provider. Each test builds the activity from an intent that
 * carries a channel id and screen extras. It then waits on the main looper until the ViewPager
 * shows a page, and checks that page's views and the options menu. Clicked menu items are read
 * back from Robolectric shadows: started activities, download requests and WebView calls. The
 * photo test also installs WallpaperShadow, whose static field records the bytes passed to the
 * wallpaper manager.
 */
package com.mivorio.dev426248.app996844;

import static com.mivorio.dev426248.app996844.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(AppTestRunner.class)
public class DetailScreenTest
{
        /**
         * Decoded as ISO-8859-1 so each byte maps to exactly one char. TestSupport.serve sends
         * non-gzip bodies with the same charset, and WallpaperShadow reads them back the same way,
         * so the served bytes and the stored wallpaper compare equal as strings.
         */
        private static final String PHOTO = new String(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="),
                StandardCharsets.ISO_8859_1);
        /**
         * The Robolectric application, used for resources, system services and reading the
         * activities and services it started.
         */
        private final Application app = RuntimeEnvironment.getApplication();

        /**
         * Waits until the pager has attached at least one child, then asks the adapter for the
         * fragment at the current item. That fragment's view is the page on screen, so callers can
         * look up the page's child views.
         */
        private static View shownPage(Activity screen) throws InterruptedException
        {
                ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
                idleUntil(() -> pager.getChildCount() > 0);
                return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        }

        /**
         * Robolectric's own WallpaperManager shadow names a class that SDK 35 lacks; this one keeps
         * what is set.
         */
        @Implements(WallpaperManager.class)
        public static class WallpaperShadow
        {
                /**
                 * Static, so a value set by any test that uses this shadow stays here; the photo
                 * test waits for it to become non-null.
                 */
                static String stored;

                @Implementation
                protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException
                {
                        // Reads the whole stream as ISO-8859-1 so it can be compared with PHOTO
                        // char for char.
                        stored = new String(data.readAllBytes(), StandardCharsets.ISO_8859_1);
                        return 1;
                }
        }

        @Test
        @Config(shadows = WallpaperShadow.class)
        public void thePhotoScreenPagesFromTheTappedItemAndSetsWallpaperAndDownloads() throws Exception
        {
                // Uses the photo screen's own feed URL, so the channel the tap targets is the one
                // the list screen shows.
                long channel = insertChannel(app.getString(R.string.Rss97499_rss_feed_url));
                String photo = serve("/photo.png", PHOTO);
                insertItem(channel, "Newer", "http://example.com/2", "http://example.com/2.jpg", "2026-12-02 10:00:00.000");
                insertItem(channel, "Older", "http://example.com/1", photo, "2026-12-01 10:00:00.000");
                // Items list newest first, so row 0 is "Newer" and row 1 is "Older", the item
                // whose media link is the served photo.
                Intent tap = tapIntent(Rss97499.class, 1);
                RSSPhotoContentActivity screen = Robolectric.buildActivity(RSSPhotoContentActivity.class, tap).setup().get();

                View page = shownPage(screen);
                // The pager opens at the tapped position, 1, and that page's image tag is the
                // photo URL. The title is hidden because the tap intent sets PHOTO_TEXT false, and
                // the action bar takes the list screen's title.
                assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
                assertEquals(photo, page.findViewById(R.id.image).getTag());
                assertEquals(View.GONE, page.findViewById(R.id.title).getVisibility());
                assertEquals("Landscapes", screen.getActionBar().getTitle());

                Menu menu = shadowOf(screen).getOptionsMenu();
                assertTrue(menu.findItem(R.id.wallpaper).isVisible());
                assertTrue(menu.findItem(R.id.download).isVisible());
                shadowOf(screen).clickMenuItem(R.id.wallpaper);
                // Polled rather than checked at once, so the test passes whether the stream is
                // written during the click or later.
                idleUntil(() -> WallpaperShadow.stored != null);
                assertEquals(PHOTO, WallpaperShadow.stored);

                shadowOf(screen).clickMenuItem(R.id.download);
                DownloadManager downloads = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
                // The first download request must point at the same photo URL that the page shows.
                assertEquals(photo, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

                shadowOf(screen).clickMenuItem(R.id.share);
                // Share text is the item's title, a colon and a space, then its link.
                assertEquals("Older: http://example.com/1", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
                // With the intent from a tap, Home starts the feed list screen by class name. In
                // the next test, an intent built by hand makes Home finish the screen instead.
                shadowOf(screen).clickMenuItem(android.R.id.home);
                assertEquals(Rss97499.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        @Test
        public void photoTextShowsTheItemsTextAndTheMenuFollowsTheExtras() throws Exception
        {
                long channel = insertChannel("http://example.com/feed");
                insertItem(channel, "Comet", "http://example.com/c", null, null);
                // Built by hand with PHOTO_TEXT true and no wallpaper or download extras, so the
                // page shows text and both of those menu items are hidden.
                Intent intent = new Intent(app, RSSPhotoContentActivity.class).putExtra("CHANNELID", channel).putExtra("PHOTO_TEXT", true);
                RSSPhotoContentActivity screen = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();

                View page = shownPage(screen);
                assertEquals("Comet", ((TextView) page.findViewById(R.id.title)).getText().toString());
                // TestSupport.insertItem always stores "About " plus the title as the description.
                assertEquals("About Comet", ((TextView) page.findViewById(R.id.description)).getText().toString());
                assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.wallpaper).isVisible());
                assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.download).isVisible());
                shadowOf(screen).clickMenuItem(android.R.id.home);
                assertTrue(screen.isFinishing());
                assertNull(shadowOf(app).getNextStartedActivity());
        }

        @Test
        public void anEmptyChannelSharesNothingAndAnItemWithNoLinkHasNoRefresh() throws Exception
        {
                Intent empty = new Intent(app, RSSPhotoContentActivity.class).putExtra("CHANNELID", insertChannel("http://example.com/empty"));
                RSSPhotoContentActivity screen = Robolectric.buildActivity(RSSPhotoContentActivity.class, empty).setup().get();
                // Waits for the adapter's cursor so share is tried after the query has loaded.
                // With zero rows, share starts nothing.
                idleUntil(() -> screen.pageAdapter.getCursor() != null);
                shadowOf(screen).clickMenuItem(R.id.share);
                assertNull(shadowOf(app).getNextStartedActivity());

                long channel = insertChannel("http://example.com/feed");
                // An item with no link, shown in the classic screen with OPEN_LINK_IN_APP, gets no
                // refresh item.
                insertItem(channel, "Linkless", null, null, null);
                Intent intent = new Intent(app, RSSClassicContentActivity.class).putExtra("CHANNELID", channel).putExtra("OPEN_LINK_IN_APP", true);
                RSSClassicContentActivity classic = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
                // Waiting for the page makes sure the menu is checked after the item has loaded.
                shownPage(classic);
                assertNull(shadowOf(classic).getOptionsMenu().findItem(R.id.refresh));
        }

        @Test
        public void theClassicScreenShowsSubtitleAndHtmlOrTheLinkWithRefresh() throws Exception
        {
                long channel = insertChannel("http://example.com/feed");
                insertItem(channel, "Story", "http://example.com/s", null, "2026-12-01 10:00:00.000");
                Intent intent = new Intent(app, RSSClassicContentActivity.class).putExtra("CHANNELID", channel);
                RSSClassicContentActivity screen = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();

                View page = shownPage(screen);
                // Built with the same FeedDates calls, relative to now, so the expected text
                // follows the clock; computing it just before the assertion keeps both "now"
                // values close.
                String subtitle = FeedDates.formatDate(FeedDates.parseDate("2026-12-01 10:00:00.000"), new Date());
                assertEquals(subtitle, ((TextView) page.findViewById(R.id.date)).getText().toString());
                WebView content = (WebView) page.findViewById(R.id.content);
                // Without OPEN_LINK_IN_APP, the WebView is given the item's description as HTML
                // data, and there is no refresh item.
                assertEquals("About Story", shadowOf(content).getLastLoadDataWithBaseURL().data);
                assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.refresh));

                // The same intent is reused with the extra added, and a second activity is built
                // from it. That activity loads the item's link as a URL and offers refresh, which
                // reloads the WebView once.
                intent.putExtra("OPEN_LINK_IN_APP", true);
                RSSClassicContentActivity inApp = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
                WebView linked = (WebView) shownPage(inApp).findViewById(R.id.content);
                assertEquals("http://example.com/s", shadowOf(linked).getLastLoadedUrl());
                assertNotNull(shadowOf(inApp).getOptionsMenu().findItem(R.id.refresh));
                shadowOf(inApp).clickMenuItem(R.id.refresh);
                assertEquals(1, shadowOf(linked).getReloadInvocations());
        }
}
