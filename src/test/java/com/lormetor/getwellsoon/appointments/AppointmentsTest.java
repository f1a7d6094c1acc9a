/*
 * Robolectric tests of the Appointments screen for one treatment, driven mostly by tapping labels
 * through ScreenTaps. Setup inserts the treatment "Knee" and the doctor "Dr Rao", opens the tables
 * the checks read, and moves `day` two days ahead so reminders fall in the future. The first test
 * adds, edits, searches and deletes appointments and checks the alarm scheduled for each. The
 * second fires a reminder and follows it into ShowNotificationActivity and its OK. The last two
 * check that a date saved under another locale is asked for again, and that an appointment at
 * midnight on the 1st is in its month.
 */
package com.lormetor.getwellsoon.appointments;

import static com.lormetor.getwellsoon.ScreenTaps.find;
import static com.lormetor.getwellsoon.ScreenTaps.pickDate;
import static com.lormetor.getwellsoon.ScreenTaps.pickTime;
import static com.lormetor.getwellsoon.ScreenTaps.tap;
import static com.lormetor.getwellsoon.ScreenTaps.tapGroup;
import static com.lormetor.getwellsoon.ScreenTaps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.alarms.AlarmPath;
import com.lormetor.getwellsoon.alarms.ShowNotificationActivity;
import com.lormetor.getwellsoon.doctors.DoctorData;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
    GWSDBAdapter gwsDB;
    int tid;
    /**
     * Two days ahead after setup; the second test moves it on by a further day on each pass of its
     * loop.
     */
    Calendar day = Calendar.getInstance();

    @Before
    public void makeTreatmentAndDoctor() {
        gwsDB = new GWSDBAdapter(RuntimeEnvironment.getApplication()).open();
        gwsDB.OpenTreatment();
        gwsDB.OpenDoctors();
        gwsDB.OpenAppointments();
        gwsDB.OpenAlarmMaster();
        gwsDB.OpenAlarms();
        // Cast to int because start() puts the id into the intent as an int extra.
        tid = (int) gwsDB.treatmentTable.Insert(new TreatmentData(0, 0, "Knee", "01-Jan-2024", "", "", 1L, 0));
        gwsDB.doctorTable.Insert(new DoctorData(0, "Dr Rao", "", "", "", "", "", "N", 1L));
        day.add(Calendar.DATE, 2);
    }

    @After
    public void closeDB() {
        gwsDB.close();
    }

    private Appointments start() {
        // Besides the id and name, the screen hands the position and search extras back to
        // TreatmentList's static fields on back, as the end of the first test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Appointments.class)
                .putExtra("TreatmentFormID", tid).putExtra("TreatmentFormName", "Knee").putExtra("TreatmentFormPos", 2)
                .putExtra("TreatmentFormSearchFlag", 1).putExtra("TreatmentFormSearchText", "Kn");
        return Robolectric.buildActivity(Appointments.class, intent).setup().get();
    }

    // Fills the form the add or edit button opened and saves it: doctor and reminder are spinner positions.
    private static void fill(Appointments apps, int hour, int minute, int doctor, int reminder, String notes) {
        // Only the time is picked here; a test that wants a particular date picks it before
        // calling fill.
        pickTime(apps, R.id.appftime, hour, minute);
        ((Spinner) apps.findViewById(R.id.appfdoctor)).setSelection(doctor);
        ((Spinner) apps.findViewById(R.id.appfreminder)).setSelection(reminder);
        type(apps, R.id.appfnotes, notes);
        tap(apps, "Save");
    }

    private long at(int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        // The given hour and minute on `day`, with seconds and milliseconds zeroed so it equals
        // the stored times exactly; at(9, 30) is 30 minutes before a 10:00 appointment.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private AppointmentData stored(int i) {
        // Index i follows the order GetAllRowsTreatment returns, which is by appointment time.
        return gwsDB.appointmentsTable.GetAllRowsTreatment(tid).get(i);
    }

    private static int shown(Appointments apps) {
        // The number of groups is the number of appointments the list shows.
        return ((ExpandableListView) apps.findViewById(R.id.appointmentListView)).getExpandableListAdapter().getGroupCount();
    }

    @Test
    public void appointmentsAreAddedWithRemindersEditedSearchedAndDeleted() {
        Appointments apps = start();
        ExpandableListView list = apps.findViewById(R.id.appointmentListView);
        assertEquals("No Appointments.", ((TextView) apps.findViewById(R.id.appmsgt)).getText().toString());

        tap(apps, "Add Appointment");
        // An empty form is refused before a date is picked.
        tap(apps, "Save"); // neither a doctor nor notes
        assertEquals("Please select a Doctor or enter value for Notes", ShadowToast.getTextOfLatestToast());
        pickDate(apps, R.id.appfdate, day);
        // Doctor position 1 picks Dr Rao, and reminder position 3 is "30 Mins", so a 10:00
        // appointment gets its alarm at 9:30.
        fill(apps, 10, 0, 1, 3, "Bring the X-rays");
        String month = new SimpleDateFormat("MMM-yyyy").format(day.getTime());
        assertEquals("Appointments (" + month + ")", apps.getTitle());
        // The saved appointment's group is left expanded.
        assertTrue(list.isGroupExpanded(0));
        find(apps, "Dr Rao");
        AppointmentData first = stored(0);
        long alid = gwsDB.alarmMasterTable.GetAlarmIdForTypeAndId(first.getAppid(), "appointment");
        assertEquals(alid, first.getAlarmid());
        assertEquals(at(10, 0), first.getAppDateTime());
        // Alarm status 0 for a reminder that is scheduled and not yet shown.
        assertEquals(0, gwsDB.alarmsTable.GetRowForMasterId(alid).getAlstatus());
        assertEquals(at(9, 30), AlarmPath.scheduledAlarm(alid).triggerAtTime);

        // another appointment 20 minutes later is taken, with a warning
        tap(apps, "Add Appointment");
        pickDate(apps, R.id.appfdate, day);
        // Reminder position 1 fires at the appointment time itself: 10:20 gives an alarm at 10:20.
        fill(apps, 10, 20, 0, 1, "Physio");
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .startsWith("Another Appointment found around the same time"));
        ShadowDialog.getLatestDialog().dismiss();
        long alid2 = stored(1).getAlarmid();
        assertEquals(at(10, 20), AlarmPath.scheduledAlarm(alid2).triggerAtTime);

        // edits move the first reminder and drop the second
        tapGroup(list, 0);
        tap(apps, "Edit");
        assertEquals("Edit Appointment", apps.getTitle());
        assertEquals("Dr Rao", ((Spinner) apps.findViewById(R.id.appfdoctor)).getSelectedItem().toString());
        assertEquals("30 Mins", ((Spinner) apps.findViewById(R.id.appfreminder)).getSelectedItem().toString());
        // Moving the time to 11:00 keeps the 30-minute reminder, so the alarm moves to 10:30.
        pickTime(apps, R.id.appftime, 11, 0);
        tap(apps, "Save");
        assertEquals(at(10, 30), AlarmPath.scheduledAlarm(alid).triggerAtTime);
        // Notes not changed in the edit are kept.
        assertEquals("Bring the X-rays", stored(0).getAppNotes());
        tapGroup(list, 0); // the list is by time: Physio comes first now
        tap(apps, "Edit");
        ((Spinner) apps.findViewById(R.id.appfreminder)).setSelection(0);
        tap(apps, "Save");
        assertNull(AlarmPath.scheduledAlarm(alid2));
        assertEquals(3, gwsDB.alarmsTable.GetRowForMasterId(alid2).getAlstatus());

        // "X-ray" matches only the first appointment's notes.
        type(apps, R.id.appsearchtextr, "X-ray");
        tap(apps, "Search");
        assertEquals("Appointment Search", apps.getTitle());
        assertEquals(1, shown(apps));
        // A second tap on Search leaves the search and shows the whole month again.
        tap(apps, "Search");
        assertEquals(2, shown(apps));
        tap(apps, "Previous Month");
        assertEquals(0, shown(apps));
        tap(apps, "Next Month");
        assertEquals(2, shown(apps));

        // Group 1 is the 11:00 appointment, now behind the 10:20 one.
        tapGroup(list, 1);
        tap(apps, "Delete");
        assertEquals(1, shown(apps));
        assertNull(AlarmPath.scheduledAlarm(alid));
        // Deleting also removes its alarmmaster entry, so the lookup gives 0, and its alarms row
        // is gone too.
        assertEquals(0, gwsDB.alarmMasterTable.GetAlarmIdForTypeAndId(first.getAppid(), "appointment"));
        assertNull(gwsDB.alarmsTable.GetRowForMasterId(alid));

        tap(apps, "Help");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Back finishes the screen and writes the extras from start() into TreatmentList's static
        // fields.
        apps.onBackPressed();
        assertTrue(apps.isFinishing());
        assertEquals(2, TreatmentList.s_addmodgrouppos);
        assertEquals(1, TreatmentList.s_searchFlag);
        assertEquals("Kn", TreatmentList.s_searchText);
    }

    @Test
    public void theReminderShowsTheAppointmentAndOkKeepsTheNotesEditedThere() {
        Appointments apps = start();
        tap(apps, "Add Appointment");
        pickDate(apps, R.id.appfdate, day);
        fill(apps, 10, 0, 1, 2, "Bring the X-rays");
        AppointmentData app = stored(0);
        // Reminder position 2 fires 15 minutes early: 10:00 gives 9:45.
        assertEquals(at(9, 45), AlarmPath.scheduledAlarm(app.getAlarmid()).triggerAtTime);

        AlarmPath.fire(AlarmPath.scheduledAlarm(app.getAlarmid()));
        Notification notification = AlarmPath.notification(app.getAlarmid());
        assertEquals("Appointment Reminder", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("Doctor: Dr Rao"));
        ShowNotificationActivity shown = AlarmPath.open(notification).get();
        // Opening the reminder screen removes the posted notification.
        assertNull(AlarmPath.notification(app.getAlarmid()));
        find(shown, "Appointment Reminder");
        find(shown, app.getAppDate() + " - 10:00 AM");
        find(shown, "Dr Rao");
        find(shown, "Knee");
        find(shown, "Bring the X-rays");
        type(shown, R.id.snotificationdosenotes, "X-rays and the MRI");
        tap(shown, "OK");
        assertTrue(shown.isFinishing());
        // OK sets the alarm status to 2, stores the notes edited on the reminder screen and marks
        // the appointment completed with "1".
        assertEquals(2, gwsDB.alarmsTable.GetRowForMasterId(app.getAlarmid()).getAlstatus());
        assertEquals("X-rays and the MRI", stored(0).getAppNotes());
        assertEquals("1", stored(0).getAppStatus());

        // notes cleared on a reminder are not saved blank; notes left as they were are kept; OK records it done either way
        for (int i = 1; i <= 2; i++) {
            // Each pass uses the next day, so the new appointment is stored at index i and the
            // same-time warning is not raised.
            day.add(Calendar.DATE, 1);
            tap(apps, "Add Appointment");
            pickDate(apps, R.id.appfdate, day);
            fill(apps, 10, 0, 0, 1, "Fasting");
            long alid2 = stored(i).getAlarmid();
            AlarmPath.fire(AlarmPath.scheduledAlarm(alid2));
            ShowNotificationActivity second = AlarmPath.open(AlarmPath.notification(alid2)).get();
            // On the first pass the notes are cleared and on the second left alone; both times the
            // stored notes stay "Fasting".
            if (i == 1) type(second, R.id.snotificationdosenotes, "");
            tap(second, "OK");
            assertEquals("Fasting", stored(i).getAppNotes());
            assertEquals("1", stored(i).getAppStatus());
            assertEquals(2, gwsDB.alarmsTable.GetRowForMasterId(alid2).getAlstatus());
        }
    }

    @Test
    public void aDateWrittenBeforeALanguageChangeIsAskedForAgainOnSave() {
        Appointments apps = start();
        tap(apps, "Add Appointment");
        // Saved without picking a date, under the locale in force before the switch below.
        fill(apps, 10, 0, 1, 0, "Bring the X-rays");
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            apps = start();
            tapGroup(apps.findViewById(R.id.appointmentListView), 0);
            tap(apps, "Edit");
            tap(apps, "Save");
            // Under the French locale the stored date is not accepted, so Save asks for it again
            // and the form stays open.
            assertEquals("Please select a value for Date and Time", ShadowToast.getTextOfLatestToast());
            assertEquals("Edit Appointment", apps.getTitle());
            pickDate(apps, R.id.appfdate, Calendar.getInstance());
            fill(apps, 11, 0, 1, 0, "Bring the X-rays");
            // The date is stored in the format of the default locale at save time, here French.
            assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new java.util.Date()), stored(0).getAppDate());
            assertEquals("11:00 AM", stored(0).getAppTime());
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void anAppointmentAtMidnightOnTheFirstIsInTheMonth() {
        Calendar first = Calendar.getInstance();
        // 00:00:00.000 on the 1st of the current month, the earliest instant of the month.
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        first.set(Calendar.MILLISECOND, 0);
        gwsDB.appointmentsTable.Insert(new AppointmentData(0, tid, 0, "No Doctor", "New month", 1L,
                first.getTimeInMillis(), "", "12:00 AM", 0, 0, "1"));
        // The month listing includes an appointment at exactly its start.
        assertEquals(1, shown(start()));
    }
}
