/*
 * Shows the items of one feed channel as a list, keeps that channel up to date by starting
 * RssService, and opens or shares an item when it is tapped. onCreate finds this class's index in
 * the activity class list, registers a receiver for feed-start broadcasts, calls refreshFeed, and
 * then starts loader 1, which queries the items whose channel_id equals channelId. refreshFeed
 * inserts a stub channel row for feedUrl and keeps its id in channelId. It starts the service when
 * the refresh is forced or the stored last_update is more than five minutes old, and a response
 * receiver then stops the refresh animation and writes a new last_update. onPause unregisters both
 * receivers and stops the service, and onResume registers again and calls refreshFeed.
 */
package com.mivorio.dev426248.app996844;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity
        implements LoaderManager.LoaderCallbacks, FeedItemListeners.ItemClickListener, FeedItemListeners.ItemShareListener {
        
        /**
         * Holds the values getOpenMode may return; onItemClick switches on them to decide whether
         * a tapped item opens a detail screen or goes straight to its link.
         */
        public static final class OpenMode 
        {
                public static final int MODE_DETAIL_BROWSER = 1;
                public static final int MODE_DETAIL_IN_APP = 2;
                public static final int MODE_EXTERNAL_LINK = 3;
                /**
                 * Lists the three modes in order; values hands out a clone, so a caller that edits
                 * the returned array cannot change this one.
                 */
                private static final int[] MODES = { MODE_DETAIL_BROWSER, MODE_DETAIL_IN_APP, MODE_EXTERNAL_LINK };
        
                public static int[] values()
                {
                        return MODES.clone();
                }
        
                protected OpenMode()
                {
                }
        }
        
        /**
         * Must return one of the OpenMode constants; any other value makes onItemClick do nothing
         * for a tap.
         */
        protected abstract int getOpenMode();
        /**
         * The up intent, the theme id and prepareIntent are used only by onItemClick when it
         * builds a detail-screen intent; prepareIntent runs last, so a subclass can add extras or
         * replace the ones set here.
         */
        protected abstract Intent getUpIntent();
        protected abstract void prepareIntent(Intent intent);
        protected abstract int getThemeResourceId();

        @Override
        protected boolean isDetailActivity()
        {
                return false;
        }

        @Override
        protected boolean isToolbarEnabled()
        {
                return true;
        }

        /**
         * The value comes back through getActivityTitleForAnalytics.
         */
        protected abstract String getAnalyticsTitle();
        
        @Override
        protected String getActivityTitleForAnalytics()
        {
                return getAnalyticsTitle();
        }
        
        @Override
        protected String getActivityTypeForAnalytics()
        {
                return getSectionType();
        }
        
        @Override
        public final void onItemClick(Cursor item, int position)
        {
                // A negative position is ignored, so the cursor is only read for a real row.
                if (position >= 0)
                {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has
                        // no link column.
                        String urlStr = item.getString(item.getColumnIndexOrThrow("link"));
                        Intent intent = null;
                        switch(getOpenMode())
                        {
                                // An unknown mode leaves intent null, so the tap has no effect.
                                default:
                                        break;
                                        
                                // The link is opened directly with no detail screen, and a missing
                                // handler app shows a toast instead of crashing.
                                case OpenMode.MODE_EXTERNAL_LINK:
                                        try
                                        {
                                                LinkOpener.openUrl(this, urlStr);
                                        }
                                        catch (ActivityNotFoundException e)
                                        {
                                                Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                        
                                case OpenMode.MODE_DETAIL_BROWSER:
                                        intent = new Intent(this, getDetailClass());
                                        // CLEAR_TOP brings back an instance of the detail activity
                                        // that is already in the task and finishes any activities
                                        // above it, instead of stacking a new copy.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // The two detail modes differ only in this flag, which
                                        // RSSContentActivity reads into openLinkInApp.
                                        intent.putExtra("OPEN_LINK_IN_APP", false);
                                        break;
                                        
                                case OpenMode.MODE_DETAIL_IN_APP:
                                        intent = new Intent(this, getDetailClass());
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("OPEN_LINK_IN_APP", true);
                                        break;
                        }
                        
                        // Only the two detail modes reach here with an intent.
                        if (intent != null)
                        {
                                // RSSContentActivity queries the same channel_id with no sort
                                // order, and ONLY_SHOW_ITEMS_IN_FEED false keeps it from adding
                                // its last_update filter, so POSITION points into the same set of
                                // rows as this list.
                                intent.putExtra("POSITION", position);
                                intent.putExtra("CHANNELID", channelId);
                                intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityIntents.getActivityTitle(this, activityIndex));
                                intent.putExtra("SUPPRESS_ADMOB", false);
                                intent.putExtra("SUPPRESS_ADS", false);
                                intent.putExtra("UP_INTENT", getUpIntent());
                                intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                                intent.putExtra("ThemeResourceId", getThemeResourceId());
                                prepareIntent(intent);
                                try
                                {
                                        // A failed launch is swallowed, so the tap just does
                                        // nothing.
                                        ActivityLauncher.launch(this, intent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                        // Ignore.
                                }
                        }
                }
        }
        
        /**
         * Non-null only while the receiver is registered; onPause unregisters it and sets it back
         * to null.
         */
        private RSSStartReceiver startReceiver;
        /**
         * Non-null while a refresh is running; refreshFeed returns early when it is set, so only
         * one fetch runs at a time.
         */
        private RSSResponseReceiver responseReceiver;
        /**
         * Stays -1 until refreshFeed reads back the channel row, and both loaders and both channel
         * updates use it as their selection argument.
         */
        private long channelId = -1;
        
        private MenuItem refreshItem;
        /**
         * Records a start of the animation that was requested before the menu existed, so
         * onCreateOptionsMenu can apply it.
         */
        private boolean refreshPending;

        /**
         * A value of -1 means the index is not yet known; onCreate only searches when it is still
         * -1, and it stays -1 if no entry matches this class.
         */
        int activityIndex = -1;
        
        /**
         * This screen's own feed. onCreate sets it, and both receivers compare broadcast URLs
         * against it.
         */
        private String feedUrl;
        
        @Override
        public void onBackPressed()
        {
                // Add any call backs you need - don't delete this override.
                super.onBackPressed();
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                
                // Read before the receivers and refreshFeed, which both compare against it.
                feedUrl = getFeedUrl();
                
                // Entries are class names relative to the app package. For example, entry "X"
                // matches "com.mivorio.dev426248.app996844.X".
                if (activityIndex == -1)
                {
                        // The activity index is not yet known, so look this class up in the
                        // list of activity classes.
                        String[] types = getResources().getStringArray(R.array.activity_000_classes);
                        String thisClass = getClass().getName();
                        String prefix = getPackageName() + ".";
                        
                        int index = -1;
                        // The first matching entry wins.
                        for (int i = 0; i < types.length; ++i)
                        {
                                if (thisClass.equals(prefix + types[i]))
                                {
                                        index = i;
                                        break;
                                }
                        }
                        
                        activityIndex = index;
                }
                
                // Registered before refreshFeed so a start broadcast for this feed is not missed.
                registerStartReceiver();
                // refreshFeed must run before initLoader, because it sets channelId, which
                // onCreateLoader puts in the query; with an empty feedUrl channelId stays -1 and
                // no loader is started.
                refreshFeed(false);
                
                if (feedUrl != null && !feedUrl.equals(""))
                {
                
                        // Loader id 1 is the only id that onLoadFinished passes to the list.
                        getSupportLoaderManager().initLoader(1, null, this);
                }
                
                // Content Ad
                AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
        }

        protected abstract String getFeedUrl();
        
        @Override
        public void onDelayedAdLoad()
        {
        	super.onDelayedAdLoad();
        
        	// Add any call backs you need for delayed ad load - don't delete this override.
        	
        	AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
        }
        
        @Override
        public void onDestroy()
        {
                // Add any call backs you need - don't delete this override.
                super.onDestroy();
        }
        
        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args)
        {
                // Returns a new CursorLoader
                // Define a projection that specifies which columns from the database
                // you will actually use after this query.
                String[] projection = { "_id", "title",
                        "summary", "description",
                        "content", "link",
			"media_link", "pubdate",
			"_data", "thumb" };
                
                // The id becomes a string selection argument, for example 42 becomes "42"; the
                // null sort order leaves row order to the provider.
                String[] selectionArgs = { "" + channelId };
                String selectionClause = "channel_id = ?";
                
                return new CursorLoader(this, FeedContract.ItemContract.CONTENT_URI, projection, selectionClause,
                        selectionArgs, null);
        }
        
        @Override
        public void onLoadFinished(Loader loader, Object data)
        {
                Cursor c = (Cursor) data;
                // Only loader 1 feeds the list; cursors from any other id are dropped.
                switch(loader.getId())
                {
                        default:
                                break;
                                
                        case 1:
                                swapCursor(c);
                                break;
                }
        }
        
        @Override
        public void onLoaderReset(Loader loader)
        {
                // Clearing the list's cursor on reset stops it from reading a cursor the loader is
                // about to close.
                swapCursor(null);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu)
        {
        
                // Get the menu item.
                refreshItem = menu.findItem(R.id.refresh);
                // startRefreshAnimation can be called from a receiver before the menu has been
                // built, and refreshPending carries that request to this point.
                if (refreshPending)
                {
                        // Start the animation if anything was pending.
                        startRefreshAnimation();
                }
                
                return super.onCreateOptionsMenu(menu);
        }
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
                switch (item.getItemId())
                {
                        default:
                                return super.onOptionsItemSelected(item);
                                
                        case R.id.refresh:
                                // Forcing skips the five-minute check, but refreshFeed still
                                // returns early if a refresh is already running.
                                refreshFeed(true);
                                break;
                }
        
                // Returning true marks the refresh item as handled.
                return true;
        }
        
        @Override
        public void onPause()
        {
                super.onPause();
                // Any refresh in progress is abandoned here: the receivers go away, so no new
                // last_update is written for it, and the service is stopped.
                if (startReceiver != null)
                {
                        unregisterReceiver(startReceiver);
                        startReceiver = null;
                }
                
                unregisterResponseReceiver();
                // This also calls onRefreshFinished on every pause, even when no refresh was
                // running.
                stopRefreshAnimation();
                
                Intent intent = new Intent(this, RssService.class);
                stopService(intent);
        }
        
        @Override
        public void onResume()
        {
                super.onResume();
                // Puts back the receiver that onPause removed; on the first resume after onCreate
                // it is already registered, and registerStartReceiver then does nothing.
                registerStartReceiver();
                
                // It is acceptable to call the refreshFeed method even if it has
                // been called previously from onCreate(). The check for whether or not
                // it needs to be refreshed is done during the refreshFeed() method,
                // which also does nothing while a refresh is already running.
                refreshFeed(false);
        }
        
        @Override
        public void onStart()
        {
        	// Add any needed initialisation here.
        	super.onStart();
        }
        
        @Override
        public void onStop()
        {
        	// Add any needed cleanup here.
        	super.onStop();
        }
        
        /**
         * Safe to call with no menu yet; it still runs onRefreshFinished and clears any pending
         * start.
         */
        protected final void stopRefreshAnimation()
        {
                if (refreshItem != null)
                {
                        MenuItemCompat.collapseActionView(refreshItem);
                }
                
                onRefreshFinished();
                
                refreshPending = false;
        }
        
        /**
         * Without a menu item the request is stored in refreshPending and applied by
         * onCreateOptionsMenu.
         */
        protected final void startRefreshAnimation()
        {
                if (refreshItem != null)
                {
                        MenuItemCompat.expandActionView(refreshItem);
                        refreshPending = false;
                }
                else
                {
                        // Animation start pending.
                        refreshPending = true;
                }
        }

        /**
         * Setting the field to null lets refreshFeed start a new refresh, and a second call does
         * nothing.
         */
        protected final void unregisterResponseReceiver()
        {
                if (responseReceiver != null)
                {
                        unregisterReceiver(responseReceiver);
                        responseReceiver = null;
                }
        }

        protected abstract void onRefreshFinished();

        /**
         * Called only before a non-forced refresh.
         */
        protected abstract void onFeedStarting();

        private void registerStartReceiver()
        {
                // The null check stops the same receiver from being registered twice.
                if (startReceiver == null)
                {
                        IntentFilter filter = new IntentFilter("com.mivorio.dev426248.app996844.intent.action.FEED_STARTING");
                        filter.addCategory("android.intent.category.DEFAULT");
                        startReceiver = new RSSStartReceiver();
                        registerReceiver(startReceiver, filter);
                }
        }

        public class RSSStartReceiver extends BroadcastReceiver
        {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                        String actionUrl = intent.getStringExtra("URL");
                        // A missing URL extra, or a broadcast for another feed, is ignored.
                        if (actionUrl != null && actionUrl.equals(feedUrl))
                        {
                                startRefreshAnimation();
                        }
                }
        }

        /**
         * Registered by refreshFeed for FEED_PROCESSED broadcasts; it stays registered until a
         * finish broadcast for this feed arrives, or until onPause.
         */
        public class RSSResponseReceiver extends BroadcastReceiver
        {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                        String actionUrl = intent.getStringExtra("URL");
                        // A processed broadcast without STARTING counts as finished.
                        boolean starting = intent.getBooleanExtra("STARTING", false);

                        // A start action reaching this receiver starts the animation without the
                        // URL check the other branches use.
                        if (intent.getAction().equals("com.mivorio.dev426248.app996844.intent.action.FEED_STARTING"))
                        {
                                startRefreshAnimation();
                                return;
                        }
                        
                        // Broadcasts for other feeds return before the unregister step, so the
                        // receiver keeps waiting for this feed's reply.
                        if (actionUrl == null || !actionUrl.equals(feedUrl))
                        {
                                return;
                        }
                        
                        // A starting notice keeps the receiver registered to wait for the finish.
                        if (starting)
                        {
                                startRefreshAnimation();
                                return;
                        }
                        else
                        {
                                stopRefreshAnimation();
                        }
                        // Unregistering clears responseReceiver, which lets refreshFeed run again.
                        unregisterResponseReceiver();
                        
                        String refreshDate = FeedDates.getCurrentDateString();
                        
                        ContentResolver r = getContentResolver();
                        ContentValues chnnlVals = new ContentValues();
                        // This date starts the five-minute window that refreshFeed checks.
                        chnnlVals.put("last_update", refreshDate);
                        // Uses the channelId that refreshFeed set before it registered this
                        // receiver.
                        r.update(FeedContract.ChannelContract.CONTENT_URI,
                                chnnlVals,
                                "_id=?",
                                new String[] { "" + channelId });
                
                }
        }

        /**
         * Does nothing while a refresh is running or when feedUrl is null or empty; forceNow skips
         * both the age check and onFeedStarting.
         */
        public final void refreshFeed(boolean forceNow)
        {
                if (responseReceiver != null)
                {
                        // Already refreshing the feed.
                        return;
                }
                
                // Stays false when the channel row cannot be read, and then no service is started.
                boolean refreshFeed = false;
                
                // Only refresh it if there is a feed url set.
                if (feedUrl != null && !feedUrl.equals(""))
                {
                        // Create a stub channel for the feed.
                        ContentResolver resolver = getContentResolver();
                        ContentValues chnnlValues = new ContentValues();
                        chnnlValues.put("title", feedUrl);
                        chnnlValues.put("link", feedUrl);
                        // The id in the returned Uri becomes channelId once the row is read back.
                        Uri channel = resolver.insert(FeedContract.ChannelContract.CONTENT_URI, chnnlValues);
                        
                        // Taken before the query and used as the current time in the age check.
                        String refreshDate = FeedDates.getCurrentDateString();
                        
                        Cursor c = resolver.query(channel, null, null, null, null);
                        
                        if (c != null)
                        {
                                // An empty cursor leaves channelId unchanged and refreshFeed
                                // false.
                                if (c.moveToFirst())
                                {
                                        // Save the channelid
                                        channelId = ContentUris.parseId(channel);
                                        
                                        if (forceNow)
                                        {
                                                // Always go.
                                                refreshFeed = true;
                                        }
                                        else
                                        {
                                                // Refresh only if the last update was more than
                                                // five minutes before the current time.
                                                String lastUpdateDateStr = c.getString(c
                                                        .getColumnIndexOrThrow("last_update"));
                                                // Starts true, so a last_update that is missing,
                                                // empty or cannot be parsed leads to a refresh.
                                                refreshFeed = true;
                                                if (lastUpdateDateStr != null && !lastUpdateDateStr.equals(""))
                                                {
                                                        Date d = FeedDates.parseDate(lastUpdateDateStr);
                                                        if (d != null)
                                                        {
                                                                Calendar cal = Calendar.getInstance();
                                                                cal.setTime(d);
                                                                
                                                                // Time check.
                                                                int minutes = 5;
                                                                // Worked example: a last update at 10:00 becomes
                                                                // 10:05; at 10:03 compareTo is positive and nothing
                                                                // is fetched, at 10:07 it is negative and the feed
                                                                // refreshes, and at exactly 10:05 it is zero and
                                                                // nothing is fetched.
                                                                cal.add(Calendar.MINUTE, minutes);
                                                                d = cal.getTime();
                                                                
                                                                // If the current date cannot be parsed, the
                                                                // comparison stays -1 and the feed refreshes.
                                                                int dateComparison = -1;
                                                                Date now = FeedDates.parseDate(refreshDate);
                                                                if (now != null)
                                                                {
                                                                        dateComparison = d.compareTo(now);
                                                                }
                                                                
                                                                refreshFeed = (dateComparison < 0);
                                                        }
                                                }
                                        }
                                }
                                // The cursor is closed whenever the query returned one, whether or
                                // not it had a row.
                                c.close();
                        }
                        
                        if (refreshFeed)
                        {
                                // A manual refresh skips onFeedStarting.
                                if (!forceNow)
                                {
                                        onFeedStarting();
                                }
                                
                                // Set up a response receiver - processes the broadcasts we are waiting for
                                IntentFilter filter = new IntentFilter("com.mivorio.dev426248.app996844.intent.action.FEED_PROCESSED");
                                filter.addCategory("android.intent.category.DEFAULT");
                                responseReceiver = new RSSResponseReceiver();
                                // Registered before the service starts, so the reply cannot come
                                // before the receiver exists.
                                registerReceiver(responseReceiver, filter);
                                
                                // Reset the last update flag. It will get set again when we receive the response.
                                ContentResolver r = getContentResolver();
                                ContentValues chnnlVals = new ContentValues();
                                // The empty value shows the refresh has not finished; only the
                                // response receiver writes a date again.
                                chnnlVals.put("last_update", "");
                                r.update(FeedContract.ChannelContract.CONTENT_URI,
                                        chnnlVals,
                                        "_id=?",
                                        new String[] { "" + channelId });
                                
                                // Start a service to fetch the RSS feed.
                                Intent intent = new Intent(this, RssService.class);
                                // The service gets the feed URL and the channel id its items
                                // belong to.
                                intent.putExtra("URL", feedUrl);
                                intent.putExtra("CHANNEL_ID", channelId);
                                intent.putExtra("MEDIA_SUPPORT", true);
                                intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                                startService(intent);
                        }
                        else
                        {
                                unregisterResponseReceiver();
                        }
                }
        }

        protected abstract String getSectionType();

        /**
         * The activity that the two detail open modes start.
         */
        protected abstract Class<?> getDetailClass();

        @Override
        public final void onItemShare(Cursor item, int position)
        {
                // A negative position is ignored, and nothing is shared.
                if (position >= 0)
                {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        String urlStr = ItemBindingUtils.getString(item, "link");

                        String titleStr = item.getString(item.getColumnIndexOrThrow("title"));

                        // The text is "title: link", or the link alone when the title is empty.
                        String shareText = titleStr == null || titleStr.equals("") ? urlStr : titleStr + ": " + urlStr;
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        
                        // The chooser asks the user to pick an app each time, with share_using as
                        // its title.
                        startActivity(Intent.createChooser(share, getString(R.string.share_using)));
                }
        }
}
