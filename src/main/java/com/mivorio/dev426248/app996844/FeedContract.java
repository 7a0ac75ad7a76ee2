/*
 * Defines the provider authority and the two table uris that FeedProvider matches. Each table name
 * is both the uri's last path segment and the SQLite table that FeedProvider reads and writes.
 */
package com.mivorio.dev426248.app996844;

import android.net.Uri;

/**
 * Where FeedProvider serves the channels and their items.
 */
public final class FeedContract
{
        public static final String AUTHORITY = "com.mivorio.dev426248.app996844.feeds";

        private FeedContract()
        {
        }

        public static final class ChannelContract
        {
                public static final String TABLE = "channels";
                public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
        }

        public static final class ItemContract
        {
                public static final String TABLE = "items";
                public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
        }
}
