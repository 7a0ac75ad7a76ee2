package com.mivorio.dev426248.app996844;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Base for item detail screens. It reads the extras put by RSSActivityBase.onItemClick, loads the
 * same channel's items and pages through them.
 */
public abstract class RSSContentActivity extends MivorioActivity implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener
{
	protected ViewPager pager;
	protected ContentPagerAdapter pageAdapter;
	
	protected abstract int getMenuResource();
	protected abstract void onExtrasRead(Bundle extras);
	protected abstract ContentPagerAdapter createPageAdapter();
	protected abstract ViewPager createPager();
	/**
	 * Falls back from content to description to summary, treating an empty string as missing. It
	 * never returns null: the result is "" when all three are missing or empty.
	 */
	protected static String getItemContent(Cursor itemCursor)
	{
		String content = itemCursor.getString(itemCursor.getColumnIndexOrThrow("content"));
		if (content == null || content.equals(""))
		{
			// Try to get the description (longer) relative to the summary (shorter).
			content = itemCursor.getString(itemCursor.getColumnIndexOrThrow("description"));
		}
			
		if (content == null || content.equals(""))
		{
			content = itemCursor.getString(itemCursor.getColumnIndexOrThrow("summary"));
			if (content == null)
			{
				content = "";
			}
		}
		
		return content;
	}

	String title = "";
	boolean openLinkInApp = false;
	
	int position = -1;
	private long channelId = 0;
	private int initialPosition = -1;

	private boolean suppressAdMob;
	private boolean suppressAds;
	
	private Intent upIntent;
	
	private boolean onlyShowItemsInFeed = false;
	
	@Override
        protected String getActivityTitleForAnalytics()
        {
                return title;
        }
	
	@Override
	public void onBackPressed()
	{
        	// Add any call backs you need - don't delete this override.
        	super.onBackPressed();
	}
	
	public void onClick(View v)
	{
        	// Add any call backs you need - don't delete this override.
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        	// Set up the details of what to show.
        	super.onCreate(savedInstanceState);
        	Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Without extras, initialPosition stays -1 and channelId stays 0. With extras, a
			// missing POSITION gives 0 and a missing CHANNELID gives -1.
			initialPosition = extras.getInt("POSITION", 0);
			channelId = extras.getLong("CHANNELID", -1);
			title = extras.getString("FEED_LIST_ACTIVITY_TITLE");
			openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
			suppressAdMob = extras.getBoolean("SUPPRESS_ADMOB", false);
			suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
			upIntent = extras.getParcelable("UP_INTENT");
			onlyShowItemsInFeed = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
			
			// Runs after the base fields are read and before the pager and loader are created.
			onExtrasRead(extras);
		}
		
		// Sanity checks:
		if (title == null)
		{
			title = "";
		}
		setToolbarTitle(title);
        	pager = createPager();
		// Keeps two pages on each side of the current one alive.
		pager.setOffscreenPageLimit(2);
		pageAdapter = createPageAdapter();
		pager.setAdapter(pageAdapter);
		pager.setOnPageChangeListener(this);
		// Loader id 1 is the case handled in onLoadFinished.
		getSupportLoaderManager().initLoader(1, null, this);

		// suppressAds skips the content ad entirely; suppressAdMob is passed on to the loader.
		if (!suppressAds) {
			AdLoader.loadContentAdWithSettings(this, findViewById(R.id.contentAdLayout), AdConfig.AdSettings.CONTENT, suppressAdMob);
		}
	}
	
	@Override
        public void onDelayedAdLoad()
        {
        	super.onDelayedAdLoad();
        
        	// Add any call backs you need for delayed ad load - don't delete this override.
        	
        	if (!suppressAds)
        	{
            	        AdLoader.loadContentAdWithSettings(this, findViewById(R.id.contentAdLayout), AdConfig.AdSettings.CONTENT, suppressAdMob);
        	}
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
		String[] projection = {
			"_id",
			"title",
			"summary",
			"description",
			"content",
			"link",
			"media_link",
			"pubdate",
			"_data",
			"thumb"
		};
		
		String channelIdStr = Long.toString(channelId);
		
		
		String[] whereVals = { channelIdStr };
		String where = "channel_id = ?";
		// When onlyShowItemsInFeed is set, the query is narrowed to items whose last_update is at
		// or after the date saved for this channel. That date is keyed by the channel id as a
		// string. With no saved date, all of the channel's items are shown.
		if (onlyShowItemsInFeed) {
			SharedPreferences prefs = getSharedPreferences("com.mivorio.dev426248.app996844.RssRefreshDates", MODE_PRIVATE);
			String lastDate = null;
			if (prefs != null) {
				lastDate = prefs.getString(channelIdStr, null);
			}
			
			// Only show items updated since the last stored refresh date.
			if (lastDate != null) {
				whereVals = new String[] { channelIdStr, lastDate };
				where += " AND last_update >= ?";
			}
		}
		
		return new CursorLoader(this, FeedContract.ItemContract.CONTENT_URI, projection, where, whereVals, null);
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		// Swap the new cursor in (auto closes the existing cursor)
		Cursor c = (Cursor)data;
		
		switch(loader.getId())
		{
			default:
				break;
			
			case 1:
				if (pageAdapter != null)
				{
					pageAdapter.swapCursor(c);
				}
				
				if (pager != null)
				{
					pager.setCurrentItem(initialPosition, false);
					onPageSelected(initialPosition);
				}
				break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader loader)
	{
        	// Removes any reference to the existing Cursor data by swapping it out with a null object
		pageAdapter.swapCursor(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        	// Inflate the menu; this adds items to the action bar if it is present.
        	getMenuInflater().inflate(getMenuResource(), menu);

        	// Share button is added in code.
        	MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        	if (item != null)
        	{
        		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        		item.setIcon(R.drawable.ic_share_black_24dp);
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
		
			case R.id.share:
				// Share is handled after the switch.
				break;
				
			case android.R.id.home:
				if (upIntent != null)
				{
					// Go up using the supplied up intent.
					ActivityLauncher.launch(this, upIntent);
				
					// Don't call the base handler.
					return true;
				}
				// Without an up intent, the base handler goes back.
				return super.onOptionsItemSelected(item);
		}
		
		int pos = pager.getCurrentItem();
		Intent share = null;
		Cursor c = pageAdapter.getCursor();
		if (pos >= 0 && c != null && c.getCount() > 0)
		{
			c.moveToPosition(pos);
			
			String titleStr = ItemBindingUtils.getString(c, "title");
			String urlStr = ItemBindingUtils.getString(c, "link");
			
			share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// The text is "title: link", or just the link when the title is empty.
			String shareText = !titleStr.equals("") ? titleStr + ": " : titleStr;
			shareText += urlStr;
			share.putExtra(Intent.EXTRA_TEXT, shareText);
		}
		
		// Nothing is shared before the items load or when there are none.
		if (share != null)
		{
			startActivity(share);
		}
		
		return true;
	}
	
	@Override
	public void onPause()
	{
        	// Add any call backs you need - don't delete this override.
	        super.onPause();
	}

	@Override
	public void onResume()
	{
        	// Add any call backs you need - don't delete this override.
        	super.onResume();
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
        
        @Override
        public void onPageScrollStateChanged(int index)
	{
        	// Add any call backs you need - don't delete this method.
	}

	@Override
	public void onPageSelected(int index)
	{
        	// Add any call backs you need - don't delete this method.
        	// The menu can depend on the item shown (getMenuResource).
        	invalidateOptionsMenu();
	}
        
	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels)
	{
        	// Add any call backs you need - don't delete this method.
	}
}
