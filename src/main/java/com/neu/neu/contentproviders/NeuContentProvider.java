package com.neu.neu.contentproviders;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import com.neu.neu.database.NeuDatabaseHelper;
import com.neu.neu.database.NewsTable;

/**
 * Serves the news table of neudb.db. Every write notifies NEWS_URI, so loaders watching it reload.
 * A batch is applied in one transaction: readers see all of it or none of it.
 */
public class NeuContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.neu.neu.contentproviders";
    public static final Uri NEWS_URI = Uri.parse("content://" + AUTHORITY + "/news");

    private NeuDatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new NeuDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDatabaseHelper.getReadableDatabase().query(NewsTable.TABLE_NAME, projection, selection,
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), NEWS_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.neu.neu.news";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabaseHelper.getWritableDatabase().insert(NewsTable.TABLE_NAME, null, values);
        notifyNewsChanged();
        return ContentUris.withAppendedId(NEWS_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDatabaseHelper.getWritableDatabase().delete(NewsTable.TABLE_NAME, selection, selectionArgs);
        notifyNewsChanged();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDatabaseHelper.getWritableDatabase().update(NewsTable.TABLE_NAME, values, selection,
                selectionArgs);
        notifyNewsChanged();
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private void notifyNewsChanged() {
        getContext().getContentResolver().notifyChange(NEWS_URI, null);
    }
}
