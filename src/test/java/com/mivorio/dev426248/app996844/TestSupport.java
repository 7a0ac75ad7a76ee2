/*
 * Provides helpers shared by the tests: a lazily started local HTTP server that serves bodies from
 * a static path map, and a wait that keeps idling the main looper. It also offers shortcuts that
 * insert and read channels and items through the app's content resolver. serve must run before a
 * URL is fetched. Calling it again for a path replaces the body, because every request reads the
 * map at that moment. The map and the server are static, so they last across tests in the same
 * JVM.
 */
package com.mivorio.dev426248.app996844;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A server of test documents on 127.0.0.1, and the steps that the tests share.
 */
final class TestSupport
{
        /** Path to body; a body that starts with "gzip:" goes out gzipped, "redirect:" redirects. */
        static final Map<String, String> documents = new ConcurrentHashMap<>();
        /**
         * Created by the first serve call and not stopped here. Port 0 lets the system pick a free
         * port, which is read back when building URLs.
         */
        private static HttpServer server;

        static String serve(String path, String body) throws IOException
        {
                if (server == null)
                {
                        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                        // Runs on the server's own thread for each request, which is why the map
                        // is concurrent. Looking the body up per request lets a later serve call
                        // change what a path returns.
                        server.createContext("/", exchange -> {
                                String document = documents.get(exchange.getRequestURI().getPath());
                                byte[] bytes;
                                if (document == null)
                                {
                                        // Unknown path: 404, and length -1 means no body is sent.
                                        exchange.sendResponseHeaders(404, -1);
                                        exchange.close();
                                        return;
                                }
                                if (document.startsWith("redirect:"))
                                {
                                        // substring(9) drops the nine characters of "redirect:",
                                        // and the rest becomes the 302 target.
                                        exchange.getResponseHeaders().add("Location", document.substring(9));
                                        exchange.sendResponseHeaders(302, -1);
                                        exchange.close();
                                        return;
                                }
                                if (document.startsWith("gzip:"))
                                {
                                        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                                        // substring(5) drops "gzip:". Closing the gzip stream
                                        // before toByteArray writes its trailer, so the bytes form
                                        // a complete gzip member.
                                        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped))
                                        {
                                                gzip.write(document.substring(5).getBytes(StandardCharsets.UTF_8));
                                        }
                                        bytes = zipped.toByteArray();
                                        exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                                }
                                else
                                {
                                        // ISO-8859-1 turns each char into one byte, so a binary
                                        // body such as PHOTO goes out unchanged.
                                        bytes = document.getBytes(StandardCharsets.ISO_8859_1);
                                }
                                // The exact length is sent, so the response has a fixed
                                // Content-Length.
                                exchange.sendResponseHeaders(200, bytes.length);
                                try (OutputStream out = exchange.getResponseBody())
                                {
                                        out.write(bytes);
                                }
                        });
                        server.start();
                }
                documents.put(path, body);
                return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        /** Idles the main looper until done, or for about five seconds. */
        static void idleUntil(BooleanSupplier done) throws InterruptedException
        {
                // At most 500 rounds of idling and a 10 ms sleep, about five seconds, stopping
                // early once done holds. A timeout throws nothing; the caller's assertions catch
                // it.
                for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
                {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(10);
                }
                // A last idle runs anything posted by the step that made done true.
                shadowOf(Looper.getMainLooper()).idle();
        }

        static ContentResolver resolver()
        {
                return RuntimeEnvironment.getApplication().getContentResolver();
        }

        static long insertChannel(String url)
        {
                ContentValues values = new ContentValues();
                // Title and link are both the URL. The provider returns the existing row's id when
                // that link is already stored.
                values.put("title", url);
                values.put("link", url);
                return ContentUris.parseId(resolver().insert(FeedContract.ChannelContract.CONTENT_URI, values));
        }

        static void insertItem(long channelId, String title, String link, String mediaLink, String pubdate)
        {
                // The description is always "About " plus the title, which the screen tests check.
                // A null link, media link or pubdate is stored as null.
                ContentValues values = new ContentValues();
                values.put("channel_id", channelId);
                values.put("title", title);
                values.put("link", link);
                values.put("media_link", mediaLink);
                values.put("pubdate", pubdate);
                values.put("description", "About " + title);
                resolver().insert(FeedContract.ItemContract.CONTENT_URI, values);
        }

        /** The column of the channel's items, in the provider's order. */
        static List<String> items(long channelId, String column)
        {
                List<String> values = new ArrayList<>();
                // No sort order is passed, so rows come in the provider's default order, newest
                // pubdate first in these tests. getString gives null for null columns.
                try (Cursor c = resolver().query(FeedContract.ItemContract.CONTENT_URI, null, "channel_id = ?",
                        new String[] { String.valueOf(channelId) }, null))
                {
                        while (c.moveToNext())
                        {
                                values.add(c.getString(c.getColumnIndexOrThrow(column)));
                        }
                }
                return values;
        }

        static String channelColumn(long channelId, String column)
        {
                // Queries the channel's id URI and returns null when no row matches.
                try (Cursor c = resolver().query(ContentUris.withAppendedId(FeedContract.ChannelContract.CONTENT_URI, channelId),
                        null, null, null, null))
                {
                        return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
                }
        }

        /** The intent that a tap on that row of the feed screen starts. */
        static Intent tapIntent(Class<? extends RSSActivityBase> screenClass, int row) throws InterruptedException
        {
                // Builds and sets up a new screen on each call. It waits until the list has more
                // than row children, clicks that row, and returns the next activity the
                // application started.
                RSSActivityBase screen = Robolectric.buildActivity(screenClass).setup().get();
                RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
                idleUntil(() -> list.getChildCount() > row);
                list.getChildAt(row).performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        private TestSupport()
        {
        }
}
