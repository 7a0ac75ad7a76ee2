package com.mivorio.dev426248.app996844;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the detail screens' pages, R.id.pager in rss_details_main.
 */
public class WebViewPager extends ViewPager
{
        public WebViewPager(Context context)
        {
                super(context);
        }

        public WebViewPager(Context context, AttributeSet attrs)
        {
                super(context, attrs);
        }
}
