package com.mivorio.dev426248.app996844;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page a row of the items cursor, each made by getItem(Cursor) with the cursor at that row.
 */
public abstract class ContentPagerAdapter extends FragmentStatePagerAdapter
{
        private Cursor cursor;

        public ContentPagerAdapter(Context context, FragmentManager fm)
        {
                super(fm);
        }

        public abstract Fragment getItem(Cursor item);

        @Override
        public Fragment getItem(int position)
        {
                cursor.moveToPosition(position);
                return getItem(cursor);
        }

        @Override
        public int getCount()
        {
                return cursor == null ? 0 : cursor.getCount();
        }

        /**
         * Pages are made anew from a new cursor.
         */
        @Override
        public int getItemPosition(Object page)
        {
                return POSITION_NONE;
        }

        public void swapCursor(Cursor newCursor)
        {
                cursor = newCursor;
                notifyDataSetChanged();
        }

        public Cursor getCursor()
        {
                return cursor;
        }
}
