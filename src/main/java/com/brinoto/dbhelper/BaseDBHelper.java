/*
 * Opens the app's SQLite database and defines its four tables: uploads, likes, followed users and
 * downloads. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version
 * is older than 2. getDB hands out one connection kept in a static field, so all instances and
 * subclasses share it. closeDB closes that connection for all of them until the next getDB call
 * reopens it.
 */
package com.brinoto.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "LivePhotodb";
    private static final int DB_VERSION = 2;

    private static SQLiteDatabase mDB;

    public BaseDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void createUploadTable(SQLiteDatabase db) {
        // The key is the pair (col_id, col_post_type) with ON CONFLICT REPLACE. Inserting a row
        // whose id and type both match an existing row therefore replaces that row instead of
        // failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS uploads ("
                + "col_id INTEGER , col_post_id TEXT , col_comp_id TEXT , col_module TEXT , col_metadata TEXT , col_image TEXT , col_mask_image TEXT , col_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP , col_sys_ref_key TEXT, col_post_type INTEGER DEFAULT 0, PRIMARY KEY('col_id','col_post_type') ON CONFLICT REPLACE)");
    }

    private void createLikeTable(SQLiteDatabase db) {
        // UNIQUE ON CONFLICT REPLACE on col_post_id keeps at most one row per post, so a second
        // insert for the same post replaces the first. tb_following does the same per col_user_id,
        // and downloads does the same per col_sticker_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_like ("
                + "col_id INTEGER , col_post_id TEXT UNIQUE ON CONFLICT REPLACE, col_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP , col_like_status INTEGER DEFAULT 0, col_sync_status INTEGER DEFAULT 0, PRIMARY KEY('col_id') ON CONFLICT REPLACE)");
    }

    private void createFollowingTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_following ("
                + "col_id INTEGER , col_user_id TEXT UNIQUE ON CONFLICT REPLACE, col_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP , col_like_status INTEGER DEFAULT 0, col_sync_status INTEGER DEFAULT 0, PRIMARY KEY('col_id') ON CONFLICT REPLACE)");
    }

    private void createDownloadTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS downloads ("
                + "col_id INTEGER , col_sticker_id INTEGER UNIQUE ON CONFLICT REPLACE, col_data TEXT , col_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP , col_status INTEGER DEFAULT 0, PRIMARY KEY('col_id') ON CONFLICT REPLACE)");
    }


    public void closeDB() {
        if (mDB != null && mDB.isOpen())
            mDB.close();
    }

    public synchronized SQLiteDatabase getDB() {
        if (mDB == null || !mDB.isOpen()) {
            mDB = getWritableDatabase();
        }
        return mDB;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createUploadTable(db);
        createLikeTable(db);
        createFollowingTable(db);
        createDownloadTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database already has uploads, so only the three newer tables are created
        // here. IF NOT EXISTS makes each step harmless if the table already exists. Any other old
        // version runs no steps.
        switch (oldVersion) {
            case 1:
                createFollowingTable(db);
                createLikeTable(db);
                createDownloadTable(db);
                break;
            default:
                break;
        }

    }
}
