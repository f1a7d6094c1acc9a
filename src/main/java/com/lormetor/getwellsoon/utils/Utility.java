/*
 * Static helpers for the app: sizing a ListView to fit its rows, building default dose-time lists
 * for medicine schedules, moving alarm times for reminders and snoozes, parsing and checking dates
 * in DATE_FORMAT, checking that dose times run forward through a day, writing medicine/therapy log
 * rows, posting an alarm notification, and picking a bounded random number. The only shared state
 * is the public static fields isBRRunning and SERVERURI, which no method here reads or writes.
 * Date formats are built per call with the default locale and time zone, so produced and parsed
 * times follow the device settings.
 */
package com.lormetor.getwellsoon.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.alarms.AlarmData;
import com.lormetor.getwellsoon.alarms.ShowNotificationActivity;
import com.lormetor.getwellsoon.medicine.MedicineTimeData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class Utility {
    public static boolean isBRRunning = false;
    /**
     * Taken from the system property "gws.serveruri" when it is set, otherwise the built-in
     * default.
     */
    public static String SERVERURI = System.getProperty("gws.serveruri", "http://api-host.example:8084/GetWellSoon/api/");
    /**
     * Day, abbreviated month name, four-digit year, then 12-hour time with an AM/PM marker; used
     * by isDateValid, GetIntervalMonthDate, AddIntervalValues and isTimeValid.
     */
    static final String DATE_FORMAT = "dd-MMM-yyyy hh:mm a";

    // Resizes the list view so that all of its rows are visible without scrolling
    public static void SetListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // UNSPECIFIED mode lets each row measure at its natural size; the list's current width is
        // passed only as the size hint.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, so an adapter that recycles
            // views reuses one view for every measurement.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is the sum of row heights plus one divider between each pair of rows, e.g.
        // three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Entry 1 is always a "Time" header carrying the unit; a count of 0 adds only the header, and
     * 1 adds the header plus the current time flagged with pSetDefaultAlarm.
     */
    public static void SetMedTimeDoseList(int pHowMany, ArrayList<MedicineTimeData> pList, String pUnit, boolean pSetDefaultAlarm) {
        Calendar tc1 = Calendar.getInstance();
        SimpleDateFormat sd1 = new SimpleDateFormat("hh:mm a");
        if (pHowMany == 0) {
            MedicineTimeData td = new MedicineTimeData(1, "Time", pUnit, false);
            pList.add(td);
        } else if (pHowMany == 1) {
            MedicineTimeData td = new MedicineTimeData(1, "Time", pUnit, false);
            pList.add(td);
            MedicineTimeData td1 = new MedicineTimeData(2, sd1.format(tc1.getTime()), "1", pSetDefaultAlarm);
            pList.add(td1);
        } else {
            tc1.set(Calendar.MINUTE, 0);
            tc1.set(Calendar.SECOND, 0);
            // Doses are spread over 12 hours by integer division from a start hour picked by
            // count, e.g. 3 doses give interval 4 from 10:00 AM: 10:00 AM, 02:00 PM, 06:00 PM;
            // counts above 12 give interval 0 and keep start hour 1, so every dose shows 01:00 AM.
            int interval = 12 / pHowMany;
            int startHour = 1;
            switch (pHowMany) {
                case 1:
                    startHour = 10;
                    break;
                case 2:
                    startHour = 10;
                    break;
                case 3:
                    startHour = 10;
                    break;
                case 4:
                    startHour = 8;
                    break;
                case 5:
                    startHour = 8;
                    break;
                case 6:
                    startHour = 8;
                    break;
                case 7:
                    startHour = 7;
                    break;
                case 8:
                    startHour = 7;
                    break;
                case 9:
                    startHour = 6;
                    break;
                case 10:
                    startHour = 6;
                    break;
                case 11:
                    startHour = 5;
                    break;
                case 12:
                    startHour = 5;
                    break;
            }
            tc1.set(Calendar.HOUR_OF_DAY, startHour);
            MedicineTimeData td = new MedicineTimeData(1, "Time", pUnit, false);
            pList.add(td);
            int defaultSetFlag = 0;
            Calendar tcurrtime = Calendar.getInstance();
            for (int i = 1; i <= pHowMany; i++) {

                MedicineTimeData td1;
                // With default alarms on, the first dose later than now is flagged as the current
                // alarm and no later one is; e.g. 2 doses at 10:00 AM and 04:00 PM checked at noon
                // flag the 04:00 PM entry.
                if (pSetDefaultAlarm && defaultSetFlag == 0) {
                    if (tcurrtime.getTimeInMillis() < tc1.getTimeInMillis()) {
                        defaultSetFlag = 1;
                        td1 = new MedicineTimeData(i + 1, sd1.format(tc1.getTime()), "1", pSetDefaultAlarm);
                    } else
                        td1 = new MedicineTimeData(i + 1, sd1.format(tc1.getTime()), "1", false);
                } else
                    td1 = new MedicineTimeData(i + 1, sd1.format(tc1.getTime()), "1", false);
                pList.add(td1);
                tc1.add(Calendar.HOUR, interval);
            }
            // When every generated dose is already past, the last dose is flagged instead, so one
            // entry always carries the alarm.
            if (pSetDefaultAlarm && defaultSetFlag == 0)
                pList.get(pList.size() - 1).setCurrentAlarm(true);
        }

    }

    /**
     * Same header rules as SetMedTimeDoseList, but a single dose is always flagged, and two or
     * more start at 08:00 AM spaced 24 / count hours with only the third dose flagged, e.g. 3
     * doses give 08:00 AM, 04:00 PM and 12:00 AM with 12:00 AM flagged; a count of 2 flags none.
     */
    public static void SetMedTimeDoseListE(int pHowMany, ArrayList<MedicineTimeData> pList, String pUnit) {
        Calendar tc1 = Calendar.getInstance();
        SimpleDateFormat sd1 = new SimpleDateFormat("hh:mm a");
        if (pHowMany == 0) {
            MedicineTimeData td = new MedicineTimeData(1, "Time", pUnit, false);
            pList.add(td);
        } else if (pHowMany == 1) {
            MedicineTimeData td = new MedicineTimeData(1, "Time", pUnit, false);
            pList.add(td);
            MedicineTimeData td1 = new MedicineTimeData(2, sd1.format(tc1.getTime()), "1", true);
            pList.add(td1);
        } else {
            tc1.set(Calendar.HOUR_OF_DAY, 8);
            tc1.set(Calendar.MINUTE, 0);
            tc1.set(Calendar.SECOND, 0);
            int interval = 24 / pHowMany;
            MedicineTimeData td = new MedicineTimeData(1, "Time", pUnit, false);
            pList.add(td);
            for (int i = 1; i <= pHowMany; i++) {

                MedicineTimeData td1;
                if (i == 3)
                    td1 = new MedicineTimeData(i + 1, sd1.format(tc1.getTime()), "1", true);
                else
                    td1 = new MedicineTimeData(i + 1, sd1.format(tc1.getTime()), "1", false);
                pList.add(td1);
                tc1.add(Calendar.HOUR, interval);
            }
        }
    }

    /**
     * pReminderVal = 1,2,3,4,5,6 (Alarm Msg,15 Mins before,30 mins before,1 hr before,2 hrs before,5 mins before)
     */
    public static long AddReminder(long pDateTime, long pReminderVal) {
        int minVal = 0;
        switch ((int) pReminderVal) {
            case 1:
                minVal = 0;
                break;
            case 2:
                minVal = 15;
                break;
            case 3:
                minVal = 30;
                break;
            case 4:
                minVal = 60;
                break;
            case 5:
                minVal = 120;
                break;
            case 6:
                minVal = 5;
                break;
        }
        // Codes outside 1 to 6 give 0 minutes and return the time unchanged; code 4 gives 60 × 60
        // × 1000 = 3,600,000 ms earlier.
        return pDateTime - (minVal * 60 * 1000);
    }

    /**
     * Codes 1 to 5 push the time later by 5, 15, 30, 45 or 60 minutes, e.g. code 3 adds 1,800,000
     * ms; any other code returns it unchanged.
     */
    public static long AddSnooze(long pDateTime, long pReminderVal) {
        int minVal = 0;
        switch ((int) pReminderVal) {
            case 1:
                minVal = 5;
                break;
            case 2:
                minVal = 15;
                break;
            case 3:
                minVal = 30;
                break;
            case 4:
                minVal = 45;
                break;
            case 5:
                minVal = 60;
                break;

        }
        return pDateTime + (minVal * 60 * 1000);
    }

    /**
     * Counts from the current moment, not from an alarm time, and a negative value gives a time in
     * the past.
     */
    public static long AddSnooze(int pReminderMins) {
        Calendar c1 = Calendar.getInstance();
        c1.add(Calendar.MINUTE, pReminderMins);
        return c1.getTimeInMillis();
    }

    /**
     * Non-lenient parsing rejects out-of-range fields such as day 32, and a null or unparseable
     * string returns false; parse(String) reads from the start without needing to use the whole
     * text.
     */
    public static boolean isDateValid(String date) {
        boolean val = false;
        try {
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            df.setLenient(false);
            df.parse(date);
            val = true;
        } catch (Exception e) {
            val = false;
        }
        return val;
    }


    /**
     * Parses and re-formats with a lenient parser, so out-of-range fields roll over (day 31 of a
     * 30-day month becomes the next month's first day); unparseable text comes back unchanged,
     * while null throws before the try.
     */
    public static String GetIntervalMonthDate(String pDate) {
        String retVal = new String(pDate);
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);

        try {
            retVal = df.format(df.parse(pDate));

        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Interval 1 adds hours, 2 adds days and any other value adds months, where Calendar keeps the
     * day within the target month, e.g. day 31 plus one month into a 30-day month gives day 30; a
     * parse failure returns the current time unchanged.
     */
    public static long AddIntervalValues(String pDate, int pInterval, int pIntervalValue) {
        Calendar c1 = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);

        try {
            c1.setTime(df.parse(pDate));
            if (pInterval == 1)
                c1.add(Calendar.HOUR, pIntervalValue);
            else if (pInterval == 2)
                c1.add(Calendar.DATE, pIntervalValue);

            else
                c1.add(Calendar.MONTH, pIntervalValue);

        } catch (Exception e) {
        }
        return c1.getTimeInMillis();

    }

    /**
     * Returns 1 when the dose times run forward, or when the list is null or empty, and 0
     * otherwise; the first entry is skipped as a header row, and the rest are taken as today's
     * times.
     */
    public static int CheckTimeValidity(List<MedicineTimeData> pList) {
        int retVal = 1;
        if (pList == null || pList.size() <= 0)
            return retVal;

        List<MedicineTimeData> list = pList.subList(1, pList.size());
        Iterator<MedicineTimeData> ti = list.iterator();
        int ctr = 0;
        String prevTimeVal = "";
        SimpleDateFormat sd1 = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar cc1 = Calendar.getInstance();
        Calendar cc2 = Calendar.getInstance();
        String prevDate = sd1.format(cc1.getTime());
        String currDate = sd1.format(cc2.getTime());
        int totValues = list.size();
        while (ti.hasNext()) {
            MedicineTimeData mData = ti.next();
            // With more than one dose, a first time of "12:00 AM" is rewritten in the caller's
            // entry to "12:01 AM" so it sorts as the start of the day.
            if (ctr == 0) {
                prevTimeVal = mData.getmTime();
                if (totValues > 1) {
                    if (prevTimeVal.equals("12:00 AM")) {
                        mData.setmTime("12:01 AM");
                        prevTimeVal = mData.getmTime();
                    }
                }
            }
            if (ctr > 0) {
                String currTimeVal = mData.getmTime();
                // A "12:00 AM" entry after the first moves the compared date one day ahead, so
                // midnight can close a list: "08:00 AM", "04:00 PM", "12:00 AM" returns 1.
                if (currTimeVal.equals("12:00 AM")) {
                    cc2.add(Calendar.DATE, 1);
                    currDate = sd1.format(cc2.getTime());
                }
                // prevDate stays today's date throughout, so once a midnight entry has moved
                // currDate, any later entry other than "12:00 AM" returns 0; equal consecutive
                // times pass.
                if (prevDate.equals(currDate) || (!prevDate.equals(currDate) && currTimeVal.equals("12:00 AM"))) {
                    if (isTimeValid(prevDate, currDate, prevTimeVal, currTimeVal))
                        prevTimeVal = currTimeVal;
                    else
                        return 0;
                } else
                    return 0;
            }
            ctr++;
        }
        return retVal;
    }

    /**
     * Returns false only when the earlier time is strictly later than the next one; if either
     * value fails to parse, the pair counts as valid.
     */
    private static boolean isTimeValid(String pPrevDate, String pCurrDate, String prevTime, String nextTime) {
        boolean retVal = true;
        Calendar cc1 = Calendar.getInstance();
        Calendar cc2 = Calendar.getInstance();
        SimpleDateFormat sd1 = new SimpleDateFormat(DATE_FORMAT);
        try {
            cc1.setTime(sd1.parse(pPrevDate + " " + prevTime));
            cc2.setTime(sd1.parse(pCurrDate + " " + nextTime));

            if (cc1.getTimeInMillis() > cc2.getTimeInMillis())
                retVal = false;
        } catch (Exception e) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Get the absolute diff between two dates
     *
     * @param date1    the first date
     * @param date2    the second date
     * @param timeUnit the unit in which you want the diff
     * @return the diff value, in the provided unit
     */
    public static long GetDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long l = -1;
        try {
            long diffInMillies = 0;

            if (date1.getTime() > date2.getTime())
                diffInMillies = date1.getTime() - date2.getTime();
            else
                diffInMillies = date2.getTime() - date1.getTime();

            // convert truncates toward zero, e.g. 90 minutes in HOURS gives 1; a null date is
            // caught and returns -1.
            l = timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {

        }
        return l;
    }

    public static void WriteMTLog(GWSDBAdapter gwsDB, int mtid, int tid, String mtflag, String pDoseDetails, String pStatus, String pNotes, String pName) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
        Calendar tCal = Calendar.getInstance();
        // The row is stamped with today's date, the current 12-hour time and the current epoch
        // milliseconds.
        MTLogsData mlData = new MTLogsData(0L, mtid, tid, mtflag, dateFormat.format(tCal.getTime()), sdf12.format(tCal.getTime()), tCal.getTimeInMillis(), pDoseDetails, pStatus, pNotes, pName);
        gwsDB.medicineTherapyLogsTable.Insert(mlData);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public static void sendNotification(Context pContext, TreeMap pValsP) {
        AlarmData alarmData = (AlarmData) pValsP.get("aldata");
        TreeMap pVals = new TreeMap();
        pVals.put("pid", String.valueOf(alarmData.getAlid()));
        pVals.put("altypeid", pValsP.get("altypeid"));
        pVals.put("alstypeid", pValsP.get("alstypeid"));
        pVals.put("almedname", pValsP.get("almedname"));
        pVals.put("altreatmentname", pValsP.get("altreatmentname"));
        pVals.put("altype", pValsP.get("altype"));
        // For "measurementauto" alarms the title is built from "almedname", with a "Paused
        // Activity: " prefix when the snooze flag is "Y"; other types use the "altitle" given.
        if (pValsP.get("altype").toString().equalsIgnoreCase("measurementauto")) {
            if (alarmData.getAlsnoozeflag().equalsIgnoreCase("Y")) {
                pVals.put("altitle", "Paused Activity: " + pValsP.get("almedname"));
            } else {
                pVals.put("altitle", "Activity: " + pValsP.get("almedname"));
            }
        } else {
            pVals.put("altitle", pValsP.get("altitle"));
        }
        pVals.put("almessage", pValsP.get("almessage"));

        String pid = (String) pVals.get("pid");
        String ptitle = (String) pVals.get("altitle");
        String pmsg = (String) pVals.get("almessage");
        String s = (String) pVals.get("almedname");
        NotificationManager mNotificationManager =
                (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        int npid = Integer.parseInt(pid);
        //The notification id needs to be saved as the item needs to be manipulated later
        Intent nintent = new Intent(pContext, ShowNotificationActivity.class);
        nintent.putExtra("gws_noteid", pid);
        nintent.putExtra("altypeid", pVals.get("altypeid").toString());
        nintent.putExtra("alstypeid", pVals.get("alstypeid").toString());
        nintent.putExtra("almedname", (String) pVals.get("almedname"));
        nintent.putExtra("altreatmentname", (String) pVals.get("altreatmentname"));
        nintent.putExtra("altype", (String) pVals.get("altype"));
        nintent.putExtra("altitle", (String) pVals.get("altitle"));
        nintent.putExtra("almessage", (String) pVals.get("almessage"));


        // The alarm id is both the PendingIntent request code and the notification id, so a repeat
        // for the same alarm replaces the shown notification and FLAG_CANCEL_CURRENT drops the
        // earlier intent.
        PendingIntent contentIntent = PendingIntent.getActivity(pContext, npid, nintent,
                PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(pContext)
                        .setSmallIcon(R.drawable.gubluni)
                        .setContentTitle(ptitle)
                        .setPriority(2)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(pmsg))
                        .setOngoing(true);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);

        // The sound, vibrate and light preferences each default to on when never set.
        if (sharedPref.getBoolean("prefAlarmSound", true)) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);
        }
        if (sharedPref.getBoolean("prefAlarmVibrate", true)) {
            // Alternating off and on durations in milliseconds, starting with a 500 ms wait before
            // the first 100 ms vibration.
            long[] pattern = {500, 100, 100, 100, 1000, 100, 100, 100};
            mBuilder.setVibrate(pattern);
        }
        if (sharedPref.getBoolean("prefAlarmLight", true)) {
            // The green light stays on for 700 ms and then off for 3000 ms, repeating.
            mBuilder.setLights(Color.GREEN, 700, 3000);
        }
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(
                npid,
                mBuilder.build());
    }

    public static int GetRandom(int min, int max) {
        Random rand = new Random();
        // The draw is uniform over min to max inclusive, then clamped so results of 0 or below
        // become 15 and results above 60 become 60; a max below min makes nextInt throw
        // IllegalArgumentException.
        int retVal = min + rand.nextInt((max - min) + 1);
        if (retVal <= 0)
            retVal = 15;
        else if (retVal > 60)
            retVal = 60;
        return retVal;
    }


}
