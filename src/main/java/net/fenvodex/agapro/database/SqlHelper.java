package net.fenvodex.agapro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper
{
    /**
     * Raising this makes onUpgrade run on existing installs, which wipes the Settings table.
     */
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
        // Any version change drops the stored device and language rows; onCreate then rebuilds the
        // table empty.
        db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE_NAME);
        onCreate(db);
    }
}
