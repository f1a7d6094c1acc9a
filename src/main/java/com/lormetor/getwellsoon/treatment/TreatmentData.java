/*
 * Holds one treatment record. TreatmentForm fills the name, dates and description through setters,
 * and sets created only when it inserts a new row.
 */
package com.lormetor.getwellsoon.treatment;

public class TreatmentData {
    int tid; // Treatment ID
    /**
     * Has no getter or setter, so it is set only by the full constructor or by code in this
     * package.
     */
    int isHidden;
    String name;
    /**
     * Both dates are kept as text; TreatmentForm writes them in dd-MMM-yyyy form, and edate may be
     * empty.
     */
    String sdate; // Start date
    String edate; // End date
    String desc;
    long created;
    /**
     * Readable through getCompleted but has no setter.
     */
    int completed;

    public TreatmentData(){}

    public TreatmentData(int tid, int isHidden, String name, String sdate, String edate, String desc, long created, int completed){
        this.tid = tid;
        this.isHidden = isHidden;
        this.name = name;
        this.sdate = sdate;
        this.edate = edate;
        this.desc = desc;
        this.created = created;
        this.completed = completed;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getCompleted() {
        return completed;
    }
}
