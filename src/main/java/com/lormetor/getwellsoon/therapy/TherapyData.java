/*
 * Holds one therapy record as a mutable bean: identifiers, medicine and doctor names, start and
 * end dates, notes, status flags, the intake schedule kind with its per-day counts, and an
 * optional list of TherapyFreqData dose entries. Values come either from one of the two full
 * constructors, which differ only in also taking the dose list, or field by field through the
 * setters. equals and hashCode look only at the schedule (intakeFreq, the counts, reminderTime and
 * the dose list), so two records for different medicines with the same schedule compare equal.
 * clone gives a shallow copy whose dose list is the same list object as the original's.
 */
package com.lormetor.getwellsoon.therapy;

import java.util.List;

/**
 * Implementing Cloneable is what lets clone below succeed through Object.clone instead of throwing
 * CloneNotSupportedException.
 */
public class TherapyData implements Cloneable {
    int mid;
    int tid;
    int did;
    int alarmId;
    int medUnitId;
    String medName;
    String docname;
    String startDate;
    String endDate;
    String notes;
    /**
     * The list adapter treats only the value 1 as active; any other value is shown as Completed or
     * Not Active.
     */
    int isActive;

    /**
     * The adapter gives "Daily" and "Weekly" (exact case) their own layouts and treats every other
     * value as an interval schedule, while equals compares it ignoring case.
     */
    String intakeFreq;
    /**
     * Times per day, printed in the adapter's Daily summary; the seven weekday counts below are
     * compared in equals but the adapter does not read them.
     */
    int dailyFreq;
    int sunFreq;
    int monFreq;
    int tueFreq;
    int wedFreq;
    int thuFreq;
    int friFreq;
    int satFreq;
    int reminderTime;
    long created;
    int isDelete;
    /**
     * May be null; equals treats a null list as equal only to another null list.
     */
    List<TherapyFreqData> medFreq;

    public TherapyData() {
    }

