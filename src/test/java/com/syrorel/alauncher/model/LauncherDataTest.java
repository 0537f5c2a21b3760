/*
 * Exercises the launcher's content provider through a ContentResolver. Each of its four tables
 * must accept insert, query, update and delete on both a table URI and a row id URI, and an id URI
 * must refuse a selection or an insert.
 */
package com.syrorel.alauncher.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LauncherDataTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Counts the rows a query returns and closes the cursor afterwards.
     */
    private int count(Uri uri, String where, String[] args) {
        Cursor c = resolver.query(uri, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void eachTableTakesInsertQueryUpdateAndDeleteByTableAndIdUri() {
        Uri[] tables = {LauncherData.APP_INFO_URI, LauncherData.FOLDER_INFO_URI, LauncherData.APP_USAGE_URI, LauncherData.USER_ICON_URI};
        for (Uri table : tables) {
            ContentValues values = new ContentValues();
            values.put("package", "com.example.a");
            // The folder table is keyed by a title column instead of package, so its values are
            // swapped; column then names whichever key was put.
            if (table == LauncherData.FOLDER_INFO_URI) {
                values.clear();
                values.put("title", "com.example.a");
            }
            String column = values.keySet().iterator().next();
            Uri first = resolver.insert(table, values);
            Uri second = resolver.insert(table, values);
            assertNotNull(first);
            // insert returns the new row's id URI, which the single-row steps use.
            Uri idUri = first;

            // Two identical inserts make two rows, and the id URI matches only the first.
            assertEquals(2, count(table, null, null));
            assertEquals(1, count(idUri, null, null));

            ContentValues changed = new ContentValues();
            changed.put(column, "com.example.b");
            assertEquals(1, resolver.update(idUri, changed, null, null));
            assertEquals(1, count(table, column + "=?", new String[]{"com.example.b"}));
            // Update on the table URI with no selection changes both rows.
            assertEquals(2, resolver.update(table, changed, null, null));

            // Deleting by id leaves the second row, the selection then removes it, so the table is
            // empty and the second id URI finds nothing.
            assertEquals(1, resolver.delete(idUri, null, null));
            assertEquals(1, resolver.delete(table, column + "=?", new String[]{"com.example.b"}));
            assertEquals(0, count(table, null, null));
            assertEquals(0, count(second, null, null));
        }
    }

    @Test
    public void idUriWithWhereClauseIsRefused() {
        // A row id URI for the appinfo table under the provider's authority: the query with a
        // selection must throw UnsupportedOperationException, and the insert must throw
        // IllegalArgumentException.
        Uri idUri = Uri.parse("content://com.prilerex.xlauncher.provider/appinfo_table/1");
        try {
            resolver.query(idUri, null, "page=0", null, null);
            fail("a WHERE clause on an id URI must be refused");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.insert(idUri, new ContentValues());
            fail("insert takes only a table URI");
        } catch (IllegalArgumentException expected) {
        }
    }
}
