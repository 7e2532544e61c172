/*
 * Opens the app's SQLite database file and, on first creation, builds its two tables: a search log
 * keyed by the search text and a notice table with an auto-increment id.
 */
package com.renlarex.ip.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * database name
     */
    private static final String DB_NAME = "ylwdb.db";

    /**
     * keep this as it is.
     */
    private static final int VERSION = 1;

    public DBHelper(Context context){
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // search_msg is the primary key, so a repeat search cannot be inserted twice; Dao updates
        // its created time instead.
        db.execSQL("create table if not exists search (" +
                "search_msg text primary key," +
                "created varchar(20))");

        db.execSQL("create table if not exists notice (" +
                "notice_id integer primary key autoincrement," +
                "notice_icon varchar(50)," +
                "notice_title varchar(20)," +
                "notice_content varchar(50)," +
                "notice_num integer," +
                "notice_type integer," +
                "is_read integer)");
    }

    /**
     * Performs no migration steps when the version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVerison){

    }

}