    /**
     * Leaves medFreq null; attach dose entries with the other constructor or setMedFreq.
     */
    public TherapyData(int mid, int tid, int did, int alarmId, int medUnitId, String medName, String docName, String startDate, String endDate, String notes, int isActive, String intakeFreq, int dailyFreq, int sunFreq, int monFreq, int tueFreq, int wedFreq, int thuFreq, int friFreq, int satFreq, int reminderTime, long created, int isDelete) {
        this.mid = mid;
        this.tid = tid;
        this.did = did;
        this.alarmId = alarmId;
        this.medUnitId = medUnitId;
        this.medName = medName;
        this.docname = docName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.notes = notes;
        this.isActive = isActive;
        this.intakeFreq = intakeFreq;
        this.dailyFreq = dailyFreq;
        this.sunFreq = sunFreq;
        this.monFreq = monFreq;
        this.tueFreq = tueFreq;
        this.wedFreq = wedFreq;
        this.thuFreq = thuFreq;
        this.friFreq = friFreq;
        this.satFreq = satFreq;
        this.reminderTime = reminderTime;
        this.created = created;
        this.isDelete = isDelete;
    }
    /**
     * Same as the constructor above, but also keeps a reference to the given dose list, so later
     * changes to that list show through this object.
     */
    public TherapyData(int mid, int tid, int did, int alarmId, int medUnitId, String medName, String docName, String startDate, String endDate, String notes, int isActive, String intakeFreq, int dailyFreq, int sunFreq, int monFreq, int tueFreq, int wedFreq, int thuFreq, int friFreq, int satFreq, int reminderTime, long created, List<TherapyFreqData> medFreq, int isDelete) {
        this.mid = mid;
        this.tid = tid;
        this.did = did;
        this.alarmId = alarmId;
        this.medUnitId = medUnitId;
        this.medName = medName;
        this.docname = docName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.notes = notes;
        this.isActive = isActive;
        this.intakeFreq = intakeFreq;
        this.dailyFreq = dailyFreq;
        this.sunFreq = sunFreq;
        this.monFreq = monFreq;
        this.tueFreq = tueFreq;
        this.wedFreq = wedFreq;
        this.thuFreq = thuFreq;
        this.friFreq = friFreq;
        this.satFreq = satFreq;
        this.reminderTime = reminderTime;
        this.created = created;
        this.medFreq = medFreq;
        this.isDelete = isDelete;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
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

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getMedUnitId() {
        return medUnitId;
    }

    public void setMedUnitId(int medUnitId) {
        this.medUnitId = medUnitId;
    }

    public String getMedName() {
        return medName;
    }

    public void setMedName(String medName) {
        this.medName = medName;
    }

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getIntakeFreq() {
        return intakeFreq;
    }

    public void setIntakeFreq(String intakeFreq) {
        this.intakeFreq = intakeFreq;
    }

    public int getDailyFreq() {
        return dailyFreq;
    }

    public void setDailyFreq(int dailyFreq) {
        this.dailyFreq = dailyFreq;
    }

    public int getSunFreq() {
        return sunFreq;
    }

    public void setSunFreq(int sunFreq) {
        this.sunFreq = sunFreq;
    }

    public int getMonFreq() {
        return monFreq;
    }

    public void setMonFreq(int monFreq) {
        this.monFreq = monFreq;
    }

    public int getTueFreq() {
        return tueFreq;
    }

    public void setTueFreq(int tueFreq) {
        this.tueFreq = tueFreq;
    }

    public int getWedFreq() {
        return wedFreq;
    }

    public void setWedFreq(int wedFreq) {
        this.wedFreq = wedFreq;
    }

    public int getThuFreq() {
        return thuFreq;
    }

    public void setThuFreq(int thuFreq) {
        this.thuFreq = thuFreq;
    }

    public int getFriFreq() {
        return friFreq;
    }

    public void setFriFreq(int friFreq) {
        this.friFreq = friFreq;
    }

    public int getSatFreq() {
        return satFreq;
    }

    public void setSatFreq(int satFreq) {
        this.satFreq = satFreq;
    }

    public int getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(int reminderTime) {
        this.reminderTime = reminderTime;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public List<TherapyFreqData> getMedFreq() {
        return medFreq;
    }

    public void setMedFreq(List<TherapyFreqData> medFreq) {
        this.medFreq = medFreq;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Protected, so only this package and subclasses can call it.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    @Override
    public boolean equals(Object obj) {
        boolean retVal = true;
        // Anything that is not a TherapyData, including null, is unequal.
        if (!(obj instanceof TherapyData)) return false;
        TherapyData tData = (TherapyData) obj;
        // intakeFreq must match ignoring case, with null matching only null; for example "daily"
        // matches "Daily".
        if (this.intakeFreq == null ? tData.getIntakeFreq() == null : this.intakeFreq.equalsIgnoreCase(tData.getIntakeFreq())) {
            // Any differing day count or reminder time makes the records unequal; ids, names,
            // dates, notes, isActive, created and isDelete are never compared.
            if (this.dailyFreq != tData.getDailyFreq() || this.sunFreq != tData.getSunFreq() || this.monFreq != tData.getMonFreq() || this.tueFreq != tData.getTueFreq() || this.wedFreq != tData.getWedFreq() || this.thuFreq != tData.getThuFreq() || this.friFreq != tData.getFriFreq() || this.satFreq != tData.getSatFreq() || this.reminderTime != tData.getReminderTime())
                retVal = false;
            // If either list is null, the records are equal only when both lists are null.
            if (retVal && (this.medFreq == null || tData.getMedFreq() == null))
                retVal = (this.medFreq == tData.getMedFreq());
            else if (retVal) {
                List<TherapyFreqData> tDataFL = tData.getMedFreq();
                int tSize = tDataFL.size();
                // The lists must be the same size and hold equal entries at each index, so [A, B]
                // and [B, A] are unequal even though they hold the same entries.
                if (tSize == this.medFreq.size()) {
                    for (int i = 0; i < tSize; i++) {
                        if (!this.medFreq.get(i).equals(tDataFL.get(i)))
                            return false;
                    }
                } else
                    retVal = false;
            }
        } else
            retVal = false;
        return retVal;
    }

    /**
     * The lower-cased intakeFreq gives values that differ only in ASCII letter case the same hash,
     * in line with the case-insensitive check in equals; null hashes to 0.
     */
    @Override
    public int hashCode() {
        return this.intakeFreq == null ? 0 : this.intakeFreq.toLowerCase().hashCode();
    }
}
