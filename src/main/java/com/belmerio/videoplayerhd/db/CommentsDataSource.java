/*
 * Reads and writes the app's SQLite database, which holds user streams, favourites and playback
 * history. getInstance builds each instance and returns null if that fails. open must be called
 * before any query, because database stays null until then, and close releases it again.
 * Favourites and history share one column layout and one cursor mapper. Their create methods
 * insert a new row, or only refresh the stored time when a row with that id already exists.
 */
package com.belmerio.videoplayerhd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belmerio.videoplayerhd.VideoPlayerHDApp;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.entity.StreamInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentsDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Order matters: cursorToComment reads id, name and URL by index 0, 1 and 2.
     */
    private String[] allColumns = { MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_STREAM_NAME, MySQLiteHelper.COLUMN_STREAM_URL };

    /**
     * Order matters: cursorToFav reads index 2 as the time, and 3 to 5 as thumbnail, URL and
     * subtitle path.
     */
    private String[] favAllColumInfo = { MySQLiteHelper.COLUMN_ID, MySQLiteHelper.FAV_NAME, MySQLiteHelper.FAV_TIME,
                MySQLiteHelper.FAV_THUMBURL, MySQLiteHelper.FAV_URL, MySQLiteHelper.FAV_SUBTITLE_PATH };

    /**
     * Private, so instances come only from getInstance; each one gets its own helper and must open
     * its own database.
     */
    private CommentsDataSource(Context inContext) {
        dbHelper = new MySQLiteHelper(inContext);
    }

    /**
     * On first use getWritableDatabase creates the file through MySQLiteHelper.onCreate, or runs
     * onUpgrade on a version change. It can throw the runtime android.database.SQLException.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The database field still refers to the closed database afterwards, so open has to run again
     * before any further query.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Uses the caller's id as _id. The returned value is SQLite's rowid, which is a separate value
     * from _id because the schema declares "int primary key" rather than "INTEGER PRIMARY KEY". A
     * failed insert, e.g. a duplicate id, returns -1.
     */
    public long createComment(StreamInfo streamInfo) {

        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_ID, streamInfo.getId());
        values.put(MySQLiteHelper.COLUMN_STREAM_NAME, streamInfo.getName());
        values.put(MySQLiteHelper.COLUMN_STREAM_URL, streamInfo.getUrl());
        long insertId = database.insert(MySQLiteHelper.TABLE_COMMENTS, null, values);

        return insertId;
    }

    public long createHistory(FavourateInfo favourateInfo) {

        long insertId = -1;

        if (!isPresent(favourateInfo.getId(), MySQLiteHelper.TABLE_NAME_HISTORY)) {
            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_ID, favourateInfo.getId());
            values.put(MySQLiteHelper.FAV_NAME, favourateInfo.getName());
            values.put(MySQLiteHelper.FAV_THUMBURL, favourateInfo.getThumbUrl());
            values.put(MySQLiteHelper.FAV_URL, favourateInfo.getUrl());
            values.put(MySQLiteHelper.FAV_TIME, favourateInfo.getInsertedTime());
            values.put(MySQLiteHelper.FAV_SUBTITLE_PATH, favourateInfo.getSubTitlePath());
            insertId = database.insert(MySQLiteHelper.TABLE_NAME_HISTORY, null, values);
        }

        // A negative id covers both an existing row and a failed insert; either way only the time
        // column is refreshed, and name, URL, thumbnail and subtitle keep their old values. E.g.
        // saving id 7 twice: the first call returns a rowid, the second returns -1 and moves the
        // entry to the top by time.
        if (insertId < 0) {
            updatehistory(favourateInfo);
        }

        return insertId;
    }

    public long createFav(FavourateInfo favourateInfo) {

        long insertId = -1;

        if (!isPresent(favourateInfo.getId(), MySQLiteHelper.TABLE_NAME_FAVORATE)) {
            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_ID, favourateInfo.getId());
            values.put(MySQLiteHelper.FAV_NAME, favourateInfo.getName());
            values.put(MySQLiteHelper.FAV_THUMBURL, favourateInfo.getThumbUrl());
            values.put(MySQLiteHelper.FAV_URL, favourateInfo.getUrl());
            values.put(MySQLiteHelper.FAV_TIME, favourateInfo.getInsertedTime());
            values.put(MySQLiteHelper.FAV_SUBTITLE_PATH, favourateInfo.getSubTitlePath());
            insertId = database.insert(MySQLiteHelper.TABLE_NAME_FAVORATE, null, values);
        }

        // Same insert-or-touch rule as createHistory, applied to the favourites table.
        if (insertId < 0) {
            updateFav(favourateInfo);
        }

        return insertId;
    }

    public boolean isPresent(long inId, String inTablename) {
        // The table name is concatenated into the SQL, so it must be one of MySQLiteHelper's table
        // constants; the id is bound as an argument. Any query error yields false, which makes the
        // create methods try an insert.
        boolean present = false;
        try {
            Cursor cursor = database.rawQuery("select 1 from " + inTablename + " where _id=?", new String[] { Long.toString(inId) });
            present = cursor.getCount() > 0;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            present = false;
        }
        return present;
    }

    private int updatehistory(FavourateInfo favourateInfo) {
        ContentValues cv = new ContentValues();
        cv.put(MySQLiteHelper.FAV_TIME, favourateInfo.getInsertedTime());
        // The number has no wildcards, so LIKE compares the _id text for equality; e.g. 12 matches
        // "12" but not "123".
        String where = MySQLiteHelper.COLUMN_ID + " LIKE ?";
        String selectionArgs[] = { String.valueOf(favourateInfo.getId()) };
        int count = database.update(MySQLiteHelper.TABLE_NAME_HISTORY, cv, where, selectionArgs);
        return count;
    }

    private int updateFav(FavourateInfo favourateInfo) {

        ContentValues cv = new ContentValues();
        cv.put(MySQLiteHelper.FAV_TIME, favourateInfo.getInsertedTime());
        String where = MySQLiteHelper.COLUMN_ID + " LIKE ?";
        String selectionArgs[] = { String.valueOf(favourateInfo.getId()) };

        int count = database.update(MySQLiteHelper.TABLE_NAME_FAVORATE, cv, where, selectionArgs);

        return count;
    }

    public void deleteAllHistory() {
        database.execSQL("delete from " + MySQLiteHelper.TABLE_NAME_HISTORY);
    }

    public void deleteHistory(FavourateInfo favourateInfo) {
        long id = favourateInfo.getId();
        // The id is a long, so the concatenated clause can only hold digits and a minus sign.
        database.delete(MySQLiteHelper.TABLE_NAME_HISTORY, MySQLiteHelper.COLUMN_ID + " = " + id, null);
    }

    public void deleteFav(FavourateInfo favourateInfo) {
        long id = favourateInfo.getId();
        database.delete(MySQLiteHelper.TABLE_NAME_FAVORATE, MySQLiteHelper.COLUMN_ID + " = " + id, null);
    }

    public void deleteComment(StreamInfo comment) {
        long id = comment.getId();
        database.delete(MySQLiteHelper.TABLE_COMMENTS, MySQLiteHelper.COLUMN_ID + " = " + id, null);
    }

    /**
     * Returns the newest entries first by stored time. A row that fails to map is skipped. Any
     * query failure returns null rather than an empty list, so callers must check for null; an
     * empty table gives an empty list.
     */
    public ArrayList<FavourateInfo> getAllFavData() {

        ArrayList<FavourateInfo> comments = null;

        try {
            comments = new ArrayList<FavourateInfo>();

            Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_FAVORATE, favAllColumInfo, null, null, null, null, MySQLiteHelper.FAV_TIME + " DESC");
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                try {
                    FavourateInfo comment = cursorToFav(cursor);
                    comments.add(comment);
                } catch (Exception e) {
                }
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            comments = null;
        }

        return comments;
    }

    public ArrayList<FavourateInfo> getAllHistoryData() {

        ArrayList<FavourateInfo> comments = null;

        try {
            comments = new ArrayList<FavourateInfo>();

            Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_HISTORY, favAllColumInfo, null, null, null, null, MySQLiteHelper.FAV_TIME + " DESC");
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                try {
                    FavourateInfo comment = cursorToFav(cursor);
                    comments.add(comment);
                } catch (Exception e) {
                }
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            comments = null;
        }

        return comments;
    }

    private FavourateInfo cursorToFav(Cursor cursor) {
        // The id is read as an int even though it is passed around as a long elsewhere.
        int favId = cursor.getInt(0);
        String favName = cursor.getString(1);
        long favTime = cursor.getLong(2);
        String favThumbUrl = cursor.getString(3);
        String favFileUrl = cursor.getString(4);
        String favSubTitlePath = cursor.getString(5);

        FavourateInfo favourateInfo = new FavourateInfo(favId, favName, favThumbUrl, favFileUrl, favTime, favSubTitlePath);
        return favourateInfo;

    }

    /**
     * Unlike the favourite and history reads, errors here propagate to the caller. Without an
     * ORDER BY, the order is whatever SQLite returns.
     */
    public List<StreamInfo> getAllComments() {
        List<StreamInfo> comments = new ArrayList<StreamInfo>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_COMMENTS, allColumns, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            StreamInfo comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return comments;
    }

    private StreamInfo cursorToComment(Cursor cursor) {
        StreamInfo comment = new StreamInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
        return comment;
    }

    /**
     * Creates a new instance of CommentsDataSource.
     * @return {@link CommentsDataSource}, or null if it could not be created
     */
    public static CommentsDataSource getInstance() {

        CommentsDataSource dataSource = null;
        try {
            // Each call builds a new helper and data source; instances share no open database.
            dataSource = new CommentsDataSource(VideoPlayerHDApp.getContext());
        } catch (Exception e) {
        }

        return dataSource;
    }
}
