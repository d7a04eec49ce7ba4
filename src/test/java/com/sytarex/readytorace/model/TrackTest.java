/*
 * Round-trips a Track through the application's shared database under Robolectric: it is saved,
 * found by name, updated through the loaded copy, then reloaded by id so that fields from both
 * saves can be checked.
 */
package com.sytarex.readytorace.model;

import android.database.sqlite.SQLiteDatabase;

import com.sytarex.readytorace.ReadyToRaceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    @Test public void persistsAndLoadsByIdAndName() {
        SQLiteDatabase db = ReadyToRaceApplication.db;
        Track track = new Track();
        track.setName("Barber");
        track.setRecordPerson("Ana Lopez");
        track.setRecordTime("1:22.5");
        long id = track.persist(db);

        Track found = Track.loadByName(db, "Barber");
        assertEquals(id, found.getId());
        assertEquals("1:22.5", found.getRecordTime());
        found.setRecordVendor("KTM");
        // Saving an object that already has an id must return that same id, which shows the save
        // updated the row.
        assertEquals(id, found.persist(db));
        Track loaded = new Track();
        loaded.setId(id);
        assertTrue(loaded.load(db));
        assertEquals("Ana Lopez", loaded.getRecordPerson());
        assertEquals("KTM", loaded.getRecordVendor());
        // A name with no row gives null, not an empty Track.
        assertNull(Track.loadByName(db, "Sonoma"));
    }
}
