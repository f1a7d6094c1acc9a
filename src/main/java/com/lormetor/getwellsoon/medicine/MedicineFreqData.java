/*
 * Describes one dose slot of a medicine: dose and time text, a weekday, an interval value and
 * unit, two ids, a link to a previous id and a current-alarm flag. equals compares dose, time and
 * interval value ignoring case, and weekday, unit and the current-alarm flag exactly. The mfid,
 * mid and previousId fields do not take part. MedicineData.equals calls it entry by entry, and the
 * list adapter reads the time, dose, weekday and interval fields to build its summary text.
 */
package com.lormetor.getwellsoon.medicine;

public class MedicineFreqData implements Cloneable {
    int mfid;
    int mid;
    String dose;
    String mtime;
    /**
     * The list adapter groups weekly entries by this value and prints 1 as "Sun" through 7 as
     * "Sat".
     */
    int dow; // day of week: 1-7 (starting from Sunday)
    // For Intervals
    String repeatFreqv;
    int repeatUnit;// if Intervals, [1=HOURLY, 2=DAILY, otherwise MONTHLY]

    int previousId;
    /**
     * Part of equality, so two otherwise identical slots differ if only one is the current alarm.
     */
    boolean isCurrentAlarm;

    public MedicineFreqData() {
    }

    public MedicineFreqData(int mfid, int mid, String dose, String mtime, int dow, String repeatFreqv, int repeatUnit,
                            int previousId, boolean isCurrentAlarm) {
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

    /**
     * Every field is a primitive or an immutable String, so the shallow copy from Object.clone
     * shares nothing that can change.
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj){
        boolean retVal = true;
        if(!(obj instanceof MedicineFreqData)) return false;
        MedicineFreqData tData = (MedicineFreqData)obj;
        // A null text field matches only null; non-null text matches regardless of case, so "1
        // Tablet" equals "1 tablet".
        if(!(dose == null ? tData.getDose() == null : dose.equalsIgnoreCase(tData.getDose())) ||
                !(mtime == null ? tData.getMtime() == null : mtime.equalsIgnoreCase(tData.getMtime())) ||
                !(repeatFreqv == null ? tData.getRepeatFreqv() == null : repeatFreqv.equalsIgnoreCase(tData.getRepeatFreqv())) ||
                dow != tData.getDow() ||
                repeatUnit != tData.getRepeatUnit() ||
                isCurrentAlarm != tData.isCurrentAlarm()) {
            retVal = false;
        }

        return retVal;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Time: " + mtime + ", ")
        .append("RepFreq: " + repeatFreqv + ", ")
        .append("dow: " + dow + ", ")
        .append("RepUnit: " + repeatUnit + ", ")
        .append("IsCurr: " + isCurrentAlarm);

        return sb.toString();
    }
}
