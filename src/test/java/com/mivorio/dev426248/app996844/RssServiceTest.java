/*
 * Runs RssService directly against feeds served by TestSupport. Tests check what the service
 * stores through the provider, the broadcasts it sends, the refresh date it keeps in shared
 * preferences and the toasts it shows on failure. The RSS template has one fixed item and a %s
 * slot, so tests fill the slot with ITEM_TWO or with nothing to change the feed between runs. The
 * last test checks FeedDates on its own.
 */
package com.mivorio.dev426248.app996844;

import static com.mivorio.dev426248.app996844.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RssServiceTest
{
        /**
         * Item "One" has full content, a media image and a thumbnail, and a GMT date. The %s slot
         * sits after it, just before the channel closes.
         */
        static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                + "<channel><title>Photos</title><link>http://example.com/</link><image><title>Logo</title></image>"
                + "<item><title>One</title><link>http://example.com/1</link><description>First</description>"
                + "<content:encoded><![CDATA[<p>Full one</p>]]></content:encoded><pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate>"
                + "<media:content url=\"http://example.com/1.jpg\" medium=\"image\"/><media:thumbnail url=\"http://example.com/1t.jpg\"/></item>"
                + "%s</channel></rss>";
        /**
         * Uses an enclosure instead of media elements and has no content or thumbnail, so those
         * columns stay null for "Two"; its +0000 time is stored unchanged.
         */
        static final String ITEM_TWO = "<item><title>Two</title><link>http://example.com/2</link><description>Second</description>"
                + "<pubDate>Wed, 16 Dec 2026 09:30:00 +0000</pubDate><enclosure url=\"http://example.com/2.jpg\" type=\"image/jpeg\"/></item>";

        /** Runs the service on the intent that a feed screen sends. */
        static void fetch(String url, long channelId, String flag)
        {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssService.class);
                intent.putExtra("URL", url);
                intent.putExtra("CHANNEL_ID", channelId);
                intent.putExtra("MEDIA_SUPPORT", true);
                // The flag string turns on at most one of the two options; null leaves both false.
                intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", "REMOVE_ITEMS_NOT_IN_FEED".equals(flag));
                intent.putExtra("FLICKR_ACTIVITY", "FLICKR_ACTIVITY".equals(flag));
                // The service is created first so it has its context, then onHandleIntent runs
                // synchronously on the test thread, and the fetch is done when the call returns.
                // Idling afterwards delivers provider notifications, broadcasts and toasts before
                // any assertion.
                RssService service = Robolectric.buildService(RssService.class, intent).create().get();
                service.onHandleIntent(intent);
                shadowOf(Looper.getMainLooper()).idle();
        }

        @Test
        public void storesGzippedRssWithMediaAndUpdatesOnTheNextRun() throws Exception
        {
                // The "gzip:" prefix makes the server compress the body and send Content-Encoding
                // gzip, so the service must decode it.
                String url = serve("/rss", "gzip:" + String.format(RSS, ITEM_TWO));
                long channel = insertChannel(url);
                fetch(url, channel, null);

                // "Two" is listed first because its pubdate is later. Dates are stored in UTC in a
                // sortable text form: 10:00 GMT becomes "10:00:00.000".
                assertEquals(Arrays.asList("Two", "One"), items(channel, "title"));
                assertEquals(Arrays.asList("http://example.com/2.jpg", "http://example.com/1.jpg"), items(channel, "media_link"));
                assertEquals(Arrays.asList(null, "http://example.com/1t.jpg"), items(channel, "thumb"));
                assertEquals(Arrays.asList(null, "<p>Full one</p>"), items(channel, "content"));
                assertEquals(Arrays.asList("2026-12-16 09:30:00.000", "2026-12-15 10:00:00.000"), items(channel, "pubdate"));
                assertEquals("Photos", channelColumn(channel, "title"));
                // The channel takes its title from the feed, while its link stays the URL that was
                // fetched.
                assertEquals(url, channelColumn(channel, "link"));
                List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                // FEED_STARTING is the first broadcast; FEED_PROCESSED follows and carries the
                // feed URL.
                assertEquals("com.mivorio.dev426248.app996844.intent.action.FEED_STARTING", broadcasts.get(0).getAction());
                assertEquals("com.mivorio.dev426248.app996844.intent.action.FEED_PROCESSED", broadcasts.get(1).getAction());
                assertEquals(url, broadcasts.get(1).getStringExtra("URL"));
                // The last refresh time is kept in a preferences file keyed by the channel id as a
                // string.
                String refreshDate = RuntimeEnvironment.getApplication()
                        .getSharedPreferences("com.mivorio.dev426248.app996844.RssRefreshDates", 0).getString(String.valueOf(channel), null);
                assertNotNull(FeedDates.parseDate(refreshDate));

                // A second run on the same feed keeps the same row ids, so items are updated in
                // place rather than deleted and inserted again. The first item's last_update then
                // sorts after the first run's refresh date.
                List<String> ids = items(channel, "_id");
                fetch(url, channel, null);
                assertEquals(ids, items(channel, "_id"));
                assertTrue(items(channel, "last_update").get(0).compareTo(refreshDate) > 0);
        }

        @Test
        public void removesOnlyTheItemsThatTheRunDidNotSee() throws Exception
        {
                String url = serve("/shrinking", String.format(RSS, ITEM_TWO));
                long channel = insertChannel(url);
                fetch(url, channel, null);
                // Serving the same path again replaces the body; the running server reads the new
                // one on the next request.
                serve("/shrinking", String.format(RSS, ""));
                fetch(url, channel, null);
                // Without the flag, "Two" stays even though the feed no longer has it. With the
                // flag it is removed. A run that fails to fetch removes nothing, even with the
                // flag.
                assertEquals(Arrays.asList("Two", "One"), items(channel, "title"));
                fetch(url, channel, "REMOVE_ITEMS_NOT_IN_FEED");
                assertEquals(Collections.singletonList("One"), items(channel, "title"));
                fetch("http://feeds.example.invalid/rss", channel, "REMOVE_ITEMS_NOT_IN_FEED");
                assertEquals(Collections.singletonList("One"), items(channel, "title"));
        }

        @Test
        public void readsAtomAndRdf() throws Exception
        {
                // For Atom, the enclosure link becomes media_link and the plain link becomes link.
                // The escaped HTML content is stored unescaped, and a "Z" time is kept as is.
                String atom = serve("/atom", "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom photos</title><entry><title>A</title>"
                        + "<link rel=\"enclosure\" type=\"image/jpeg\" href=\"http://example.com/a.jpg\"/><link href=\"http://example.com/a\"/>"
                        + "<summary>Sum</summary><content type=\"html\">&lt;p&gt;Body&lt;/p&gt;</content>"
                        + "<updated>2026-12-14T09:00:00Z</updated></entry></feed>");
                long atomChannel = insertChannel(atom);
                fetch(atom, atomChannel, null);
                assertEquals("Atom photos", channelColumn(atomChannel, "title"));
                assertEquals(Collections.singletonList("http://example.com/a"), items(atomChannel, "link"));
                assertEquals(Collections.singletonList("http://example.com/a.jpg"), items(atomChannel, "media_link"));
                assertEquals(Collections.singletonList("Sum"), items(atomChannel, "summary"));
                assertEquals(Collections.singletonList("<p>Body</p>"), items(atomChannel, "content"));
                assertEquals(Collections.singletonList("2026-12-14 09:00:00.000"), items(atomChannel, "pubdate"));

                // An RSS 1.0 document whose items sit outside the channel. The dc:date of 08:00 at
                // +01:00 is stored as 07:00 UTC.
                String rdf = serve("/rdf", "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\""
                        + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel rdf:about=\"c\"><title>RDF photos</title></channel>"
                        + "<item rdf:about=\"r\"><title>R</title><link>http://example.com/r</link><description>Rd</description>"
                        + "<dc:date>2026-12-13T08:00:00+01:00</dc:date></item></rdf:RDF>");
                long rdfChannel = insertChannel(rdf);
                fetch(rdf, rdfChannel, null);
                assertEquals("RDF photos", channelColumn(rdfChannel, "title"));
                assertEquals(Collections.singletonList("Rd"), items(rdfChannel, "description"));
                assertEquals(Collections.singletonList("2026-12-13 07:00:00.000"), items(rdfChannel, "pubdate"));
        }

        @Test
        public void takesAPinsImageFromItsDescription() throws Exception
        {
                // The item has no media elements. Its image comes from the img src inside the
                // escaped description HTML and fills both media_link and thumb.
                String url = serve("/www.pinterest.com/pins.rss", "<rss><channel><item><title>Pin</title><link>http://example.com/p</link>"
                        + "<description>&lt;a href=\"x\"&gt;&lt;img src=\"http://example.com/pin.jpg\"&gt;&lt;/a&gt;</description></item></channel></rss>");
                long channel = insertChannel(url);
                fetch(url, channel, null);
                assertEquals(Collections.singletonList("http://example.com/pin.jpg"), items(channel, "media_link"));
                assertEquals(Collections.singletonList("http://example.com/pin.jpg"), items(channel, "thumb"));
        }

        @Test
        public void flickrActivityReadsRssItemsOnlyAndFollowsNoRedirect() throws Exception
        {
                // With FLICKR_ACTIVITY, only item One's media link is stored; its content stays
                // null. The channel keeps the title that insertChannel gave it, the URL.
                String feed = serve("/flickr", String.format(RSS, ""));
                long channel = insertChannel(feed);
                fetch(feed, channel, "FLICKR_ACTIVITY");
                assertEquals(Collections.singletonList("http://example.com/1.jpg"), items(channel, "media_link"));
                assertEquals(Collections.singletonList(null), items(channel, "content"));
                assertEquals(feed, channelColumn(channel, "title"));

                // The "redirect:" prefix answers with 302 to the plain feed. With the flag nothing
                // is stored; without it the redirect is followed and "One" is stored.
                String moved = serve("/moved", "redirect:" + feed);
                long movedChannel = insertChannel(moved);
                fetch(moved, movedChannel, "FLICKR_ACTIVITY");
                assertEquals(Collections.emptyList(), items(movedChannel, "title"));
                fetch(moved, movedChannel, null);
                assertEquals(Collections.singletonList("One"), items(movedChannel, "title"));
        }

        @Test
        public void toastsForAnUnknownHostAndForMalformedXml() throws Exception
        {
                // A host under .invalid never resolves, so the service shows the unresolved-host
                // message.
                fetch("http://feeds.example.invalid/rss", insertChannel("http://feeds.example.invalid/rss"), null);
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());

                // The unclosed title makes the XML malformed, so the parse-error message is shown
                // instead.
                String bad = serve("/bad", "<rss><channel><item><title>Broken</item></channel></rss>");
                fetch(bad, insertChannel(bad), null);
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        }

        @Test
        public void feedDatesParseFeedFormatsAndSortAsText()
        {
                // Three spellings of one instant compare equal: 11:00 at +01:00 and 05:00 at -0500
                // both mean 10:00 GMT. Formatting and parsing again gives the same Date. Free
                // text, or a valid date followed by extra text, parses to null.
                Date rfc = FeedDates.parseDate("Tue, 15 Dec 2026 10:00:00 GMT");
                assertEquals(rfc, FeedDates.parseDate("2026-12-15T11:00:00+01:00"));
                assertEquals(rfc, FeedDates.parseDate("Tue, 15 Dec 2026 05:00:00 -0500"));
                assertEquals(rfc, FeedDates.parseDate(FeedDates.format(rfc)));
                assertNull(FeedDates.parseDate("yesterday"));
                assertNull(FeedDates.parseDate("2026-12-15T11:00:00+01:00 and more"));
                Date nineAm = FeedDates.parseDate("2026-12-09T09:00:00Z");
                Date tenAm = FeedDates.parseDate("2026-12-10T10:00:00Z");
                // Formatted dates order as text the same way the instants do, which is what lets
                // stored dates be compared as strings.
                assertTrue(FeedDates.format(nineAm).compareTo(FeedDates.format(tenAm)) < 0);
        }
}
