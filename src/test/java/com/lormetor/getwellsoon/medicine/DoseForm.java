package com.lormetor.getwellsoon.medicine;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.alarms.AlarmPath;
import com.lormetor.getwellsoon.alarms.ShowNotificationActivity;
import com.lormetor.getwellsoon.utils.MTLogsData;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

// Test helper: drives the medicine and the therapy screens the way a user does. Both have the same form
// and list, with ids that differ only in their prefix (medf/medl and thef/thel).
public class DoseForm {
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, because Sunday is 1 there; the names also build ids,
     * such as "f" + "mon" + "cb".
     */
    public static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
    /**
     * These shared formatters keep state between calls, so use them only from the test thread.
     * E.g. "01-Jan-2020".
     */
    public static final SimpleDateFormat DATE = new SimpleDateFormat("dd-MMM-yyyy");
    static final SimpleDateFormat DATETIME = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");

    final AppCompatActivity a;
    final String p;
    final int listId;

    public DoseForm(AppCompatActivity activity, String prefix, int listId) {
        this.a = activity;
        this.p = prefix;
        this.listId = listId;
    }

    /**
     * Robolectric's main looper is paused, so posted work such as click handlers and dialog shows
     * runs only here. Every action that posts must idle before anything is asserted.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends View> T view(String name) {
        // Ids are looked up by name as prefix + name, e.g. "med" + "fmname".
        return a.findViewById(a.getResources().getIdentifier(p + name, "id", a.getPackageName()));
    }

    public String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    // Clicks the button showing this text or description
    public void click(String label) {
        // Depth-first over the whole window: when a label is shared, the first view in tree order
        // wins. The assertion fails with the label as its message.
        View v = find(a.getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
        idle();
    }

    static View find(View v, String label) {
        if (label.equals(String.valueOf(v.getContentDescription()))
                || (v instanceof TextView && label.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    // Opens the add form with a name and a frequency (0 Daily, 1 Weekly, 2 Intervals)
    public void add(String name, int freq) {
        view("lfab").performClick();
        idle();
        ((EditText) view("fmname")).setText(name);
        // Idles so the form section for that frequency is shown before the caller fills it.
        select("fmfreq", freq);
    }

    public void select(String spinner, int pos) {
        ((Spinner) view(spinner)).setSelection(pos);
        idle();
    }

    // Sets a row's time through the time dialog and its time picker, and its dose
    public void dose(String list, int row, int hour, int minute, String dose, boolean copyToAll) {
        ListView lv = view(list);
        // Position and id are both the row. Row 0 is the bold header, so dose rows start at 1.
        // getChildAt counts only the rows that have been laid out.
        lv.performItemClick(lv.getChildAt(row), row, row);
        idle();
        // The dose dialog is reached through its fragment tag, so the idle above must have shown
        // it first.
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MedicineTimeFragment")).getDialog();
        d.findViewById(com.lormetor.getwellsoon.R.id.diagmedtime).performClick();
        // This relies on diagmedtime opening the time picker at once, so that the picker is the
        // latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the picked time reaches the dose dialog before that dialog is confirmed.
        idle();
        ((EditText) d.findViewById(com.lormetor.getwellsoon.R.id.diagmeddose)).setText(dose);
        ((CheckBox) d.findViewById(com.lormetor.getwellsoon.R.id.diagmedcopytoall)).setChecked(copyToAll);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // A long press on a row makes it the first alarm
    public void alarmOn(String list, int row) {
        // Idles first so the list rows exist. Calls the listener directly and does not idle
        // afterwards; the caller's next step does.
        idle();
        ListView lv = view(list);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row), row, row);
    }

    public void date(String field, int daysFromToday) {
        view(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over months, e.g. -1 on the 1st gives the last day of the month
        // before.
        c.add(Calendar.DATE, daysFromToday);
        // DatePicker months are 0-based like Calendar.MONTH, so they pass as is.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // The item's row as the list draws it
    public View item(String name) {
        ExpandableListView el = a.findViewById(listId);
        ExpandableListAdapter ad = el.getExpandableListAdapter();
        for (int i = 0; i < ad.getGroupCount(); i++) {
            // Builds each group view from the adapter with no view to reuse, so items scrolled off
            // screen are found too. The result is null when no item has the name, and itemText
            // then fails.
            View g = ad.getGroupView(i, false, null, el);
            if (name.equals(((TextView) g.findViewById(a.getResources().getIdentifier(p + "lmname", "id", a.getPackageName()))).getText().toString())) return g;
        }
        return null;
    }

    public String itemText(String name, String field) {
        return ((TextView) item(name).findViewById(a.getResources().getIdentifier(p + field, "id", a.getPackageName()))).getText().toString();
    }

    public int items() {
        return ((ExpandableListView) a.findViewById(listId)).getExpandableListAdapter().getGroupCount();
    }

    // Opens the item (as a tap on it does), scrolls to it and presses one of its buttons: logsb, editb or delb
    public void press(String name, String button) {
        ExpandableListView el = a.findViewById(listId);
        // A name that occurs twice leaves the last match expanded and selected.
        for (int i = 0; i < items(); i++) {
            View g = el.getExpandableListAdapter().getGroupView(i, false, null, el);
            if (name.equals(((TextView) g.findViewById(a.getResources().getIdentifier(p + "lmname", "id", a.getPackageName()))).getText().toString())) {
                // An item's buttons live in its child row, which exists only while the group is
                // expanded.
                el.expandGroup(i);
                el.setSelectedGroup(i);
            }
        }
        idle();
        // The button id joins the prefix, "l" and the button, e.g. "medl" + "editb".
        el.findViewById(a.getResources().getIdentifier(p + "l" + button, "id", a.getPackageName())).performClick();
        idle();
    }

    // The statuses of an item's log, newest first (e.g. "TN": added, then taken)
    public static String logs(GWSDBAdapter db, int mtid, String type) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<MTLogsData>> e : db.medicineTherapyLogsTable.GetRowForType(mtid, type).entrySet()) {
            for (MTLogsData l : e.getValue()) sb.append(l.getMtStatus());
        }
        return sb.toString();
    }

    // When the alarm for this alarmmaster id is set to go off, or null
    public static String alarm(long alid) {
        ShadowAlarmManager.ScheduledAlarm s = AlarmPath.scheduledAlarm(alid);
        // Local time, e.g. "01-Jan-2020 08:55 AM".
        return s == null ? null : DATETIME.format(new Date(s.triggerAtTime));
    }

    public static String day(String date, int offset) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(DATE.parse(date));
        // E.g. day("31-Jan-2020", 1) gives "01-Feb-2020".
        c.add(Calendar.DATE, offset);
        return DATE.format(c.getTime());
    }

    // The reminder goes off: its notification is posted and opened
    public static ShowNotificationActivity remind(long alid) {
        AlarmPath.fire(AlarmPath.scheduledAlarm(alid));
        // Asserts that the notification was posted before trying to open it.
        assertNotNull(AlarmPath.notification(alid));
        return AlarmPath.open(AlarmPath.notification(alid)).get();
    }
}
