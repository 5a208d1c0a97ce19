/*
 * Tests the news sync under Robolectric. The AndroidDevice rule serves a news data file and runs
 * syncs. The tests then read the news table through NeuContentProvider and check the saved newest
 * modified time, the sync notification and the sync alarm. changeNewsData edits the served file
 * between syncs, so a later sync sees the changed news.
 */
package com.neu.neu;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.neu.neu.activities.HomeActivity;
import com.neu.neu.activities.SettingsActivity;
import com.neu.neu.contentproviders.NeuContentProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;


import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static com.neu.neu.AndroidDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDownloaderServiceTest {
    @Rule
    public AndroidDevice device = new AndroidDevice();

    /**
     * Returns all columns, with rows sorted by _id; the caller must close the cursor.
     */
    static Cursor query(String selection, String... args) {
        return app().getContentResolver().query(NeuContentProvider.NEWS_URI, null, selection, args, "_id");
    }

    /**
     * Returns null when no row has the id, which the tests use to check that a news item is gone.
     */
    static String column(String name, long id) {
        try (Cursor cursor = query("_id = ?", String.valueOf(id))) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(name)) : null;
        }
    }

    void changeNewsData(String from, String to) throws Exception {
        String data = new String(Files.readAllBytes(device.newsData.toPath()), StandardCharsets.UTF_8);
        Files.write(device.newsData.toPath(), data.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void firstSyncInsertsUnreadNewsSavesTheNewestTimeAndNotifies() throws Exception {
        AppPreferenceManager.saveBoolean(app(), "pref_sync_notification_enabled", true);
        // The whole list that device.sync returns is compared; the failed-download test expects
        // this same list.
        assertEquals(Arrays.asList(1, 0), device.sync());

        // All 12 sample news arrive with status N.
        try (Cursor cursor = query("status = 'N'")) {
            assertEquals(12, cursor.getCount());
        }
        try (Cursor cursor = query(null)) {
            long newest = 0;
            while (cursor.moveToNext()) {
                newest = Math.max(newest, cursor.getLong(cursor.getColumnIndex("modified_on")));
            }
            // The saved time must equal the largest modified_on among the stored rows.
            assertEquals(newest, AppPreferenceManager.getLong(app(), "pref_last_news_modified_on"));
        }
        // Notification 1000 counts the 12 news in its text, yet has only 5 lines.
        Notification notification = shadowOf(notifications()).getNotification(1000);
        assertEquals("12 noticias nuevas o actualizadas", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(5, notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void nextSyncAsksOnlyForNewerNewsAndAChangedSummaryIsUnreadAgain() throws Exception {
        device.sync();
        // The notification preference is still off, so the first sync posts nothing.
        assertEquals(0, shadowOf(notifications()).size());
        // News 12 is deleted locally. The next sync asks only for news newer than the saved time,
        // so news 12 does not come back.
        app().getContentResolver().delete(NeuContentProvider.NEWS_URI, "_id = ?", new String[]{"12"});
        ContentValues read = new ContentValues();
        read.put("status", "R");
        app().getContentResolver().update(NeuContentProvider.NEWS_URI, read, "_id = ?", new String[]{"2"});
        // News 2 is marked read, but its summary changes in the served data. The next sync stores
        // the new summary and sets it unread again, and the notification counts only that one
        // news.
        changeNewsData("ya supera los 300", "ya supera los 320");
        AppPreferenceManager.saveBoolean(app(), "pref_sync_notification_enabled", true);

        device.sync();
        assertNull(column("title", 12));
        assertEquals("N", column("status", 2));
        assertTrue(column("summary", 2).contains("320"));
        assertEquals("1 noticia nueva o actualizada", shadowOf(notifications()).getNotification(1000).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void newsModifiedMoreThanFiveDaysAgoArePurged() throws Exception {
        // 7300 minutes is about 5.07 days, more than five days (7200 minutes), while 1500 minutes
        // is about 25 hours. The news with this age, news 7, is dropped, and 11 of the 12 remain.
        changeNewsData("\"ageMinutes\": 1500", "\"ageMinutes\": 7300");
        device.sync();
        assertNull(column("title", 7));
        try (Cursor cursor = query(null)) {
            assertEquals(11, cursor.getCount());
        }
    }

    @Test
    public void aFailedDownloadStillReportsCompletionAndKeepsTheSavedTime() throws Exception {
        // With unreadable data the sync returns the same list as a good one, stores no rows and
        // leaves the saved time at 0.
        Files.write(device.newsData.toPath(), "not news".getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList(1, 0), device.sync());
        try (Cursor cursor = query(null)) {
            assertEquals(0, cursor.getCount());
        }
        assertEquals(0, AppPreferenceManager.getLong(app(), "pref_last_news_modified_on"));
    }

    @Test
    public void settingsScheduleTheSyncAlarmWhoseBroadcastSyncsAndTurningItOffCancelsIt() throws Exception {
        device.sync();
        // Sync is not enabled yet, so no alarm is set.
        assertNull(alarms().peekNextScheduledAlarm());

        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView preferences = settings.getListView();
        // Position 0 turns sync on and position 1 opens the interval list. Its item 1 is saved as
        // 2, which the alarm below shows is hours: 2 * 3600 * 1000 ms.
        preferences.performItemClick(null, 0, 0);
        preferences.performItemClick(null, 1, 1);
        AlertDialog intervals = (AlertDialog) ShadowDialog.getLatestDialog();
        intervals.getListView().performItemClick(null, 1, 1);
        intervals.dismiss(); // as the dismiss that the list preference posts to the dialog's window
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferenceManager.getBoolean(app(), "pref_sync_enabled"));
        assertEquals(2, AppPreferenceManager.getInt(app(), "pref_sync_interval"));

        device.sync();
        // A sync after the settings change sets the repeating alarm on elapsed realtime with
        // wakeup.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(2 * 3600 * 1000, alarm.getIntervalMs());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());

        changeNewsData("dos parques", "tres parques");
        // Firing the alarm's broadcast starts a sync, which picks up the edited summary of news 3.
        alarms().fireAlarm(alarm);
        device.runUntil(() -> column("summary", 3).contains("tres parques"));

        // Clicking position 0 again turns sync off, and the next sync leaves no alarm set.
        preferences.performItemClick(null, 0, 0);
        device.sync();
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
