/*
 * Holds one alarm row as plain fields that AlarmMgr reads and writes through getters and setters.
 * AlarmMgr passes the object to the alarms table for insert, update and status writes, schedules
 * from aldatetime, and compares actualaldate with actualaltime to find conflicts. The constructors
 * differ only in which of alsid, tid, alTypeId and alType they accept, and no method here
 * validates or computes anything.
 */
package com.lormetor.getwellsoon.alarms;

public class AlarmData {
    /**
     * AlarmMgr fills this from the id that the alarms table Insert returns, and passes it to
     * DeleteRow when an alarm is cancelled with status 2. A value of 0 makes AlarmMgr insert a
     * fresh row for a quoteapi or storyapi alarm.
     */
    long alpkid;
    /**
     * A value of 0 tells AlarmMgr to insert a new master row and take its id. AlarmMgr casts this
     * value to int for the PendingIntent request code and the notification id, so two values that
     * agree in their low 32 bits share one scheduled alarm.
     */
    long alid;
    String aldate;
    String altime;
    /**
     * Epoch milliseconds: AlarmMgr.setAlarm loads this into a Calendar and zeroes the seconds
     * before scheduling, so a value at 10:30:45 fires at 10:30:00.
     */
    long aldatetime;
    /**
     * AlarmMgr.cancelAlarm writes 3 here, on a copy of the alarm, when it marks the alarm
     * canceled.
     */
    int alstatus;
    /**
     * AlarmMgr's conflict check joins this with actualaltime by one space and parses the result
     * with the pattern dd-MMM-yyyy hh:mm a. Both strings must fit that layout, with a time such as
     * 09:15 AM; a string that fails to parse ends the check without a dialog.
     */
    String actualaldate;
    String actualaltime;
    String alsnoozeflag;
    int alsnoozectr;
    long alsid;
    int alTypeId;
    String alType;
    long tid;

    /**
     * Leaves every field at its Java default: numbers are 0 and strings are null.
     */
    public AlarmData() {
    }

    /**
     * Sets alsid and tid to 0 and leaves alTypeId at 0 and alType null. AlarmMgr.cancelAlarm
     * builds its canceled copy with this form, so that copy carries none of those four values.
     */
    public AlarmData(long alpkid, long alid, String aldate, String altime, long aldatetime, int alstatus, String actualaldate, String actualaltime, String alsnoozeflag, int alsnoozectr) {
        this.alpkid = alpkid;
        this.alid = alid;
        this.alsid = 0;
        this.aldate = aldate;
        this.altime = altime;
        this.aldatetime = aldatetime;
        this.alstatus = alstatus;
        this.actualaldate = actualaldate;
        this.actualaltime = actualaltime;
        this.alsnoozeflag = alsnoozeflag;
        this.alsnoozectr = alsnoozectr;
        this.tid = 0;
    }

    public AlarmData(long alpkid, long alid, long alsid, String aldate, String altime, long aldatetime, int alstatus, String actualaldate, String actualaltime, String alsnoozeflag, int alsnoozectr) {
        this.alpkid = alpkid;
        this.alid = alid;
        this.alsid = alsid;
        this.aldate = aldate;
        this.altime = altime;
        this.aldatetime = aldatetime;
        this.alstatus = alstatus;
        this.actualaldate = actualaldate;
        this.actualaltime = actualaltime;
        this.alsnoozeflag = alsnoozeflag;
        this.alsnoozectr = alsnoozectr;
        this.tid = 0;
    }

    /**
     * The only form that takes alTypeId and alType without tid, which it sets to 0.
     */
    public AlarmData(long alpkid, long alid, long alsid, String aldate, String altime, long aldatetime, int alstatus, String actualaldate, String actualaltime, String alsnoozeflag, int alsnoozectr, int alTypeId, String alType) {
        this.alpkid = alpkid;
        this.alid = alid;
        this.alsid = alsid;
        this.aldate = aldate;
        this.altime = altime;
        this.aldatetime = aldatetime;
        this.alstatus = alstatus;
        this.actualaldate = actualaldate;
        this.actualaltime = actualaltime;
        this.alsnoozeflag = alsnoozeflag;
        this.alsnoozectr = alsnoozectr;
        this.alTypeId = alTypeId;
        this.alType = alType;
        this.tid = 0;
    }

