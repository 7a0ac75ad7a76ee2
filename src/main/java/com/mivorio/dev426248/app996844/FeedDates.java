package com.mivorio.dev426248.app996844;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the app stores them, in UTC and in an order that sorts as text in time order (SQL
 * compares them as strings), and the feeds' own RFC 822 and ISO 8601 dates.
 */
public final class FeedDates
{
        private static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
        private static final String[] FEED_FORMATS = {
                STORED_FORMAT,
                "EEE, d MMM yyyy HH:mm:ss Z",
                "EEE, d MMM yyyy HH:mm:ss zzz",
                "EEE, d MMM yyyy HH:mm Z",
                "d MMM yyyy HH:mm:ss Z",
                "d MMM yyyy HH:mm:ss zzz",
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mmXXX",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd",
        };

        private FeedDates()
        {
        }

        private static SimpleDateFormat utcFormat(String pattern)
        {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                format.setLenient(false);
                return format;
        }

        public static String format(Date date)
        {
                return utcFormat(STORED_FORMAT).format(date);
        }

        public static String getCurrentDateString()
        {
                return format(new Date());
        }

        public static String currentDate()
        {
                return getCurrentDateString();
        }

        /**
         * The date in the stored format or a feed's format, or null when none fits the whole text.
         */
        public static Date parseDate(String text)
        {
                if (text == null)
                {
                        return null;
                }
                text = text.trim();
                for (String pattern : FEED_FORMATS)
                {
                        ParsePosition position = new ParsePosition(0);
                        Date date = utcFormat(pattern).parse(text, position);
                        if (date != null && position.getIndex() == text.length())
                        {
                                return date;
                        }
                }
                return null;
        }

        /**
         * The time alone for a date on the same day as now, else the date.
         */
        public static String formatDate(Date item, Date now)
        {
                Calendar itemDay = Calendar.getInstance();
                itemDay.setTime(item);
                Calendar today = Calendar.getInstance();
                today.setTime(now);
                boolean sameDay = itemDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && itemDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
                DateFormat format = sameDay ? DateFormat.getTimeInstance(DateFormat.SHORT)
                        : DateFormat.getDateInstance(DateFormat.MEDIUM);
                return format.format(item);
        }
}
