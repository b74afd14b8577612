/*
 * Wraps SQLiteOpenHelper around a named database. With onCreate and onUpgrade empty, this class
 * adds no tables to a new database and makes no changes to an older one.
 */
package app.sky;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the city database that ships whole in the assets; it is never created or upgraded here.
 */
public final class CityDatabaseHelper extends SQLiteOpenHelper {

    public CityDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
