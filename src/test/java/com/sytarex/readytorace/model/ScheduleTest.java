/*
 * Tests Schedule's database methods against the application database. It covers persist and load
 * by id, listing in time order, the three next-session lookups and deleteAll. It also checks that
 * every query closes its cursor.
 */
package com.sytarex.readytorace.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytarex.readytorace.ReadyToRaceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.sytarex.readytorace.alarm.AlarmServiceTest.HOUR;
import static com.sytarex.readytorace.alarm.AlarmServiceTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Opened by the application's onCreate before each test.
     */
    SQLiteDatabase db = ReadyToRaceApplication.db;

    @Test public void persistInsertsUpdatesAndLoads() {
        Schedule s = new Schedule();
        s.setTrack("Barber");
        s.setSessionTime(1000L);
        // Without an id, persist inserts a row and returns the new row id.
        long id = s.persist(db);
        assertTrue(id > 0);

        s.setId(id);
        s.setSessionType("Race");
        // With an id, persist updates that row and returns the same id.
        assertEquals(id, s.persist(db));
        Schedule loaded = new Schedule();
        loaded.setId(id);
        assertTrue(loaded.load(db));
        assertEquals("Barber", loaded.getTrack());
        assertEquals("Race", loaded.getSessionType());
        assertEquals(1000L, loaded.getSessionTime());

        Schedule missing = new Schedule();
        missing.setId(id + 1);
        missing.setTrack("Sonoma");
        // For an id with no row, persist returns 0 and adds nothing, and load returns false.
        assertEquals(0, missing.persist(db));
        assertFalse(missing.load(db));
        assertEquals(1, Schedule.listAll(db).size());
    }

    @Test public void listsInTimeOrderAndFindsNextSessions() {
        long now = System.currentTimeMillis();
        session("Sonoma", now + 3 * HOUR, "true");
        session("Barber", now + 2 * HOUR, "true");
        session("Barber", now + HOUR, "false");
        session("Barber", now - HOUR, "true");

        List<Schedule> all = Schedule.listAll(db);
        assertEquals(now - HOUR, all.get(0).getSessionTime());
        assertEquals(now + 3 * HOUR, all.get(3).getSessionTime());
        // The next alarmed race skips the past session and the disabled one an hour ahead, giving
        // the one at two hours.
        assertEquals(now + 2 * HOUR, Schedule.getNextAlarmedRace(db).getSessionTime());
        // This race is the earliest future session, whatever its alarm flag.
        assertEquals(now + HOUR, Schedule.getThisRace(db).getSessionTime());
        // The first session after Barber's is Sonoma's, at three hours.
        assertEquals("Sonoma", Schedule.getRaceAfter(db, "Barber").getTrack());

        // deleteAll returns the number of rows removed.
        assertEquals(4, Schedule.deleteAll(db));
        assertEquals(0, Schedule.listAll(db).size());
        // Each lookup gives null on an empty table.
        assertNull(Schedule.getNextAlarmedRace(db));
        assertNull(Schedule.getThisRace(db));
        assertNull(Schedule.getRaceAfter(db, "Barber"));
    }

    @Test public void queriesCloseTheirCursors() {
        List<Cursor> cursors = new ArrayList<>();
        // The cursor factory records every cursor that the in-memory database makes.
        SQLiteDatabase counted = SQLiteDatabase.create((database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        });
        // getSql gives the table's create statement.
        counted.execSQL(Schedule.getSql());
        Schedule.getNextAlarmedRace(counted);
        Schedule.getThisRace(counted);
        Schedule.getRaceAfter(counted, "Barber");
        Schedule.listAll(counted);

        // One cursor per query, each closed even though the table is empty.
        assertEquals(4, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
