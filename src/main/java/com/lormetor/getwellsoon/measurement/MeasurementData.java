/*
 * Holds one measurement record as a mutable bean. It carries the record id, the treatment id and
 * the measurement type id, up to three string values, notes, and the hour, date and time as
 * strings, plus a long datetime value. One constructor also fills the type's name and unit, while
 * the shorter one leaves those two fields null. Every field can be read or written through plain
 * getters and setters, or directly by code in the same package.
 */
package com.lormetor.getwellsoon.measurement;

/**
 *This class stores measurement record related fields.
 *
 */

public class MeasurementData {
    /**
     * The fields have no access modifier, so other classes in this package can reach them without
     * the getters.
     */
    int mmid;
    int tid;
    int mtid;
    String typeName;
    String typeUnit;
    /**
     * Values are kept as text. MeasurementListAdapter joins val1 and val2 as "val1 / val2 unit"
     * for "Blood Pressure". For "Pain Level" it parses val1 with Integer.valueOf, so there val1
     * must hold an integer string such as "3".
     */
    String val1;
    String val2;
    String val3;
    String notes;
    /**
     * The hour, date and time strings are set separately from datetime, and no method here keeps
     * them in step with it.
     */
    String mmHour;
    String mmDate;
    String mmTime;
    long datetime;

    // Constructor
    public MeasurementData() {
    }

    /*-------------------------------------------------------------------------------------------------
    Constructor
    -params : measurement record id, treatment id,measurement type id , measurement type name,
              measurement type unit, 3-value fields, measurement notes,measurement hour, measurement date,
              measurement time, measurement in epoch time
    ----------------------------------------------------------------------------------------------------*/
    public MeasurementData(int pMmid, int pTid, int pMtid,String typeName, String typeUnit, String pVal1, String pVal2, String pVal3,
                           String pNotes, String pMmhour, String pDate, String pTime, long pEpoch) {
        this.mmid = pMmid;
        this.tid = pTid;
        this.mtid = pMtid;
        this.typeName = typeName;
        this.typeUnit = typeUnit;
        this.val1 = pVal1;
        this.val2 = pVal2;
        this.val3 = pVal3;
        this.notes = pNotes;
        this.mmHour = pMmhour;
        this.mmDate = pDate;
        this.mmTime = pTime;
        this.datetime = pEpoch;
    }

    /**
     * Same as the full constructor, except that typeName and typeUnit stay null until setTypeName
     * and setTypeUnit are called.
     */
    public MeasurementData(int pMmid, int pTid, int pMtid, String pVal1, String pVal2, String pVal3,
                           String pNotes, String pMmhour, String pDate, String pTime, long pEpoch) {
        this.mmid = pMmid;
        this.tid = pTid;
        this.mtid = pMtid;
        this.val1 = pVal1;
        this.val2 = pVal2;
        this.val3 = pVal3;
        this.notes = pNotes;
        this.mmHour = pMmhour;
        this.mmDate = pDate;
        this.mmTime = pTime;
        this.datetime = pEpoch;
    }

    public int getMmid() {
        return mmid;
    }

    public void setMmid(int pMmid) {
        this.mmid = pMmid;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int pTid) {
        this.tid = pTid;
    }

    public int getMtid() {
        return mtid;
    }

    public void setMtid(int pMtid) {
        this.mtid = pMtid;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String pTypeName) {
        this.typeName = pTypeName;
    }

    public String getTypeUnit() {
        return typeUnit;
    }

    public void setTypeUnit(String pTypeUnit) {
        this.typeUnit = pTypeUnit;
    }

    public String getVal1() {
        return val1;
    }

    public void setVal1(String pVal1) {
        this.val1 = pVal1;
    }

    public String getVal2() {
        return val2;
    }

    public void setVal2(String pVal2) {
        this.val2 = pVal2;
    }

    public String getVal3() {
        return val3;
    }

    public void setVal3(String pVal3) {
        this.val3 = pVal3;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String pNotes) {
        this.notes = pNotes;
    }

    public String getMmHour() {
        return mmHour;
    }

    public void setMmHour(String pMneasurementHour) {
        this.mmHour = pMneasurementHour;
    }
    public String getMmDate() {
        return mmDate;
    }

    public void setMmDate(String pMneasurementDate) {
        this.mmDate = pMneasurementDate;
    }

    public String getMmTime() {
        return mmTime;
    }

    public void setMmTime(String pMneasurementTime) {
        this.mmTime = pMneasurementTime;
    }
    /**
     * Returned as the raw long given to the constructor or to setDatetime; nothing here converts
     * or checks it.
     */
    public long getDatetime(){
        return datetime;
    }

    public void setDatetime(long pEpoch){
        this.datetime = pEpoch;
    }
}
