/*
 * Stores pending pingbacks in one SQLite table as a first-in, first-out queue. offerEvent appends
 * a row and stamps the event with its row id. pollEvent returns the row with the lowest id without
 * deleting it, and removeEvent deletes by that id. All four operations synchronize on this helper,
 * so callers on different threads do not interleave.
 */
package com.cyroza.engine.pingback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the pending pingbacks in SQLite, so they outlive the process until the server answers.
 */
public class PingBackEventCacheDBImpl extends SQLiteOpenHelper implements PingBackEventCache {

    private static final String DB_NAME = "pt_pingback.db";
    private static final String TABLE = "pingback_event";

    public PingBackEventCacheDBImpl(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses them, so ordering by _id gives insertion
        // order.
        db.execSQL("CREATE TABLE " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, request_url TEXT NOT NULL, data_string TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void offerEvent(PingBackEvent event) {
        ContentValues values = new ContentValues();
        values.put("request_url", event.getRequestURL());
        values.put("data_string", event.getDataString());
        // insertOrThrow raises SQLException on failure instead of returning -1, so the id is set
        // only for a stored row.
        event.id = getWritableDatabase().insertOrThrow(TABLE, null, values);
    }

    @Override
    public synchronized PingBackEvent pollEvent() {
        // Ordered by _id with limit "1", so only the oldest row is read.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"_id", "request_url", "data_string"},
                null, null, null, null, "_id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PingBackEvent event = new PingBackEvent(cursor.getString(1), cursor.getString(2));
            event.id = cursor.getLong(0);
            return event;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void removeEvent(PingBackEvent event) {
        // Deletes by id only, so deleting an id that is already gone affects no rows.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[] {String.valueOf(event.id)});
    }

    @Override
    public synchronized void release() {
        close();
    }
}
