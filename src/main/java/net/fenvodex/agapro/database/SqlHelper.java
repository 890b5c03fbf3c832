/*
 * Stores two app-wide settings, the device name and the language, in a single-row SQLite table and
 * moves them to and from static fields of HelperClass. ReadSettings copies the lowest-Id row into
 * HelperClass.BLUETOOTH_NAME and LANGUAGE, and SaveSettings writes those fields back. Both methods
 * open the database on demand and close the helper before returning, so no connection stays open
 * between calls.
 */
package net.fenvodex.agapro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.fenvodex.agapro.utils.HelperClass;

public class SqlHelper extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "AgaProDatabase";
    public static final String SETTINGS_TABLE_NAME = "Settings";
    public static final String SETTINGS_COLUMN_ID = "Id";
    public static final String SETTINGS_COLUMN_DEVICE = "Device";
    public static final String SETTINGS_COLUMN_LANGUAGE = "Language";

    public SqlHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + SETTINGS_TABLE_NAME + " (" +
                SETTINGS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                SETTINGS_COLUMN_DEVICE + " TEXT, " +
                SETTINGS_COLUMN_LANGUAGE + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating the table discards any stored settings, so after an upgrade
        // ReadSettings leaves the defaults until the next SaveSettings.
        db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Reads the one Settings row into HelperClass.BLUETOOTH_NAME and LANGUAGE. With no row yet the
     * defaults stand.
     */
    public void ReadSettings() {
        // The query orders by Id with a limit of "1", so if more than one row ever existed, the
        // oldest one would win.
        Cursor cursor = getReadableDatabase().query(SETTINGS_TABLE_NAME,
                new String[]{SETTINGS_COLUMN_DEVICE, SETTINGS_COLUMN_LANGUAGE}, null, null, null, null, SETTINGS_COLUMN_ID, "1");
        if (cursor.moveToFirst()) {
            HelperClass.BLUETOOTH_NAME = cursor.getString(0);
            HelperClass.LANGUAGE = cursor.getString(1);
        }
        cursor.close();
        close();
    }

    /**
     * Keeps HelperClass.BLUETOOTH_NAME and LANGUAGE in the one Settings row.
     */
    public void SaveSettings() {
        ContentValues values = new ContentValues();
        values.put(SETTINGS_COLUMN_DEVICE, HelperClass.BLUETOOTH_NAME);
        values.put(SETTINGS_COLUMN_LANGUAGE, HelperClass.LANGUAGE);
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause updates every row, so update returns 0 only on an empty table; only
        // then is the single row inserted.
        if (db.update(SETTINGS_TABLE_NAME, values, null, null) == 0) {
            db.insert(SETTINGS_TABLE_NAME, null, values);
        }
        close();
    }
}
