/*
 * Runs a news sync on the IntentService worker thread. It fetches items modified since a stored
 * watermark, inserts new ones and updates known ones through one content-provider batch, and
 * prunes items older than five days. It then reschedules the repeating alarm and posts a
 * notification. onStartCommand runs on the main thread for every start intent; it swaps in the
 * intent's ResultReceiver, answers REPORT_SYNC_STATUS at once and queues other actions for
 * onHandleIntent. The mIsSyncing flag and the current receiver are shared between the two threads
 * through reportSyncStatus, which sends SYNC_RUNNING before the work and SYNC_COMPLETED after it.
 */
package com.neu.neu.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.koushikdutta.ion.Ion;
import com.neu.neu.AppPreferenceManager;
import com.neu.neu.R;
import com.neu.neu.activities.HomeActivity;
import com.neu.neu.broadcastreceivers.NeuBroadcastReceiver;
import com.neu.neu.contentproviders.NeuContentProvider;
import com.neu.neu.database.NewsTable;
import com.neu.neu.model.News;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDownloaderService extends IntentService {

    public static final String tag = NewsDownloaderService.class.getName();
    public static final String PROVIDER_URL = "www.news-provider.example/neu/ws/GetLastNews.php";

    /**
     * Set true and false only by onHandleIntent, and read under the lock by reportSyncStatus from
     * either thread.
     */
    private boolean mIsSyncing;
    /**
     * Replaced on every start, with null when the intent carries no receiver, so status goes to
     * whoever started the service last.
     */
    private ResultReceiver mReceiver;

    public NewsDownloaderService() {
        super("NewsDownloaderService");
    }

    public synchronized void setResultReceiver(ResultReceiver receiver) {
        this.mReceiver = receiver;
    }

    /**
     * Sends only a status code with an empty Bundle, and does nothing when no receiver is set.
     */
    public synchronized void reportSyncStatus() {

        if (this.mReceiver != null) {
            int statusCode = (this.mIsSyncing) ? ResponseCodes.SYNC_RUNNING : ResponseCodes.SYNC_COMPLETED;
            this.mReceiver.send(statusCode, new Bundle());
            Log.i(tag, "Sync Status: " + statusCode);
        }

    }

    /**
     * Intent actions. Any action other than REPORT_SYNC_STATUS starts a sync, not only SYNC_NEWS.
     */
    public static class AvailableActions {
        public static final String SYNC_NEWS = "sync_news";
        public static final String REPORT_SYNC_STATUS = "report_sync_status";
    }

    public static class Data {
        public static final String RESULT_RECEIVER = "result_receiver";
    }

    public static class ResponseCodes {
        public static final int SYNC_COMPLETED = 0;
        public static final int SYNC_RUNNING = 1;
    }

    /**
     * Runs before the intent is queued, so a status request is answered immediately even while a
     * sync is blocking the worker thread. Every start intent is expected to carry an action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ResultReceiver receiver = intent.getParcelableExtra(Data.RESULT_RECEIVER);
        setResultReceiver(receiver);
        if (intent.getAction().equalsIgnoreCase(AvailableActions.REPORT_SYNC_STATUS)) {
            reportSyncStatus();
        }
        // The superclass call queues the intent for onHandleIntent and returns its start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!intent.getAction().equalsIgnoreCase(AvailableActions.REPORT_SYNC_STATUS)) {
            Log.i(tag, "Download News started");
            // Marks the sync as running before any network work, so status requests that arrive
            // meanwhile get SYNC_RUNNING.
            mIsSyncing = true;
            reportSyncStatus();

            // The watermark is the modifiedOn of the last item saved by the previous successful
            // sync, and the server is asked only for items past it.
            long lastNewsModifiedOn = AppPreferenceManager.getLong(this, "pref_last_news_modified_on");
            ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
            int notificationCount = 0;
            ArrayList<News> newsList = new ArrayList<News>();

            try {
                String providerUrl = "https://" + PROVIDER_URL + "?last_news_modified_on=" + lastNewsModifiedOn;
                Log.d(tag, "Fetching News Modified On > " + lastNewsModifiedOn);
                // Blocks the worker thread until the body arrives; a network or parse failure
                // throws into the catch below.
                String content = Ion.with(this, providerUrl).asString().get();

                JSONObject jsonObject = new JSONObject(content);
                JSONArray newsJsonList = jsonObject.getJSONArray("news");
                for (int i = 0;i < newsJsonList.length(); i++) {
                    JSONObject json = newsJsonList.getJSONObject(i);
                    News news = News.loadFromJSONObject(json);

                    // The watermark ends as the modifiedOn of the last array element, so the
                    // server's ordering decides which value is saved. An empty array leaves it
                    // unchanged.
                    lastNewsModifiedOn = news.modifiedOn;

                    News actual = newsExist(news.id);
                    boolean updatedWithoutNotification = false;
                    // A known id becomes an update. Only a changed summary, compared ignoring
                    // case, counts toward the notification and sets status back to "N"; other
                    // changes update silently.
                    if (actual != null) {
                        //If summary changed, notify
                        if (!news.summary.equalsIgnoreCase(actual.summary)) {
                            notificationCount++;
                            newsList.add(news);
                            updatedWithoutNotification = true;
                        }
                        list.add(ContentProviderOperation.newUpdate(NeuContentProvider.NEWS_URI)
                                .withValues(getNewsUpdateValues(news, updatedWithoutNotification))
                                .withSelection(NewsTable.WhereConditions.ID, new String[]{ String.valueOf(news.id) })
                                .build());
                    } else {
                        // Every unseen id is inserted with status "N" and announced.
                        newsList.add(news);
                        list.add(ContentProviderOperation.newInsert(NeuContentProvider.NEWS_URI)
                                .withValues(getNewsInsertValues(news))
                                .build());
                        notificationCount++;
                    }

                }


                Calendar c = Calendar.getInstance();
                // The cutoff is in seconds to match modifiedOn: now in ms minus 432,000,000 ms (5
                // days), divided by 1000. The product fits in an int. The prune is queued last, so
                // rows just inserted or updated are also checked against the cutoff, and it runs
                // on every successful fetch even when there are no new items.
                long fiveDaysAgo = (c.getTime().getTime() - (1000 * 60 * 60 * 24 * 5)) / 1000;
                //add delete statement
                list.add(ContentProviderOperation.newDelete(NeuContentProvider.NEWS_URI)
                        .withSelection(NewsTable.WhereConditions.MODIFIED_ON_LESS_THAN, new String[]{ String.valueOf(fiveDaysAgo) })
                        .build());

                // The watermark is saved only after applyBatch returns, so a failed batch leaves
                // it untouched and the next sync asks for the same items again.
                if (list.size() > 0) {
                    //Save News Data
                    this.getContentResolver().applyBatch("com.neu.neu.contentproviders", list);
                    //Save last modified on
                    AppPreferenceManager.saveLong(this, "pref_last_news_modified_on", lastNewsModifiedOn);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was saved, so there is no news to announce.
                notificationCount = 0;
            }


            // Status reporting and scheduling run after the catch, so a failed sync still reports
            // SYNC_COMPLETED and keeps the alarm going.
            mIsSyncing = false;
            reportSyncStatus();

            scheduleNextAutoUpdate();
            sendNotification(notificationCount, newsList);
            Log.i(tag, "Download News completed");
        }
    }

    /**
     * Looks up one stored item by id with all columns and returns null when no row matches. The
     * cursor is closed in both cases.
     */
    public News newsExist(long newsId) {
        Cursor cursor = this.getContentResolver().query(NeuContentProvider.NEWS_URI,
                NewsTable.Projections.ALL_COLUMNS,
                NewsTable.WhereConditions.ID, new String[] { String.valueOf(newsId) }, null);
        News news = null;
        if (cursor.moveToFirst()) {
            news = News.loadFromCursor(cursor);
        }
        cursor.close();

        return news;
    }

    /**
     * Writes the title, summary, image URL and both timestamps for one id immediately, outside any
     * batch; category, URL and status stay as stored.
     */
    public void updateNewsData(News news) {
        ContentValues values = new ContentValues();
        values.put(NewsTable.Columns.TITLE, news.title);
        values.put(NewsTable.Columns.SUMMARY, news.summary);
        values.put(NewsTable.Columns.IMAGE_URL, news.imageUrl);
        values.put(NewsTable.Columns.PUBLISHED_ON, news.publishedOn);
        values.put(NewsTable.Columns.MODIFIED_ON, news.modifiedOn);
        this.getContentResolver().update(NeuContentProvider.NEWS_URI, values,
                NewsTable.WhereConditions.ID, new String[] { String.valueOf(news.id) });
    }

    /**
     * Builds the full row for a new item, with status starting as "N".
     */
    public ContentValues getNewsInsertValues(News news) {
        ContentValues values = new ContentValues();
        values.put(NewsTable.Columns.ID, news.id);
        values.put(NewsTable.Columns.CATEGORY_ID, news.categoryId);
        values.put(NewsTable.Columns.SUBCATEGORY_ID, news.subcategoryId);
        values.put(NewsTable.Columns.TITLE, news.title);
        values.put(NewsTable.Columns.SUMMARY, news.summary);
        values.put(NewsTable.Columns.URL, news.url);
        values.put(NewsTable.Columns.IMAGE_URL, news.imageUrl);
        values.put(NewsTable.Columns.PUBLISHED_ON, news.publishedOn);
        values.put(NewsTable.Columns.STATUS, "N");
        values.put(NewsTable.Columns.MODIFIED_ON, news.modifiedOn);
        return values;
    }

    /**
     * Omits id, category, subcategory and URL, so those keep their stored values. Status is reset
     * to "N" only when the flag is true; otherwise a read status survives the update.
     */
    public ContentValues getNewsUpdateValues(News news, boolean updatedWithoutNotification) {
        ContentValues values = new ContentValues();
        values.put(NewsTable.Columns.TITLE, news.title);
        values.put(NewsTable.Columns.SUMMARY, news.summary);
        values.put(NewsTable.Columns.IMAGE_URL, news.imageUrl);
        values.put(NewsTable.Columns.PUBLISHED_ON, news.publishedOn);
        values.put(NewsTable.Columns.MODIFIED_ON, news.modifiedOn);
        if (updatedWithoutNotification) {
            values.put(NewsTable.Columns.STATUS, "N");
        }
        return values;
    }

    public void scheduleNextAutoUpdate() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intentToFire = new Intent(NeuBroadcastReceiver.ACTION_SYNC_NEWS_ALARM);
        // The same action and request code 0 give back an equal PendingIntent each time, so
        // setting the alarm replaces the earlier one and cancel removes it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);

        boolean isAutoSyncEnabled = AppPreferenceManager.getBoolean(this, "pref_sync_enabled");
        int hours = AppPreferenceManager.getInt(this, "pref_sync_interval");
        if (isAutoSyncEnabled) {
            // An interval of zero falls back to 4 hours: 4 × 3600 × 1000 = 14,400,000 ms.
            if (hours == 0) { hours = 4; } //Default
            long updateFrequency = hours * 3600 * 1000; //Hour * 3600 seconds
            long timeToRefresh = SystemClock.elapsedRealtime() + updateFrequency;
            // Elapsed-realtime wakeup alarm that first fires one interval from now, then repeats
            // inexactly at that interval, waking the device.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToRefresh, updateFrequency, alarmIntent);
            Log.d(tag, "Service scheduled. Interval: " + hours);
        } else {
            am.cancel(alarmIntent);
            Log.d(tag, "No schedule configured");
        }

    }


    /**
     * Posts nothing when the count is zero or notifications are disabled in preferences. Tapping
     * the notification opens HomeActivity with SINGLE_TOP.
     */
    public void sendNotification(int notificationCount, ArrayList<News> newsList) {
        if (notificationCount != 0) {
            boolean isNotificationEnabled = AppPreferenceManager.getBoolean(this, "pref_sync_notification_enabled");

            if (isNotificationEnabled) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Intent launcherIntent = new Intent(this, HomeActivity.class);
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                        launcherIntent, 0);

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(getResources().getString(R.string.app_name))
                                .setContentText(getResources().getQuantityString(R.plurals.news_downloaded, notificationCount, notificationCount))
                                .setContentIntent(contentIntent);

                // The inbox style is added only on Jelly Bean and later. A failure while building
                // it is swallowed, so the plain notification still posts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    try {
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        inboxStyle.setBigContentTitle(getResources().getString(R.string.app_name));

                        // Caps the listed titles at five: with 8 items, 5 lines appear and the
                        // summary still says 8.
                        int maxNews = (newsList.size() > 5) ? 5 : newsList.size();
                        for (int i = 0; i < maxNews; i++) {
                            News n = newsList.get(i);
                            inboxStyle.addLine(n.title);
                        }
                        inboxStyle.setSummaryText(getResources().getQuantityString(R.plurals.news_downloaded, notificationCount, notificationCount));
                        builder.setStyle(inboxStyle);
                    } catch(Exception e) {

                    }
                }

                // Uses the fixed id 1000, so each sync replaces the previous notification instead
                // of stacking a new one.
                notificationManager.notify(1000, builder.build());
            }
        }


    }

}
