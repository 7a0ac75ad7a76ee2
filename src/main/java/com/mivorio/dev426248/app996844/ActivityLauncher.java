/*
 * Starts a screen from an activity with the intent unchanged, such as one from
 * ActivityIntents.createIntent.
 */
package com.mivorio.dev426248.app996844;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher
{
        private ActivityLauncher()
        {
        }

        public static void launch(Activity activity, Intent intent)
        {
                activity.startActivity(intent);
        }
}
