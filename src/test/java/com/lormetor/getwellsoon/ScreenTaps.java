package com.lormetor.getwellsoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

// Test helper: finds what a user sees on a screen by its label (text or description) and taps it.
public class ScreenTaps {

    public static void idle() {
        // Runs everything posted to the main looper, so the effects of a click have happened by
        // the time the next line runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The one shown view labelled so.
    public static View find(Activity activity, String label) {
        // Idles first so that views shown by pending work are in the tree.
        idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // findViewsWithText also matches views whose text merely contains the label, ignoring
        // case, so only whole matches are kept; "Save" would otherwise also match "Saved".
        ArrayList<View> exact = new ArrayList<>();
        for (View v : found) {
            if (label.equals(v.getContentDescription())
                    || (v instanceof TextView && label.equals(((TextView) v).getText().toString()))) {
                exact.add(v);
            }
        }
        // Exactly one match is required, so an ambiguous label fails rather than tapping the wrong
        // view.
        assertEquals("views labelled " + label, 1, exact.size());
        return exact.get(0);
    }

    public static void tap(Activity activity, String label) {
        find(activity, label).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    // Taps a date field and sets the day in the date picker it opens.
    public static void pickDate(Activity activity, int field, Calendar day) {
        activity.findViewById(field).performClick();
        // The click on the field must open the picker as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is 0-based, as DatePicker expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void pickTime(Activity activity, int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is 0–23.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Opens (or closes) a group of an expandable list, as a tap on it does.
    public static void tapGroup(ExpandableListView list, int group) {
        // The flat position counts the shown children of groups above; for example, group 1 below
        // an expanded group 0 with one child is at 2.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt takes an index among the laid-out rows, hence the subtraction of the first
        // visible position.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
        idle();
    }
}
