/*
 * Holds one appointment as plain fields with a getter and setter for each; nothing is validated or
 * derived, so callers keep the fields consistent.
 */
package com.lormetor.getwellsoon.appointments;

public class AppointmentData {
    /**
     * The fields are package-private, so code in this package can read and write them without the
     * accessors.
     */
    int appid; // Appointment ID
    int tid;
    int did;
    String dName; // Doctor's name
    String appNotes;
    /**
     * Both times are longs kept beside the appDate and appTime strings. Nothing here keeps the
     * longs and the strings in step, so a change to one must be copied to the other by the caller.
     */
    long setDateTime;
    long appDateTime;
    String appDate;
    String appTime;
    int reminder;
    /**
     * Held as a long, unlike the int ids above.
     */
    long alarmid;
    String appStatus;

    /**
     * Leaves every string null and every number 0 until the setters are called or the fields are
     * assigned.
     */
    public AppointmentData(){}

    /**
     * Arguments are stored as given, in the order of the fields.
     */
    public AppointmentData(int appid, int tid, int did, String dName, String appNotes, long setDateTime, long appDateTime,
                           String appDate, String appTime, int reminder, long alarmid, String appStatus){
        this.appid = appid;
        this.tid = tid;
        this.did = did;
        this.dName = dName;
        this.appNotes = appNotes;
        this.setDateTime = setDateTime;
        this.appDateTime = appDateTime;
        this.appDate = appDate;
        this.appTime = appTime;
        this.reminder = reminder;
        this.alarmid = alarmid;
        this.appStatus = appStatus;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getAppNotes() {
        return appNotes;
    }

    public void setAppNotes(String appNotes) {
        this.appNotes = appNotes;
    }

    public long getSetDateTime() {
        return setDateTime;
    }

    public void setSetDateTime(long setDateTime) {
        this.setDateTime = setDateTime;
    }

    public long getAppDateTime() {
        return appDateTime;
    }

    public void setAppDateTime(long appDateTime) {
        this.appDateTime = appDateTime;
    }

    public String getAppDate() {
        return appDate;
    }

    public void setAppDate(String appDate) {
        this.appDate = appDate;
    }

    public String getAppTime() {
        return appTime;
    }

    public void setAppTime(String appTime) {
        this.appTime = appTime;
    }

    public int getReminder() {
        return reminder;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }

    public long getAlarmid() {
        return alarmid;
    }

    public void setAlarmid(long alarmid) {
        this.alarmid = alarmid;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }
}
