/*
 * Opens the neudb.db SQLite database at version one. When the database is first created, it builds
 * the subcategory and news tables and then seeds the subcategory rows. Upgrades only log a
 * message.
 */
package com.neu.neu.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NeuDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "neudb.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade, which currently
     * changes no schema.
     */
    public static final int CURRENT_VERSION = Version.ONE;

    public static final String tag = NeuDatabaseHelper.class.getName();

    public NeuDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, CURRENT_VERSION);
        Log.d(tag, "Opening Database. Current Version = " + CURRENT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(tag, "Creating Database");

        // create tables
        NewsSubcategoryTable.createTable(db);
        NewsTable.createTable(db);

        // insert data
        Log.d(tag, "Setup data");
        // Seeding runs after both CREATE statements because the inserts need news_subcategory to
        // exist.
        NewsSubcategoryTable.insertNewsSubcategories(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(tag, "Updating Database");
    }

    public static class Version {
        public static final int ONE = 1;
    }
}
