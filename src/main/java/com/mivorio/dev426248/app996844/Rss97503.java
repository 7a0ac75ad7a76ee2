/*
 * Builds a single photo feed screen by overriding RSSActivityBase hooks for the feed URL, titles,
 * theme, adapter, grid numbers and the extras given to the detail screen. Each hook returns a
 * constant or a resource value. Loading runs through base methods such as refreshFeed. onCreate
 * connects the pull gesture to a reload, and the feed start and finish callbacks switch one
 * spinner on and off.
 */
package com.mivorio.dev426248.app996844;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss97503 extends RSSActivityBase {
    /**
     * Because the field is static, all instances of this class share one checker, and only
     * isParentReachable calls it.
     */
    private static MivorioActivity.ReachabilityChecker parentChecker = new MivorioActivity.ReachabilityChecker();

    private final boolean loadOnStart = true;
    private final boolean showBackButton = true;
    private final boolean handleWindowColor = false;

    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean showDividers = true;
    private boolean enableSwipeRefresh = true;

    @Override
    protected final int getOpenMode() {return RSSActivityBase.OpenMode.MODE_DETAIL_BROWSER;}
    /**
     * Attaches three boolean extras to the passed intent: wallpaper true, download true, text
     * false.
     */
    @Override
    protected final void prepareIntent(Intent intent) {
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", false);
    }
    @Override
    protected final String getFeedUrl() {return getString(R.string.Rss97503_rss_feed_url);}
    @Override
    protected final String getSectionType() {return "RSS Photo Feed";}
    /**
     * Three of the constructor's arguments are this activity; the cell layout, the placeholder
     * drawable and the "16:9" string are fixed.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {return new FeedAdapter(this, Rss97503.this, Rss97503.this, R.layout.grid_square_01, R.drawable.photo_default_padded_01, "16:9");}
    @Override
    protected final String getAnalyticsTitle() {return getString(R.string.Rss97503_activity_title);}
    @Override
    protected void setContentView() {setContentView(R.layout.photo_feed_main);}
    @Override
    protected final Class<?> getDetailClass() {return RSSPhotoContentActivity.class;}
    @Override
    protected float getDecorationSize() {return 4;}
    @Override
    protected int getDecorationType() {return 1;}
    @Override
    protected boolean getHandleCustomWindowColor() {return handleWindowColor;}

    /**
     * Created lazily into a static field: the first call builds it, and each later call from any
     * instance returns the same one.
     */
    private static GridBindingUtils sharedItemBindingUtils;
    @Override public ItemBindingUtils getItemBindingUtils() {
        if (sharedItemBindingUtils == null)
            sharedItemBindingUtils = new GridBindingUtils();
        return sharedItemBindingUtils;
    }


    /**
     * Grid configuration returned to the base class: spans cap at 4 in portrait and 5 in
     * landscape, and the minimum span size is 180.
     */
    @Override protected boolean getLayoutMatchNaturalSpanSize() {return true;}
    @Override protected int getLayoutColumns() {return 3;}
    @Override protected int getLayoutMinSpans() {return 4;}
    @Override protected int getLayoutMaxSpansPortrait() {return 4;}
    @Override protected int getLayoutMaxSpansLandscape() {return 5;}
    @Override protected float getLayoutMinSpanSize() {return 180f;}
    @Override protected float getLayoutMaxSpanSize() {return 0f;}

    @Override protected int getLayoutStyle() {return 1;}



    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Intent getUpIntent() {
        return ActivityIntents.createIntent(Rss97503.this, Rss97503.class);
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss97503;
    }

    /**
     * Hands this activity and the literal key "material" to the shared checker.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(Rss97503.this, "material");
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Rss97503_activity_title);

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        // This null check lets a layout without swipe_container go without the pull gesture
        // instead of throwing.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    refreshFeed(true);
                }
            });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // These items are inflated first so the base call can see them; whatever it returns is
        // returned here.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected final void onFeedStarting() {
        // Spinner on when a load starts; onRefreshFinished turns it back off.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);

    }

    @Override
    protected final void onRefreshFinished() {
        // Spinner off, with the same null guard as in onCreate.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

    }


    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
    }
}
