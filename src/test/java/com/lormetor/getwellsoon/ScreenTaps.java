package com.lormetor.getwellsoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

// Test helper: finds what a user sees on a screen by its label (text or description) and taps it.
public class ScreenTaps {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The one shown view labelled so.
    public static View find(Activity activity, String label) {
        idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ArrayList<View> exact = new ArrayList<>();
        for (View v : found) {
            if (label.equals(v.getContentDescription())
                    || (v instanceof TextView && label.equals(((TextView) v).getText().toString()))) {
                exact.add(v);
            }
        }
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
}
