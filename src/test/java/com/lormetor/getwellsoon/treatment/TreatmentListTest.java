/*
 * Robolectric tests of the treatment list screen. They cover ordering and search, adding and
 * editing through TreatmentForm, and the cascade of a delete to the treatment's data and alarms.
 * They also cover how each sub-screen is launched, the logs dialog and its tabs, help, and a logs
 * dialog closed while its load is still pending. Each test opens its own database adapter and runs
 * AsyncTask work inline unless it replaces the executor. Form results are handed back by hand:
 * openForm() takes the pending start request and builds the form, and returnTo() delivers the
 * form's result to the list before resuming it.
 */
package com.lormetor.getwellsoon.treatment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.alarms.AlarmData;
import com.lormetor.getwellsoon.alarms.AlarmMgr;
import com.lormetor.getwellsoon.alarms.AlarmPath;
import com.lormetor.getwellsoon.appointments.AppointmentData;
import com.lormetor.getwellsoon.appointments.Appointments;
import com.lormetor.getwellsoon.doctors.DoctorData;
import com.lormetor.getwellsoon.doctors.DoctorsActivity;
import com.lormetor.getwellsoon.measurement.MeasurementData;
import com.lormetor.getwellsoon.measurement.MeasurementsActivity;
import com.lormetor.getwellsoon.medicine.MedicineActivity;
import com.lormetor.getwellsoon.medicine.MedicineData;
import com.lormetor.getwellsoon.medicine.MedicineFreqData;
import com.lormetor.getwellsoon.notes.NoteList;
import com.lormetor.getwellsoon.notes.NotesData;
import com.lormetor.getwellsoon.therapy.TherapyActivity;
import com.lormetor.getwellsoon.therapy.TherapyData;
import com.lormetor.getwellsoon.therapy.TherapyFreqData;
import com.lormetor.getwellsoon.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class TreatmentListTest {
    /**
     * Opened fresh for each test and closed after it; tests open any further tables they need.
     */
    GWSDBAdapter gwsDB;

    @Before
    public void openDB() {
        // the dialogs load their lists in AsyncTasks: run their background work at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Uses the same application as AlarmPath, so the alarms set through AlarmMgr can be read
        // back from it.
        gwsDB = new GWSDBAdapter(AlarmPath.app()).open();
        gwsDB.OpenTreatment();
    }

    @After
    public void closeDB() {
        gwsDB.close();
    }

    private int addTreatment(String name, String edate, String desc, long created) {
        // Every treatment starts 01-Jan-2020; only the end date, description and created value
        // vary.
        return (int) gwsDB.treatmentTable.Insert(new TreatmentData(0, 0, name, "01-Jan-2020", edate, desc, created, 0));
    }

    private static ExpandableListView list(Activity a) {
        // The list is fetched again on each call, since the screen can rebuild its adapter.
        return (ExpandableListView) a.findViewById(R.id.treatmentListView);
    }

    private static String groupName(Activity a, int pos) {
        ExpandableListAdapter adapter = list(a).getExpandableListAdapter();
        // Builds a group view straight from the adapter, with no recycled view, and reads its
        // name.
        return ((TextView) adapter.getGroupView(pos, false, null, list(a)).findViewById(R.id.tlname)).getText().toString();
    }

    private static View child(Activity a, int pos) {
        // The single child of a group holds the row's buttons (edit, delete, logs, sub-screens).
        return list(a).getExpandableListAdapter().getChildView(pos, 0, true, null, list(a));
    }

    @Test
    public void listsCompletedLastAndSearches() {
        // Flu has an end date in the past, while Knee has none; Flu is expected below Knee
        // although it has the larger created value.
        addTreatment("Flu", "05-Jan-2020", "rest", 2);
        addTreatment("Knee", "", "physio", 1);
        TreatmentList tl = Robolectric.buildActivity(TreatmentList.class).setup().get();
        assertEquals("Knee", groupName(tl, 0));
        assertEquals("Flu", groupName(tl, 1));

        ((EditText) tl.findViewById(R.id.tlsearchtextr)).setText("physio");
        // The search matches the description, so "physio" finds only Knee.
        tl.findViewById(R.id.tlsearchb).performClick();
        assertEquals(1, list(tl).getExpandableListAdapter().getGroupCount());
        ((EditText) tl.findViewById(R.id.tlsearchtextr)).setText("cast");
        // With a search active, the button ends it instead of searching again, and the new text is
        // not used.
        tl.findViewById(R.id.tlsearchb).performClick();   // the second press cancels the search
        assertEquals(2, list(tl).getExpandableListAdapter().getGroupCount());
        ((EditText) tl.findViewById(R.id.tlsearchtextr)).setText("cast");
        tl.findViewById(R.id.tlsearchb).performClick();
        // Pressed again out of search mode, it runs the "cast" search, which matches nothing.
        assertEquals(0, list(tl).getExpandableListAdapter().getGroupCount());
        assertEquals("No Treatments Found for: 'cast'", ((TextView) tl.findViewById(R.id.tlmsgt)).getText().toString());
    }

    // The form started by the list, its result delivered back as the list resumes.
    private TreatmentForm openForm(ActivityController<TreatmentList> c, int requestCode) {
        // Takes the next startActivityForResult the list made and checks its request code: 1 for
        // an add, 2 for an edit.
        ShadowActivity.IntentForResult started = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The list is paused before the form is built, as it would be once the form took the
        // foreground.
        c.pause();
        return Robolectric.buildActivity(TreatmentForm.class, started.intent).setup().get();
    }

    private void returnTo(ActivityController<TreatmentList> c, TreatmentForm form) {
        // A result only counts once the form has finished itself.
        assertTrue(form.isFinishing());
        // Delivers the form's result code and intent to the list, then resumes it so it can
        // refresh.
        shadowOf(c.get()).receiveResult(new Intent(c.get(), TreatmentForm.class), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        c.resume();
    }

    @Test
    public void addsAndEditsThroughTheForm() {
        addTreatment("Knee", "", "", 1);
        ActivityController<TreatmentList> c = Robolectric.buildActivity(TreatmentList.class).setup();
        TreatmentList tl = c.get();

        tl.findViewById(R.id.fab).performClick();
        TreatmentForm form = openForm(c, 1);
        // Saving with no name is refused with a toast, and the form stays open.
        form.tfsavebc(null);   // a blank name is refused
        assertEquals("Please enter Treatment Name", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.tfname)).setText("Back pain");
        form.findViewById(R.id.tfenddate).performClick();
        ((android.app.DatePickerDialog) ShadowAlertDialog.getLatestDialog()).updateDate(2030, 0, 15);
        ((android.app.DatePickerDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.tfsavebc(null);
        // A valid save sets RESULT_OK before the form finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        returnTo(c, form);
        assertEquals("Back pain", groupName(tl, 0));
        // The new treatment comes first and is expanded after the return.
        assertTrue(list(tl).isGroupExpanded(0));
        // The date was stored in the dd-MMM-yyyy text form; the new row is returned first.
        assertEquals("15-Jan-2030", ((TreatmentData) gwsDB.treatmentTable.GetAllRows().get(0)).getEdate());

        // Knee has moved down to group 1, so its edit button is in child 1.
        child(tl, 1).findViewById(R.id.tleditb).performClick();
        form = openForm(c, 2);
        assertEquals("Knee", ((EditText) form.findViewById(R.id.tfname)).getText().toString());
        ((EditText) form.findViewById(R.id.tfname)).setText("Left knee");
        form.tfsavebc(null);
        // The edit result carries the row's group position, 1, so the list can expand that row
        // again.
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("addmodgrouppos", -1));
        returnTo(c, form);
        assertEquals("Left knee", groupName(tl, 1));
        // The renamed row stays at position 1 and is expanded.
        assertTrue(list(tl).isGroupExpanded(1));
    }

    @Test
    public void deleteAsksThenRemovesTheTreatmentWithItsDataAndAlarms() {
        int tid = addTreatment("Knee", "", "", 1);
        gwsDB.OpenNotes();
        // These tables must be open before the note, alarm and medicine rows below are written.
        gwsDB.OpenAlarms();
        gwsDB.OpenAlarmMaster();
        gwsDB.OpenMedicines();
        gwsDB.notesTable.InsertTreatment(new NotesData(0, tid, "swollen", new Date().getTime()));
        // The trigger time is an hour ahead, so the alarm is still in the future when it is set.
        AlarmData alData = new AlarmData(0, 0, "01-Jan-2030", "08:00 AM", new Date().getTime() + 3600000, 0, "01-Jan-2030", "08:00 AM", "N", 0, tid);
        TreeMap pVals = new TreeMap();
        pVals.put("aldata", alData);
        pVals.put("altypeid", 1L);
        pVals.put("altype", "medicine");
        // setAlarmForType stores the alarm and schedules it, and returns the alarm master id that
        // the medicine row then points to.
        long alid = new AlarmMgr(gwsDB, AlarmPath.app(), null, false, pVals).setAlarmForType();
        gwsDB.medicineTable.Insert(new MedicineData(0, tid, (int) alid, 1, "Ibuprofen", "01-Jan-2020", "", "", 1, "", "mg", "Daily", 1, 0, 0, 0, 0, 0, 0, 0, 1, 0));
        // One alarm is scheduled before the delete.
        assertEquals(1, AlarmPath.scheduledAlarms().size());

        TreatmentList tl = Robolectric.buildActivity(TreatmentList.class).setup().get();
        child(tl, 0).findViewById(R.id.tldelb).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation leaves the treatment listed.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(tl).getExpandableListAdapter().getGroupCount());

        child(tl, 0).findViewById(R.id.tldelb).performClick();
        // Confirming deletes the treatment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(tl).getExpandableListAdapter().getGroupCount());
        assertEquals("No Treatments.", ((TextView) tl.findViewById(R.id.tlmsgt)).getText().toString());
        // The treatment, its notes and medicines, its alarm rows and its scheduled alarm are all
        // gone; the queries return null.
        assertNull(gwsDB.treatmentTable.GetRow(tid));
        assertNull(gwsDB.notesTable.GetAllRowsTreatment(tid));
        assertNull(gwsDB.medicineTable.GetAllRowsTreatment(tid));
        assertNull(gwsDB.alarmsTable.GetRowForMasterId(alid));
        assertTrue(AlarmPath.scheduledAlarms().isEmpty());
    }

    @Test
    public void eachSubScreenOpensWithTheTreatmentAndShowsItsRows() {
        addTreatment("Flu", "", "", 1);
        // Knee, created later, is listed first, so group 0 is Knee, as the TreatmentFormID check
        // below confirms.
        int tid = addTreatment("Knee", "", "", 2);
        long now = new Date().getTime();
        gwsDB.OpenNotes();
        gwsDB.OpenDoctors();
        gwsDB.OpenTDoctors();
        gwsDB.OpenMeasurements();
        gwsDB.OpenAppointments();
        gwsDB.OpenMedicines();
        gwsDB.OpenMedicineFreq();
        gwsDB.OpenTherapy();
        gwsDB.OpenTherapyFreq();
        // One row of each kind is written for Knee, so every sub-screen should list exactly one
        // group.
        gwsDB.notesTable.InsertTreatment(new NotesData(0, tid, "swollen", now));
        int did = (int) gwsDB.doctorTable.Insert(new DoctorData(0, "Dr Lee", "", "", "", "", "", "N", now));
        gwsDB.tDoctorTable.Insert(tid, did);
        gwsDB.measurementTable.Insert(new MeasurementData(0, tid, 1, "70", "", "", "", "10", "01-Dec-2026", "10:00 AM", now));
        gwsDB.appointmentsTable.Insert(new AppointmentData(0, tid, did, "Dr Lee", "x-ray", now, now, "", "", 0, 0, "0"));
        int mid = (int) gwsDB.medicineTable.Insert(new MedicineData(0, tid, 0, 1, "Ibuprofen", "01-Jan-2020", "", "", 1, "", "mg", "Daily", 1, 0, 0, 0, 0, 0, 0, 0, now, 0));
        gwsDB.medicineFreqTable.InsertAll(mid, Collections.singletonList(new MedicineFreqData(0, mid, "1", "08:00 AM", 0, "", 0, 0, false)));
        int thid = (int) gwsDB.therapyTable.Insert(new TherapyData(0, tid, did, 0, 0, "Physio", "Dr Lee", "01-Jan-2020", "", "", 1, "Daily", 1, 0, 0, 0, 0, 0, 0, 0, 0, now, 0));
        gwsDB.therapyFreqTable.InsertAll(thid, Collections.singletonList(new TherapyFreqData(0, thid, "30", "09:00 AM", 0, "", 0, 0, false)));

        TreatmentList tl = Robolectric.buildActivity(TreatmentList.class).setup().get();
        // Parallel arrays: entry s is the button, the screen it opens and that screen's list.
        int[] buttons = {R.id.tlnotesb, R.id.tldoctorsb, R.id.tlmeasurementb, R.id.tlappointmentb, R.id.tlmedb, R.id.tltherapyb};
        Class[] screens = {NoteList.class, DoctorsActivity.class, MeasurementsActivity.class, Appointments.class, MedicineActivity.class, TherapyActivity.class};
        int[] lists = {R.id.noteListView, R.id.doctorListView, R.id.treatmentMeasurementListView, R.id.appointmentListView, R.id.medicineListView, R.id.therapyListView};
        for (int s = 0; s < buttons.length; s++) {
            child(tl, 0).findViewById(buttons[s]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(tl).getNextStartedActivityForResult();
            // The six buttons use request codes 3 to 8, in the order of the arrays.
            assertEquals(s + 3, started.requestCode);
            assertEquals(screens[s].getName(), started.intent.getComponent().getClassName());
            assertEquals(tid, started.intent.getIntExtra("TreatmentFormID", 0));
            assertEquals("Knee", started.intent.getStringExtra("TreatmentFormName"));
            // Each screen is built from the very intent the list sent, which checks that the
            // extras suffice to load its rows.
            Activity screen = (Activity) Robolectric.buildActivity((Class<Activity>) screens[s], started.intent).setup().get();
            assertEquals(screens[s].getSimpleName(), 1, ((ExpandableListView) screen.findViewById(lists[s])).getExpandableListAdapter().getGroupCount());
        }
    }

    @Test
    public void logDialogShowsTheTreatmentsLogsByTab() {
        int tid = addTreatment("Knee", "", "", 1);
        gwsDB.OpenMedicineTherapyLogs();
        // One medicine entry ("M") and one therapy entry ("T") are written for the treatment.
        Utility.WriteMTLog(gwsDB, 1, tid, "M", "1 mg", "T", "", "Ibuprofen");
        Utility.WriteMTLog(gwsDB, 2, tid, "T", "30 mins", "S", "", "Physio");
        TreatmentList tl = Robolectric.buildActivity(TreatmentList.class).setup().get();

        child(tl, 0).findViewById(R.id.tlalllogsb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment logs = (DialogFragment) tl.getSupportFragmentManager().findFragmentByTag("TreatmentLogFragment");
        ExpandableListView logList = (ExpandableListView) logs.getDialog().findViewById(R.id.tlogslist);
        // The first tab shows both entries.
        assertEquals(2, childCount(logList));
        logs.getDialog().findViewById(R.id.tlogsmedb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The medicine tab shows only the Ibuprofen entry.
        assertEquals(1, childCount(logList));
        logs.getDialog().findViewById(R.id.tlogstheb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The therapy tab shows only the Physio entry.
        assertEquals(1, childCount(logList));
    }

    private static int childCount(ExpandableListView list) {
        // Adds up the children of every group, so the count does not depend on how the entries are
        // grouped.
        int n = 0;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) n += list.getExpandableListAdapter().getChildrenCount(g);
        return n;
    }

    @Test
    public void helpShowsTheTreatmentListTopics() {
        TreatmentList tl = Robolectric.buildActivity(TreatmentList.class).setup().get();
        tl.HelpB(null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment help = (DialogFragment) tl.getSupportFragmentManager().findFragmentByTag("HelpFragment");
        ExpandableListAdapter topics = ((ExpandableListView) help.getDialog().findViewById(R.id.helpdialoglist)).getExpandableListAdapter();
        // The first help topic's header is a TextView, and its first child is the explanation
        // text.
        assertEquals("What is this?", ((TextView) topics.getGroupView(0, false, null, null)).getText().toString());
        assertEquals("This screen lists all of your Treatments past and present.", topics.getChild(0, 0));
    }

    @Test
    public void anAddDuringASearchEndsItAndANewSearchCanBeTyped() {
        addTreatment("Knee", "", "physio", 1);
        ActivityController<TreatmentList> c = Robolectric.buildActivity(TreatmentList.class).setup();
        TreatmentList tl = c.get();
        EditText search = tl.findViewById(R.id.tlsearchtextr);
        search.setText("physio");
        tl.findViewById(R.id.tlsearchb).performClick();
        // While a search is shown, the search box takes no typing.
        assertEquals(InputType.TYPE_NULL, search.getInputType());

        tl.findViewById(R.id.fab).performClick();
        TreatmentForm form = openForm(c, 1);
        ((EditText) form.findViewById(R.id.tfname)).setText("Back pain");
        form.tfsavebc(null);
        returnTo(c, form);
        // Returning from an add lists everything, both Knee and the new Back pain.
        assertEquals(2, list(tl).getExpandableListAdapter().getGroupCount());
        assertEquals("", search.getText().toString());
        // The add ends the search, empties the box and lets text be typed again.
        assertEquals(InputType.TYPE_CLASS_TEXT, search.getInputType());
    }

    @Test
    public void aLogDialogClosedBeforeItsLoadEndsLeavesTheListUp() {
        int tid = addTreatment("Knee", "", "", 1);
        gwsDB.OpenMedicineTherapyLogs();
        Utility.WriteMTLog(gwsDB, 1, tid, "M", "1 mg", "T", "", "Ibuprofen");
        List<Runnable> loads = new ArrayList<>();
        // Background work is now queued in loads rather than run, so the test decides when each
        // load happens.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        TreatmentList tl = Robolectric.buildActivity(TreatmentList.class).setup().get();

        // closed before the load has run, then closed after it has run but before it is shown
        for (int ran = 0; ran < 2; ran++) {
            child(tl, 0).findViewById(R.id.tlalllogsb).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // On the second pass, the load runs before the dismiss, so only its result delivery is
            // still pending.
            if (ran == 1) loads.remove(0).run();
            ((DialogFragment) tl.getSupportFragmentManager().findFragmentByTag("TreatmentLogFragment")).dismiss();
            // Completes the dismiss now, so that the loads below finish with the dialog already
            // gone.
            tl.getSupportFragmentManager().executePendingTransactions();
            // Whatever is still queued runs after the dialog is closed; the queue is then emptied
            // for the next pass.
            for (Runnable load : loads) load.run();
            loads.clear();
            // Delivers the finished loads' results on the main thread, after the dismiss.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list screen is still up and still shows its treatment after both passes.
        assertEquals(1, list(tl).getExpandableListAdapter().getGroupCount());
    }
}
