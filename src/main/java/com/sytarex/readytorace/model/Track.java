/*
 * Keeps one track per row of the track table, with record holder, record time and vendor as text,
 * and maps rows to and from Track objects. DbHelper creates the table from getSql.
 * AbstractModel.persist chooses save or update by whether id is above zero. load refreshes this
 * object by id, and loadByName finds a track by its exact name.
 */
package com.sytarex.readytorace.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytarex.readytorace.utils.StringUtils;

public class Track extends AbstractModel {

    public static final String TABLE_NAME = "track";

    /**
     * Same value as AbstractModel.COL_ID, so both refer to one key column.
     */
    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_RECORDPERSON = "record_person";
    public static final String COL_RECORDTIME = "record_time";
    public static final String COL_RECORDVENDOR = "record_vendor";

    private String name;
    private String recordPerson;
    /**
     * Kept as text, both here and in the table.
     */
    private String recordTime;
    private String recordVendor;

    /**
     * Get SQL used to create this table
     *
     * @return CREATE TABLE statement
     */
    static String getSql() {
        // Produces "CREATE TABLE track (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,
        // record_person TEXT, record_time TEXT, record_vendor TEXT );".
        return StringUtils.concat(
                "CREATE TABLE ",
                TABLE_NAME,
                " (",
                AbstractModel.getSql(),
                COL_NAME,
                " TEXT, ",
                COL_RECORDPERSON,
                " TEXT, ",
                COL_RECORDTIME,
                " TEXT, ",
                COL_RECORDVENDOR,
                " TEXT ",
                ");");
    }

    /**
     * Saves this track to the specified database.
     *
     * @param db
     */
    @Override
    long save(SQLiteDatabase db) {
        // Inserts without _id so SQLite assigns the key, and stores null fields as NULL. Returns
        // the new row ID or -1 on failure, without setting this.id.
        ContentValues cv = new ContentValues();
        cv.put(COL_NAME, name);
        cv.put(COL_RECORDPERSON, recordPerson);
        cv.put(COL_RECORDTIME, recordTime);
        cv.put(COL_RECORDVENDOR, recordVendor);
        return db.insert(TABLE_NAME, null, cv);
    }

    @Override
    boolean update(SQLiteDatabase db) {
        boolean updated = true;

        // Null fields are skipped so their columns keep the stored values. Example: a Track with
        // id 3 and only recordTime set rewrites just record_time of row 3.
        ContentValues cv = new ContentValues();
        super.update(cv);
        if(name != null) {
            cv.put(COL_NAME, name);
        }
        if(recordPerson != null) {
            cv.put(COL_RECORDPERSON, recordPerson);
        }
        if(recordTime != null) {
            cv.put(COL_RECORDTIME, recordTime);
        }
        if(recordVendor != null) {
            cv.put(COL_RECORDVENDOR, recordVendor);
        }
        int count = db.update(TABLE_NAME, cv, COL_ID + " = ?", new String[] {String.valueOf(id)});
        // True only when exactly one row, the one with this id, was changed.
        if (count != 1) {
            updated = false;
        }

        return updated;
    }

    /**
     * Attempt to reload
     *
     * @param db
     * @return whether a row with this ID was found
     */
    public boolean load(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, null, COL_ID+" = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            // No row with this id: return false and leave the fields untouched.
            if (!cursor.moveToFirst()) {
                return false;
            }

            // Reset in case this has been used before.
            reset();

            // Restores the id that reset just cleared.
            super.load(cursor);
            name = cursor.getString(cursor.getColumnIndex(COL_NAME));
            recordPerson = cursor.getString(cursor.getColumnIndex(COL_RECORDPERSON));
            recordTime = cursor.getString(cursor.getColumnIndex(COL_RECORDTIME));
            recordVendor = cursor.getString(cursor.getColumnIndex(COL_RECORDVENDOR));

        } finally {
            // Closed in finally, including on the early false return.
            cursor.close();
        }
        return true;
    }

    /**
     * Load one track only by name
     *
     * This returns null if no tracks match
     *
     * @param db
     * @param trackName
     * @return Track object or null if no track matches
     */
    public static Track loadByName(SQLiteDatabase db, String trackName) {
        Track retval = null;
        // Exact, case-sensitive match on name. If several tracks share a name, only the cursor's
        // first row is used, and the query sets no order to decide which one that is.
        Cursor cursor = db.query(TABLE_NAME, null, COL_NAME +" = ?",
                new String[]{trackName}, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                // Only reached when a row matched; otherwise the method returns null.
                retval = new Track();
                retval.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
                retval.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
                retval.setRecordPerson(cursor.getString(cursor.getColumnIndex(COL_RECORDPERSON)));
                retval.setRecordTime(cursor.getString(cursor.getColumnIndex(COL_RECORDTIME)));
                retval.setRecordVendor(cursor.getString(cursor.getColumnIndex(COL_RECORDVENDOR)));
            }
        } finally {
            cursor.close();
        }
        return retval;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecordPerson() {
        return recordPerson;
    }

    public void setRecordPerson(String recordPerson) {
        this.recordPerson = recordPerson;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getRecordVendor() {
        return recordVendor;
    }

    public void setRecordVendor(String recordVendor) {
        this.recordVendor = recordVendor;
    }
}
