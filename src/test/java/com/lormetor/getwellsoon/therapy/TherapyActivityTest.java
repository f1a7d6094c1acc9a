/*
 * Robolectric tests of the therapy screen, driven through DoseForm with the "the" id prefix.
 * Before each test the database holds the treatment "Knee" and one doctor, and TherapyActivity is
 * already set up for that treatment. Each test fills the form, saves, then reads the row back with
 * th() and checks three things: the list text, the alarm time from AlarmPath, and the log
 * statuses, newest first. The helper add() wraps the common form steps. The reminder tests fire
 * alarms, open the notifications and press their buttons, then check the next alarm time and the
 * log.
 */
package com.lormetor.getwellsoon.therapy;

import static com.lormetor.getwellsoon.medicine.DoseForm.alarm;
import static com.lormetor.getwellsoon.medicine.DoseForm.day;
import static com.lormetor.getwellsoon.medicine.DoseForm.idle;
import static com.lormetor.getwellsoon.medicine.DoseForm.remind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.alarms.AlarmPath;
import com.lormetor.getwellsoon.alarms.ShowNotificationActivity;
import com.lormetor.getwellsoon.doctors.DoctorData;
import com.lormetor.getwellsoon.medicine.DoseForm;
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

@RunWith(RobolectricTestRunner.class)
public class TherapyActivityTest {
    /**
     * Opened on the test application that AlarmPath supplies, so that the rows and alarms the
     * screen writes land where AlarmPath reads them.
     */
    GWSDBAdapter db;
    int tid;
    /**
     * The activity under test, shared with the DoseForm below.
     */
    TherapyActivity a;
    DoseForm f;

    @Before
    public void openTheTreatmentsTherapies() {
        db = new GWSDBAdapter(AlarmPath.app()).open();
        db.OpenTreatment();
        db.OpenDoctors();
        db.OpenTherapy();
        db.OpenAlarms();
        db.OpenMedicineTherapyLogs();
        tid = (int) db.treatmentTable.Insert(new TreatmentData(0, 0, "Knee", "01-Jan-2020", "", "", 1L, 0));
        // The only doctor, so position 1 of the doctor spinner picks it, as the first test checks
        // through getDocname.
        db.doctorTable.Insert(new DoctorData(0, "Dr. Bone", "", "", "", "", "", "N", 1L));
        Intent i = new Intent(AlarmPath.app(), TherapyActivity.class).putExtra("TreatmentFormID", tid)
                .putExtra("TreatmentFormName", "Knee").putExtra("TreatmentFormPos", 0)
                .putExtra("TreatmentFormSearchFlag", 0).putExtra("TreatmentFormSearchText", "");
        a = Robolectric.buildActivity(TherapyActivity.class, i).setup().get();
        // The prefix makes every id lookup start with "the", e.g. view("fmname") looks up
        // "thefmname".
        f = new DoseForm(a, "the", R.id.therapyListView);
    }

    /**
     * Scans this treatment's therapies by name; the first match is returned, or null if there is
     * none (as after a delete).
     */
    TherapyData th(String name) {
        for (TherapyData t : db.therapyTable.GetAllRowsTreatment(tid)) if (t.getMedName().equals(name)) return t;
        return null;
    }

    /**
     * Therapy log entries are stored under type "T" and keyed by the therapy's id.
     */
    String logs(TherapyData t) {
        return DoseForm.logs(db, t.getMid(), "T");
    }

    // Adds a therapy once a day, or at an interval of days or hours, at this time with this reminder
    TherapyData add(String name, int freq, String every, int unit, int hour, int minute, int reminder) {
        // Only freq 0 uses the daily times list; any other freq enters its time in the interval
        // list.
        f.add(name, freq);
        f.select("freminder", reminder);
        // Sets the daily count spinner to position 1; the list text later reads "Daily 1 times".
        if (freq == 0) f.select("fdailyfreqs", 1);
        // The interval value and unit are only set for intervals, so every and unit are ignored
        // for other freqs.
        if (freq == 2) {
            ((EditText) f.view("fintervalfreqv")).setText(every);
            f.select("fintervalfreqs", unit);
        }
        // Row 1 of the times list gets the time and a dose of "1", without copying to the other
        // rows.
        f.dose(freq == 0 ? "fdailymedtimelistview" : "fintervalmedtimelistview", 1, hour, minute, "1", false);
        f.click("Save");
        // Read back from the database so the tests can use its start date and alarm id.
        return th(name);
    }

