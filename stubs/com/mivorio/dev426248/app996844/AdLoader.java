/*
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad and leaves the content-ad
 * slot collapsed.
 */
package com.mivorio.dev426248.app996844;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader
{
        private AdLoader()
        {
        }

        public static void loadContentAd(Activity activity, LinearLayout adLayout)
        {
                if (adLayout != null)
                {
                        adLayout.setVisibility(View.GONE);
                }
        }

        public static void loadContentAdWithSettings(Activity activity, LinearLayout adLayout, AdConfig.AdSettings settings,
                boolean suppressAdMob)
        {
                loadContentAd(activity, adLayout);
        }
}
