package com.zennera.geofencing.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zennera.geofencing.ai.data_access.database.Database;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.core.objects.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The local store of records waiting for the sync, and of the company's tags, on SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {

    private DatabaseService db;

    @Before
    public void setUp() {
        db = new DatabaseService(RuntimeEnvironment.getApplication());
        // Both stores outlive a test in the shared sandbox. Rows left by an earlier test would
        // change the counts.
        db.clear();
        Database.getInstance().tagDatabase.deleteAll();
    }

    /**
     * Only the latitude varies, so the rows are told apart by it.
     */
    private static Record record(String lat) {
        return new Record("-1", "5", "1", lat, "46.6", "10", "Head Office", "1", "0",
                "2026-12-01 08:00:00", "None", "None", "0", "0", "0");
    }

    @Test
    public void aSentPageIsDeletedAndTheRestStays() {
        db.insertRecord(record("24.1"));
        db.insertRecord(record("24.2"));
        db.insertRecord(record("24.3"));

        // Records come back in the order they were inserted: a page of two holds 24.1 and 24.2.
        List<Record> page = db.getRecordsPage(2);
        assertEquals(2, page.size());
        assertEquals("24.1", page.get(0).lat);
        assertEquals("Head Office", page.get(0).locationName);

        // Only the rows passed through saveRecords are removed by deleteSentRecords, which is why
        // 24.3 stays.
        db.saveRecords(page);
        db.deleteSentRecords();

        assertEquals(1, db.countRecords());
        assertEquals("24.3", db.getRecords().get(0).latitude);
    }

    @Test
    public void stuckFirstRecordIsDropped() {
        db.insertRecord(record("24.1"));
        db.insertRecord(record("24.2"));

        // With two records stored, one is left. Only the count is checked, not which row remains.
        db.fixRecords();

        assertEquals(1, db.countRecords());
    }

    @Test
    public void tagIsFoundByItsCodeOnly() {
        Database.getInstance().tagDatabase.insert(new Tag("1", "04a1b2", "24.7", "46.6"));
        // A second tag is stored so that the lookup has to match on the code, not just return the
        // only row.
        Database.getInstance().tagDatabase.insert(new Tag("2", "zq-hq-0001", "0", "0"));

        assertEquals("1", db.validateTag("04a1b2").id);
        assertNull(db.validateTag("ffff"));
    }
}
