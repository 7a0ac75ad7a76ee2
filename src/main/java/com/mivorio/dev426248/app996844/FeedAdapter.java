/*
 * Shows a cursor of feed items in a RecyclerView. swapCursor supplies the rows. onCreateViewHolder
 * inflates a row and wires its click, share and image-resize listeners once per holder.
 * onBindViewHolder moves the cursor to the position and lets the hosting activity's
 * ItemBindingUtils fill the row. The click handlers move the shared cursor to the holder's current
 * position before reporting, so a listener reads the tapped row. The context must be a
 * MivorioRecyclerActivity, because binding casts it to one.
 */
package com.mivorio.dev426248.app996844;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row a feed item, inflated from itemLayout and bound by the screen's ItemBindingUtils. The
 * row's image keeps the aspect ratio given as "width:height".
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder>
{
        private final Context context;
        private final FeedItemListeners.ItemClickListener clickListener;
        private final FeedItemListeners.ItemShareListener shareListener;
        private final int itemLayout;
        private final int defaultImage;
        /**
         * Image height as a fraction of width, taken from the aspect ratio; "16:9" gives 9 / 16 =
         * 0.5625.
         */
        private final float heightPerWidth;
        private Cursor cursor;

        public FeedAdapter(Context context, FeedItemListeners.ItemClickListener clickListener,
                FeedItemListeners.ItemShareListener shareListener, int itemLayout, int defaultImage, String aspectRatio)
        {
                this.context = context;
                this.clickListener = clickListener;
                this.shareListener = shareListener;
                this.itemLayout = itemLayout;
                this.defaultImage = defaultImage;
                // The ratio must be two numbers around a colon: text with no colon fails at
                // sides[1], and a non-number fails in parseFloat.
                String[] sides = aspectRatio.split(":");
                this.heightPerWidth = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
        }

        /**
         * Replaces the rows and redraws all of them; this method does not close the previous
         * cursor.
         */
        public void swapCursor(Cursor newCursor)
        {
                cursor = newCursor;
                notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
                // Until a cursor is given, the list is empty.
                return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
                View row = LayoutInflater.from(context).inflate(itemLayout, parent, false);
                final ViewHolder holder = new ViewHolder(row);
                row.setOnClickListener(new View.OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                // The position is read when the click happens, not when the holder
                                // is made, because a recycled holder shows other rows over time.
                                int position = holder.getAdapterPosition();
                                cursor.moveToPosition(position);
                                clickListener.onItemClick(cursor, position);
                        }
                });
                // A layout without a share view gets no share handler, and a layout without an
                // image view gets no resizing.
                View share = row.findViewById(R.id.share);
                if (share != null)
                {
                        share.setOnClickListener(new View.OnClickListener()
                        {
                                @Override
                                public void onClick(View v)
                                {
                                        int position = holder.getAdapterPosition();
                                        cursor.moveToPosition(position);
                                        shareListener.onItemShare(cursor, position);
                                }
                        });
                }
                View image = row.findViewById(R.id.image);
                if (image != null)
                {
                        image.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                        {
                                @Override
                                public void onLayoutChange(final View v, int left, int top, int right, int bottom,
                                        int oldLeft, int oldTop, int oldRight, int oldBottom)
                                {
                                        // With a width of 320 and a ratio of 0.5625, the wanted
                                        // height is 180. The check ends the cycle: the next layout
                                        // already has that height and posts nothing.
                                        final int height = Math.round((right - left) * heightPerWidth);
                                        if (height != bottom - top)
                                        {
                                                // Posted so that the new height is applied after the
                                                // current layout pass instead of during it.
                                                v.post(new Runnable()
                                                {
                                                        @Override
                                                        public void run()
                                                        {
                                                                v.getLayoutParams().height = height;
                                                                v.requestLayout();
                                                        }
                                                });
                                        }
                                }
                        });
                }
                return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
                // bind reads the row from the cursor, so the cursor must first stand at this
                // position.
                cursor.moveToPosition(position);
                ((MivorioRecyclerActivity) context).getItemBindingUtils().bind(holder.itemView, cursor, defaultImage);
        }

        static final class ViewHolder extends RecyclerView.ViewHolder
        {
                ViewHolder(View itemView)
                {
                        super(itemView);
                }
        }
}