    @Test
    public void addsATherapyWithDoctorAndReminderAndWarnsOfAConflict() {
        f.add("Physio", 0);
        f.select("fdoctor", 1);
        f.select("fmunit", 1);
        f.select("freminder", 2);
        // An end date one day back fails the date check; the toast is read before anything else is
        // changed.
        f.date("fenddate", -1);
        f.click("Save");
        assertEquals("End Date cannot be before Start Date", ShadowToast.getTextOfLatestToast());
        // Clears the end date by tapping the control described "Clear end date"; the save then
        // goes ahead with no end date.
        f.click("Clear end date");
        f.select("fdailyfreqs", 1);
        f.dose("fdailymedtimelistview", 1, 10, 0, "1", false);
        f.click("Save");

        TherapyData t = th("Physio");
        assertEquals("Dr. Bone", t.getDocname());
        assertEquals("Hours", f.itemText("Physio", "ldoseunitv"));
        // The list shows the count and each time with its dose in brackets, one per line.
        assertEquals("Daily 1 times\n10:00 AM (1)", f.itemText("Physio", "ldosage"));
        // reminded 30 minutes before
        assertEquals(t.getStartDate() + " 09:30 AM", alarm(t.getAlarmId()));
        // A fresh therapy has one log entry, "N".
        assertEquals("N", logs(t));

        // Cleared so that the latest alert dialog can only be one raised by the next save.
        ShadowAlertDialog.reset();
        TherapyData m = add("Massage", 0, "", 0, 10, 20, 0);
        // Massage at 10:20 clashes with Physio at 10:00 on the same day, so a conflict dialog
        // appears.
        assertEquals("Conflict Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The conflict only warns: the therapy is still saved, and with reminder 0 the alarm is at
        // the dose time itself.
        assertEquals(m.getStartDate() + " 10:20 AM", alarm(m.getAlarmId()));
    }

    @Test
    public void editsDeactivatesSearchesLogsAndDeletes() {
        // Runs AsyncTask work at once, so the list and log loads finish inside each click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TherapyData t = add("Physio", 0, "", 0, 10, 0, 0);
        f.press("Physio", "editb");
        // Moving the row's time from 10:00 to 11:00 moves the alarm, and the stored time, to
        // match.
        f.dose("fdailymedtimelistview", 1, 11, 0, "1", false);
        f.click("Save");
        assertEquals(t.getStartDate() + " 11:00 AM", alarm(t.getAlarmId()));
        assertEquals("11:00 AM", th("Physio").getMedFreq().get(0).getMtime());
        // The edit adds one status in front of the "N" from the add.
        assertEquals("UN", logs(t));

        // saved with Active off: no rows, no reminder, shown as not active; then activated
        for (int freq = 0; freq < 3; freq++) {
            f.add("Off" + freq, freq);
            f.view("fisactive").performClick();
            f.click("Save");
            // A therapy saved inactive keeps no time rows, whichever of the three frequencies it
            // uses.
            assertNull(th("Off" + freq).getMedFreq());
            assertEquals("Not Active", f.itemText("Off" + freq, "lstatus"));
        }
        f.press("Off2", "editb");
        // Another click turns Active back on, and the interval row then needs a value and a time.
        f.view("fisactive").performClick();
        ((EditText) f.view("fintervalfreqv")).setText("6");
        f.dose("fintervalmedtimelistview", 1, 7, 0, "1", false);
        f.click("Save");
        TherapyData on = th("Off2");
        // Once active, the therapy gets an alarm at its first dose, 07:00 on its start date.
        assertEquals(on.getStartDate() + " 07:00 AM", alarm(on.getAlarmId()));

        ((EditText) f.view("lsearchtextr")).setText("phy");
        f.click("Search");
        // "phy" matches only Physio among the four therapies.
        assertEquals(1, f.items());
        // The second press of Search ends the search.
        f.click("Search");

        f.press("Physio", "logsb");
        Dialog log = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MedicineLogFragment")).getDialog();
        // The log dialog fills its list after it opens, so the queued work runs before the list is
        // read.
        idle();
        // The newest entry, in the first group, is the status written by the edit.
        assertEquals("U", ((MTLogsData) ((ExpandableListView) log.findViewById(R.id.logslist)).getExpandableListAdapter().getChild(0, 0)).getMtStatus());
        log.dismiss();
        f.click("Help");
        assertNotNull(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("HelpFragment")).getDialog());

        f.press("Physio", "delb");
        // The delete asks first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(th("Physio"));
        // Deleting the therapy also cancels its scheduled alarm.
        assertNull(alarm(t.getAlarmId()));
    }

