/*
 * Keeps one race session per row of the schedule table and maps rows to and from Schedule objects.
 * DbHelper creates the table from getSql. save inserts a new row and update rewrites an existing
 * row by _id; AbstractModel.persist chooses between them by whether id is above zero. The static
 * finders select sessions whose session_time, stored in epoch milliseconds, is later than the
 * current clock. They sort by that column, keep one row and copy it into a new object through the
 * setters. alarm_match and alarm_set hold text flags.
 */
package com.sytarex.readytorace.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orhanobut.logger.Logger;
import com.sytarex.readytorace.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Schedule extends AbstractModel {

    /**
     * Text values that the class, session type and track columns can be compared against.
     */
    public static final String CLASS_KTM = "KTM";

    public static final String SESSION_TYPE_PRACTICE = "Practice";
    public static final String SESSION_TYPE_FP = "FP";
    public static final String SESSION_TYPE_QP = "QP";
    public static final String SESSION_TYPE_QUALIFYING = "Qualifying";
    public static final String SESSION_TYPE_WARMUP = "Warmup";
    public static final String SESSION_TYPE_RACE = "Race";

    public static final String TRACK_ROAD_ATLANTA = "Road Atlanta";
    public static final String TRACK_ROAD_SONOMA = "Sonoma";
    public static final String TRACK_UTAH_MOTORSPORTS_CAMPUS = "Utah Motorsports Campus";
    public static final String TRACK_ROAD_AMERICA = "Road America";
    public static final String TRACK_VIRGINIA_INTERNATIONAL_RACEWAY = "Virginia International Raceway";
    public static final String TRACK_PITTSBURGH_INTERNATIONAL_RACEWAY = "Pittsburgh International Raceway";
    public static final String TRACK_NEW_JERSEY_MOTORSPORTS_PARK = "New Jersey Motorsports Park";
    public static final String TRACK_BARBER = "Barber";

    public static final String TABLE_NAME = "schedule";

    /**
     * Same value as AbstractModel.COL_ID, so both names refer to the one key column.
     */
    public static final String COL_ID = "_id";
    public static final String COL_TRACK = "track";
    public static final String COL_CLASS = "class";
    public static final String COL_SESSIONTYPE = "session_type";
    public static final String COL_SESSIONNUM = "session_num";
    public static final String COL_SESSIONTIME = "session_time";
    public static final String COL_ALARMMATCH = "alarm_match";
    public static final String COL_ALARMSET = "alarm_set";

    private String track;
    private String raceClass;
    private String sessionType;
    /**
     * Boxed so update can tell an unset number (null) from a real one.
     */
    private Long sessionNum;
    /**
     * Epoch milliseconds; 0 means unset, and update then leaves the stored time as it is.
     */
    private long sessionTime;
    /**
     * Text flags; getNextAlarmedRace only picks rows whose alarm_match text is true.
     */
    private String alarmMatch;
    private String alarmSet;

    /**
     * Get SQL used to create this table
     *
     * @return CREATE TABLE statement
     */
    static String getSql() {
        // Produces "CREATE TABLE schedule (_id INTEGER PRIMARY KEY AUTOINCREMENT, track TEXT, ...,
        // alarm_set TEXT );". session_time is declared DATE, which SQLite gives numeric affinity,
        // so the stored millisecond longs compare as numbers in the finders.
        return StringUtils.concat(
                "CREATE TABLE ",
                TABLE_NAME,
                " (",
                AbstractModel.getSql(),
                COL_TRACK,
                " TEXT, ",
                COL_CLASS,
                " TEXT, ",
                COL_SESSIONTYPE,
                " TEXT, ",
                COL_SESSIONNUM,
                " INTEGER, ",
                COL_SESSIONTIME,
                " DATE, ",
                COL_ALARMMATCH,
                " TEXT, ",
                COL_ALARMSET,
                " TEXT ",
                ");");
    }



    /**
     * Saves this schedule to the specified database.
     *
     * @param db
     */
    @Override
    public long save(SQLiteDatabase db) {
        Logger.i("Saving a schedule row");
        // _id is left out, so SQLite assigns the next key. Every other field is written even when
        // null, which stores NULL. The return is the new row ID or -1 on failure; this.id is not
        // changed here, so callers take the ID from the return value.
        ContentValues cv = new ContentValues();
        cv.put(COL_TRACK, track);
        cv.put(COL_CLASS, raceClass);
        cv.put(COL_SESSIONTYPE, sessionType);
        cv.put(COL_SESSIONNUM, sessionNum);
        cv.put(COL_SESSIONTIME, sessionTime);
        cv.put(COL_ALARMMATCH, alarmMatch);
        cv.put(COL_ALARMSET, alarmSet);
        return db.insert(TABLE_NAME, null, cv);
    }



    @Override
    boolean update(SQLiteDatabase db) {
        boolean updated = true;

        // Only fields that are set go into the values, so a null field or a zero sessionTime keeps
        // the stored column. Example: a Schedule with id 7 and only alarmSet set writes _id and
        // alarm_set of row 7 and nothing else.
        ContentValues cv = new ContentValues();
        // Puts _id = id; the matched row gets its own key written back, so the key does not
        // change.
        super.update(cv);
        if(track != null) {
            cv.put(COL_TRACK, track);
        }
        if(raceClass != null) {
            cv.put(COL_CLASS, raceClass);
        }
        if (sessionType != null) {
            cv.put(COL_SESSIONTYPE, sessionType);
        }
        if (sessionNum != null) {
            cv.put(COL_SESSIONNUM, sessionNum);
        }
        if (sessionTime != 0L) {
            cv.put(COL_SESSIONTIME, sessionTime);
        }
        if (alarmMatch != null) {
            cv.put(COL_ALARMMATCH, alarmMatch);
        }
        if (alarmSet != null) {
            cv.put(COL_ALARMSET, alarmSet);
        }
        // Matches by primary key, so the count is 1 when the row exists and 0 when it does not;
        // any count other than 1 reports false.
        int count = db.update(TABLE_NAME, cv, COL_ID + " = ?", new String[] {String.valueOf(id)});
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
        // Looks the row up by the current id; with no match the method returns false and leaves
        // every field as it was.
        Cursor cursor = db.query(TABLE_NAME, null, COL_ID+" = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }

            // Reset in case this has been used before.
            reset();

            // reset cleared id, so super.load must run to set it again from the _id column.
            super.load(cursor);
            track = cursor.getString(cursor.getColumnIndex(COL_TRACK));
            raceClass = cursor.getString(cursor.getColumnIndex(COL_CLASS));
            sessionType = cursor.getString(cursor.getColumnIndex(COL_SESSIONTYPE));
            // Auto-boxed, so after a load sessionNum is never null.
            sessionNum = cursor.getLong(cursor.getColumnIndex(COL_SESSIONNUM));
            sessionTime = cursor.getLong(cursor.getColumnIndex(COL_SESSIONTIME));
            alarmMatch = cursor.getString(cursor.getColumnIndex(COL_ALARMMATCH));
            alarmSet = cursor.getString(cursor.getColumnIndex(COL_ALARMSET));
        } finally {
            // In finally, so the cursor is closed on the early false return as well.
            cursor.close();
        }
        return true;
    }

    /**
     * Return next alarmed race
     *
     * @param db
     * @return Schedule object
     */
    public static Schedule getNextAlarmedRace(SQLiteDatabase db) {
        Schedule retval = null;
        // The current time is read once per call and written into the where clause. Ordering by
        // session_time with limit 1 keeps the earliest match. Example: with alarmed sessions at
        // now+1h and now+3h, the now+1h one is returned; with none in the future, null.
        Cursor cursor = db.query(TABLE_NAME, null, "session_time>"+System.currentTimeMillis()+" and alarm_match=\"true\"",
                null, null, null, "session_time", "1");

        // Copies the single row into a new object; each finder repeats this mapping, so a new
        // column has to be added to all of them.
        if(cursor.moveToFirst()) {
            retval = new Schedule();
            retval.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
            retval.setTrack(cursor.getString(cursor.getColumnIndex(COL_TRACK)));
            retval.setRaceClass(cursor.getString(cursor.getColumnIndex(COL_CLASS)));
            retval.setSessionType(cursor.getString(cursor.getColumnIndex(COL_SESSIONTYPE)));
            retval.setSessionNum(cursor.getLong(cursor.getColumnIndex(COL_SESSIONNUM)));
            retval.setSessionTime(cursor.getLong(cursor.getColumnIndex(COL_SESSIONTIME)));
            retval.setAlarmMatch(cursor.getString(cursor.getColumnIndex(COL_ALARMMATCH)));
            retval.setAlarmSet(cursor.getString(cursor.getColumnIndex(COL_ALARMSET)));
        }
        cursor.close();
        return retval;
    }

    /**
     * Return next session after now
     *
     * @param db
     * @return Schedule object
     */
    public static Schedule getThisRace(SQLiteDatabase db) {
        Schedule retval = null;
        // Same as getNextAlarmedRace without the alarm filter: the earliest session after now, or
        // null. A session at exactly now is excluded by the strict >.
        Cursor cursor = db.query(TABLE_NAME, null, "session_time>"+System.currentTimeMillis(),
                null, null, null, "session_time", "1");

        if(cursor.moveToFirst()) {
            retval = new Schedule();
            retval.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
            retval.setTrack(cursor.getString(cursor.getColumnIndex(COL_TRACK)));
            retval.setRaceClass(cursor.getString(cursor.getColumnIndex(COL_CLASS)));
            retval.setSessionType(cursor.getString(cursor.getColumnIndex(COL_SESSIONTYPE)));
            retval.setSessionNum(cursor.getLong(cursor.getColumnIndex(COL_SESSIONNUM)));
            retval.setSessionTime(cursor.getLong(cursor.getColumnIndex(COL_SESSIONTIME)));
            retval.setAlarmMatch(cursor.getString(cursor.getColumnIndex(COL_ALARMMATCH)));
            retval.setAlarmSet(cursor.getString(cursor.getColumnIndex(COL_ALARMSET)));
        }
        cursor.close();
        return retval;
    }

    /**
     * Return next session after now at a track other than the given one
     *
     * @param db
     * @param track track to skip
     * @return Schedule object
     */
    public static Schedule getRaceAfter(SQLiteDatabase db, String track) {
        Schedule retval = null;
        // "track != ?" is never true for a NULL track, so rows with no track are skipped too.
        // String.valueOf turns a null track into the text "null".
        Cursor cursor = db.query(TABLE_NAME, null, "track!=? and session_time>"+System.currentTimeMillis(),
                new String[]{String.valueOf(track)}, null, null, "session_time", "1");

        // Example: if the next sessions are Barber at now+1h and Sonoma at now+2d, passing Barber
        // returns the Sonoma session.
        if(cursor.moveToFirst()) {
            retval = new Schedule();
            retval.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
            retval.setTrack(cursor.getString(cursor.getColumnIndex(COL_TRACK)));
            retval.setRaceClass(cursor.getString(cursor.getColumnIndex(COL_CLASS)));
            retval.setSessionType(cursor.getString(cursor.getColumnIndex(COL_SESSIONTYPE)));
            retval.setSessionNum(cursor.getLong(cursor.getColumnIndex(COL_SESSIONNUM)));
            retval.setSessionTime(cursor.getLong(cursor.getColumnIndex(COL_SESSIONTIME)));
            retval.setAlarmMatch(cursor.getString(cursor.getColumnIndex(COL_ALARMMATCH)));
            retval.setAlarmSet(cursor.getString(cursor.getColumnIndex(COL_ALARMSET)));
        }
        cursor.close();
        return retval;
    }


    /**
     * Attempt to load all schedules from database
     *
     * @param db
     * @return list of Schedule objects
     */
    public static List<Schedule> listAll(SQLiteDatabase db) {
        ArrayList<Schedule> retval = new ArrayList<>();
        // Every row, earliest session_time first, with no filter or limit.
        Cursor cursor = db.query(TABLE_NAME,
                null, null, null,
                null, null, COL_SESSIONTIME);

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Schedule schedule = new Schedule();
            schedule.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
            schedule.setTrack(cursor.getString(cursor.getColumnIndex(COL_TRACK)));
            schedule.setRaceClass(cursor.getString(cursor.getColumnIndex(COL_CLASS)));
            schedule.setSessionType(cursor.getString(cursor.getColumnIndex(COL_SESSIONTYPE)));
            schedule.setSessionNum(cursor.getLong(cursor.getColumnIndex(COL_SESSIONNUM)));
            schedule.setSessionTime(cursor.getLong(cursor.getColumnIndex(COL_SESSIONTIME)));
            schedule.setAlarmMatch(cursor.getString(cursor.getColumnIndex(COL_ALARMMATCH)));
            schedule.setAlarmSet(cursor.getString(cursor.getColumnIndex(COL_ALARMSET)));
            retval.add(schedule);
            cursor.moveToNext();
        }
        cursor.close();
        return retval;
    }


    /**
     * Delete all schedule rows
     *
     * @param db
     * @return Total number of rows deleted
     */
    public static int deleteAll(SQLiteDatabase db) {
        // A null where clause removes every row in the table.
        return db.delete(TABLE_NAME, null, null);
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getRaceClass() {
        return raceClass;
    }

    public void setRaceClass(String raceClass) {
        this.raceClass = raceClass;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * Null until it is set or loaded.
     */
    public Long getSessionNum() {
        return sessionNum;
    }

    public void setSessionNum(Long sessionNum) {
        this.sessionNum = sessionNum;
    }

    public long getSessionTime() {
        // in epoch time
        return sessionTime;
    }

    public void setSessionTime(long sessionTime) {
        // in epoch time
        this.sessionTime = sessionTime;
    }

    public String getAlarmMatch() {
        return alarmMatch;
    }

    public void setAlarmMatch(String alarmMatch) {
        this.alarmMatch = alarmMatch;
    }

    public String getAlarmSet() {
        return alarmSet;
    }

    public void setAlarmSet(String alarmSet) {
        this.alarmSet = alarmSet;
    }
}
