/*
 * Holds one doctor record. Every field has a getter, but did, isDeleted and created have no
 * setter, so outside this package only the full constructor sets them.
 */
package com.lormetor.getwellsoon.doctors;

public class DoctorData {
    int did; // Doctor ID
    String dname;
    String phone;
    String fax;
    String add1;
    String add2;
    String notes;
    /**
     * Kept as a String, not a boolean, and passed through as given.
     */
    String isDeleted;
    long created;

    /**
     * Leaves did and created at 0 and every string null. Since those three have no setters, only
     * same-package code can fill them afterwards.
     */
    public DoctorData(){}

    public DoctorData(int did, String dname, String phone, String fax, String add1, String add2, String notes, String isDeleted, long created){
        this.did = did;
        this.dname = dname;
        this.phone = phone;
        this.fax = fax;
        this.add1 = add1;
        this.add2 = add2;
        this.notes = notes;
        this.isDeleted = isDeleted;
        this.created = created;
    }

    public int getDid() {
        return did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getAdd1() {
        return add1;
    }

    public void setAdd1(String add1) {
        this.add1 = add1;
    }

    public String getAdd2() {
        return add2;
    }

    public void setAdd2(String add2) {
        this.add2 = add2;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public long getCreated() {
        return created;
    }
}
