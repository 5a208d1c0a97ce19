/*
 * Marks one stored news item as read by setting its status to "R", with each request running on
 * the IntentService worker thread. The id comes from the NEWS_ID extra; without it, the default
 * EMPTY makes the request a no-op.
 */
package com.neu.neu.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import com.neu.neu.contentproviders.NeuContentProvider;
import com.neu.neu.database.NewsTable;
import com.neu.neu.model.News;

public class NewsMarkAsReadService extends IntentService {

    public static final String tag = NewsMarkAsReadService.class.getName();

    public static class Data {
        public static final String NEWS_ID = "news_id";
    }

    public NewsMarkAsReadService() {
        super("NewsMarkAsReadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long newsId = intent.getLongExtra(Data.NEWS_ID, News.EMPTY);
        if (newsId != News.EMPTY) {
            ContentValues values = new ContentValues();
            values.put(NewsTable.Columns.STATUS, "R");
            // The ID_NOT_READ selection takes the id as its only argument, and rows it does not
            // match are left unchanged.
            this.getContentResolver().update(NeuContentProvider.NEWS_URI, values,
                    NewsTable.WhereConditions.ID_NOT_READ, new String[] { String.valueOf(newsId) });
        }
    }
}
