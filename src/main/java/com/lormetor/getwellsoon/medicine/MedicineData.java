/*
 * Holds one medicine schedule record: ids, name, start and end date strings, notes, an active
 * flag, type and unit labels, an intake mode with daily and per-weekday counts, a creation time, a
 * delete flag and an ordered list of MedicineFreqData dose entries. Equality looks only at the
 * schedule part: the intake mode ignoring case, the daily and seven weekday counts, and the dose
 * list in order. Ids, name, dates, notes and flags play no part. hashCode uses only the lowercased
 * intake mode, so records that are equal here get the same hash.
 */
package com.lormetor.getwellsoon.medicine;

import java.util.List;

/**
 * Plain data holder; the list adapter reads it through the getters to fill a group row, and equals
 * is the only place its fields are compared.
 */
public class MedicineData implements  Cloneable {
    int mid;
    int tid;
    int alarmId;
    int medUnitId;
    String medName;
    String startDate;
    String endDate;
    String notes;
    /**
     * The list adapter treats exactly 1 as active; any other value shows a "Not Active" or
     * "Completed" label.
     */
    int isActive;

    String medType;// Medicine Type: eg. Tablet, Injection, Capsule etc
    String medUnitName;// Medicine Unit: e.g. 1, 5mg, 10ml, 25mg etc
    String intakeFreq;// Daily, Weekly, Intervals
    /**
     * Printed by the list adapter as "Daily N times" when intakeFreq is exactly "Daily".
     */
    int dailyFreq;// if Daily, no of times in a day

    // Weekly: # alarms per day of the week
    int sunFreq;
    int monFreq;
    int tueFreq;
    int wedFreq;
    int thuFreq;
    int friFreq;
    int satFreq;

    long created;
    /**
     * May be null; equals and the list adapter both check for null before using it.
     */
    List<MedicineFreqData> medFreq;
    int isDelete;

    public MedicineData() {
    }

    /**
     * Leaves medFreq null, so a record built here compares equal only to another record whose list
     * is also null.
     */
    public MedicineData(int mid, int tid, int alarmId, int medUnitId, String medName, String startDate, String endDate,
                        String notes, int isActive, String medType, String medUnitName, String intakeFreq, int dailyFreq,
                        int sunFreq, int monFreq, int tueFreq, int wedFreq, int thuFreq, int friFreq, int satFreq, long created,
                        int isDelete) {
        this.mid = mid;
        this.tid = tid;
        this.alarmId = alarmId;
        this.medUnitId = medUnitId;
        this.medName = medName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.notes = notes;
        this.isActive = isActive;
        this.medType = medType;
        this.medUnitName = medUnitName;
        this.intakeFreq = intakeFreq;
        this.dailyFreq = dailyFreq;
        this.sunFreq = sunFreq;
        this.monFreq = monFreq;
        this.tueFreq = tueFreq;
        this.wedFreq = wedFreq;
        this.thuFreq = thuFreq;
        this.friFreq = friFreq;
        this.satFreq = satFreq;
        this.created = created;
        this.isDelete = isDelete;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up in this
     * record.
     */
    public MedicineData(int mid, int tid, int alarmId, int medUnitId, String medName, String startDate, String endDate,
                        String notes, int isActive, String medType, String medUnitName, String intakeFreq, int dailyFreq,
                        int sunFreq, int monFreq, int tueFreq, int wedFreq, int thuFreq, int friFreq, int satFreq, long created,
                        List<MedicineFreqData> medFreq, int isDelete) {
        this.mid = mid;
        this.tid = tid;
        this.alarmId = alarmId;
        this.medUnitId = medUnitId;
        this.medName = medName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.notes = notes;
        this.isActive = isActive;
        this.medType = medType;
        this.medUnitName = medUnitName;
        this.intakeFreq = intakeFreq;
        this.dailyFreq = dailyFreq;
        this.sunFreq = sunFreq;
        this.monFreq = monFreq;
        this.tueFreq = tueFreq;
        this.wedFreq = wedFreq;
        this.thuFreq = thuFreq;
        this.friFreq = friFreq;
        this.satFreq = satFreq;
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

    public String getMedType() {
        return medType;
    }

    public void setMedType(String medType) {
        this.medType = medType;
    }

    public String getMedUnitName() {
        return medUnitName;
    }

    public void setMedUnitName(String medUnitName) {
        this.medUnitName = medUnitName;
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

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public List<MedicineFreqData> getMedFreq() {
        return medFreq;
    }

    public void setMedFreq(List<MedicineFreqData> medFreq) {
        this.medFreq = medFreq;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Object.clone copies fields shallowly, so the clone and the original share the same medFreq
     * list; editing a dose entry in one changes the other.
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Gives a result in two stages: the scalar schedule fields first, then the dose lists, which
     * are only examined if the first stage matched.
     */
    public boolean equals(Object obj){
        boolean retVal = true;
        if(!(obj instanceof MedicineData)) return false;
        MedicineData tData = (MedicineData)obj;
        // Null intake mode matches only null; otherwise "Daily" and "daily" count as equal.
        if(!(intakeFreq == null ? tData.getIntakeFreq() == null : intakeFreq.equalsIgnoreCase(tData.getIntakeFreq())) ||
                dailyFreq != tData.getDailyFreq() ||
                sunFreq != tData.getSunFreq() ||
                monFreq != tData.getMonFreq() ||
                tueFreq != tData.getTueFreq() ||
                wedFreq != tData.getWedFreq() ||
                thuFreq != tData.getThuFreq() ||
                friFreq != tData.getFriFreq() ||
                satFreq != tData.getSatFreq()) {
            retVal = false;
        }

        // Verifying Freq data
        if(retVal && (medFreq == null || tData.getMedFreq() == null)){
            // Reached when at least one list is null; the two records are equal only if both lists
            // are null.
            retVal = (medFreq == tData.getMedFreq());
        } else if(retVal){
            List<MedicineFreqData> tDataFL = tData.getMedFreq();
            int tSize = tDataFL.size();
            // Comparison is order-sensitive: lists holding 08:00 and 20:00 in swapped order have
            // the same size but differ at index 0, so the result is false.
            if(tSize == medFreq.size()){
                for(int i=0; i < tSize; i++){
                    MedicineFreqData tmfDat = medFreq.get(i);
                    MedicineFreqData tmfDatC = tDataFL.get(i);
                    // Uses MedicineFreqData.equals, which ignores the entry ids, so lists loaded
                    // under different ids can still match.
                    if(!tmfDat.equals(tmfDatC)){
                        retVal = false;
                        break;
                    }
                }
            } else {
                retVal = false;
            }

        }

        return retVal;
    }

    public int hashCode() {
        // Example: "Daily" and "DAILY" both hash as "daily", matching the case-insensitive compare
        // in equals; records with the same mode but different dose lists share a hash and are
        // still unequal.
        return intakeFreq == null ? 0 : intakeFreq.toLowerCase().hashCode();
    }
}
