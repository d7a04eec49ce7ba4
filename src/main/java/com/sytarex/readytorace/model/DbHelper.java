/*
 * Opens the app's SQLite file through SQLiteOpenHelper. When the file is first created, it builds
 * the schedule and track tables from the CREATE TABLE text that each model class returns. Only
 * onCreate issues SQL, so existing tables are created once. A higher DB_VERSION makes the helper
 * call onUpgrade on databases that already exist.
 */
package com.sytarex.readytorace.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;

public class DbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "readytorace2.db";
    public static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.i("DbHelper onCreate");
        // Both tables are created on a fresh database.
        sqLiteDatabase.execSQL(Schedule.getSql());
        sqLiteDatabase.execSQL(Track.getSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int fromVersion, int toVersion) {

    }
}
