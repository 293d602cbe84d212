/*
 * Stores named byte blobs in one table of the app database, each row addressed by a destination id
 * and a name. Every method gets the writable database from the helper and runs a single query or
 * change, with rows picked by the shared where clause and its key() arguments. Reads close their
 * cursor before returning, and exists is built on load.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Named byte blobs kept in the app database, each name unique within its destination id.
 */
public class CollectionStore {

    /**
     * The two placeholders are filled in this order by key(), destination first, then name.
     */
    private static final String WHERE_ITEM = "destination = ? AND name = ?";

    private final DatabaseHelper helper;

    public CollectionStore(DatabaseHelper helper) {
        this.helper = helper;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Selection arguments are strings, so destination is turned into text, e.g. 7 becomes "7",
     * placed first to match WHERE_ITEM.
     */
    private static String[] key(int destination, String name) {
        return new String[] {String.valueOf(destination), name};
    }

    /**
     * Names in alphabetical order.
     */
    public List<String> getNames(int destination) {
        List<String> names = new ArrayList<>();
        // Sorting ignores case, so "bass" comes before "Drums".
        Cursor c = db().query(DatabaseHelper.TABLE_ITEMS, new String[] {"name"}, "destination = ?",
                new String[] {String.valueOf(destination)}, null, null, "name COLLATE NOCASE");
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    public boolean exists(int destination, String name) {
        // Loads the whole blob only to test whether a matching row exists.
        return load(destination, name) != null;
    }

    /**
     * Returns null when there is no such item.
     */
    public byte[] load(int destination, String name) {
        Cursor c = db().query(DatabaseHelper.TABLE_ITEMS, new String[] {"data"}, WHERE_ITEM,
                key(destination, name), null, null, null);
        // Only the first matching row is read; an empty cursor gives null.
        byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
        c.close();
        return data;
    }

    /**
     * kind is written only here; update and rename never change it.
     */
    public void insert(int destination, String name, String kind, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("destination", destination);
        values.put("name", name);
        values.put("kind", kind);
        values.put("data", data);
        db().insert(DatabaseHelper.TABLE_ITEMS, null, values);
    }

    public void update(int destination, String name, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        // Only the data column changes; name and kind keep their stored values.
        db().update(DatabaseHelper.TABLE_ITEMS, values, WHERE_ITEM, key(destination, name));
    }

    /**
     * A name that is taken leaves both items as they are.
     */
    public void rename(int destination, String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        // CONFLICT_IGNORE makes SQLite skip the change instead of failing when the new name breaks
        // a constraint.
        db().updateWithOnConflict(DatabaseHelper.TABLE_ITEMS, values, WHERE_ITEM, key(destination, oldName),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void delete(int destination, String name) {
        // Deleting a name that has no row removes nothing and raises no error.
        db().delete(DatabaseHelper.TABLE_ITEMS, WHERE_ITEM, key(destination, name));
    }
}
