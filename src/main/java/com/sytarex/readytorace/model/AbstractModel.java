package com.sytarex.readytorace.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytarex.readytorace.utils.StringUtils;

/**
 * Implement methods for updating this object in the database.
 */
abstract class AbstractModel {

    static final String COL_ID = "_id";
    protected long id;

    /**
     * Returns a snippet of SQL that declares the common columns.
     */
    static String getSql() {
        // The fragment ends with ", ", so a subclass must put its own column list directly after
        // it, inside the parentheses.
        return StringUtils.concat(COL_ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ");
    }

    /**
     * Save the (only the) common columns.
     */
    void update(ContentValues cv) {
        // The row's own _id is written back into the values, so an update sets _id to the value it
        // already has.
        cv.put(COL_ID, id);
    }

    /**
     * Load the (only the) common columns.
     */
    void load(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex(COL_ID));
    }

    /**
     * Resets the common fields; can be overridden to reset more.
     */
    protected void reset() {
        id = 0;
    }

    /**
     * Gets the ID of this.
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the ID of this.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Persists this model instance regardless of its current state.
     *
     * @param db Database to which this object should be persisted.
     * @return The record ID of the record to which this was persisted.
     */
    public long persist(SQLiteDatabase db) {
        // Stays 0 when the update matches no row; a failed insert returns -1 instead.
        long result = 0;
        // Any id above zero is taken to mean the row already exists. Zero or negative ids always
        // go through save.
        if (id > 0) {
            // Do an update.
            if (update(db)) {
                result = id;
            }
        } else {
            // Do a save.
            result = save(db);
        }

        return result;
    }

    /**
     * Child must implement the saving of the object.
     *
     * If the save fails, -1 should be returned.
     *
     * @param db DB object to use in saving.
     * @return The record ID the object was linked to.
     */
    abstract long save(SQLiteDatabase db);

    /**
     * Child must implement the updating of the object.
     *
     * @param db DB object to use in updating.
     * @return Whether the object is now updated.
     */
    abstract boolean update(SQLiteDatabase db);
}
