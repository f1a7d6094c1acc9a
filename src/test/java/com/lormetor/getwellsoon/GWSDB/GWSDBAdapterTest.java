/*
 * Robolectric tests that run against the app's database through GWSDBAdapter. Each test opens the
 * adapter and the table helpers it reads, and closes the adapter afterwards. The tests cover the
 * rows present on a fresh install, treatment ordering and search, and reads and updates of rows by
 * id.
 */
package com.lormetor.getwellsoon.GWSDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormetor.getwellsoon.treatment.TreatmentData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GWSDBAdapterTest {
    GWSDBAdapter gwsDB;

    @Before
    public void openDB() {
        // open() returns the adapter itself, so the call chains; each table field a test uses is
        // opened before it is read, which is why the last test opens three more tables.
        gwsDB = new GWSDBAdapter(RuntimeEnvironment.getApplication()).open();
        gwsDB.OpenTreatment();
        gwsDB.OpenDisclaimer();
        gwsDB.OpenQuotes();
        gwsDB.OpenAlarmMaster();
    }

    @After
    public void closeDB() {
        gwsDB.close();
    }

    @Test
    public void installCreatesTablesAndDefaultRows() {
        // A fresh install has the disclaimer flag at 0; MainActivityTest shows that accepting the
        // disclaimer sets it to 1.
        assertEquals(0, gwsDB.disclaimerTable.GetDFlag());
        assertTrue(gwsDB.quotesTable.GetQuotes().getValue().endsWith("~Patricia Neal"));
        // Both refresh alarms have alarmmaster rows from the start, keyed by type name with id 1.
        assertTrue(gwsDB.alarmMasterTable.GetAlarmIdForTypeAndId(1, "quoteapi") > 0);
        assertTrue(gwsDB.alarmMasterTable.GetAlarmIdForTypeAndId(1, "storyapi") > 0);
        // With no treatments GetAllRows gives null, not an empty list.
        assertNull(gwsDB.treatmentTable.GetAllRows());
    }

    @Test
    public void treatmentsAreStoredFoundAndSearched() {
        // Insert returns the new row id, used below to read the row back and to match the search
        // hit.
        long tid = gwsDB.treatmentTable.Insert(new TreatmentData(0, 0, "Knee", "01-Dec-2026", "", "physio after surgery", 1L, 0));
        gwsDB.treatmentTable.Insert(new TreatmentData(0, 0, "Flu", "01-Jan-2020", "05-Jan-2020", "rest", 2L, 0));

        assertEquals("Knee", gwsDB.treatmentTable.GetRow(tid).getName());
        // a past end date marks the treatment completed, and completed ones are listed last
        List<TreatmentData> all = gwsDB.treatmentTable.GetAllRows();
        // Both rows are inserted with completed 0; only the Flu row has an end date in the past,
        // so it is the one marked completed and ends up second.
        assertEquals("Knee", all.get(0).getName());
        assertEquals(1, all.get(1).getCompleted());
        // the search looks at names and descriptions
        List<TreatmentData> found = gwsDB.treatmentTable.SearchRows("physio");
        assertEquals(1, found.size());
        assertEquals(tid, found.get(0).getTid());
        // A search with no match returns null, as GetAllRows does on an empty table.
        assertNull(gwsDB.treatmentTable.SearchRows("cast"));
    }

    @Test
    public void rowsAreReadAndChangedByTheirIds() {
        gwsDB.OpenAlarms();
        gwsDB.OpenDoctors();
        gwsDB.OpenMeasurementTypes();
        // An id with no row reads back as null for each of these tables.
        assertNull(gwsDB.alarmsTable.GetRow(999));
        assertNull(gwsDB.doctorTable.GetRow(999));
        assertNull(gwsDB.measurementTypeTable.GetRow(999));
        long sugar = gwsDB.measurementTypeTable.Insert("Sugar", "mg/dL", 0);
        // UpdateRow returns true when it changed the row, and both the name and the unit are
        // replaced.
        assertTrue(gwsDB.measurementTypeTable.UpdateRow(sugar, "Glucose", "mmol/L"));
        assertEquals("Glucose", gwsDB.measurementTypeTable.GetRow(sugar).getTypeName());
        assertEquals("mmol/L", gwsDB.measurementTypeTable.GetRow(sugar).getTypeUnit());
    }
}
