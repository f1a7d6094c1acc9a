/*
 * Exercises the measurements screen opened from a treatment under Robolectric, with a database
 * holding the treatment, measurement and alarm tables. Helpers find views by their exact text,
 * build list rows from the adapters and open the date and time pickers. The tests cover the
 * treatment's types and the values of each type, including their stored time in milliseconds. They
 * also cover the graph's hourly, weekly and monthly buckets, read by reflection from GWSGraphView,
 * and an activity timer. That timer is stored as alarm rows and driven through the notification
 * that AlarmPath opens. The fields db, tid, ctl and act are set in openFromATreatment and shared
 * by every helper.
 */
package com.lormetor.getwellsoon.measurement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.alarms.AlarmData;
import com.lormetor.getwellsoon.alarms.AlarmPath;
import com.lormetor.getwellsoon.alarms.ShowNotificationActivity;
import com.lormetor.getwellsoon.treatment.TreatmentData;
import com.lormetor.getwellsoon.utils.GWSGraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementsActivityTest {
    GWSDBAdapter db;
    int tid;
    /**
     * Kept so a test can pause and resume the activity itself and make it reload its list after
     * the timer stops.
     */
    ActivityController<MeasurementsActivity> ctl;
    MeasurementsActivity act;

    @Before
    public void openFromATreatment() {
        db = new GWSDBAdapter(AlarmPath.app()).open();
        db.OpenTreatment();
        db.OpenMeasurements();
        db.OpenAlarms();
        db.OpenAlarmMaster();
        tid = (int) db.treatmentTable.Insert(new TreatmentData(0, 0, "Knee", "01-Dec-2026", "", "physio", 1L, 0));
        Intent intent = new Intent(AlarmPath.app(), MeasurementsActivity.class).putExtra("TreatmentFormID", tid)
                .putExtra("TreatmentFormName", "Knee").putExtra("TreatmentFormPos", 0)
                .putExtra("TreatmentFormSearchFlag", 0).putExtra("TreatmentFormSearchText", "");
        // setup() brings the activity to resumed, so the treatment's empty list and its message
        // are already shown.
        ctl = Robolectric.buildActivity(MeasurementsActivity.class, intent).setup();
        act = ctl.get();
    }

    @After
    public void closeDB() {
        db.close();
    }

    /**
     * Runs the tasks posted to the main looper, such as the work behind dialog buttons, so their
     * effects are visible before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Clicks the one visible view of the screen showing this text or description.
    void click(String label) {
        // findViewsWithText matches by containment and ignores case, so the loop below keeps only
        // views whose text or description equals the label exactly.
        ArrayList<View> found = new ArrayList<>();
        act.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        List<View> exact = new ArrayList<>();
        for (View v : found) {
            // Image buttons carry no text, so their content description, such as "Show or hide
            // graph", is compared instead.
            CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            if (label.equals(String.valueOf(t))) exact.add(v);
        }
        // The label doubles as the failure message, so a missing or ambiguous label is reported by
        // name.
        assertEquals(label, 1, exact.size());
        exact.get(0).performClick();
        idle();
    }

    /**
     * The same list view shows the treatment's types and the list of all types, depending on the
     * screen the activity is on.
     */
    ExpandableListAdapter types() {
        return ((ExpandableListView) act.findViewById(R.id.treatmentMeasurementListView)).getExpandableListAdapter();
    }

    List<String> typeNames() {
        List<String> names = new ArrayList<>();
        for (int g = 0; g < types().getGroupCount(); g++) names.add(((MeasurementTypeData) types().getGroup(g)).getTypeName());
        return names;
    }

    // The buttons a user sees on expanding a type of the list.
    View typeRow(String type) {
        // The type must be listed, or indexOf gives -1. The child row is built fresh with no view
        // to reuse, and the clicks on its buttons reach the activity's handlers.
        int g = typeNames().indexOf(type);
        return types().getChildView(g, 0, true, null, (ViewGroup) act.findViewById(R.id.treatmentMeasurementListView));
    }

    int mtid(String type) {
        return ((MeasurementTypeData) types().getGroup(typeNames().indexOf(type))).getMtid();
    }

    ExpandableListAdapter values() {
        return ((ExpandableListView) act.findViewById(R.id.measurementValuesListView)).getExpandableListAdapter();
    }

    /**
     * Each value group is built as it would be drawn, and its value text is read; for a pulse of
     * 72 it reads "72 bpm".
     */
    List<String> valueTexts() {
        List<String> texts = new ArrayList<>();
        ViewGroup list = act.findViewById(R.id.measurementValuesListView);
        for (int g = 0; g < values().getGroupCount(); g++)
            texts.add(((TextView) values().getGroupView(g, false, null, list).findViewById(R.id.tmrvval)).getText().toString());
        return texts;
    }

    View valueRow(int g) {
        return values().getChildView(g, 0, true, null, (ViewGroup) act.findViewById(R.id.measurementValuesListView));
    }

    // From the list of the treatment's types: the types not used yet, then the one chosen.
    void select(String type) {
        // From the treatment's list the floating button opens all unused types; the row's select
        // button then opens the add form for that type.
        act.findViewById(R.id.measurementfab).performClick();
        typeRow(type).findViewById(R.id.tmrlselb).performClick();
    }

    /**
     * daysAgo may be negative to pick a future day; Calendar.add moves across month and year
     * boundaries. Each dialog is confirmed and the looper idled so the form shows the chosen date
     * before the time is picked.
     */
    void pick(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        act.findViewById(R.id.mmfdate).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        act.findViewById(R.id.mmftime).performClick();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(hour, minute);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    void save(String v1, String v2) {
        ((EditText) act.findViewById(R.id.mmfval1)).setText(v1);
        ((EditText) act.findViewById(R.id.mmfval2)).setText(v2);
        click("Save");
    }

    // A value recorded at that time, from the values screen of its type.
    void record(String v1, String v2, int daysAgo, int hour, int minute) {
        act.findViewById(R.id.measurementfab).performClick();
        pick(daysAgo, hour, minute);
        save(v1, v2);
    }

    GWSGraphView graph() {
        ViewGroup w = act.findViewById(R.id.GraphViewW);
        // The graph is rebuilt into this container, and the assertion checks it holds one graph
        // view.
        assertEquals(1, w.getChildCount());
        return (GWSGraphView) w.getChildAt(0);
    }

    /**
     * Reads a float[] field of the graph by name, either "values" or "values2", since the series
     * are not exposed otherwise.
     */
    static float[] series(GWSGraphView g, String name) {
        return ReflectionHelpers.getField(g, name);
    }

    static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c;
    }

    AlarmData timer() {
        // The timer's alarm row is found through the master entry looked up by type 1 and the key
        // "measurementauto".
        return db.alarmsTable.GetRowForMasterId(db.alarmMasterTable.GetAlarmIdForTypeAndId(1, "measurementauto"));
    }

    Notification timerNotification() {
        // Returns null when no notification for the timer is showing, which the timer tests rely
        // on.
        return AlarmPath.notification(db.alarmMasterTable.GetAlarmIdForTypeAndId(1, "measurementauto"));
    }

    @Test
    public void theTreatmentsTypesAndSelectingAnUnusedOneForItsFirstValue() {
        assertEquals("No Measurements added for this Treatment.", ((TextView) act.findViewById(R.id.measurementmsgt)).getText().toString());
        act.findViewById(R.id.measurementfab).performClick();
        assertEquals("All Measurements", act.getTitle());
        // 13 types are offered on a treatment with no values; once Pulse has one it drops out,
        // leaving 12.
        assertEquals(13, typeNames().size());
        typeRow("Pulse").findViewById(R.id.tmrlselb).performClick();
        assertEquals("Pulse: Add", act.getTitle());
        save("72", "");

        assertEquals("Pulse", act.getTitle());
        assertEquals(Arrays.asList("72 bpm"), valueTexts());
        act.onBackPressed();
        assertEquals(Arrays.asList("Pulse"), typeNames());
        act.findViewById(R.id.measurementfab).performClick();
        assertEquals(12, typeNames().size());
        assertFalse(typeNames().contains("Pulse"));
    }

    @Test
    public void addingWithThePickersTwoValuesForBloodPressureAndThePainLevelSpinner() {
        select("Blood Pressure");
        assertEquals(View.VISIBLE, act.findViewById(R.id.mmfval2).getVisibility());
        assertEquals("Sys", ((EditText) act.findViewById(R.id.mmfval1)).getHint().toString());
        pick(1, 8, 30);
        save("120", "80");
        act.onBackPressed();
        MeasurementData bp = db.measurementTable.GetMeasurementTypeValuesForTreatment(tid, mtid("Blood Pressure")).get(0);
        // The stored time is formatted "hh:mm a", so 8:30 becomes "08:30 AM".
        assertEquals("120 80 08:30 AM", bp.getVal1() + " " + bp.getVal2() + " " + bp.getMmTime());
        Calendar at = daysAgo(1);
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The stored datetime is yesterday at 08:30:00.000 local time in milliseconds, with
        // seconds and millis zero.
        assertEquals(at.getTimeInMillis(), bp.getDatetime());

        select("Pain Level");
        Spinner pain = act.findViewById(R.id.mmfval1s1);
        assertEquals(View.VISIBLE, pain.getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.mmfval1).getVisibility());
        // Pain Level shows a spinner of 6 levels instead of the text field; selection 3 is saved
        // as "3 - Severe".
        assertEquals(6, pain.getAdapter().getCount());
        pain.setSelection(3);
        click("Save");
        assertEquals(Arrays.asList("3 - Severe"), valueTexts());
    }

    @Test
    public void aMissingValueOrAFutureTimeIsRefused() {
        select("Blood Pressure");
        save("", "");
        assertEquals("Value cannot be blank", ShadowToast.getTextOfLatestToast());
        // Blood pressure needs both values, so a blank second value is refused as well.
        save("120", "");
        assertEquals("Value cannot be blank", ShadowToast.getTextOfLatestToast());
        // -1 picks tomorrow. The save is refused with the toast, the form stays open and nothing
        // is stored.
        pick(-1, 9, 0);
        save("120", "80");
        assertEquals("Date and Time  cannot be greater than Current Date and Time", ShadowToast.getTextOfLatestToast());
        assertEquals("Blood Pressure: Add", act.getTitle());
        act.onBackPressed();
        assertTrue(typeNames().contains("Blood Pressure"));
        assertEquals(0, db.measurementTable.GetMeasurementTypeValuesCountForTreatment(tid, mtid("Blood Pressure")));
    }

    @Test
    public void editingAndDeletingAValueAndDeletingATypeAfterAsking() {
        select("Weight");
        save("180", "");
        valueRow(0).findViewById(R.id.tmrvleditb).performClick();
        assertEquals("Weight: Edit", act.getTitle());
        assertEquals("180", ((EditText) act.findViewById(R.id.mmfval1)).getText().toString());
        save("178", "");
        assertEquals(Arrays.asList("178 lb"), valueTexts());
        // Deleting a type's last value leaves the values screen and drops the type from the
        // treatment's list.
        valueRow(0).findViewById(R.id.tmrvldelb).performClick();
        // its last value gone, the type leaves the treatment's list
        assertEquals("Selected Measurements", act.getTitle());
        assertEquals(0, typeNames().size());

        select("Weight");
        save("178", "");
        act.onBackPressed();
        select("Pulse");
        save("70", "");
        act.onBackPressed();
        // Read before the delete, since mtid can only find a type still in the list.
        int weight = mtid("Weight");
        typeRow("Weight").findViewById(R.id.tmrldelb).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the type and its values; the positive one below removes both.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Weight", "Pulse"), typeNames());
        typeRow("Weight").findViewById(R.id.tmrldelb).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Pulse"), typeNames());
        assertEquals(0, db.measurementTable.GetMeasurementTypeValuesCountForTreatment(tid, weight));
    }

    @Test
    public void theGraphSumsStepsByDayWeekAndMonthAndMovesBetweenPeriods() {
        // Yesterday's values are 1000 at 09:10, 500 at 09:40 and 300 at 14:05. Saving shows today,
        // which has none, so all 24 hourly buckets are 0.
        select("Steps");
        pick(1, 9, 10);
        save("1000", "");
        record("500", "", 1, 9, 40);
        record("300", "", 1, 14, 5);
        // today: nothing
        assertEquals(View.VISIBLE, act.findViewById(R.id.measurementgraphcontainer).getVisibility());
        assertEquals(0, valueTexts().size());
        float[] day = new float[24];
        assertArrayEquals(day, series(graph(), "values"), 0);

        click("Previous");
        // Values in the same hour are summed: 1000 + 500 = 1500 at hour 9.
        day[9] = 1500;
        day[14] = 300;
        assertArrayEquals(day, series(graph(), "values"), 0);
        assertEquals(3, valueTexts().size());
        Calendar y = daysAgo(1);
        click("Week");
        float[] week = new float[7];
        // Weekly buckets count from the first day of the week, so a Tuesday in a Sunday-first
        // locale lands in (3 - 1 + 7) % 7 = 2, holding the day's total 1800.
        week[(y.get(Calendar.DAY_OF_WEEK) - y.getFirstDayOfWeek() + 7) % 7] = 1800;
        assertArrayEquals(week, series(graph(), "values"), 0);
        click("Month");
        float[] month = new float[y.getActualMaximum(Calendar.DAY_OF_MONTH)];
        // Monthly buckets are one per day of the month, starting at index 0 for day 1.
        month[y.get(Calendar.DAY_OF_MONTH) - 1] = 1800;
        assertArrayEquals(month, series(graph(), "values"), 0);
        click("Next");
        // Next moves to the following month, which holds none of the values.
        for (float v : series(graph(), "values")) assertEquals(0, v, 0);

        click("Line");
        assertEquals(GWSGraphView.LINE, graph().isType());
        click("Bar");
        assertEquals(GWSGraphView.BAR, graph().isType());
        // Hiding the graph leaves the values list as it was.
        click("Show or hide graph");
        assertEquals(View.GONE, act.findViewById(R.id.measurementgraphcontainer).getVisibility());
        assertEquals(3, valueTexts().size());
        click("Show or hide graph");
        assertEquals(View.VISIBLE, act.findViewById(R.id.measurementgraphcontainer).getVisibility());
    }

    @Test
    public void theGraphAveragesOtherTypesAndDrawsTwoSeriesForBloodPressure() {
        select("Blood Pressure");
        pick(1, 8, 10);
        save("120", "80");
        record("130", "90", 1, 8, 50);
        click("Previous");
        GWSGraphView g = graph();
        assertTrue(g.isValues2Flag());
        // Other types are averaged per bucket: (120 + 130) / 2 = 125 and (80 + 90) / 2 = 85 at
        // hour 8, with blood pressure filling a second series.
        assertEquals(125, series(g, "values")[8], 0);
        assertEquals(85, series(g, "values2")[8], 0);
    }

    @Test
    public void aValueAtMidnightCountsInItsDay() {
        select("Pulse");
        pick(0, 0, 0);
        save("60", "");
        // 00:00 falls in hour bucket 0 of today and in today's weekly bucket.
        assertEquals(60, series(graph(), "values")[0], 0);
        click("Week");
        assertEquals(60, series(graph(), "values")[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.getInstance().getFirstDayOfWeek() + 7) % 7], 0);
    }

    @Test
    public void theTimerStartedFromTheFormIsPausedResumedAndStoppedFromItsNotification() {
        select("Walking");
        click("Start activity timer");
        // Status 1 marks the timer as running, and its notification is posted at once.
        assertEquals(1, timer().getAlstatus());
        assertEquals("Activity: Walking", shadowOf(timerNotification()).getContentTitle());
        // it runs for half an hour
        AlarmData run = timer();
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy"), time = new SimpleDateFormat("hh:mm a");
        Calendar started = Calendar.getInstance();
        started.add(Calendar.MINUTE, -30);
        // The start is rewritten as 30 minutes ago in the same day and time formats the row uses,
        // so stopping it later records about half an hour.
        run.setAldate(day.format(started.getTime()));
        run.setAltime(time.format(started.getTime()));
        db.alarmsTable.UpdateRow(run);

        ActivityController<ShowNotificationActivity> shown = AlarmPath.open(timerNotification());
        assertEquals("Activity: Walking", ((TextView) shown.get().findViewById(R.id.ashownotificagtionheadtitle)).getText().toString());
        // Opening the notification removes it; pausing and resuming post it again.
        assertNull(timerNotification());
        TextView pause = shown.get().findViewById(R.id.snotificationsnoozebutton);
        assertEquals("Pause", pause.getText().toString());
        pause.performClick();
        shown.pause().stop().destroy();
        // Pause sets the snooze flag to "Y" and retitles the notification; Resume sets it back to
        // "N".
        assertEquals("Y", timer().getAlsnoozeflag());
        assertEquals("Paused Activity: Walking", shadowOf(timerNotification()).getContentTitle());

        shown = AlarmPath.open(timerNotification());
        TextView resume = shown.get().findViewById(R.id.snotificationsnoozebutton);
        assertEquals("Resume", resume.getText().toString());
        resume.performClick();
        shown.pause().stop().destroy();
        assertEquals("N", timer().getAlsnoozeflag());

        shown = AlarmPath.open(timerNotification());
        TextView stop = shown.get().findViewById(R.id.snotificationokbutton);
        assertEquals("Stop", stop.getText().toString());
        stop.performClick();
        shown.pause().stop().destroy();
        assertNull(timerNotification());
        // Stop removes the notification and sets status 3.
        assertEquals(3, timer().getAlstatus());

        // Pausing and resuming the activity reloads the list, which now holds the timed value. The
        // stored start keeps no seconds, so the minutes are checked against 30 to 32 rather than
        // exactly 30.
        ctl.pause().resume();
        assertEquals(Arrays.asList("Walking"), typeNames());
        int mins = Integer.parseInt(db.measurementTable.GetMeasurementTypeValuesForTreatment(tid, mtid("Walking")).get(0).getVal1());
        assertTrue("minutes run: " + mins, mins >= 30 && mins <= 32);
    }

    @Test
    public void theTimerStartsFromTheValuesScreenOrTheListAndASecondStartIsRefused() {
        select("Running");
        save("20", "");
        // Starting the timer from the values screen returns to the treatment's list.
        click("Start activity timer");
        assertEquals(1, timer().getAlstatus());
        assertEquals("Activity: Running", shadowOf(timerNotification()).getContentTitle());
        assertEquals("Selected Measurements", act.getTitle());

        typeRow("Running").findViewById(R.id.tmrlplayb).performClick();
        // Only one timer may run, so a second start is refused with a toast naming the running
        // one.
        assertEquals("Cannot start another Activity.\nOngoing Activity: Running", ShadowToast.getTextOfLatestToast());

        ActivityController<ShowNotificationActivity> shown = AlarmPath.open(timerNotification());
        shown.get().findViewById(R.id.snotificationokbutton).performClick();
        shown.pause().stop().destroy();
        assertEquals(3, timer().getAlstatus());
        // Once the first timer is stopped, the list's play button can start a new one.
        typeRow("Running").findViewById(R.id.tmrlplayb).performClick();
        assertEquals(1, timer().getAlstatus());
        assertEquals("Activity: Running", shadowOf(timerNotification()).getContentTitle());
    }

    @Test
    public void helpShowsTheTopicsOfTheScreen() {
        // AsyncTasks run inline on the calling thread, so the help topics are loaded before the
        // dialog is inspected.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click("Help");
        ExpandableListView topics = ShadowDialog.getLatestDialog().findViewById(R.id.helpdialoglist);
        assertEquals(3, topics.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void theGraphScaleReachesASecondSeriesHigherThanTheFirst() {
        select("Blood Pressure");
        pick(1, 8, 10);
        // The second value, 120, is above the first, 80.
        save("80", "120");
        click("Previous");
        GWSGraphView g = graph();
        // The scale labels are only computed while drawing, so the graph is drawn onto a 480 by
        // 320 bitmap first; the top label must reach the higher second series.
        g.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        String[] scale = ReflectionHelpers.getField(g, "verlabels");
        assertTrue("top of the scale: " + scale[0], Float.parseFloat(scale[0]) >= 120);
    }
}
