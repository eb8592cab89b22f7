/*
 * Serves MediaStore audio queries, inserts, updates and deletes from one in-memory SQLite table,
 * so tests can read back the rows the app registers. Every URI maps to that same table, and the
 * rows last only as long as this provider instance.
 */
package com.torvibex.ringtoneslices;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's media store, which Robolectric lacks: audio rows in an in-memory database.
 */
public final class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // Passing null to SQLiteDatabase.create opens an in-memory database, so each provider
        // instance starts with no rows.
        database = SQLiteDatabase.create(null);
        // The column names match the MediaStore columns that the app writes and the tests read,
        // such as _data and the is_* flags.
        database.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, date_added INTEGER,"
                + " mime_type TEXT, _data TEXT, is_ringtone INTEGER, is_notification INTEGER,"
                + " is_alarm INTEGER, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the insert fails, and that -1 would then become
        // the id appended to the URI.
        return ContentUris.withAppendedId(uri, database.insert("audio", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete("audio", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update("audio", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
