/*
 * Home screen of the app. onCreate opens one database adapter with the tables it needs, shows the
 * disclaimer until it has been accepted, and makes sure the two refresh alarms exist. Each
 * onResume reloads a quote and the next five alarms from that same adapter, so coming back from
 * another screen shows fresh data. The buttons start the other screens or show the About dialog,
 * and onDestroy closes the adapter that every other method relies on.
 */
package com.lormetor.getwellsoon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.alarms.AlarmData;
import com.lormetor.getwellsoon.alarms.AlarmMgr;
import com.lormetor.getwellsoon.doctors.DoctorsActivity;
import com.lormetor.getwellsoon.story.StoryActivity;
import com.lormetor.getwellsoon.treatment.TreatmentList;
import com.lormetor.getwellsoon.utils.AboutFragment;
import com.lormetor.getwellsoon.utils.AlarmListAdapter;
import com.lormetor.getwellsoon.utils.DDObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

public class MainActivity extends AppCompatActivity implements AboutFragment.AboutDialogListener {

    /**
     * Opened by openDB in onCreate and closed in onDestroy; onResume, SetAPIAlarm and the dialog
     * callback all use it in between.
     */
    GWSDBAdapter gwsDB;
    DialogFragment aboutDialog = new AboutFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colornscrimson));
        setSupportActionBar(toolbar);

        openDB();
        // While the flag reads 0 this dialog appears on every launch. Only Accept calls
        // UpdateDisclaimer, and Exit finishes the activity without changing the flag.
        // setCancelable(false) leaves those two buttons as the only way out.
        if (gwsDB.disclaimerTable.GetDFlag() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Disclaimer")
                    .setMessage("Get Well Soon only keeps your notes and reminders. It does not give medical advice: "
                            + "always follow your doctor's instructions.")
                    .setCancelable(false)
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gwsDB.disclaimerTable.UpdateDisclaimer();
                        }
                    })
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
        // show() above does not block, so these calls run before the user answers the dialog. Both
        // run on every onCreate, and the early return in SetAPIAlarm keeps them from adding a
        // second alarm.
        SetAPIAlarm(1);
        SetAPIAlarm(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DDObj quote = gwsDB.quotesTable.GetQuotes();
        if (quote != null) {
            // The quote is stored as text and author joined by "~": "Rest well ~ Anon" gives "Rest
            // well" and "-  Anon", because q[1] is not trimmed. With no "~" the author line is
            // left empty.
            String[] q = quote.getValue().split("~");
            ((TextView) findViewById(R.id.mainquotet)).setText(q[0].trim());
            ((TextView) findViewById(R.id.mainquotebyt)).setText(q.length > 1 ? "- " + q[1] : "");
        }
        // A null result is replaced by an empty list, so the adapter always gets a list to show.
        ArrayList<AlarmData> alarms = gwsDB.alarmsTable.GetNextAlarms(5);
        ((ListView) findViewById(R.id.mainalarmlist)).setAdapter(
                new AlarmListAdapter(this, alarms != null ? alarms : new ArrayList<AlarmData>()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gwsDB.close();
    }

    private void openDB() {
        gwsDB = new GWSDBAdapter(this);
        gwsDB.open();
        gwsDB.OpenDisclaimer();
        gwsDB.OpenQuotes();
        gwsDB.OpenAlarms();
        gwsDB.OpenAlarmMaster();
    }

    // Schedules the first quote (aFlag 1, in 3 days at 01:00) or story (aFlag 2, next day at 02:00) refresh,
    // as AlarmNotificationService.SetAPINextAlarm schedules the next ones; only while it has no alarms row.
    private void SetAPIAlarm(int aFlag) {
        String alType = (aFlag == 1 ? "quoteapi" : "storyapi");
        long alid = gwsDB.alarmMasterTable.GetAlarmIdForTypeAndId(1, alType);
        // A 0 id means no master row was found for the type, and an existing alarms row means a
        // refresh is already scheduled. In both cases nothing is added.
        if (alid == 0 || gwsDB.alarmsTable.GetRowForMasterId(alid) != null) return;

        Calendar c1 = Calendar.getInstance();
        // Seconds and milliseconds are kept from now. A call at 15:30:20 with aFlag 1 gives three
        // days later at 01:00:20; with aFlag 2 it gives the next day at 02:00:20.
        c1.add(Calendar.DATE, (aFlag == 1 ? 3 : 1));
        c1.set(Calendar.HOUR_OF_DAY, (aFlag == 1 ? 1 : 2));
        c1.set(Calendar.MINUTE, 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        AlarmData alData = new AlarmData(0, alid, dateFormat.format(c1.getTime()), timeFormat.format(c1.getTime()),
                c1.getTimeInMillis(), 0, dateFormat.format(c1.getTime()), timeFormat.format(c1.getTime()), "", 0);

        // AlarmMgr receives its inputs as this untyped map keyed by name. The name, title and
        // message keys are all left empty for these refresh alarms.
        TreeMap pVals = new TreeMap();
        pVals.put("aldata", alData);
        pVals.put("altypeid", alid);
        pVals.put("altype", alType);
        pVals.put("almedname", "");
        pVals.put("altreatmentname", "");
        pVals.put("altitle", "");
        pVals.put("almessage", "");
        new AlarmMgr(gwsDB, getApplicationContext(), this, false, pVals).setAlarmForType();
    }

    public void mainTreatmentsB(View v) {
        startActivity(new Intent(this, TreatmentList.class));
    }

    public void mainDoctorsB(View v) {
        Intent intent = new Intent(this, DoctorsActivity.class);
        intent.putExtra("TreatmentFormID", 0);
        startActivity(intent);
    }

    public void mainStoryB(View v) {
        startActivity(new Intent(this, StoryActivity.class));
    }

    public void mainSettingsB(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void mainAboutB(View v) {
        aboutDialog.show(getSupportFragmentManager(), "AboutFragment");
    }

    @Override
    public void onAboutDialogPositiveClick() {

    }
}
