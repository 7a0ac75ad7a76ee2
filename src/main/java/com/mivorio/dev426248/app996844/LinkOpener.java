package com.mivorio.dev426248.app996844;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link in whatever app views it. ActivityNotFoundException reaches the caller.
 */
public final class LinkOpener
{
        private LinkOpener()
        {
        }

        public static void openUrl(Context context, String url)
        {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
}
