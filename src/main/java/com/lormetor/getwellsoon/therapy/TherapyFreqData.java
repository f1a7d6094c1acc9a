/*
 * Holds one dose entry of a therapy schedule (time, dose, weekday, repeat interval and unit), plus
 * ids and a current-alarm flag, filled by the constructor or the setters. equals compares only the
 * fields that describe the schedule, and clone gives a field-by-field copy.
 */
package com.lormetor.getwellsoon.therapy;

/**
 * Implementing Cloneable is what lets clone below succeed through Object.clone.
 */
public class TherapyFreqData implements Cloneable {
    int mfid;
    int mid;
    String dose;
    String mtime;
    /**
     * The adapter labels 1 through 7 as Sun through Sat and puts consecutive entries with the same
     * value on one line.
     */
    int dow;
    String repeatFreqv;
    /**
     * The adapter shows 1 as Hours, 2 as Days and any other value as Months.
     */
    int repeatUnit;
    int previousId;
    boolean isCurrentAlarm;

    public TherapyFreqData() {

    }

    public TherapyFreqData(int mfid, int mid, String dose, String mtime, int dow, String repeatFreqv, int repeatUnit, int previousId, boolean isCurrentAlarm) {
        this.mfid = mfid;
        this.mid = mid;
        this.dose = dose;
        this.mtime = mtime;
        this.dow = dow;
        this.repeatFreqv = repeatFreqv;
        this.repeatUnit = repeatUnit;
        this.previousId = previousId;
        this.isCurrentAlarm = isCurrentAlarm;
    }

    public int getMfid() {
        return mfid;
    }

    public void setMfid(int mfid) {
        this.mfid = mfid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public int getDow() {
        return dow;
    }

    public void setDow(int dow) {
        this.dow = dow;
    }

    public String getRepeatFreqv() {
        return repeatFreqv;
    }

    public void setRepeatFreqv(String repeatFreq) {
        this.repeatFreqv = repeatFreq;
    }

    public int getRepeatUnit() {
        return repeatUnit;
    }

    public void setRepeatUnit(int repeatUnit) {
        this.repeatUnit = repeatUnit;
    }

    public int getPreviousId() {
        return previousId;
    }

    public void setPreviousId(int previousId) {
        this.previousId = previousId;
    }

    public boolean isCurrentAlarm() {
        return isCurrentAlarm;
    }

    public void setCurrentAlarm(boolean currentAlarm) {
        isCurrentAlarm = currentAlarm;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        boolean retVal = true;
        if (!(obj instanceof TherapyFreqData)) return false;
        TherapyFreqData tData = (TherapyFreqData) obj;
        // dose, mtime and repeatFreqv must match ignoring case, with null matching only null; dow,
        // repeatUnit and isCurrentAlarm must be identical; mfid, mid and previousId are ignored,
        // so the same entry saved under different ids still compares equal.
        if (!(this.dose == null ? tData.getDose() == null : this.dose.equalsIgnoreCase(tData.getDose())) || !(this.mtime == null ? tData.getMtime() == null : this.mtime.equalsIgnoreCase(tData.getMtime())) || !(this.repeatFreqv == null ? tData.getRepeatFreqv() == null : this.repeatFreqv.equalsIgnoreCase(tData.getRepeatFreqv())) || this.dow != tData.getDow() || this.repeatUnit != tData.getRepeatUnit() || this.isCurrentAlarm != tData.isCurrentAlarm())
            retVal = false;
        return retVal;

    }
}
