/*
 * Opens the SQLite file "seqvence.db" at schema version 1 and, on first open, creates the single
 * items table that every row of the app's store lives in.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: one table of named items (kits and sequences), each under a destination id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_ITEMS = "items";

    public DatabaseHelper(Context context) {
        super(context, "seqvence.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique pair (destination, name) lets two destinations each hold an item of the same
        // name, while a second row with both equal is refused by SQLite.
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "destination INTEGER NOT NULL, "
                + "name TEXT NOT NULL, "
                + "kind TEXT, "
                + "data BLOB, "
                + "UNIQUE (destination, name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
