package com.mivorio.dev426248.app996844;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the detail screens' pages. A WebView that can still scroll sideways keeps the
 * swipe, as ViewPager asks each child before it turns the page.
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
