package app.broadcast;

import android.database.sqlite.SQLiteDatabase;

/**
 * Bound to the app database for the editor that creates it; it keeps no other state.
 */
public class Broadcaster {
    private final SQLiteDatabase database;

    public Broadcaster(SQLiteDatabase database) {
        this.database = database;
    }
}
