package com.cynonex.weiju;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's pictures, as the media store answers the picker's queries (AlbumTask): one table
 * of _id, bucket_id (the folder), _data and date_modified, queried like the media store does with
 * the caller's projection, selection (in parentheses) and order. Pictures are listed newest first
 * in the order they were added.
 */
public class DeviceMedia extends ContentProvider {

    private SQLiteDatabase db;
    private long newest = System.currentTimeMillis() / 1000;

    /** Registers the media store and returns it. */
    public static DeviceMedia install() {
        return Robolectric.setupContentProvider(DeviceMedia.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id TEXT, _data TEXT,"
                + " date_modified INTEGER)");
        return true;
    }

    /** Writes a picture of one colour to the folder and adds it to the store. */
    public File addPicture(File folder, String name, int color) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        add(file.getAbsolutePath());
        return file;
    }

    /** Adds files already on the device to the store, each in its own folder's bucket. */
    public void add(String... paths) {
        for (String path : paths) {
            ContentValues values = new ContentValues();
            values.put("bucket_id", String.valueOf(new File(path).getParent().hashCode()));
            values.put("_data", path);
            values.put("date_modified", newest--);
            db.insert("images", null, values);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("images");
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
