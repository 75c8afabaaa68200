/*
 * Answers the app's image-path lookups from the static paths map: a test puts a Uri and its file
 * path in the map, and the app's query for that Uri then gets the path back.
 */
package com.lorsator.installertool;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/** The phone's gallery: answers the _data column (the file path) of the picked images. */
public class Gallery extends ContentProvider {
    /**
     * Static, so entries outlive a single test unless a test removes them.
     */
    public static final Map<Uri, String> paths = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The cursor always has the one _data column; an unknown Uri gives an empty cursor with
        // zero rows, not null.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        if (paths.containsKey(uri)) {
            cursor.addRow(new Object[]{paths.get(uri)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri is reported as PNG, whether or not it is in paths.
        return "image/png";
    }

    /**
     * Inserts, deletes and updates change nothing and report no rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
