/*
 * Content provider over the SQLite database laucher.db with four tables: app info, folder info,
 * app usage and user icons. A URI names the table in its first path segment, and an optional
 * second segment picks a row id. UriParams turns each URI into a table and selection. Each
 * operation then opens the writable database, runs the statement and notifies observers when rows
 * change, unless the notify query parameter says otherwise.
 */
package com.syrorel.alauncher.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class LauncherData extends ContentProvider {

    /**
     * The table name comes straight from the path and is not checked against the four known
     * tables.
     */
    static class UriParams {
        public final String table;

        public final String selection;

        public final String[] selectionArgs;

        /**
         * Used by insert, which accepts only a plain table URI; a row URI such as
         * .../appinfo_table/5 throws.
         */
        UriParams(Uri uri) {
            if (uri.getPathSegments().size() != 1) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            table = uri.getPathSegments().get(0);
            selection = null;
            selectionArgs = null;
        }

        UriParams(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().size() == 1) {
                this.table = uri.getPathSegments().get(0);
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            } else if (uri.getPathSegments().size() == 2) {
                if (!TextUtils.isEmpty(selection)) {
                    throw new UnsupportedOperationException(
                            "WHERE clause not supported: " + uri);
                }
                this.table = uri.getPathSegments().get(0);
                this.selection = "_id=" + ContentUris.parseId(uri);
                this.selectionArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private Context context;

        public DatabaseHelper(Context ctx) {
            super(ctx, "laucher.db", null, 4);
            context = ctx;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS lets onUpgrade rerun this on an existing database without failing or
            // dropping data.
            db.execSQL("CREATE TABLE IF NOT EXISTS appinfo_table  "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "package VARCHAR, " + "activity VARCHAR, " + "title VARCHAR, "
                    + "folder_id LONG, " + "page INTEGER, " + "position INTEGER, " + "issystem INTEGER, " + "icon BLOB)");

            db.execSQL("CREATE TABLE IF NOT EXISTS folderinfo_table  "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "folder_id LONG, " + "title VARCHAR, " + "page INTEGER, "
                    + "position INTEGER, " + "icon BLOB)");

            db.execSQL("CREATE TABLE IF NOT EXISTS app_usage_table  "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "package VARCHAR, " + "activity VARCHAR, "
                    + "last_used_time LONG, " + "use_times INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS user_icon_table  "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "package VARCHAR, " + "activity VARCHAR, " + "icon BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // From version 4 nothing runs. From any other version onCreate only adds missing
            // tables; existing tables keep their columns.
            if (oldVersion == 4) {

            } else {
                onCreate(db);
                return;
            }
        }
    }

    /**
     * All four URIs carry notify=true, so changes made through them notify observers.
     */
    public static final Uri APP_INFO_URI = Uri.parse("content://com.prilerex.xlauncher.provider/appinfo_table?notify=true");

    public static final Uri FOLDER_INFO_URI = Uri.parse("content://com.prilerex.xlauncher.provider/folderinfo_table?notify=true");

    public static final Uri APP_USAGE_URI = Uri.parse("content://com.prilerex.xlauncher.provider/app_usage_table?notify=true");

    public static final Uri USER_ICON_URI = Uri.parse("content://com.prilerex.xlauncher.provider/user_icon_table?notify=true");

    private SQLiteOpenHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriParams value = new UriParams(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(value.table, value.selection, value.selectionArgs);

        if (count > 0) {
            notifyUri(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        UriParams value = new UriParams(uri, null, null);
        // A table URI reports a directory type and a row URI an item type, based on whether
        // UriParams built a selection.
        return TextUtils.isEmpty(value.selection) ? "vnd.android.cursor.dir/" + value.table : "vnd.android.cursor.item/"
                + value.table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UriParams value = new UriParams(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure; then null is returned and nothing is
        // notified.
        long rowId = db.insert(value.table, null, values);
        if (rowId > 0) {
            uri = ContentUris.withAppendedId(uri, rowId);
            notifyUri(uri);
            return uri;
        }
        uri = null;
        return uri;
    }

    @Override
    public boolean onCreate() {
        // The database is not opened here; it is created or upgraded on the first
        // getWritableDatabase call from any operation.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriParams value = new UriParams(uri, selection, selectionArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(value.table);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = builder.query(db, projection, value.selection, value.selectionArgs, null, null, sortOrder);
        // Ties the cursor to the queried URI, so the notifications sent after writes can reach its
        // observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriParams value = new UriParams(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(value.table, values, value.selection, value.selectionArgs);

        if (count > 0) {
            notifyUri(uri);
        }
        return count;
    }

    /**
     * A missing parameter counts as true; any other value, such as notify=false, suppresses the
     * notification.
     */
    private void notifyUri(Uri uri) {
        String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

}
