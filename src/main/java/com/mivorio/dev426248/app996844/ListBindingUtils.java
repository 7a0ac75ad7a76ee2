package com.mivorio.dev426248.app996844;

import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

/**
 * A list row shows the item's photo, title, description as plain text and date.
 */
public class ListBindingUtils extends ItemBindingUtils
{
        @Override
        public void bind(View row, Cursor item, int defaultImage)
        {
                bindPhoto(row, item, defaultImage);
                ((TextView) row.findViewById(R.id.title)).setText(getString(item, "title"));
                // Images in the HTML would show as object replacement characters.
                String description = Html.fromHtml(getString(item, "description")).toString()
                        .replace('\uFFFC', ' ').trim();
                ((TextView) row.findViewById(R.id.description)).setText(description);
                Date date = FeedDates.parseDate(getString(item, "pubdate"));
                ((TextView) row.findViewById(R.id.date)).setText(date == null ? "" : FeedDates.formatDate(date, new Date()));
        }
}
