/*
 * Defines the news_subcategory table: its column names, its creation statement and its seed data.
 * Seeding writes one row for each subcategory id from 1 to 23. Each row stores the category id
 * that NewsSubcategory.getCategoryId returns for that subcategory, and a last_sync value of 0. The
 * nested Columns and Projections classes give callers the names to use in queries.
 */
package com.neu.neu.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.neu.neu.model.NewsSubcategory;

public class NewsSubcategoryTable {
    public static final String TABLE_NAME = "news_subcategory";

    public static final String tag = NewsSubcategoryTable.class.getName();

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op when the table is already present.
        String script = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + Columns.ID + " INT NOT NULL,"
                + Columns.CATEGORY_ID + " INT NOT NULL,"
                + Columns.LAST_SYNC + " INT NOT NULL,"
                + "PRIMARY KEY(" + Columns.ID + "))";

        db.execSQL(script);
    }

    // Subcategory ids 1 to 23
    public static void insertNewsSubcategories(SQLiteDatabase db) {
        insertNewsCategory(db, 1);
        insertNewsCategory(db, 2);
        insertNewsCategory(db, 3);
        insertNewsCategory(db, 4);
        insertNewsCategory(db, 5);
        insertNewsCategory(db, 6);
        insertNewsCategory(db, 7);
        insertNewsCategory(db, 8);
        insertNewsCategory(db, 9);
        insertNewsCategory(db, 10);
        insertNewsCategory(db, 11);
        insertNewsCategory(db, 12);
        insertNewsCategory(db, 13);
        insertNewsCategory(db, 14);
        insertNewsCategory(db, 15);
        insertNewsCategory(db, 16);
        insertNewsCategory(db, 17);
        insertNewsCategory(db, 18);
        insertNewsCategory(db, 19);
        insertNewsCategory(db, 20);
        insertNewsCategory(db, 21);
        insertNewsCategory(db, 22);
        insertNewsCategory(db, 23);
    }

    private static void insertNewsCategory(SQLiteDatabase db, int newsSubcategory) {
        ContentValues values = new ContentValues();
        values.put(Columns.ID, newsSubcategory);
        // The category id is derived from the subcategory id, not passed in, so the seeded mapping
        // depends entirely on NewsSubcategory.getCategoryId.
        values.put(Columns.CATEGORY_ID, NewsSubcategory.getCategoryId(newsSubcategory));
        // Zero fills the NOT NULL last_sync column until a sync writes a real value.
        values.put(Columns.LAST_SYNC, 0);

        // _id is the primary key, so inserting an id that already exists fails.
        // SQLiteDatabase.insert reports that failure by returning -1 rather than throwing.
        db.insert(TABLE_NAME, Columns.ID, values);
    }

    public static class Columns {
        public static String ID = "_id";
        public static String CATEGORY_ID = "category_id";
        public static String LAST_SYNC = "last_sync";
    }

    public static class Projections {
        /**
         * Cursors built from this projection return columns in this order, which matches the order
         * of the table definition.
         */
        public static String[] ALL_COLUMNS = new String[]{Columns.ID, Columns.CATEGORY_ID, Columns.LAST_SYNC};
    }
}