    @Test
    public void reminderTakenSkippedCompletedAndIntervals() throws Exception {
        TherapyData t = add("Physio", 0, "", 0, 10, 0, 0);
        String d0 = t.getStartDate();
        // Fires the first reminder and opens its notification; the screen shows the therapy's
        // name.
        ShowNotificationActivity s = remind(t.getAlarmId());
        assertEquals("Physio", ((TextView) s.findViewById(R.id.snotificationname)).getText().toString());
        // Taken (OK) on a daily therapy moves the alarm on one day, to the same 10:00.
        s.findViewById(R.id.snotificationokbutton).performClick();
        assertEquals(day(d0, 1) + " 10:00 AM", alarm(t.getAlarmId()));
        AlarmPath.fire(AlarmPath.scheduledAlarm(t.getAlarmId()));   // the next reminder names the therapy
        assertEquals("Date: " + day(d0, 1) + "     Time: 10:00 AM\nTherapy: Physio\nFor: Knee\n",
                AlarmPath.notification(t.getAlarmId()).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        AlarmPath.open(AlarmPath.notification(t.getAlarmId())).get().findViewById(R.id.snotificationskipbutton).performClick();
        // Skipping also moves it on one day, now to d0 plus 2.
        assertEquals(day(d0, 2) + " 10:00 AM", alarm(t.getAlarmId()));
        // Newest first: S for the skip, T for taken, N for the add.
        assertEquals("STN", logs(t));

        // past its end date: completed in the therapy's own log, with no notification
        f.add("Ended", 0);
        // Starts three days back and ends yesterday, so the alarm falls after the end date.
        f.date("fstartdate", -3);
        f.date("fenddate", -1);
        f.select("fdailyfreqs", 1);
        f.dose("fdailymedtimelistview", 1, 8, 0, "1", false);
        f.click("Save");
        TherapyData e = th("Ended");
        AlarmPath.fire(AlarmPath.scheduledAlarm(e.getAlarmId()));
        assertNull(AlarmPath.notification(e.getAlarmId()));
        // The completion writes C, and no T or S is written.
        assertEquals("CN", logs(e));

        // every 2 hours from 00:30, reminded an hour before (the evening before)
        TherapyData n = add("Night", 2, "2", 0, 0, 30, 3);
        // 00:30 minus the hour's notice falls on the previous evening: 23:30 on the day before d0.
        assertEquals(day(d0, -1) + " 11:30 PM", alarm(n.getAlarmId()));
        remind(n.getAlarmId()).findViewById(R.id.snotificationokbutton).performClick();
        // Taken: the next dose is 00:30 + 2 h = 02:30, reminded an hour earlier at 01:30 on d0.
        assertEquals(d0 + " 01:30 AM", alarm(n.getAlarmId()));

        // every day at 12:10 AM, reminded 30 minutes before: taken, then a new duration keeps the dose's date
        TherapyData i = add("Walk", 2, "1", 1, 0, 10, 2);
        remind(i.getAlarmId()).findViewById(R.id.snotificationokbutton).performClick();
        // Taken: the next dose is 00:10 on the day after d0, reminded 30 minutes before, at 23:40
        // on d0.
        assertEquals(d0 + " 11:40 PM", alarm(i.getAlarmId()));
        f.press("Walk", "editb");
        f.dose("fintervalmedtimelistview", 1, 0, 10, "2", false);
        f.click("Save");
        // Saving a new dose at the same time leaves the pending alarm where it was.
        assertEquals(d0 + " 11:40 PM", alarm(i.getAlarmId()));

        // ending tomorrow: the last session performed is logged, then the therapy is completed
        f.add("Last", 0);
        f.date("fenddate", 1);
        f.select("fdailyfreqs", 1);
        f.dose("fdailymedtimelistview", 1, 9, 0, "1", false);
        f.click("Save");
        TherapyData l = th("Last");
        remind(l.getAlarmId()).findViewById(R.id.snotificationokbutton).performClick();
        // Each OK logs a T, and the second one passes the end date, so the therapy is completed.
        remind(l.getAlarmId()).findViewById(R.id.snotificationokbutton).performClick();
        assertEquals(0, th("Last").getIsActive());
        // Newest first: C, the two takes, then the N from the add; the row is also marked
        // inactive.
        assertEquals("CTTN", logs(l));
    }
}
