/*
 * Shows a feed channel's items one per page in a WebViewPager, and builds an RSSContentFragment
 * for each cursor row from its title, link, content and publication date. RSSContentActivity reads
 * the intent extras, loads the cursor and handles sharing. This subclass picks the layout, the
 * pager, the adapter and which options menu to inflate. getMenuResource reads the current page's
 * row from the adapter's cursor, and the parent's onPageSelected invalidates the menu, so the menu
 * is chosen again on each page change.
 */
package com.mivorio.dev426248.app996844;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity
{

        @Override
        protected boolean isDetailActivity()
        {
                return true;
        }
        
        @Override
        protected boolean isParentReachable()
        {
                return true;
        }

        @Override
        protected final void onExtrasRead(Bundle extras)
        {
                // Nothing required - but if added later can be done safely here.
        }

        @Override
        protected final ContentPagerAdapter createPageAdapter()
        {
                // The parent's onCreate calls this after createPager, and the pager must exist
                // before the adapter is set.
                return new PageAdapter(this, getSupportFragmentManager());
        }

        @Override
        protected final ViewPager createPager()
        {
                // The pager view in rss_details_main must be a WebViewPager, or this cast throws
                // ClassCastException.
                return (WebViewPager)findViewById(R.id.pager);
        }

        @Override
        protected void setContentView()
        {
                // Access the resource through the generated R class.
                setContentView(R.layout.rss_details_main);
        }

        @Override
        protected boolean isToolbarEnabled()
        {
                return true;
        }
        
        /**
         * The menu with refresh is used only when links open in the app and the current item has a
         * non-empty link. Before the cursor loads, or with no item, the link counts as empty.
         */
        @Override
        protected final int getMenuResource()
        {
                String urlStr = "";
                Cursor c = pageAdapter.getCursor();
                if (c != null && pager != null)
                {
                        int pos = pager.getCurrentItem();
                        // moveToPosition returns false for a page outside the cursor, which leaves
                        // urlStr empty.
                        if (c.moveToPosition(pos))
                        {
                                urlStr = c.getString(c.getColumnIndexOrThrow("link"));
                        }
                }
                
                int result = R.menu.rss_content_options_menu;
                
                // For example, an item with an empty link gets the no-refresh menu even when links
                // open in the app.
                if (!openLinkInApp || urlStr == null || urlStr.equals(""))
                {
                        result = R.menu.rss_content_options_menu_no_refresh;
                }
                
                return result;
        }
        
        @Override
        protected String getActivityTypeForAnalytics()
        {
                return "RSS Content";
        }
        
        @Override
        public String[] getParentClassNamesArray()
        {
                // An empty array means no parent class names are given.
                return new String[0];
        }
        
        public final class PageAdapter extends ContentPagerAdapter
        {
                public PageAdapter(Context context, FragmentManager fm)
                {
                        super(context, fm);
                }
        
                @Override
                public final Fragment getItem(Cursor item)
                {
                        String title = item.getString(item.getColumnIndexOrThrow("title"));
                        String url = item.getString(item.getColumnIndexOrThrow("link"));
                        // Content falls back from content to description to summary, and then to
                        // an empty string.
                        String content = getItemContent(item);
                        
                        String subtitle = "";
                        String dateStr = item.getString(item.getColumnIndexOrThrow("pubdate"));
                        // A missing date, or one that cannot be parsed, leaves the subtitle empty.
                        if (dateStr != null && !dateStr.equals(""))
                        {
                                Date itemDate = FeedDates.parseDate(dateStr);
                                Date now = new Date();
                                if (itemDate != null)
                                {
                                        // The current time is passed in with the item date.
                                        subtitle = FeedDates.formatDate(itemDate, now);
                                }
                        }
                        
                        // openLinkInApp is passed along so each page uses the open mode the list
                        // screen chose.
                        return RSSContentFragment.newInstance(title, url, content, subtitle, openLinkInApp);
                }
        }
}
