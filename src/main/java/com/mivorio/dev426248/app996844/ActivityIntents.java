package com.mivorio.dev426248.app996844;

import android.content.Context;
import android.content.Intent;

/**
 * Intents and titles of the app's screens.
 */
public final class ActivityIntents
{
        private ActivityIntents()
        {
        }

        /**
         * Brings back the instance of that screen already in the task, closing what is above it.
         */
        public static Intent createIntent(Context context, Class<?> activityClass)
        {
                Intent intent = new Intent(context, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                return intent;
        }

        /**
         * The title of the screen at that index of R.array.activity_000_classes, "" for -1.
         */
        public static String getActivityTitle(Context context, int index)
        {
                if (index < 0)
                {
                        return "";
                }
                return context.getResources().getStringArray(R.array.activity_000_titles)[index];
        }
}
