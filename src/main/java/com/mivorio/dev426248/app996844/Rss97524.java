/*
 * Configures one photo feed screen by overriding RSSActivityBase hooks, which supply its feed URL
 * and title strings, grid adapter and cell layout, sizing values, theme, detail activity and the
 * extras passed to that detail screen. In onCreate a pull on the swipe container calls
 * refreshFeed(true), and onFeedStarting and onRefreshFinished turn that container's spinner on and
 * off. The grid binding helper and the reachability checker are static, so every instance of this
 * screen shares them.
 */
package com.mivorio.dev426248.app996844;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss97524 extends RSSActivityBase
{
  private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
  /**
   * Null until the first getItemBindingUtils call creates it, then kept for the life of the loaded
   * class.
   */
  private static GridBindingUtils itemBindingUtils;
  private final boolean keepCache = true;
  private final boolean useImages = true;
  private final boolean showText = false;
  /**
   * Set in onCreate and null if the layout has no swipe_container, which is why each use checks it
   * first.
   */
  private SwipeRefreshLayout swipeRefresh;
  private boolean enableRefresh = true;
  private boolean enableSwipe = true;

  @Override
  protected final int getOpenMode() { return RSSActivityBase.OpenMode.MODE_DETAIL_BROWSER; }
  @Override
  protected final void prepareIntent(Intent intent)
  {
    // Wallpaper and download are enabled and text is hidden, matching the showText value above.
    intent.putExtra("PHOTO_WALLPAPER", true);
    intent.putExtra("PHOTO_DOWNLOAD", true);
    intent.putExtra("PHOTO_TEXT", false);
  }

  @Override
  protected final String getFeedUrl() { return getString(R.string.Rss97524_rss_feed_url); }
  @Override
  protected final String getSectionType() { return "RSS Photo Feed"; }
  @Override
  protected RecyclerView.Adapter createAdapter() { return new FeedAdapter(this, this, this, R.layout.grid_square_01, R.drawable.photo_default_padded_01, "16:9"); }
  @Override
  protected final String getAnalyticsTitle() { return getString(R.string.Rss97524_activity_title); }

  @Override
  protected final void onRefreshFinished()
  {
    // Ends the spinner started by onFeedStarting; the check covers calls that arrive before
    // onCreate has found the container.
    if (this.swipeRefresh != null)
      this.swipeRefresh.setRefreshing(false);
  }

  @Override
  protected final void onFeedStarting()
  {
    if (this.swipeRefresh != null)
      this.swipeRefresh.setRefreshing(true);
  }

  @Override
  protected final Class<?> getDetailClass() { return RSSPhotoContentActivity.class; }
  @Override
  protected float getDecorationSize() { return 4.0F; }
  @Override
  protected int getDecorationType() { return 1; }
  @Override
  protected boolean getHandleCustomWindowColor() { return false; }

  @Override
  public ItemBindingUtils getItemBindingUtils()
  {
    // Not synchronized; the first caller builds the shared GridBindingUtils and later callers get
    // the same object.
    if (itemBindingUtils == null)
      itemBindingUtils = new GridBindingUtils();
    return itemBindingUtils;
  }

  /**
   * Grid sizing: style 1 with 3 columns, at least 4 spans, at most 4 in portrait and 5 in
   * landscape, and a minimum span size of 180.
   */
  @Override
  protected int getLayoutColumns() { return 3; }
  @Override
  protected boolean getLayoutMatchNaturalSpanSize() { return true; }
  @Override
  protected float getLayoutMaxSpanSize() { return 0.0F; }
  @Override
  protected int getLayoutMaxSpansLandscape() { return 5; }
  @Override
  protected int getLayoutMaxSpansPortrait() { return 4; }
  @Override
  protected float getLayoutMinSpanSize() { return 180.0F; }
  @Override
  protected int getLayoutMinSpans() { return 4; }
  @Override
  protected int getLayoutStyle() { return 1; }

  @Override
  public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

  @Override
  protected final Intent getUpIntent() { return ActivityIntents.createIntent(this, Rss97524.class); }
  @Override
  protected final int getThemeResourceId() { return R.style.ActivityTheme_Rss97524; }
  /**
   * Asks the shared checker, under the "material" key, whether the parent screen can be reached.
   */
  @Override
  protected boolean isParentReachable() { return reachabilityChecker.isReachable(this, "material"); }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Rss97524_activity_title);
    this.swipeRefresh = findViewById(R.id.swipe_container);
    // The listener is registered only when the container exists, so on a layout without one,
    // pull-to-refresh does nothing.
    if (this.swipeRefresh != null)
      this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public final void onRefresh() {
          Rss97524.this.refreshFeed(true);
        }
      });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Adds the list options menu items before the base class returns its decision on showing the
    // menu.
    getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_feed_main);
  }
}
