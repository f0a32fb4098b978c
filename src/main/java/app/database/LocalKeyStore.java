/*
 * Persists string key/value pairs in a local_keys table through DatabaseHelper. The constructor
 * creates the table, and every operation opens a writable database, runs one statement and closes
 * it again, so no connection is held between calls. Errors are caught and logged or ignored, which
 * leaves the call as a no-op or returns an empty result.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bus2.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalKeyStore {
    public SQLiteDatabase database;
    public DatabaseHelper helper;
    public static String TAG = "AI-DataBase";

    public LocalKeyStore(Context context, String dbName) {

        helper = new DatabaseHelper(context, dbName);
        // Table creation has to run before any put or query against local_keys.
        createTable();
    }

    private void closeDatabase() {
        try {
            database.close();
        } catch (Exception e) {
        }
    }

    private void createTable() {
        openDatabase();
        try {
            // 不支持多线程
            database.execSQL("CREATE TABLE IF NOT EXISTS local_keys (_local_key TEXT unique, "
                    + "_local_value TEXT)");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    private void openDatabase() {
        try {
            // 不支持多线程
            database = helper.getWritableDatabase();
        } catch (Exception e) {
        }
    }

    public void put(String key, String value) {
        openDatabase();
        try {
            ContentValues cv = new ContentValues();

            cv.put("_local_key", key);
            cv.put("_local_value", value);
            Logger.logDebugObjects(TAG, "update key = " + key + ", value = " + value);
            // 不支持多线程
            database.insertWithOnConflict("local_keys", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

            cv.clear();
        } catch (Exception e) {
        } finally {
            closeDatabase();
        }

    }

    /**
     * After close the helper is null, so later openDatabase calls fail silently and each operation
     * becomes a no-op.
     */
    public void close() {
        try {
            helper.close();
            database.close();
        } catch (Exception e) {
        } finally {
            helper = null;
            database = null;
        }
    }

    /**
     * Returns the empty string when the key is absent or the query fails.
     */
    private String get(String key) {
        openDatabase();
        String value = "";
        try {
            // 不支持多线程
            Cursor cursor = database.query("local_keys", new String[]{"_local_key", "_local_value"},
                    "_local_key = ?", new String[]{key}, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex("_local_value"));
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            closeDatabase();
        }

        return value;
    }

    /**
     * The cursor starts before the first row, so moveToNext visits every row. ConcurrentHashMap
     * rejects null keys and values, so a null column makes put throw, and the catch then returns
     * the rows read so far.
     */
    public Map<String, String> getAll() {
        openDatabase();
        Map<String, String> maps = new ConcurrentHashMap<String, String>();
        Cursor cursor = null;
        try {
            // 不支持多线程
            cursor = database.query("local_keys",
                    new String[]{"_local_key", "_local_value"}, null,
                    null, null, null, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    maps.put(cursor.getString(0), cursor.getString(1));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return maps;
    }

}
