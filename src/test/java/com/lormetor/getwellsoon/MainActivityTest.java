package com.lormetor.getwellsoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.alarms.AlarmPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsTheDisclaimerOnceAndTheStoredQuote() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        GWSDBAdapter gwsDB = new GWSDBAdapter(main).open();
        gwsDB.OpenDisclaimer();
        assertEquals(1, gwsDB.disclaimerTable.GetDFlag());
        gwsDB.close();
        assertTrue(((TextView) main.findViewById(R.id.mainquotet)).getText().toString().startsWith("A strong positive attitude"));
        assertEquals("- Patricia Neal", ((TextView) main.findViewById(R.id.mainquotebyt)).getText().toString());

        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        // the quote and story refresh alarms are scheduled once
        assertEquals(2, AlarmPath.scheduledAlarms().size());
    }
}
