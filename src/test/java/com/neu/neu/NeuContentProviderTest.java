package com.neu.neu;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.neu.neu.contentproviders.NeuContentProvider;
import com.neu.neu.database.NeuDatabaseHelper;
import com.neu.neu.services.NewsMarkAsReadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.neu.neu.AndroidDevice.app;
import static com.neu.neu.NewsDownloaderServiceTest.column;
import static com.neu.neu.NewsDownloaderServiceTest.query;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NeuContentProviderTest {

    static ContentValues news(long id, String title) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("category_id", 2);
        values.put("subcategory_id", 9);
        values.put("title", title);
        values.put("summary", "<p>Resumen</p>");
        values.put("url", "www.news-provider.example/" + id);
        values.put("image_url", "");
        values.put("published_on", 1000);
        values.put("status", "N");
        values.put("modified_on", 1000);
        return values;
    }

    @Test
    public void theDatabaseHoldsTheTwentyThreeSubcategoriesUnderTheirCategories() {
        SQLiteDatabase db = new NeuDatabaseHelper(app()).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT category_id, COUNT(*) FROM news_subcategory GROUP BY category_id", null)) {
            int[] counts = new int[5];
            while (cursor.moveToNext()) {
                counts[cursor.getInt(0)] = cursor.getInt(1);
            }
            assertEquals("[0, 8, 4, 8, 3]", Arrays.toString(counts));
        }
    }

    @Test
    public void providerWritesNotifyTheNewsUriAndApplyABatch() throws Exception {
        ContentResolver resolver = app().getContentResolver();
        final int[] changes = new int[1];
        resolver.registerContentObserver(NeuContentProvider.NEWS_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        resolver.insert(NeuContentProvider.NEWS_URI, news(1, "Uno"));
        ContentValues title = new ContentValues();
        title.put("title", "Uno bis");
        assertEquals(1, resolver.update(NeuContentProvider.NEWS_URI, title, "_id = ?", new String[]{"1"}));
        assertEquals("Uno bis", column("title", 1));

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.add(ContentProviderOperation.newInsert(NeuContentProvider.NEWS_URI).withValues(news(2, "Dos")).build());
        batch.add(ContentProviderOperation.newDelete(NeuContentProvider.NEWS_URI).withSelection("_id = ?", new String[]{"1"}).build());
        resolver.applyBatch(NeuContentProvider.AUTHORITY, batch);
        try (Cursor cursor = query(null)) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals("Dos", column("title", 2));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, changes[0]);
    }

    @Test
    public void markAsReadReadsTheGivenNewsAndIgnoresAMissingId() throws Exception {
        app().getContentResolver().insert(NeuContentProvider.NEWS_URI, news(1, "Uno"));
        app().getContentResolver().insert(NeuContentProvider.NEWS_URI, news(2, "Dos"));
        app().startService(new Intent(app(), NewsMarkAsReadService.class));
        app().startService(new Intent(app(), NewsMarkAsReadService.class).putExtra("news_id", 2L));
        new AndroidDevice().runUntil(() -> "R".equals(column("status", 2)));
        assertEquals("N", column("status", 1));
    }
}
