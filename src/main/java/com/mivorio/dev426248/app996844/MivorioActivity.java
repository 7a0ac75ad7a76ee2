package com.mivorio.dev426248.app996844;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * Base of every screen. onCreate applies the ThemeResourceId extra, then calls the setContentView()
 * hook and sets up the action bar from the hooks below.
 */
public abstract class MivorioActivity extends FragmentActivity
{
        /**
         * Tells whether a screen has somewhere to go up to: it is not the root of its task.
         */
        public static class ReachabilityChecker
        {
                public boolean isReachable(Activity activity, String style)
                {
                        return !activity.isTaskRoot();
                }
        }

        protected abstract void setContentView();
        protected abstract boolean isDetailActivity();
        protected abstract boolean isToolbarEnabled();
        protected abstract boolean isParentReachable();
        public abstract String[] getParentClassNamesArray();
        protected abstract String getActivityTitleForAnalytics();
        protected abstract String getActivityTypeForAnalytics();

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
                // The theme must be set before the window is created.
                Bundle extras = getIntent().getExtras();
                int themeId = extras != null ? extras.getInt("ThemeResourceId", 0) : 0;
                if (themeId != 0)
                {
                        setTheme(themeId);
                }
                super.onCreate(savedInstanceState);
                setContentView();

                ActionBar actionBar = getActionBar();
                if (actionBar != null)
                {
                        if (isToolbarEnabled())
                        {
                                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
                        }
                        else
                        {
                                actionBar.hide();
                        }
                }
        }

        /**
         * Hook for the ad service, which calls it once a delayed ad may load. The stand-in under
         * stubs/ loads no ad and never calls it.
         */
        public void onDelayedAdLoad()
        {
        }

        protected void setToolbarTitle(int titleResId)
        {
                setToolbarTitle(getString(titleResId));
        }

        protected void setToolbarTitle(String title)
        {
                setTitle(title);
                ActionBar actionBar = getActionBar();
                if (actionBar != null)
                {
                        actionBar.setTitle(title);
                }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
                if (item.getItemId() == android.R.id.home)
                {
                        // Up that no subclass handled goes back.
                        onBackPressed();
                        return true;
                }
                return super.onOptionsItemSelected(item);
        }
}
