package com.lormetor.getwellsoon.medicine;

import static com.lormetor.getwellsoon.medicine.DoseForm.alarm;
import static com.lormetor.getwellsoon.medicine.DoseForm.day;
import static com.lormetor.getwellsoon.medicine.DoseForm.idle;
import static com.lormetor.getwellsoon.medicine.DoseForm.remind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.alarms.AlarmPath;
import com.lormetor.getwellsoon.alarms.ShowNotificationActivity;
import com.lormetor.getwellsoon.treatment.TreatmentData;
import com.lormetor.getwellsoon.utils.MTLogsData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MedicineActivityTest {
    GWSDBAdapter db;
    int tid;
    MedicineActivity a;
    DoseForm f;

    @Before
    public void openTheTreatmentsMedicines() {
        // The tables must be open before the treatment insert and before the activity is built.
        db = new GWSDBAdapter(AlarmPath.app()).open();
        db.OpenTreatment();
        db.OpenMedicines();
        db.OpenMedicineFreq();
        db.OpenAlarms();
        db.OpenMedicineTherapyLogs();
        tid = (int) db.treatmentTable.Insert(new TreatmentData(0, 0, "Knee", "01-Jan-2020", "", "", 1L, 0));
        Intent i = new Intent(AlarmPath.app(), MedicineActivity.class).putExtra("TreatmentFormID", tid)
                .putExtra("TreatmentFormName", "Knee").putExtra("TreatmentFormPos", 0)
                .putExtra("TreatmentFormSearchFlag", 0).putExtra("TreatmentFormSearchText", "");
        a = Robolectric.buildActivity(MedicineActivity.class, i).setup().get();
        f = new DoseForm(a, "med", R.id.medicineListView);
    }

    MedicineData med(String name) {
        // GetAllRowsTreatment gives null when there are no rows, so call this only after a save.
        for (MedicineData m : db.medicineTable.GetAllRowsTreatment(tid)) if (m.getMedName().equals(name)) return m;
        return null;
    }

    String logs(MedicineData m) {
        return DoseForm.logs(db, m.getMid(), "M");
    }

    // Adds a medicine taken once a day at this hour
    MedicineData addDaily(String name, int hour) {
        f.add(name, 0);
        // Spinner position 1 means one time a day; dose row 1 is the first row under the header.
        f.select("fdailyfreqs", 1);
        f.dose("fdailymedtimelistview", 1, hour, 0, "1", false);
        f.click("Save");
        return med(name);
    }

    @Test
    public void addsADailyMedicineWithItsDosesAndFirstReminder() {
        f.add("Aspirin", 0);
        f.select("fmunit", 1);
        f.date("fenddate", -1);
        f.click("Save");
        assertEquals("End Date cannot be before Start Date", ShadowToast.getTextOfLatestToast());
        // Nothing is saved. An empty table reads as null, not as an empty list.
        assertNull(db.medicineTable.GetAllRowsTreatment(tid));
        f.click("Clear end date");
        assertEquals("", f.text("fenddate"));

        f.select("fdailyfreqs", 2);
        f.dose("fdailymedtimelistview", 1, 9, 0, "1", false);
        f.dose("fdailymedtimelistview", 2, 21, 0, "2", true);
        f.alarmOn("fdailymedtimelistview", 1);
        f.click("Save");

        MedicineData m = med("Aspirin");
        assertEquals("tablet", m.getMedUnitName());
        // Copy to all changed the 9 AM dose from 1 to 2.
        assertEquals("Daily 2 times\n09:00 AM (2), 09:00 PM (2)", f.itemText("Aspirin", "ldosage"));
        assertEquals(View.GONE, f.item("Aspirin").findViewById(R.id.medlstatus).getVisibility());
        // the first reminder: 5 minutes before the dose chosen by the long press
        assertEquals(m.getStartDate() + " 08:55 AM", alarm(m.getAlarmId()));
        assertEquals("N", logs(m));
    }

    @Test
    public void addsWeeklyIntervalAndInactiveMedicines() {
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday), matching DAYS from index 0. The weekly form checks
        // today's box on its own.
        String today = DoseForm.DAYS[dow - 1];
        f.add("Weekly", 1);
        assertTrue(((CheckBox) f.view("f" + today + "cb")).isChecked());
        f.select("f" + today + "freqs", 1);
        f.dose("f" + today + "medtimelistview", 1, 8, 0, "1", false);
        f.click("Save");
        MedicineData w = med("Weekly");
        assertEquals(dow, w.getMedFreq().get(0).getDow());
        assertEquals(w.getStartDate() + " 07:55 AM", alarm(w.getAlarmId()));
        assertTrue(f.itemText("Weekly", "ldosage").endsWith(": 08:00 AM (1)"));

        f.add("Interval", 2);
        ((EditText) f.view("fintervalfreqv")).setText("8");
        f.dose("fintervalmedtimelistview", 1, 6, 0, "1", false);
        f.click("Save");
        MedicineData iv = med("Interval");
        assertEquals(iv.getStartDate() + " 05:55 AM", alarm(iv.getAlarmId()));
        assertEquals("Intervals\nEvery 8 Hours\n06:00 AM (1)", f.itemText("Interval", "ldosage"));

        // saved with Active off: no dose rows and no reminder, listed last as not active
        for (int freq = 0; freq < 3; freq++) {
            f.add("Off" + freq, freq);
            f.view("fisactive").performClick();
            f.click("Save");
            MedicineData off = med("Off" + freq);
            assertEquals(0, off.getIsActive());
            assertNull(off.getMedFreq());
            assertEquals(0, off.getAlarmId());
            assertEquals("Not Active", f.itemText("Off" + freq, "lstatus"));
        }
        // Weekly and Interval take groups 0 and 1. Among the inactive items the last one added,
        // Off2, comes first.
        assertEquals("Off2", ((MedicineData) ((ExpandableListView) a.findViewById(R.id.medicineListView)).getExpandableListAdapter().getGroup(2)).getMedName());

        // the inactive interval medicine is opened and activated
        f.press("Off2", "editb");
        assertEquals("Off2", f.text("fmname"));
        f.view("fisactive").performClick();
        ((EditText) f.view("fintervalfreqv")).setText("6");
        f.dose("fintervalmedtimelistview", 1, 7, 0, "1", false);
        f.click("Save");
        MedicineData on = med("Off2");
        assertEquals(1, on.getIsActive());
        assertEquals(on.getStartDate() + " 06:55 AM", alarm(on.getAlarmId()));
    }

    @Test
    public void editRebuildsTheDosesAndAlarmAndDeactivationCancelsIt() throws Exception {
        MedicineData m = addDaily("Aspirin", 10);
        // Editing deletes and reinserts the dose rows, so the row id changes.
        int oldRow = m.getMedFreq().get(0).getMfid();
        f.press("Aspirin", "editb");
        assertEquals("Aspirin", f.text("fmname"));
        f.dose("fdailymedtimelistview", 1, 11, 0, "2", false);
        f.click("Save");
        m = med("Aspirin");
        assertNotEquals(oldRow, m.getMedFreq().get(0).getMfid());
        assertEquals("11:00 AM", m.getMedFreq().get(0).getMtime());
        assertEquals(m.getStartDate() + " 10:55 AM", alarm(m.getAlarmId()));
        // Newest first: "U" for the edit, then "N" for the add.
        assertEquals("UN", logs(m));

        f.press("Aspirin", "editb");
        f.view("fisactive").performClick();
        f.click("Save");
        assertNull(alarm(m.getAlarmId()));
        // Deactivating cancels the scheduled alarm but keeps its row, with status 3.
        assertEquals(3, db.alarmsTable.GetRowForMasterId(m.getAlarmId()).getAlstatus());
        assertEquals("Not Active", f.itemText("Aspirin", "lstatus"));

        f.press("Aspirin", "editb");
        f.view("fisactive").performClick();
        f.alarmOn("fdailymedtimelistview", 1);
        f.click("Save");
        assertEquals(1, med("Aspirin").getIsActive());
        // A reactivated reminder is dated today, not on the start date.
        assertEquals(DoseForm.DATE.format(new java.util.Date()) + " 10:55 AM", alarm(m.getAlarmId()));

        // activated again with no time chosen for the first alarm: the first time has it
        f.press("Aspirin", "editb");
        f.view("fisactive").performClick();
        f.click("Save");
        f.press("Aspirin", "editb");
        f.view("fisactive").performClick();
        f.click("Save");
        assertEquals(DoseForm.DATE.format(new java.util.Date()) + " 10:55 AM", alarm(m.getAlarmId()));
    }

    @Test
    public void aMedicineEqualsNoOtherTypeAndTimeRowsUnderTheHeaderAreNotBold() {
        MedicineData m = addDaily("Aspirin", 10);
        // equals rejects null, other types and a blank medicine.
        assertFalse(m.equals(null));
        assertFalse(m.equals("Aspirin"));
        assertFalse(new MedicineData().equals(m));

        // a row view the list recycles from its bold header row
        f.add("Ibuprofen", 0);
        f.select("fdailyfreqs", 2);
        ListView lv = f.view("fdailymedtimelistview");
        // Position 0's header view is handed back as the view to reuse for row 1, so the row must
        // reset the header's bold type.
        View row = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
        for (int id : new int[] {R.id.mtlmtime, R.id.mtlmdose}) {
            Typeface t = ((TextView) row.findViewById(id)).getTypeface();
            // A null typeface is the default, which is not bold.
            assertTrue(t == null || t.getStyle() == Typeface.NORMAL);
        }
    }

    @Test
    public void searchLogsHelpAndDeleteAfterConfirmation() {
        // AsyncTasks run inline, so the list and log loads finish before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MedicineData m = addDaily("Aspirin", 10);
        addDaily("Ibuprofen", 11);
        ((EditText) f.view("lsearchtextr")).setText("ibu");
        f.click("Search");
        assertEquals(1, f.items());
        // A second press on Search cancels it and brings back the full list.
        f.click("Search");
        ((EditText) f.view("lsearchtextr")).setText("zzz");
        f.click("Search");
        assertEquals("No Medicines Found for: 'zzz'", f.text("lmsgt"));
        f.click("Search");
        assertEquals(2, f.items());

        f.press("Aspirin", "logsb");
        Dialog log = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MedicineLogFragment")).getDialog();
        idle();
        ExpandableListView logs = log.findViewById(R.id.logslist);
        assertEquals("N", ((MTLogsData) logs.getExpandableListAdapter().getChild(0, 0)).getMtStatus());
        log.dismiss();
        f.click("Help");
        Dialog help = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("HelpFragment")).getDialog();
        idle();
        assertEquals(2, ((ExpandableListView) help.findViewById(R.id.helpdialoglist)).getExpandableListAdapter().getGroupCount());
        help.dismiss();

        f.press("Aspirin", "delb");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, f.items());
        f.press("Aspirin", "delb");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, f.items());
        // Deleting removes the scheduled alarm, its alarm row and the dose rows.
        assertNull(alarm(m.getAlarmId()));
        assertNull(db.alarmsTable.GetRowForMasterId(m.getAlarmId()));
        assertNull(db.medicineFreqTable.GetAllRowsMedicine(m.getMid()));
    }

    @Test
    public void theLogKeepsADaysEntriesTogetherWhenAnotherDaysEntryCameBetween() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MedicineData m = addDaily("Aspirin", 10);
        String today = DoseForm.DATE.format(new java.util.Date());
        // In insertion order, this older entry sits between today's "N" entry and the "T" entry
        // below, yet the log shows two groups, with today's two entries together in group 0.
        db.medicineTherapyLogsTable.Insert(new MTLogsData(0L, m.getMid(), tid, "M", "01-Jan-2020", "10:00 AM", 1L, "1", "T", "", "Aspirin"));
        db.medicineTherapyLogsTable.Insert(new MTLogsData(0L, m.getMid(), tid, "M", today, "10:00 AM", 2L, "1", "T", "", "Aspirin"));
        f.press("Aspirin", "logsb");
        Dialog log = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MedicineLogFragment")).getDialog();
        idle();
        ExpandableListAdapter logs = ((ExpandableListView) log.findViewById(R.id.logslist)).getExpandableListAdapter();
        assertEquals(2, logs.getGroupCount());
        assertEquals(2, logs.getChildrenCount(0));
    }

    @Test
    public void reminderTakenSkippedAndSnoozedAtMostThreeTimes() throws Exception {
        f.add("Aspirin", 0);
        f.select("fdailyfreqs", 2);
        f.dose("fdailymedtimelistview", 1, 9, 0, "1", false);
        f.dose("fdailymedtimelistview", 2, 21, 0, "1", false);
        f.alarmOn("fdailymedtimelistview", 1);
        f.click("Save");
        MedicineData m = med("Aspirin");
        long alid = m.getAlarmId();
        String d0 = m.getStartDate();

        ShowNotificationActivity s = remind(alid);
        assertEquals("Aspirin", ((TextView) s.findViewById(R.id.snotificationname)).getText().toString());
        // Turned off before the next notification is built, so that notification leaves out the
        // treatment.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("prefAlarmTreatmentName", false).commit();
        s.findViewById(R.id.snotificationokbutton).performClick();
        assertEquals("TN", logs(m));
        // Taking the 9 AM dose schedules the 9 PM one, 5 minutes early.
        assertEquals(d0 + " 08:55 PM", alarm(alid));

        // the next reminder names the medicine, and the treatment only as the settings say
        AlarmPath.fire(AlarmPath.scheduledAlarm(alid));
        assertEquals("Date: " + d0 + "     Time: 09:00 PM\nMedicine: Aspirin\n",
                AlarmPath.notification(alid).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        AlarmPath.open(AlarmPath.notification(alid)).get().findViewById(R.id.snotificationskipbutton).performClick();
        assertEquals("STN", logs(m));
        // Skipping the 9 PM dose moves the alarm to the next day's 9 AM dose.
        assertEquals(day(d0, 1) + " 08:55 AM", alarm(alid));

        for (int i = 0; i < 3; i++) {
            // Measured from before the tap, so a snooze must land between 3 and 6 minutes ahead.
            long now = System.currentTimeMillis();
            remind(alid).findViewById(R.id.snotificationsnoozebutton).performClick();
            long later = AlarmPath.scheduledAlarm(alid).triggerAtTime - now;
            assertTrue(later > 3 * 60000 && later < 6 * 60000);
        }
        // After three snoozes, the next reminder hides Snooze.
        assertEquals(View.GONE, remind(alid).findViewById(R.id.snotificationsnoozebutton).getVisibility());
    }

    @Test
    public void weeklyAndIntervalNextDosesAndEndDates() throws Exception {
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String today = DoseForm.DAYS[dow - 1];
        f.add("Weekly", 1);
        f.select("f" + today + "freqs", 1);
        f.dose("f" + today + "medtimelistview", 1, 8, 0, "1", false);
        f.click("Save");
        MedicineData w = med("Weekly");
        remind(w.getAlarmId()).findViewById(R.id.snotificationokbutton).performClick();
        // A weekly dose comes back 7 days later.
        assertEquals(day(w.getStartDate(), 7) + " 07:55 AM", alarm(w.getAlarmId()));

        // every day at 12:03 AM, reminded the evening before: taken, the next alarm is the next day's;
        // a new dose keeps the dose's date
        f.add("Interval", 2);
        ((EditText) f.view("fintervalfreqv")).setText("1");
        f.select("fintervalfreqs", 1);
        f.dose("fintervalmedtimelistview", 1, 0, 3, "1", false);
        f.click("Save");
        MedicineData iv = med("Interval");
        remind(iv.getAlarmId()).findViewById(R.id.snotificationokbutton).performClick();
        // The 12:03 AM dose is reminded 5 minutes earlier, at 11:58 PM the day before.
        assertEquals(iv.getStartDate() + " 11:58 PM", alarm(iv.getAlarmId()));
        f.press("Interval", "editb");
        f.dose("fintervalmedtimelistview", 1, 0, 3, "2", false);
        f.click("Save");
        assertEquals("2", med("Interval").getMedFreq().get(0).getDose());
        // Changing only the dose leaves the alarm where it was.
        assertEquals(iv.getStartDate() + " 11:58 PM", alarm(iv.getAlarmId()));

        // past its end date: completed when the reminder goes off, with no notification
        f.add("Ended", 0);
        f.date("fstartdate", -3);
        f.date("fenddate", -1);
        f.select("fdailyfreqs", 1);
        f.dose("fdailymedtimelistview", 1, 10, 0, "1", false);
        f.click("Save");
        MedicineData e = med("Ended");
        // The start and end dates are both past, so firing the alarm completes the medicine
        // instead of notifying.
        AlarmPath.fire(AlarmPath.scheduledAlarm(e.getAlarmId()));
        assertNull(AlarmPath.notification(e.getAlarmId()));
        assertEquals(0, med("Ended").getIsActive());
        // Newest first: "C" completed, then "N" added.
        assertEquals("CN", logs(e));

        // ending tomorrow: tomorrow's dose is the last one, and taking it completes the medicine
        f.add("Last", 0);
        f.date("fenddate", 1);
        f.select("fdailyfreqs", 1);
        f.dose("fdailymedtimelistview", 1, 10, 0, "1", false);
        f.click("Save");
        MedicineData l = med("Last");
        remind(l.getAlarmId()).findViewById(R.id.snotificationokbutton).performClick();
        // Taking today's dose schedules tomorrow's, the last one before the end date.
        assertEquals(day(l.getStartDate(), 1) + " 09:55 AM", alarm(l.getAlarmId()));
        remind(l.getAlarmId()).findViewById(R.id.snotificationokbutton).performClick();
        assertEquals(0, med("Last").getIsActive());
        // Completion leaves the alarm row with status 2, not the 3 of a deactivation.
        assertEquals(2, db.alarmsTable.GetRowForMasterId(l.getAlarmId()).getAlstatus());
        // Completed, taken twice, then added.
        assertEquals("CTTN", logs(l));
    }

    @Test
    public void theDoseDialogOpensOnADeviceInAnotherLanguage() {
        Locale before = Locale.getDefault();
        // Only the form steps run under German. The finally block restores the locale so later
        // tests format dates as before.
        Locale.setDefault(Locale.GERMANY);
        try {
            f.add("Aspirin", 0);
            f.select("fdailyfreqs", 1);
            f.dose("fdailymedtimelistview", 1, 9, 0, "2", false);
        } finally {
            Locale.setDefault(before);
        }
        MedicineTimeData row = (MedicineTimeData) ((ListView) f.view("fdailymedtimelistview")).getAdapter().getItem(1);
        // The stored time stays "09:00 AM" although the dialog ran under a German locale.
        assertEquals("09:00 AM 2", row.getmTime() + " " + row.getmDose());
    }

    @Test
    public void aLogClosedBeforeItsLoadRunsLeavesTheScreenUp() {
        addDaily("Aspirin", 10);
        List<Runnable> loads = new ArrayList<>();
        // Background loads are queued instead of run, so the dialog can be dismissed before its
        // load runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        f.press("Aspirin", "logsb");
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MedicineLogFragment")).dismiss();
        idle();
        // The late loads must leave the activity and its list in place.
        for (Runnable load : loads) load.run();
        idle();
        assertEquals(1, f.items());
    }
}
