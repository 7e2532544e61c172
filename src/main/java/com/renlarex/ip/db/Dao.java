/*
 * Reads and writes the search-history and notice tables through one lazily created instance. Every
 * public method is synchronized on that instance, opens a database from the shared DBHelper, and
 * closes it before returning, so calls run one at a time. insertSearchLog builds on searchLogExist
 * and getCount, which reenter the same lock, to refresh repeated searches and to evict the oldest
 * entry once ten are stored.
 */
package com.renlarex.ip.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlarex.ip.AppEngine;
import com.renlarex.ip.bean.NoticeBean;
import com.renlarex.ip.bean.SearchBean;
import com.renlarex.ip.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Dao {

    /**
     * Data Access Object Manager Class
     */

    private DBHelper dbHelper;
    /**
     * volatile makes a fully constructed Dao visible to threads that read instance without taking
     * the lock in getInstance.
     */
    private static volatile Dao instance = null;

    /**
     * 双重检查锁定获取单例
     * @return Dao Data Access Object
     */
    public static Dao getInstance(){
        if(instance==null){
            synchronized (Dao.class){
                // The second check stops two threads that both passed the first check from each
                // creating a Dao.
                if(instance == null){
                    instance = new Dao();
                }
            }
        }
        return instance;
    }
    private Dao(){
        dbHelper = new DBHelper(AppEngine.getAppContext());
    }

    /*
    * about table SEARCH
    * SEARCH Columns :
    *   1,SEARCH_MSG    搜索内容
    *   2,CREATED       搜索时间
    *  */
    public synchronized int getCount(){
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from search",null);
        // Counts by loading every row; getCount walks the whole result set.
        count = cursor.getCount();

        Utils.closeQuietly(cursor);
        Utils.closeQuietly(db);

        return count;
    }

    public synchronized List<SearchBean> getSearchLog(){
        List<SearchBean> searchLogList = new ArrayList<SearchBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // created is a varchar, so this sorts the stored strings as text; newest comes first only
        // if the created strings sort in time order.
        Cursor cursor = db.rawQuery("select * from search order by created desc",null);
        while (cursor.moveToNext()){
            String search_msg = cursor.getString(cursor.getColumnIndex("search_msg"));
            String created = cursor.getString(cursor.getColumnIndex("created"));
            SearchBean searchBean = new SearchBean(search_msg,created);
            searchLogList.add(searchBean);
        }

        Utils.closeQuietly(cursor);
        Utils.closeQuietly(db);

        return searchLogList;
    }

    public synchronized boolean searchLogExist(String search_msg){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from search where search_msg=?", new String[]{search_msg});
        // moveToNext is true exactly when at least one row matches, so an empty result gives
        // false.
        boolean exists = cursor.moveToNext();

        Utils.closeQuietly(cursor);
        Utils.closeQuietly(db);

        return exists;
    }

    public synchronized void insertSearchLog(String search_msg, String created){
        // An existing search only gets its created time refreshed, which moves it in
        // getSearchLog's order; the primary key would reject a second insert.
        if(this.searchLogExist(search_msg)){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("created", created);
            db.update("search",values,"search_msg=?",new String[]{search_msg});

            Utils.closeQuietly(db);
        } else {
            int count = getCount();
            // With ten or more rows, removes every row whose created equals the smallest value
            // before inserting; for example at ten rows with one oldest entry, the table drops to
            // nine and then returns to ten.
            if (count >= 10) {//数据超过10条,删除最久远的一条
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL("delete from search where created=(select min(created) from search )");

                Utils.closeQuietly(db);
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("search_msg", search_msg);
            values.put("created", created);
            db.insert("search", null, values);

            Utils.closeQuietly(db);
        }
    }

    public synchronized void clearSearchLog(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("search",null,null);

        Utils.closeQuietly(db);
    }

    /*
    * about table NOTICE
    * NOTICE Columns :
    *   1,NOTICE_ICON
    *   2,NOTICE_TITLE
    *   3,NOTICE_CONTENT
    *   4,NOTICE_NUM
    *   5,NOTICE_TYPE
    *   6,NOTICE_ID 为自增字段,为PK
    *  */
    public synchronized void insertNotice(String icon, String title, String content, int num, int type, int read){
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // type is an int, so concatenating it adds only digits to the SQL.
        Cursor cursor = db.rawQuery("select * from notice where notice_type =" + type, null);
        int notice_num = 0;
        // Without an order by, the count comes from whichever matching row the query returns
        // first; for example a first row with notice_num 3 makes the new row's notice_num 4, and
        // no matching row gives 1.
        if (cursor.moveToFirst()) {
            notice_num = cursor.getInt(cursor.getColumnIndex("notice_num"));
        }
        Utils.closeQuietly(cursor);
        ContentValues values = new ContentValues();
        values.put("notice_icon", icon);
        values.put("notice_title", title);
        values.put("notice_content", content);
        values.put("notice_num", ++notice_num);
        values.put("notice_type", type);
        values.put("is_read", read);
        db.insert("notice", null, values);
    }

    public synchronized List<NoticeBean> searchNotice(){
        List<NoticeBean> noticeList = new ArrayList<NoticeBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from notice",null);
        while (cursor.moveToNext()){
            String notice_icon = cursor.getString(cursor.getColumnIndex("notice_icon"));
            String notice_title = cursor.getString(cursor.getColumnIndex("notice_title"));
            String notice_content = cursor.getString(cursor.getColumnIndex("notice_content"));
            int notice_num = cursor.getInt(cursor.getColumnIndex("notice_num"));
            int notice_type = cursor.getInt(cursor.getColumnIndex("notice_type"));
            int is_read = cursor.getInt(cursor.getColumnIndex("is_read"));
            NoticeBean noticeBean = new NoticeBean(notice_icon,notice_title,notice_content,notice_num,notice_type,is_read);
            noticeList.add(noticeBean);
        }

        Utils.closeQuietly(cursor);
        Utils.closeQuietly(db);

        return noticeList;
    }
}
