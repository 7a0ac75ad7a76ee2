package com.mivorio.dev426248.app996844;

import android.database.Cursor;

/**
 * What a feed row reports to its screen. The cursor stands at the row's item.
 */
public final class FeedItemListeners
{
        public interface ItemClickListener
        {
                void onItemClick(Cursor item, int position);
        }

        public interface ItemShareListener
        {
                void onItemShare(Cursor item, int position);
        }

        private FeedItemListeners()
        {
        }
}
