package com.mivorio.dev426248.app996844;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A screen whose layout holds a RecyclerView (R.id.recycler_view). It is laid out from the layout
 * hooks, spaced from the decoration hooks and fed by createAdapter().
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity
{
        protected RecyclerView recyclerView;
        protected RecyclerView.Adapter adapter;

        protected abstract RecyclerView.Adapter createAdapter();
        public abstract ItemBindingUtils getItemBindingUtils();
        protected abstract float getDecorationSize();
        protected abstract int getDecorationType();
        protected abstract boolean getHandleCustomWindowColor();
        protected abstract boolean getLayoutMatchNaturalSpanSize();
        protected abstract int getLayoutColumns();
        protected abstract int getLayoutMinSpans();
        protected abstract int getLayoutMaxSpansPortrait();
        protected abstract int getLayoutMaxSpansLandscape();
        protected abstract float getLayoutMinSpanSize();
        protected abstract float getLayoutMaxSpanSize();
        /**
         * 1 lays the items out as a grid, 0 as a list.
         */
        protected abstract int getLayoutStyle();

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                recyclerView = findViewById(R.id.recycler_view);
                if (getLayoutStyle() == 1)
                {
                        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
                }
                else
                {
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));
                }

                // Decoration type 1 spaces every item by getDecorationSize() dp on each side.
                if (getDecorationType() == 1)
                {
                        final int space = Math.round(getDecorationSize() * getResources().getDisplayMetrics().density / 2);
                        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
                        {
                                @Override
                                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
                                {
                                        outRect.set(space, space, space, space);
                                }
                        });
                }
                adapter = createAdapter();
                recyclerView.setAdapter(adapter);
        }

        /**
         * As many columns as items of the minimum span size fit across the screen, within the
         * minimum and the orientation's maximum number of spans.
         */
        int getSpanCount()
        {
                Configuration config = getResources().getConfiguration();
                int maxSpans = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
                int spans = (int) (config.screenWidthDp / getLayoutMinSpanSize());
                return Math.max(getLayoutMinSpans(), Math.min(maxSpans, spans));
        }

        public void swapCursor(Cursor cursor)
        {
                ((FeedAdapter) adapter).swapCursor(cursor);
        }
}
