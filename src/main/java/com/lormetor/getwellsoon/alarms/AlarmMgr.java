/*
 * Stores alarm rows through GWSDBAdapter and schedules, cancels and clears the matching system
 * alarm and notification. The constructors that take the pVals map unpack the AlarmData under key
 * aldata, plus the type id and the type, title, message and name strings, into fields.
 * setAlarmForType then inserts or updates the rows, runs CheckConflict for appointment or therapy
 * alarms when asked, and calls setAlarm, which packs those fields as extras into a broadcast to
 * AlarmReceiver. Each scheduled alarm is keyed by the int cast of alData's alid, and cancelAlarm
 * rebuilds that key to find and cancel the alarm.
 */
package com.lormetor.getwellsoon.alarms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AlarmMgr {

    private PendingIntent alarmIntent;
    Context ctx;
    private AlarmManager alarmMgr;
    GWSDBAdapter gwsDB;
    boolean checkConflict = false;
    Activity aActivity;
    /**
     * Every method except cancelMAAlarm uses this field. The two pVals constructors fill it from
     * key aldata, while the Context-only constructor leaves it and gwsDB null, so cancelMAAlarm is
     * the only public method that works on an instance built that way.
     */
    AlarmData alData = null;
    long ptypeid = 0;
    long pstypeid = 0;
    String ptype = "";
    String ptreatmentname = "";
    String ptitle = "";
    String pmessage = "";
    String pmedname = "";
    Map pVals;

    public AlarmMgr(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Reads each optional key only when it is present; the casts need altypeid to be a Long and
     * the other five keys to be Strings. A failed cast skips every later key and pstypeid; for
     * example, an Integer under altypeid leaves all the string fields empty. A missing aldata only
     * leaves pstypeid at 0, through the caught exception.
     */
    public AlarmMgr(GWSDBAdapter gwsDB, Context ctx, Activity pActivity, boolean pCheckConflict, Map pVals) {
        this.checkConflict = pCheckConflict;
        this.aActivity = pActivity;
        this.gwsDB = gwsDB;
        this.ctx = ctx;
        this.pVals = pVals;
        this.alData = (AlarmData) pVals.get("aldata");
        try {
            if (pVals.get("altypeid")!= null)this.ptypeid = (Long) pVals.get("altypeid");
            if (pVals.get("altreatmentname")!= null)this.ptreatmentname =  (String) pVals.get("altreatmentname");
            if (pVals.get("altype") != null)this.ptype = (String) pVals.get("altype");
            if (pVals.get("altitle") != null)this.ptitle = (String) pVals.get("altitle");
            if (pVals.get("almessage") != null)this.pmessage = (String) pVals.get("almessage");
            if (pVals.get("almedname") != null)this.pmedname = (String) pVals.get("almedname");
            this.pstypeid = this.alData.getAlSid();
        } catch (Exception ee) {
        }
    }

    /**
     * Unpacks the map the same way but takes no Activity and leaves checkConflict false, so
     * aActivity stays null when the conflict dialog is built.
     */
    public AlarmMgr(GWSDBAdapter gwsDB, Context ctx, Map pVals) {
        this.gwsDB = gwsDB;
        this.ctx = ctx;
        this.pVals = pVals;
        this.alData = (AlarmData) pVals.get("aldata");
        try {
            if (pVals.get("altypeid")!= null)this.ptypeid = (Long) pVals.get("altypeid");
            if (pVals.get("altreatmentname")!= null)this.ptreatmentname =  (String) pVals.get("altreatmentname");
            if (pVals.get("altype") != null)this.ptype = (String) pVals.get("altype");
            if (pVals.get("altitle") != null)this.ptitle = (String) pVals.get("altitle");
            if (pVals.get("almessage") != null)this.pmessage = (String) pVals.get("almessage");
            if (pVals.get("almedname") != null)this.pmedname = (String) pVals.get("almedname");
            this.pstypeid = this.alData.getAlSid();
        } catch (Exception ee) {
        }
    }

    /**
     * Saves the alarm without scheduling it, and runs the conflict check for appointment and
     * therapy types whatever checkConflict holds. It returns the new master id only when alid was
     * 0 and the master insert succeeded; an edit, or an exception from that insert, returns 0.
     */
    public long setCanceledAlarmForType() {
        long almasterid = 0;
        long alpkid = 0;
        if (this.ptype.equalsIgnoreCase("appointment") || this.ptype.equalsIgnoreCase("therapy")) {
            CheckConflict();
        }
        try {
            if (this.alData.getAlid() == 0) {
                almasterid = gwsDB.alarmMasterTable.Insert(this.ptypeid, this.ptype);
                this.alData.setAlid(almasterid);
                alpkid = gwsDB.alarmsTable.Insert(this.alData);
                this.alData.setAlpkid(alpkid);
            } else {
                gwsDB.alarmsTable.UpdateRow(this.alData);                        // editing
            }
        } catch (Exception ee) {
        } finally {
        }
        return almasterid;
    }

    /**
     * Stores the alarm the same way as setCanceledAlarmForType, but runs the conflict check only
     * when checkConflict is true. setAlarm runs after the write, so a failed insert or update
     * skips scheduling.
     */
    public long setAlarmForType() {
        long almasterid = 0;
        long alpkid = 0;
        if (this.checkConflict) {
            if (this.ptype.equalsIgnoreCase("appointment") || this.ptype.equalsIgnoreCase("therapy")) {
                CheckConflict();
            }
        }
        try {
            if (this.alData.getAlid() == 0) {
                almasterid = gwsDB.alarmMasterTable.Insert(this.ptypeid, this.ptype);
                this.alData.setAlid(almasterid);
                alpkid = gwsDB.alarmsTable.Insert(this.alData);
                this.alData.setAlpkid(alpkid);
            } else {
                // For quoteapi and storyapi, a nonzero alid with alpkid 0 gets a new alarm row
                // first, so UpdateRow below receives the assigned alpkid.
                if ((this.ptype.equalsIgnoreCase("quoteapi") || this.ptype.equalsIgnoreCase("storyapi")) && this.alData.getAlpkid() == 0) {
                    alpkid = gwsDB.alarmsTable.Insert(this.alData);
                    this.alData.setAlpkid(alpkid);
                }
                gwsDB.alarmsTable.UpdateRow(this.alData);
            }
            setAlarm();
        } catch (Exception ee) {
        } finally {
        }
        return almasterid;
    }

    @TargetApi(19)
    public void setAlarm() {
        alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        // The ids go out as Strings, with alid under gws_noteid and pstypeid under alstypeid.
        intent.putExtra("gws_noteid", String.valueOf(this.alData.getAlid()));
        intent.putExtra("altypeid", String.valueOf(this.ptypeid));
        intent.putExtra("alstypeid", String.valueOf(this.pstypeid));
        intent.putExtra("almedname", this.pmedname);
        intent.putExtra("altreatmentname", this.ptreatmentname);
        intent.putExtra("altype", this.ptype);
        intent.putExtra("altitle", this.ptitle);
        intent.putExtra("almessage", this.pmessage);

        // The request code is the int cast of alid. FLAG_CANCEL_CURRENT drops any earlier
        // PendingIntent with that code, so rescheduling replaces the alarm with fresh extras
        // instead of keeping the old ones.
        alarmIntent = PendingIntent.getBroadcast(ctx, (int) this.alData.getAlid(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alData.getAldatetime());
        // Only the seconds are cleared; the milliseconds stay as stored.
        calendar.set(Calendar.SECOND, 0);
        // API 23 and up use setExactAndAllowWhileIdle so the alarm fires during Doze, and API 19
        // to 22 use setExact because set is inexact from 19 on. Older versions use set, which is
        // exact there.
        if (android.os.Build.VERSION.SDK_INT > 22) {
            try {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            } catch (Exception ee) {
            }
        } else if (android.os.Build.VERSION.SDK_INT > 18 && android.os.Build.VERSION.SDK_INT < 23) {
            try {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            } catch (Exception ee) {
            }
        }
        else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * cancelAlarm(1) keeps the row, since only status 2 deletes it, and marks it 3.
     * setAlarmForType then passes the current alData to UpdateRow and schedules the alarm again.
     */
    public void resetAlarm() {
        this.cancelAlarm(1);
        this.setAlarmForType();
    }

    /**
     * The intent carries no extras and still matches the one setAlarm built, because PendingIntent
     * matching ignores extras. FLAG_NO_CREATE returns null when nothing is scheduled under alid;
     * the system cancel is then skipped, but the table write and the notification cancel still
     * run.
     */
    public void cancelAlarm(int pStatus) {
        Intent intent = new Intent(this.ctx, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this.ctx, (int) this.alData.getAlid(), intent, PendingIntent.FLAG_NO_CREATE);
        AlarmData cData = null;
        if (sender != null) {
            try {
                alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                alarmIntent = PendingIntent.getBroadcast(ctx, (int) this.alData.getAlid(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmMgr.cancel(alarmIntent);
            } catch (Exception ee) {

            } finally {

            }
        }
        // Status 2 deletes the alarm row by alpkid. Any other value keeps the row and writes
        // status 3 through a fresh copy, so alData itself keeps its old status.
        if (pStatus == 2) {
            gwsDB.alarmsTable.DeleteRow(this.alData.getAlpkid());
        } else {
            cData = new AlarmData(this.alData.getAlpkid(),
                    this.alData.getAlid(),
                    this.alData.getAldate(),
                    this.alData.getAltime(),
                    this.alData.getAldatetime(),
                    3,/*canceled*/
                    this.alData.getActualaldate(),
                    this.alData.getActualaltime(),
                    this.alData.getAlsnoozeflag(),
                    this.alData.getAlsnoozectr());
            gwsDB.alarmsTable.UpdateStatus(cData);
        }
        try {
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
            mNotificationManager.cancel((int) this.alData.getAlid());
        } catch (Exception ee) {
        }
    }

    /**
     * Cancels the system alarm and the notification the same way as cancelAlarm(int) but leaves
     * the table unchanged.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(this.ctx, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this.ctx, (int) this.alData.getAlid(), intent, PendingIntent.FLAG_NO_CREATE);
        if (sender != null) {
            try {
                alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                alarmIntent = PendingIntent.getBroadcast(ctx, (int) this.alData.getAlid(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmMgr.cancel(alarmIntent);
            } catch (Exception ee) {

            } finally {

            }
        }
        try {
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
            mNotificationManager.cancel((int) this.alData.getAlid());
        } catch (Exception ee) {
        }
    }

    /**
     * Clears only the notification whose id is the int cast of pAlid; no system alarm is
     * cancelled.
     */
    public void cancelMAAlarm(long pAlid) {
        Intent intent = new Intent(this.ctx, AlarmReceiver.class);
        try {
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
            mNotificationManager.cancel((int) pAlid);
        } catch (Exception ee) {
        }
    }

    /**
     * Compares this alarm's actualaldate and actualaltime with each row GetAlarmConflict returns,
     * and stops at the first row whose Utility.GetDateDiff in minutes is 30 or less. It then shows
     * an alert naming that row. It returns 1 once the check after the loop passes and 0 otherwise;
     * the callers shown here ignore the value.
     */
    private int CheckConflict() {
        int retVal = 0;
        AlarmData cAData = null;
        ArrayList<AlarmData> cALData = gwsDB.alarmsTable.GetAlarmConflict(this.alData);
        if (cALData != null) {
            Calendar currAlarm = Calendar.getInstance();
            Calendar setAlarm = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
            long timeDiff = 0;
            try {
                currAlarm.setTime(sdf.parse(this.alData.getActualaldate() + " " + this.alData.getActualaltime()));
                Iterator<AlarmData> ali = cALData.iterator();
                while (ali.hasNext()) {
                    cAData = ali.next();
                    setAlarm.setTime(sdf.parse(cAData.getActualaldate() + " " + cAData.getActualaltime()));
                    timeDiff = Utility.GetDateDiff(currAlarm.getTime(), setAlarm.getTime(), TimeUnit.MINUTES);
                    // If no row matches, timeDiff holds the last row's value, so the check after
                    // the loop repeats this comparison rather than reading a flag.
                    if (timeDiff <= 30) {
                        break;
                    }
                }
                if (timeDiff <= 30) {
                    retVal = 1;
                    String confS = gwsDB.alarmMasterTable.GetConflictDetails(cAData.getAlid());
                    String confT = "Therapy";
                    // The heading defaults to Therapy and switches to Appointment only when the
                    // details text contains Appointment:.
                    if (confS.indexOf("Appointment:") != -1) {
                        confT = "Appointment";
                    }
                    android.app.AlertDialog.Builder alertDB = new android.app.AlertDialog.Builder(aActivity)
                            .setTitle("Conflict Found")
                            .setMessage("Another " + confT + " found around the same time (" + this.alData.getActualaldate() + " " + this.alData.getActualaltime() + ").\n\nDateTime: " + cAData.getActualaldate() + " " + cAData.getActualaltime() + "\n" + confS)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    android.app.AlertDialog alDialog = alertDB.create();
                    alDialog.show();
                }
            } catch (Exception e) {
            }
        }
        return retVal;
    }

}
