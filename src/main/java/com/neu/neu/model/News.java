/*
 * Holds one news item as plain public fields and builds it from either a database cursor row or a
 * JSON object. Each field is read on its own, so a missing or malformed value leaves only that
 * field at its default. The downloader service builds items from JSON and loads stored items from
 * the cursor to compare against them. Two display helpers turn the modifiedOn timestamp, stored in
 * seconds, into a relative label such as "hace 5 min" or into a formatted date.
 */
package com.neu.neu.model;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.neu.neu.database.NewsTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class News {

    /**
     * Sentinel for an id that was never loaded. The id field starts at this value, and
     * NewsMarkAsReadService uses it as the default for a missing extra.
     */
    public static final long EMPTY = -1;
    public static final String tag = News.class.getName();

    public long id = EMPTY;

    public int categoryId;

    public int subcategoryId;

    public String title;

    public String summary;

    public String url;

    public String imageUrl;

    public long publishedOn;

    /**
     * Holds a one-letter state: the services shown write "N" on insert or when a summary changes,
     * and "R" when an item is marked as read.
     */
    public String status;

    /**
     * Seconds since the epoch: both display helpers multiply it by 1000 before treating it as
     * milliseconds, and the downloader saves it as its fetch watermark.
     */
    public long modifiedOn;

    /**
     * Keys that loadFromJSONObject reads; each matches the name of the field it fills.
     */
    public static class Json {
        public static String ID = "id";

        public static String CATEGORY_ID = "categoryId";

        public static String SUBCATEGORY_ID = "subcategoryId";

        public static String TITLE = "title";

        public static String SUMMARY = "summary";

        public static String URL = "url";

        public static String IMAGE_URL = "imageUrl";

        public static String PUBLISHED_ON = "publishedOn";

        public static String STATUS = "status";

        public static String MODIFIED_ON = "modifiedOn";
    }

    /**
     * Reads the cursor's current row without moving the cursor, and returns null for a null
     * cursor. Each column is looked up first and skipped when the projection lacks it (index -1).
     * A partial projection therefore leaves the other fields at their defaults, with id staying
     * EMPTY.
     */
    public static News loadFromCursor(Cursor cursor) {
        News news = new News();
        if (cursor != null) {
            // Each field has its own try, so a failing read such as a type mismatch loses only
            // that field.
            try {
                if (cursor.getColumnIndex(NewsTable.Columns.ID) != -1) {
                    news.id = cursor.getLong(cursor.getColumnIndex(NewsTable.Columns.ID));
                }
            } catch(Exception e) {
            }

            try {
                if (cursor.getColumnIndex(NewsTable.Columns.CATEGORY_ID) != -1) {
                    news.categoryId = cursor.getInt(cursor.getColumnIndex(NewsTable.Columns.CATEGORY_ID));
                }
            } catch(Exception e) {
            }

            try {
                if (cursor.getColumnIndex(NewsTable.Columns.SUBCATEGORY_ID) != -1) {
                    news.subcategoryId = cursor.getInt(cursor.getColumnIndex(NewsTable.Columns.SUBCATEGORY_ID));
                }
            } catch(Exception e) {
            }

            try {
                if (cursor.getColumnIndex(NewsTable.Columns.TITLE) != -1) {
                    news.title = cursor.getString(cursor.getColumnIndex(NewsTable.Columns.TITLE));
                }
            } catch(Exception e) {
            }

            try {
                if (cursor.getColumnIndex(NewsTable.Columns.SUMMARY) != -1) {
                    news.summary = cursor.getString(cursor.getColumnIndex(NewsTable.Columns.SUMMARY));
                }
            } catch(Exception e) {
            }

            try {
                if (cursor.getColumnIndex(NewsTable.Columns.URL) != -1) {
                    news.url = cursor.getString(cursor.getColumnIndex(NewsTable.Columns.URL));
                }
            } catch(Exception e) {
            }

            try {
                if (cursor.getColumnIndex(NewsTable.Columns.IMAGE_URL) != -1) {
                    news.imageUrl = cursor.getString(cursor.getColumnIndex(NewsTable.Columns.IMAGE_URL));
                }
            } catch(Exception e) {
            }

            try {
                if (cursor.getColumnIndex(NewsTable.Columns.PUBLISHED_ON) != -1) {
                    news.publishedOn = cursor.getLong(cursor.getColumnIndex(NewsTable.Columns.PUBLISHED_ON));
                }
            } catch(Exception e) {
            }

            try {
                if (cursor.getColumnIndex(NewsTable.Columns.STATUS) != -1) {
                    news.status = cursor.getString(cursor.getColumnIndex(NewsTable.Columns.STATUS));
                }
            } catch(Exception e) {
            }

            try {
                if (cursor.getColumnIndex(NewsTable.Columns.MODIFIED_ON) != -1) {
                    news.modifiedOn = cursor.getLong(cursor.getColumnIndex(NewsTable.Columns.MODIFIED_ON));
                }
            } catch(Exception e) {
            }

        } else {
            news = null;
        }

        return news;
    }

    /**
     * Returns null for a null object. Otherwise each key is read in its own try, so a missing or
     * unconvertible key leaves only that field at its default; id stays EMPTY when "id" is absent.
     */
    public static News loadFromJSONObject(JSONObject jsonObject) {
        News news = new News();
        if (jsonObject != null) {
            try {
                news.id = jsonObject.getLong(Json.ID);
            } catch(Exception e) {
            }

            try {
                news.categoryId = jsonObject.getInt(Json.CATEGORY_ID);
            } catch(Exception e) {
            }

            try {
                news.subcategoryId = jsonObject.getInt(Json.SUBCATEGORY_ID);
            } catch(Exception e) {
            }

            try {
                news.title = jsonObject.getString(Json.TITLE);
            } catch(Exception e) {
            }

            try {
                news.summary = jsonObject.getString(Json.SUMMARY);
            } catch(Exception e) {
            }

            try {
                news.url = jsonObject.getString(Json.URL);
            } catch(Exception e) {
            }

            try {
                news.imageUrl = jsonObject.getString(Json.IMAGE_URL);
            } catch(Exception e) {
            }

            try {
                news.publishedOn = jsonObject.getLong(Json.PUBLISHED_ON);
            } catch(Exception e) {
            }

            try {
                news.modifiedOn = jsonObject.getLong(Json.MODIFIED_ON);
            } catch(Exception e) {
            }

        } else {
            news = null;
        }

        return news;
    }

    /**
     * Measures age from modifiedOn in milliseconds. Under one hour it gives whole minutes, from
     * one hour through exactly 24 hours it gives whole hours, and beyond that the full date.
     * Example: a diff of 5,400,000 ms (90 min) is at least 3,600,000, so integer division prints
     * "hace 1 h". A timestamp ahead of the clock gives a negative diff and lands in the minutes
     * branch.
     */
    public String getPublishedOnTimeAgoDescription() {
        int ONE_HOUR = 3600000;
        int TWENTY_FOUR_HOURS = ONE_HOUR * 24;

        Calendar c = Calendar.getInstance();
        long now = c.getTime().getTime();
        long diff = now - ( modifiedOn * 1000);

        String timeDiff;
        if (diff < ONE_HOUR) {
            timeDiff = "hace " + ((diff / 1000) / 60) + " min";
        } else if (diff >= ONE_HOUR && diff <= TWENTY_FOUR_HOURS) {
            timeDiff = "hace " + ((diff / 1000) / 60 / 60) + " h";
        } else {
            timeDiff = getPublishedOnDateString();
        }

        return  timeDiff;
    }

    @SuppressLint("SimpleDateFormat")
    public String getPublishedOnDateString() {
        // The pattern uses the device's default locale and time zone, so month names and hours
        // follow device settings. modifiedOn is scaled from seconds to milliseconds, and format
        // accepts the resulting Long as an epoch instant.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy - HH:mm");
        String dateString = dateFormat.format(modifiedOn * 1000);
        return  dateString;
    }

}
