/*
 * Defines the schema of the app's SQLite file: a streams table, plus two tables with identical
 * columns for favourites and history, each keyed by an int _id the caller supplies.
 * SQLiteOpenHelper runs onCreate on first open and onUpgrade when DATABASE_VERSION is higher than
 * the stored version. The upgrade drops all three tables and creates them again, so every stored
 * row is lost.
 */
package com.belmerio.videoplayerhd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_COMMENTS = "comments";
    /**
     * Used as the key column by all three tables and in every lookup and delete in
     * CommentsDataSource.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_STREAM_NAME = "stream_name";
    public static final String COLUMN_STREAM_URL = "stream_url";

    // Favorate dbinfo
    public static final String FAV_NAME = "NAME";
    /**
     * SQLite has no "long" type; the column gets numeric affinity and stores whole numbers as
     * integers.
     */
    public static final String FAV_TIME = "favouratetime";
    public static final String FAV_THUMBURL = "THUMBURL";
    public static final String FAV_URL = "URL";
    public static final String FAV_SUBTITLE_PATH = "FAV_SUBTITLE_PATH";

    public static final String TABLE_NAME_FAVORATE = "Favorate";
    public static final String TABLE_NAME_HISTORY = "History";

    /**
     * Changing the file name makes the app start with a new, empty database.
     */
    private static final String DATABASE_NAME = "commments.db";
    /**
     * Raising this runs onUpgrade on existing installs, which wipes all three tables.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement

    private static final String CREATE_FAV = "create table " + TABLE_NAME_FAVORATE + "( " +
                COLUMN_ID + " int primary key, " +
                FAV_NAME + " text not null, " +
                FAV_TIME + " long, " +
                FAV_THUMBURL + " text, " +
                FAV_URL + " text not null, " +
                FAV_SUBTITLE_PATH + " text);";

    /**
     * The same columns as the favourites table, since both are read through one column array and
     * one cursor mapper.
     */
    private static final String CREATE_HISTORY = "create table " + TABLE_NAME_HISTORY + "( " +
                COLUMN_ID + " int primary key, " +
                FAV_NAME + " text not null, " +
                FAV_TIME + " long, " +
                FAV_THUMBURL + " text, " +
                FAV_URL + " text not null, " +
                FAV_SUBTITLE_PATH + " text);";

    // Database creation sql statement

    private static final String DATABASE_CREATE = "create table " + TABLE_COMMENTS + "( " + COLUMN_ID + " int primary key, " + COLUMN_STREAM_NAME + " text not null, "
                + COLUMN_STREAM_URL + " text not null);";

    /**
     * A null cursor factory means queries return the default cursor type.
     */
    public MySQLiteHelper(Context inContext) {
        super(inContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        database.execSQL(CREATE_FAV);
        database.execSQL(CREATE_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase inDatabase, int oldVersion, int newVersion) {
        // IF EXISTS lets the upgrade proceed even when one of the tables is absent.
        inDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
        inDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FAVORATE);
        inDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_HISTORY);

        onCreate(inDatabase);
    }

}