    public AlarmData(long alpkid, long alid, String aldate, String altime, long aldatetime, int alstatus, String actualaldate, String actualaltime, String alsnoozeflag, int alsnoozectr, long tid) {
        this.alpkid = alpkid;
        this.alid = alid;
        this.alsid = 0;
        this.aldate = aldate;
        this.altime = altime;
        this.aldatetime = aldatetime;
        this.alstatus = alstatus;
        this.actualaldate = actualaldate;
        this.actualaltime = actualaltime;
        this.alsnoozeflag = alsnoozeflag;
        this.alsnoozectr = alsnoozectr;
        this.tid = tid;
    }

    public AlarmData(long alpkid, long alid, long alsid, String aldate, String altime, long aldatetime, int alstatus, String actualaldate, String actualaltime, String alsnoozeflag, int alsnoozectr, long tid) {
        this.alpkid = alpkid;
        this.alid = alid;
        this.alsid = alsid;
        this.aldate = aldate;
        this.altime = altime;
        this.aldatetime = aldatetime;
        this.alstatus = alstatus;
        this.actualaldate = actualaldate;
        this.actualaltime = actualaltime;
        this.alsnoozeflag = alsnoozeflag;
        this.alsnoozectr = alsnoozectr;
        this.tid = tid;
    }

    /**
     * The only constructor that sets all fourteen fields from its arguments.
     */
    public AlarmData(long alpkid, long alid, long alsid, String aldate, String altime, long aldatetime, int alstatus, String actualaldate, String actualaltime, String alsnoozeflag, int alsnoozectr, int alTypeId, String alType, long tid) {
        this.alpkid = alpkid;
        this.alid = alid;
        this.alsid = alsid;
        this.aldate = aldate;
        this.altime = altime;
        this.aldatetime = aldatetime;
        this.alstatus = alstatus;
        this.actualaldate = actualaldate;
        this.actualaltime = actualaltime;
        this.alsnoozeflag = alsnoozeflag;
        this.alsnoozectr = alsnoozectr;
        this.alTypeId = alTypeId;
        this.alType = alType;
        this.tid = tid;
    }

    // getter n setter

    public long getAlpkid() {
        return alpkid;
    }

    public void setAlpkid(long alpkid) {
        this.alpkid = alpkid;
    }

    public long getAlid() {
        return alid;
    }

    public void setAlid(long alid) {
        this.alid = alid;
    }

    /**
     * getAlSid and getAlsid read the same field, as setAlSid and setAlsid both write it; AlarmMgr
     * calls getAlSid to fill pstypeid.
     */
    public long getAlSid() {
        return alsid;
    }

    public void setAlSid(long alsid) {
        this.alsid = alsid;
    }

    public String getAldate() {
        return aldate;
    }

    public void setAldate(String aldate) {
        this.aldate = aldate;
    }

    public String getAltime() {
        return altime;
    }

    public void setAltime(String altime) {
        this.altime = altime;
    }

    public long getAldatetime() {
        return aldatetime;
    }

    public void setAldatetime(long aldatetime) {
        this.aldatetime = aldatetime;
    }

    public int getAlstatus() {
        return alstatus;
    }

    public void setAlstatus(int alstatus) {
        this.alstatus = alstatus;
    }

    public String getActualaldate() {
        return actualaldate;
    }

    public void setActualaldate(String actualaldate) {
        this.actualaldate = actualaldate;
    }

    public String getActualaltime() {
        return actualaltime;
    }

    public void setActualaltime(String actualaltime) {
        this.actualaltime = actualaltime;
    }

    public String getAlsnoozeflag() {
        return alsnoozeflag;
    }

    public void setAlsnoozeflag(String alsnoozeflag) {
        this.alsnoozeflag = alsnoozeflag;
    }

    public int getAlsnoozectr() {
        return alsnoozectr;
    }

    public void setAlsnoozectr(int alsnoozectr) {
        this.alsnoozectr = alsnoozectr;
    }


    public int getAlTypeId() {
        return alTypeId;
    }

    public void setAlTypeId(int alTypeId) {
        this.alTypeId = alTypeId;
    }


    public String getAlType() {
        return alType;
    }

    public void setAlType(String alType) {
        this.alType = alType;
    }


    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }


    public long getAlsid() {
        return alsid;
    }

    public void setAlsid(long alsid) {
        this.alsid = alsid;
    }

}
