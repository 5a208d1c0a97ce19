/*
 * Holds the news table's schema and the SQL fragments used to query it. These cover column names,
 * the CREATE statement, projection arrays, ORDER BY strings and WHERE clauses. Each "?" in a WHERE
 * clause is bound from selection arguments that the caller passes in the same order the
 * placeholders appear.
 */
package com.neu.neu.database;

import android.database.sqlite.SQLiteDatabase;

public class NewsTable {
    public static final String TABLE_NAME = "news";

    public static final String tag = NewsTable.class.getName();

    public static void createTable(SQLiteDatabase db) {
        // _id is declared INT rather than INTEGER, so SQLite does not make it a rowid alias and
        // each insert must supply it. Only image_url and status accept NULL.
        String script = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + Columns.ID + " INT NOT NULL,"
                + Columns.CATEGORY_ID + " INT NOT NULL,"
                + Columns.SUBCATEGORY_ID + " INT NOT NULL,"
                + Columns.TITLE + " TEXT NOT NULL,"
                + Columns.SUMMARY + " TEXT NOT NULL,"
                + Columns.URL + " TEXT NOT NULL,"
                + Columns.IMAGE_URL + " TEXT NULL,"
                + Columns.PUBLISHED_ON + " INT NOT NULL,"
                + Columns.STATUS + " TEXT NULL,"
                + Columns.MODIFIED_ON + " INT NOT NULL,"
                + "PRIMARY KEY(" + Columns.ID + "))";

        db.execSQL(script);
    }

    public static class Columns {
        public static String ID = "_id";
        public static String CATEGORY_ID = "category_id";
        public static String SUBCATEGORY_ID = "subcategory_id";
        public static String TITLE = "title";
        public static String SUMMARY = "summary";
        public static String URL = "url";
        public static String IMAGE_URL = "image_url";
        public static String PUBLISHED_ON = "published_on";
        public static String STATUS = "status";
        public static String MODIFIED_ON = "modified_on";
    }

    public static class Projections {
        /**
         * Title is listed second here, unlike in the table definition, so code that reads cursor
         * columns by index must follow this array's order.
         */
        public static String[] ALL_COLUMNS = new String[]{Columns.ID, Columns.TITLE, Columns.CATEGORY_ID,
                Columns.SUBCATEGORY_ID, Columns.SUMMARY, Columns.URL, Columns.IMAGE_URL, Columns.PUBLISHED_ON,
                Columns.STATUS, Columns.MODIFIED_ON};

        public static String[] ID_CATEGORY_SUBCATEGORY_STATUS = new String[]{Columns.ID, Columns.CATEGORY_ID,
                Columns.SUBCATEGORY_ID, Columns.STATUS};

        public static String[] SEARCH_RESULT = new String[]{Columns.ID, Columns.TITLE, Columns.CATEGORY_ID};
    }

    public static class Orders {
        /**
         * ORDER BY strings: newest id first, or most recently modified first.
         */
        public static String ID_DESC = Columns.ID + " DESC";
        public static String MODIFIED_ON_DESC = Columns.MODIFIED_ON + " DESC";
    }

    public static class WhereConditions {
        public static String ID = Columns.ID + " = ?";
        /**
         * Needs one argument, the id, and matches only while status is 'N'.
         */
        public static String ID_NOT_READ = Columns.ID + " = ?" + " AND " + Columns.STATUS + " = 'N'";
        /**
         * Needs two arguments, and the caller supplies the wildcards, for example {"%rain%",
         * "%rain%"}. The OR has no parentheses, so the clause must be wrapped before it is joined
         * with an AND.
         */
        public static String TITLE_LIKE_SUMMARY_LIKE = Columns.TITLE + " LIKE ?" + " OR "
                + Columns.SUMMARY + " LIKE ?";

        public static String CATEGORY = Columns.CATEGORY_ID + " = ?";
        /**
         * Arguments are bound in order: the category id first, then the subcategory id.
         */
        public static String CATEGORY_SUBCATEGORY = Columns.CATEGORY_ID + " = ?"
                + " AND " + Columns.SUBCATEGORY_ID + " = ?";

        /**
         * One argument, a cutoff compared against modified_on, selects the rows last modified
         * before it.
         */
        public static String MODIFIED_ON_LESS_THAN = Columns.MODIFIED_ON + " < ?";
    }
}
