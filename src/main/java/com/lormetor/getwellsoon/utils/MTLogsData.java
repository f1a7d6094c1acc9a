/*
 * A plain mutable record holding the values of one log entry, with a getter and setter for every
 * field and no logic of its own. Callers build it either empty and fill it through setters, or all
 * at once through the eleven-argument constructor. Nothing validates or normalises any value, so
 * whatever a caller passes in is what later readers get back.
 */
package com.lormetor.getwellsoon.utils;

public class MTLogsData {
    /**
     * Fields have package-private access, so other classes in this package can read or overwrite
     * them directly without going through the setters.
     */
    long mtlogid = 0;
    int mtid = 0 ;
    int tid = 0 ;
    String logType;
    String lDate;
    String lTime;
    /**
     * Held apart from lDate and lTime, and no code here keeps the three in agreement.
     */
    long lDateTime = 0;
    String dose;
    String mtStatus;
    String lNotes;
    String lName;
    /**
     * The full constructor does not take this field, so it stays null until setStatus is called.
     */
    String status;
    /**
     * Leaves the numeric fields at 0 and every string field null.
     */
    public MTLogsData(){}

    /**
     * Assigns every field except status.
     */
    public MTLogsData(long mtlogid, int mtid, int tid, String logType, String lDate, String lTime, long lDateTime, String dose, String mtStatus, String lNotes, String lName){
        this.mtlogid = mtlogid;
        this.mtid = mtid;
        this.tid = tid;
        this.logType = logType;
        this.lDate = lDate;
        this.lTime = lTime;
        this.lDateTime = lDateTime;
        this.dose = dose;
        this.mtStatus = mtStatus;
        this.lNotes = lNotes;
        this.lName = lName;
    }

    public long getMtlogid() {
        return mtlogid;
    }

    public void setMtlogid(long mtlogid) {
        this.mtlogid = mtlogid;
    }

    public int getMtid() {
        return mtid;
    }

    public void setMtid(int mtid) {
        this.mtid = mtid;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getlDate() {
        return lDate;
    }

    public void setlDate(String lDate) {
        this.lDate = lDate;
    }

    public String getlTime() {
        return lTime;
    }

    public void setlTime(String lTime) {
        this.lTime = lTime;
    }

    public long getlDateTime() {
        return lDateTime;
    }

    public void setlDateTime(long lDateTime) {
        this.lDateTime = lDateTime;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public String getMtStatus() {
        return mtStatus;
    }

    public void setMtStatus(String mtStatus) {
        this.mtStatus = mtStatus;
    }

    public String getlNotes() {
        return lNotes;
    }

    public void setlNotes(String lNotes) {
        this.lNotes = lNotes;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Besides direct package access, this is the only way status gets a value.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
