/*
 * Drives the doctors screen under Robolectric against a database opened through GWSDBAdapter, with
 * one "Knee" treatment inserted before each test. Each test launches DoctorsActivity with intent
 * extras and taps labelled controls through the ScreenTaps helpers. It then checks titles, list
 * group counts, toasts and rows in the doctor and treatment-doctor tables. One activity switches
 * between the treatment's doctors, the master list and the add/edit form, so the tests follow
 * those switches by asserting the title after each tap.
 */
package com.lormetor.getwellsoon.doctors;

import static com.lormetor.getwellsoon.ScreenTaps.find;
import static com.lormetor.getwellsoon.ScreenTaps.idle;
import static com.lormetor.getwellsoon.ScreenTaps.tap;
import static com.lormetor.getwellsoon.ScreenTaps.tapGroup;
import static com.lormetor.getwellsoon.ScreenTaps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.treatment.TreatmentData;
import com.lormetor.getwellsoon.treatment.TreatmentList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoctorsActivityTest {
    /**
     * Opened in makeTreatment and closed in closeDB, so every test starts with the treatment,
     * doctor and treatment-doctor tables open and ready to query.
     */
    GWSDBAdapter gwsDB;
    /**
     * Id of the "Knee" treatment; it is passed as TreatmentFormID and used as the treatment side
     * of the links in tDoctorTable.
     */
    int tid;

    @Before
    public void makeTreatment() {
        gwsDB = new GWSDBAdapter(RuntimeEnvironment.getApplication()).open();
        // The three Open calls run before any use of treatmentTable, doctorTable or tDoctorTable
        // in these tests.
        gwsDB.OpenTreatment();
        gwsDB.OpenDoctors();
        gwsDB.OpenTDoctors();
        // Insert returns a long id; it is narrowed to int because the intent extra and
        // tDoctorTable.Insert take an int here.
        tid = (int) gwsDB.treatmentTable.Insert(new TreatmentData(0, 0, "Knee", "01-Jan-2024", "", "", 1L, 0));
    }

    @After
    public void closeDB() {
        gwsDB.close();
    }

    /**
     * A treatment id of 0 opens the screen as the master list (titled "Master Doctor List"); any
     * inserted id opens that treatment's doctors. The position and search extras are the ones that
     * come back in TreatmentList's static fields when the screen finishes, as the first test
     * checks with 2, 1 and "Kn".
     */
    private DoctorsActivity start(int treatment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorsActivity.class)
                .putExtra("TreatmentFormID", treatment).putExtra("TreatmentFormName", "Knee").putExtra("TreatmentFormPos", 2)
                .putExtra("TreatmentFormSearchFlag", 1).putExtra("TreatmentFormSearchText", "Kn");
        // setup() runs the activity through create, start and resume, so the list and its message
        // are in place when start returns.
        return Robolectric.buildActivity(DoctorsActivity.class, intent).setup().get();
    }

    private static ExpandableListView list(DoctorsActivity doctors) {
        return doctors.findViewById(R.id.doctorListView);
    }

    /**
     * Each doctor is one group of the expandable list, so the group count is the number of doctors
     * shown.
     */
    private static int shown(DoctorsActivity doctors) {
        return list(doctors).getExpandableListAdapter().getGroupCount();
    }

    /**
     * Precondition: the form must already be open for a new doctor; the title assertion fails the
     * test if an earlier tap landed elsewhere.
     */
    private static void add(DoctorsActivity doctors, String name) {
        assertEquals("Add New Doctor", doctors.getTitle());
        type(doctors, R.id.dfdname, name);
        tap(doctors, "Save");
    }

    @Test
    public void treatmentDoctorsAreAddedPickedEditedUnlinkedAndDeleted() {
        DoctorsActivity doctors = start(tid);
        assertEquals("Treatment Doctors", doctors.getTitle());
        assertEquals("No Doctors added for this Treatment.", ((TextView) doctors.findViewById(R.id.doctormsgt)).getText().toString());

        // with no doctor at all, add opens the form; a doctor with no name is refused
        tap(doctors, "Add Doctor");
        tap(doctors, "Save");
        assertEquals("Please enter Doctor's Name", ShadowToast.getTextOfLatestToast());
        add(doctors, "Dr Rao");
        assertEquals("Treatment Doctors", doctors.getTitle());
        // The doctor just saved is shown expanded, here as the only group, 0.
        assertTrue(list(doctors).isGroupExpanded(0));
        find(doctors, "Dr Rao");

        // the list of all doctors: one added there, then picked for the treatment
        tap(doctors, "Add Doctor");
        // Once the treatment has a doctor, Add Doctor opens the master list instead of the form,
        // and a second Add Doctor there opens the form.
        assertEquals("Master Doctor List", doctors.getTitle());
        tap(doctors, "Add Doctor");
        add(doctors, "Dr Mehta");
        assertEquals("Master Doctor List", doctors.getTitle());
        // Dr Mehta is the second doctor in the master list, so the expanded group is 1.
        assertTrue(list(doctors).isGroupExpanded(1));
        // Select links the expanded doctor to the treatment and returns to its list, which now
        // holds both doctors.
        tap(doctors, "Select");
        assertEquals("Treatment Doctors", doctors.getTitle());
        assertEquals(2, shown(doctors));

        tap(doctors, "Add Doctor");
        // Group 0 is Dr Rao, already linked, so Select is refused with a toast and the master list
        // stays open.
        tapGroup(list(doctors), 0);
        tap(doctors, "Select");
        assertEquals("Doctor Already added to the Treatment", ShadowToast.getTextOfLatestToast());
        type(doctors, R.id.doctorsearchtextr, "Meh");
        tap(doctors, "Search");
        assertEquals(1, shown(doctors));
        // A second Search tap clears the filter, bringing the list back from 1 doctor to 2.
        tap(doctors, "Search");
        assertEquals(2, shown(doctors));

        // Dr Rao is used by the treatment: deleting asks first, then flags the doctor and unlinks it
        int rao = gwsDB.doctorTable.GetAllRows().get(0).getDid();
        tapGroup(list(doctors), 0);
        tap(doctors, "Delete");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the positive button only posts the work; idle() runs it before the table is
        // checked.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A doctor still used by a treatment is kept with its deleted flag set to "Y" and all its
        // links removed, so it leaves the master list.
        assertEquals("Y", gwsDB.doctorTable.GetRow(rao).getIsDeleted());
        assertEquals(0, gwsDB.tDoctorTable.GetDoctorCount(rao));
        assertEquals(1, shown(doctors));

        doctors.onBackPressed();
        assertEquals("Treatment Doctors", doctors.getTitle());
        tapGroup(list(doctors), 0);
        tap(doctors, "Edit");
        assertEquals("Edit Treatment Doctor", doctors.getTitle());
        assertEquals("Dr Mehta", ((TextView) doctors.findViewById(R.id.dfdname)).getText().toString());
        type(doctors, R.id.dfphone, "555 0101");
        tap(doctors, "Save");
        assertEquals("555 0101", gwsDB.doctorTable.GetAllRows().get(0).getPhone());
        // Delete on the treatment's list only unlinks Dr Mehta: the list empties but one doctor
        // row stays in the table.
        tap(doctors, "Delete");
        assertEquals(0, shown(doctors));
        assertEquals(1, gwsDB.doctorTable.GetCount());

        tap(doctors, "Help");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Going back from the treatment's list finishes the screen and hands the position and
        // search extras back into TreatmentList's static fields.
        doctors.onBackPressed();
        assertTrue(doctors.isFinishing());
        assertEquals(2, TreatmentList.s_addmodgrouppos);
        assertEquals(1, TreatmentList.s_searchFlag);
        assertEquals("Kn", TreatmentList.s_searchText);
    }

    @Test
    public void allDoctorsModeAddsEditsAndDeletesWithoutATreatment() {
        DoctorsActivity doctors = start(0);
        assertEquals("Master Doctor List", doctors.getTitle());
        assertEquals("Master Doctor List is empty.", ((TextView) doctors.findViewById(R.id.doctormsgt)).getText().toString());
        tap(doctors, "Add Doctor");
        add(doctors, "Dr Rao");
        assertTrue(list(doctors).isGroupExpanded(0));
        // In master mode there is no treatment to link to, so the expanded doctor's select button
        // is hidden and no link is made.
        assertEquals(View.GONE, doctors.findViewById(R.id.dlselb).getVisibility());
        assertEquals(0, gwsDB.tDoctorTable.GetDoctorCount(gwsDB.doctorTable.GetAllRows().get(0).getDid()));

        tap(doctors, "Edit");
        assertEquals("Edit Master Doctor", doctors.getTitle());
        type(doctors, R.id.dfdname, "Dr S Rao");
        tap(doctors, "Save");
        find(doctors, "Dr S Rao");
        tap(doctors, "Delete"); // not used by a treatment: no question
        assertEquals(0, gwsDB.doctorTable.GetCount());
        assertEquals("Master Doctor List is empty.", ((TextView) doctors.findViewById(R.id.doctormsgt)).getText().toString());
        doctors.onBackPressed();
        assertTrue(doctors.isFinishing());
    }

    @Test
    public void aDoctorAddedForATreatmentOpensThoughOtherLinksCameFirst() {
        // Dr Old is linked to two treatments and then flagged deleted, so the treatment's list
        // already holds a link before the new doctor is added. The new doctor must still be the
        // group that opens, index 1.
        int flu = (int) gwsDB.treatmentTable.Insert(new TreatmentData(0, 0, "Flu", "01-Jan-2024", "", "", 1L, 0));
        int old = (int) gwsDB.doctorTable.Insert(new DoctorData(0, "Dr Old", "", "", "", "", "", "N", 1L));
        gwsDB.tDoctorTable.Insert(flu, old);
        gwsDB.tDoctorTable.Insert(tid, old);
        gwsDB.doctorTable.DeleteRow(old); // gone from the list of all doctors, still shown for the treatments
        DoctorsActivity doctors = start(tid);
        tap(doctors, "Add Doctor");
        add(doctors, "Dr New");
        assertEquals(2, shown(doctors));
        assertTrue(list(doctors).isGroupExpanded(1));
    }

    @Test
    public void aDoctorAddedOutsideTheSearchIsStoredAndTheSearchStays() {
        // The search for "Rao" cannot match the doctor added next, so the filtered list stays at
        // one doctor while the table holds two.
        gwsDB.doctorTable.Insert(new DoctorData(0, "Dr Rao", "", "", "", "", "", "N", 1L));
        DoctorsActivity doctors = start(0);
        type(doctors, R.id.doctorsearchtextr, "Rao");
        tap(doctors, "Search");
        tap(doctors, "Add Doctor");
        add(doctors, "Dr Mehta");
        assertEquals("Master Doctor List", doctors.getTitle());
        assertEquals(1, shown(doctors));
        assertEquals(2, gwsDB.doctorTable.GetCount());
    }

    @Test
    public void aSearchLeftByGoingBackLeavesTheFieldOpenForANewOne() {
        // A search started on the master list and left by going back must not carry over into the
        // next visit; the field's input type is plain text again.
        gwsDB.doctorTable.Insert(new DoctorData(0, "Dr Rao", "", "", "", "", "", "N", 1L));
        DoctorsActivity doctors = start(tid);
        tap(doctors, "Add Doctor");
        type(doctors, R.id.doctorsearchtextr, "Rao");
        tap(doctors, "Search");
        doctors.onBackPressed();
        assertEquals("Treatment Doctors", doctors.getTitle());
        tap(doctors, "Add Doctor");
        assertEquals("Master Doctor List", doctors.getTitle());
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) doctors.findViewById(R.id.doctorsearchtextr)).getInputType());
    }
}
