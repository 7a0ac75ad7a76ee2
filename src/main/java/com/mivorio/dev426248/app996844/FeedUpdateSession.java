/*
 * Collects the values of one parsed feed item at a time and writes them to the provider, keyed by
 * channel and link. The parser's handlers call begin once; then, for each item, startItem,
 * setItemValue for each field and endItem; and finally finish. item holds the open item between
 * those calls, and runDate stamps every item of the run.
 */
package com.mivorio.dev426248.app996844;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores one run of a feed into its channel. Each item gets the run's date as last_update; an item
 * already stored with the same link is updated rather than repeated.
 */
public class FeedUpdateSession
{
        /**
         * Captures the src of the first img tag, quoted with either quote mark; for <img alt="x"
         * src="a.jpg"> group 1 is a.jpg.
         */
        private static final Pattern IMAGE_SOURCE = Pattern.compile("<img[^>]*\\ssrc=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

        private final ContentResolver resolver;
        private final long channelId;
        private final boolean mediaSupport;
        private final boolean isPinterest;
        /**
         * Set by begin, which must come before the first endItem.
         */
        private String runDate;
        private String channelTitle;
        private ContentValues item;

        public FeedUpdateSession(ContentResolver resolver, long channelId, boolean mediaSupport, boolean isPinterest)
        {
                this.resolver = resolver;
                this.channelId = channelId;
                this.mediaSupport = mediaSupport;
                this.isPinterest = isPinterest;
        }

        public void begin()
        {
                runDate = FeedDates.getCurrentDateString();
        }

        public void setChannelTitle(String title)
        {
                channelTitle = title;
        }

        public void startItem()
        {
                item = new ContentValues();
        }

        /**
         * The first value given for a column stays. Outside an item, nothing is kept.
         */
        public void setItemValue(String column, String value)
        {
                // Because the first value wins, an Atom entry with both published and updated
                // keeps the text of whichever element ends first.
                if (item != null && !item.containsKey(column))
                {
                        item.put(column, value);
                }
        }

        public void endItem()
        {
                ContentValues values = item;
                // Cleared first, so that field values arriving between items are dropped; endItem
                // needs a startItem before it.
                item = null;
                String description = values.getAsString("description");
                if (isPinterest && description != null)
                {
                        // A pin's image stands only in its description's HTML.
                        Matcher image = IMAGE_SOURCE.matcher(description);
                        if (image.find())
                        {
                                // The image found here replaces any media_link or thumb the
                                // handlers set, since put does not follow the first-wins rule of
                                // setItemValue.
                                values.put("media_link", image.group(1));
                                values.put("thumb", image.group(1));
                        }
                }
                // With media off, both media columns are dropped, even ones just taken from a
                // pin's description.
                if (!mediaSupport)
                {
                        values.remove("media_link");
                        values.remove("thumb");
                }
                // A date in any FeedDates format is rewritten in the stored, sortable format; text
                // that no format fits is stored as given.
                Date pubDate = FeedDates.parseDate(values.getAsString("pubdate"));
                if (pubDate != null)
                {
                        values.put("pubdate", FeedDates.format(pubDate));
                }
                String link = values.getAsString("link");
                if (link == null)
                {
                        // The empty link gives the update's selection a non-null argument. As a
                        // result, all items of the channel that have no link match the same stored
                        // link ''.
                        link = "";
                        values.put("link", link);
                }
                values.put("channel_id", channelId);
                values.put("last_update", runDate);
                // Update comes first and insert only follows when no stored item matched, so an
                // item seen again keeps its row and gets the new last_update.
                if (resolver.update(FeedContract.ItemContract.CONTENT_URI, values, "channel_id = ? AND link = ?",
                        new String[] { String.valueOf(channelId), link }) == 0)
                {
                        resolver.insert(FeedContract.ItemContract.CONTENT_URI, values);
                }
        }

        /**
         * Gives the channel the title that the feed names.
         */
        public void finish()
        {
                // An absent or empty title leaves the channel's stored title as it is.
                if (channelTitle != null && !channelTitle.equals(""))
                {
                        ContentValues values = new ContentValues();
                        values.put("title", channelTitle);
                        resolver.update(FeedContract.ChannelContract.CONTENT_URI, values, "_id = ?",
                                new String[] { String.valueOf(channelId) });
                }
        }
}
