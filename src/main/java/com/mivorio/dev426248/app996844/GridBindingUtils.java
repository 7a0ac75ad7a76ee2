package com.mivorio.dev426248.app996844;

import android.database.Cursor;
import android.view.View;

/**
 * A grid cell shows the item's photo alone.
 */
public class GridBindingUtils extends ItemBindingUtils
{
        @Override
        public void bind(View row, Cursor item, int defaultImage)
        {
                bindPhoto(row, item, defaultImage);
        }
}
