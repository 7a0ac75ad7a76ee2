/*
 * Serves the channel and item tables from one SQLite database through a ContentProvider.
 * uriMatcher maps each uri to a match code. contentUri turns that code into the shared table uri,
 * whose last segment names the table and which carries the change notifications. Each query
 * registers its cursor on that uri, so the cursor refreshes after an insert, update or delete
 * writes to the same table. A channel insert first looks up the link and returns the stored
 * channel's uri without writing or notifying.
 */
package com.mivorio.dev426248.app996844;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the channels and their items in SQLite and serves them at FeedContract's uris. A channel
 * is one a feed url: inserting a link that is already stored returns that channel's uri.
 */
public class FeedProvider extends ContentProvider
{
        /**
         * Match codes that uriMatcher returns; anything else comes back as NO_MATCH, which
         * contentUri rejects.
         */
        private static final int CHANNELS = 1;
        private static final int CHANNEL_ID = 2;
        private static final int ITEMS = 3;
        private static final int ITEM_ID = 4;
        private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        /**
         * Each table answers at its bare path and at its path plus a numeric id, as in items/42.
         */
        static
        {
                uriMatcher.addURI(FeedContract.AUTHORITY, FeedContract.ChannelContract.TABLE, CHANNELS);
                uriMatcher.addURI(FeedContract.AUTHORITY, FeedContract.ChannelContract.TABLE + "/#", CHANNEL_ID);
                uriMatcher.addURI(FeedContract.AUTHORITY, FeedContract.ItemContract.TABLE, ITEMS);
                uriMatcher.addURI(FeedContract.AUTHORITY, FeedContract.ItemContract.TABLE + "/#", ITEM_ID);
        }

        private static final class DatabaseHelper extends SQLiteOpenHelper
        {
                DatabaseHelper(Context context)
                {
                        // Database file and schema version 1; raising the version runs onUpgrade.
                        super(context, "feeds.db", null, 1);
                }

                @Override
                public void onCreate(SQLiteDatabase db)
                {
                        // link is UNIQUE, so the database itself backs the link lookup that insert
                        // does for channels.
                        db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                                + " link TEXT UNIQUE, last_update TEXT DEFAULT '')");
                        // items has no constraint on link; FeedUpdateSession keeps one row per
                        // channel and link by updating before it inserts. pubdate is text in
                        // FeedDates' stored format, so ORDER BY sorts it by time.
                        db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                                + " title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT,"
                                + " pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
                {
                        // Any version change drops both tables, discarding every stored channel
                        // and item, and recreates them empty.
                        db.execSQL("DROP TABLE IF EXISTS channels");
                        db.execSQL("DROP TABLE IF EXISTS items");
                        onCreate(db);
                }
        }

        private DatabaseHelper helper;

        @Override
        public boolean onCreate()
        {
                // Only the helper is made here; SQLiteOpenHelper opens or creates the database on
                // the first getReadableDatabase or getWritableDatabase call below.
                helper = new DatabaseHelper(getContext());
                return true;
        }

        /**
         * Returns one of the two static CONTENT_URI objects itself, which lets callers compare
         * with ==. Unknown uris throw IllegalArgumentException.
         */
        private static Uri contentUri(Uri uri)
        {
                switch (uriMatcher.match(uri))
                {
                        case CHANNELS:
                        case CHANNEL_ID:
                                return FeedContract.ChannelContract.CONTENT_URI;
                        case ITEMS:
                        case ITEM_ID:
                                return FeedContract.ItemContract.CONTENT_URI;
                        default:
                                throw new IllegalArgumentException("Unknown uri " + uri);
                }
        }

        @Override
        public String getType(Uri uri)
        {
                int match = uriMatcher.match(uri);
                // For example, channels/7 gives
                // vnd.android.cursor.item/com.mivorio.dev426248.app996844.feeds.channels, and
                // items gives the dir type ending in .items.
                String kind = match == CHANNEL_ID || match == ITEM_ID ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
                return kind + FeedContract.AUTHORITY + "." + contentUri(uri).getLastPathSegment();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
                Uri tableUri = contentUri(uri);
                int match = uriMatcher.match(uri);
                if (match == CHANNEL_ID || match == ITEM_ID)
                {
                        // The id goes first in both the selection and its arguments. On items/5
                        // with selection "channel_id = ?" and args {"3"}, this gives "_id = ? AND
                        // (channel_id = ?)" with {"5", "3"}. The parentheses keep an OR in the
                        // caller's selection from escaping the id condition.
                        selection = selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
                        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
                        args[0] = uri.getLastPathSegment();
                        if (selectionArgs != null)
                        {
                                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
                        }
                        selectionArgs = args;
                }
                // Only item queries with no explicit order get this default; channel queries get
                // no ORDER BY.
                if (sortOrder == null && tableUri == FeedContract.ItemContract.CONTENT_URI)
                {
                        // Newest first; pubdate is stored in FeedDates' sortable format.
                        sortOrder = "pubdate DESC, _id";
                }
                Cursor cursor = helper.getReadableDatabase().query(tableUri.getLastPathSegment(), projection,
                        selection, selectionArgs, null, null, sortOrder);
                // The cursor is registered on the table uri, not the requested one, so a change
                // anywhere in the table also notifies cursors over single rows.
                cursor.setNotificationUri(getContext().getContentResolver(), tableUri);
                return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
                Uri tableUri = contentUri(uri);
                SQLiteDatabase db = helper.getWritableDatabase();
                if (tableUri == FeedContract.ChannelContract.CONTENT_URI)
                {
                        // Looking up the link makes adding a known feed return its existing
                        // channel; nothing is written and nothing is notified.
                        Cursor existing = db.query(FeedContract.ChannelContract.TABLE, new String[] { "_id" },
                                "link = ?", new String[] { values.getAsString("link") }, null, null, null);
                        try
                        {
                                if (existing.moveToFirst())
                                {
                                        return ContentUris.withAppendedId(tableUri, existing.getLong(0));
                                }
                        }
                        finally
                        {
                                // The cursor is closed here as well when the early return above is
                                // taken.
                                existing.close();
                        }
                }
                // Reached for every item and for a channel whose link is not yet stored.
                long id = db.insert(tableUri.getLastPathSegment(), null, values);
                getContext().getContentResolver().notifyChange(tableUri, null);
                return ContentUris.withAppendedId(tableUri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
                Uri tableUri = contentUri(uri);
                int count = helper.getWritableDatabase().update(tableUri.getLastPathSegment(), values, selection, selectionArgs);
                // Observers are told only when at least one row changed.
                if (count > 0)
                {
                        getContext().getContentResolver().notifyChange(tableUri, null);
                }
                return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
                Uri tableUri = contentUri(uri);
                int count = helper.getWritableDatabase().delete(tableUri.getLastPathSegment(), selection, selectionArgs);
                if (count > 0)
                {
                        getContext().getContentResolver().notifyChange(tableUri, null);
                }
                return count;
        }
}
