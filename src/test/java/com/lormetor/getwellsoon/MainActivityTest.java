/*
 * Robolectric tests of the home screen and the settings it relies on. The first test accepts the
 * disclaimer on first start and checks the stored quote. It then starts the screen again to show
 * that neither the dialog nor the two refresh alarms repeat. The second stores a reminder through
 * AlarmMgr before MainActivity starts, checks that the reminder list shows it, and checks that
 * each home button starts the expected screen. The third turns alarm sound off in SettingsActivity
 * and checks the notification that Utility.sendNotification then posts.
 */
package com.lormetor.getwellsoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.alarms.AlarmData;
import com.lormetor.getwellsoon.alarms.AlarmMgr;
import com.lormetor.getwellsoon.alarms.AlarmPath;
import com.lormetor.getwellsoon.doctors.DoctorsActivity;
import com.lormetor.getwellsoon.story.StoryActivity;
import com.lormetor.getwellsoon.treatment.TreatmentList;
import com.lormetor.getwellsoon.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsTheDisclaimerOnceAndTheStoredQuote() {
        // setup() runs the activity through create, start and resume, which is when the disclaimer
        // dialog appears.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the button click finish before the database
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        // A separate adapter over the same database reads what the activity wrote.
        GWSDBAdapter gwsDB = new GWSDBAdapter(main).open();
        gwsDB.OpenDisclaimer();
        gwsDB.OpenAlarms();
        assertEquals(1, gwsDB.disclaimerTable.GetDFlag());
        assertTrue(((TextView) main.findViewById(R.id.mainquotet)).getText().toString().startsWith("A strong positive attitude"));
        assertEquals("- Patricia Neal", ((TextView) main.findViewById(R.id.mainquotebyt)).getText().toString());

        // After the reset the latest dialog is null unless the second start shows one, which it
        // must not once the flag is 1.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        // Still only two alarm rows after two starts, so the refresh alarms are not added again.
        assertEquals(2, gwsDB.alarmsTable.GetAllRows().size());
        gwsDB.close();
        // the quote and story refresh alarms are scheduled once: 3 days ahead at 01:00, the next day at 02:00
        assertEquals(2, AlarmPath.scheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        // AlarmPath.scheduledAlarm finds an alarm by its PendingIntent request code, which is the
        // alarmmaster id: 1 for quoteapi and 2 for storyapi.
        at.setTimeInMillis(AlarmPath.scheduledAlarm(1).getTriggerAtMs());   // quoteapi
        assertEquals(1, at.get(Calendar.HOUR_OF_DAY));
        at.setTimeInMillis(AlarmPath.scheduledAlarm(2).getTriggerAtMs());   // storyapi
        assertEquals(2, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void showsTheNextRemindersAndOpensEachScreen() {
        GWSDBAdapter gwsDB = new GWSDBAdapter(AlarmPath.app()).open();
        gwsDB.OpenAlarms();
        gwsDB.OpenAlarmMaster();
        TreeMap pVals = new TreeMap();
        // The trigger time is one hour (3600000 ms) ahead, so the reminder counts as upcoming.
        pVals.put("aldata", new AlarmData(0, 0, "01-Jan-2030", "08:00 AM", new Date().getTime() + 3600000, 0, "01-Jan-2030", "08:00 AM", "Dr Lee", 0, 1));
        pVals.put("altypeid", 1L);
        pVals.put("altype", "appointment");
        // The reminder is stored and scheduled before MainActivity is built, so the list is filled
        // when the screen is created.
        new AlarmMgr(gwsDB, AlarmPath.app(), null, false, pVals).setAlarmForType();
        gwsDB.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView reminders = (ListView) main.findViewById(R.id.mainalarmlist);
        assertEquals(1, reminders.getAdapter().getCount());
        // Each reminder row shows its date and time joined by " - ".
        assertEquals("01-Jan-2030 - 08:00 AM", ((TextView) reminders.getAdapter().getView(0, null, reminders)
                .findViewById(R.id.adalarmdatetime)).getText().toString());

        // These button handlers do not use the View argument, so null works here.
        main.mainTreatmentsB(null);
        assertEquals(TreatmentList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.mainDoctorsB(null);
        Intent doctors = shadowOf(main).getNextStartedActivity();
        // Starting the doctors screen with TreatmentFormID 0 gives the master list, as the title
        // checked next shows.
        assertEquals(0, doctors.getIntExtra("TreatmentFormID", -1));
        assertEquals("Master Doctor List", Robolectric.buildActivity(DoctorsActivity.class, doctors).setup().get().getTitle().toString());
        main.mainStoryB(null);
        assertEquals(StoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.mainSettingsB(null);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.mainAboutB(null);
        // Fragment transactions run asynchronously, so the looper is run before the About fragment
        // is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("AboutFragment"));
    }

    @Test
    public void settingsWriteWhatTheNotificationsRead() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView prefs = settings.getListView();
        // Clicks the list row whose item is the prefAlarmSound preference; one click flips it from
        // its default true to false.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) == settings.findPreference("prefAlarmSound")) prefs.performItemClick(null, i, i);
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("prefAlarmSound", true));

        TreeMap pVals = new TreeMap();
        // The 9 is the id the posted notification is fetched by below.
        pVals.put("aldata", new AlarmData(0, 9, "01-Jan-2030", "08:00 AM", 0, 0, "", "", "N", 0));
        pVals.put("altypeid", 1);
        pVals.put("alstypeid", 1);
        pVals.put("altype", "appointment");
        pVals.put("altitle", "Appointment");
        pVals.put("almessage", "Dr Lee");
        Utility.sendNotification(settings, pVals);
        Notification n = AlarmPath.notification(9);
        // With sound off the notification has no sound, while vibration, still at its default, is
        // set.
        assertNull(n.sound);
        assertNotNull(n.vibrate);
    }
}
