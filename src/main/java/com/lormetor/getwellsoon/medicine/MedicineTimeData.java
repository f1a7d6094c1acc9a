/*
 * Holds one scheduled dose as plain fields with getters and setters: a frequency id, time and dose
 * text, and a flag marking the current alarm.
 */
package com.lormetor.getwellsoon.medicine;

public class MedicineTimeData {
    int mFreqId;
    String mTime;
    String mDose;

    boolean isCurrentAlarm;

    /**
     * Leaves the id at 0, the time and dose null and the flag false until the setters fill them.
     */
    public MedicineTimeData(){

    }

    public MedicineTimeData(int mFreqId, String mTime, String mDose, boolean isCurrentAlarm) {
        this.mFreqId = mFreqId;
        this.mTime = mTime;
        this.mDose = mDose;
        this.isCurrentAlarm = isCurrentAlarm;
    }

    public int getmFreqId() {
        return mFreqId;
    }

    public void setmFreqId(int mFreqId) {
        this.mFreqId = mFreqId;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmDose() {
        return mDose;
    }

    public void setmDose(String mDose) {
        this.mDose = mDose;
    }

    public boolean isCurrentAlarm() {
        return isCurrentAlarm;
    }

    public void setCurrentAlarm(boolean currentAlarm) {
        isCurrentAlarm = currentAlarm;
    }
}
