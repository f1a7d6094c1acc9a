/*
 * Holds one note as a mutable record of two int identifiers, the note text and a long creation
 * value, read and changed through plain getters and setters with no checks on any value.
 */
package com.lormetor.getwellsoon.notes;

public class NotesData {
    int tnid; // Note ID
    int tid;
    String notes; // Note
    long created;

    public NotesData(){}

    public NotesData(int tnid, int tid, String notes, long created){
        this.tnid = tnid;
        this.tid = tid;
        this.notes = notes;
        this.created = created;
    }

    /**
     * With this constructor tid keeps its int default of 0, so callers who need it must call
     * setTid afterwards.
     */
    public NotesData(int tnid, String notes, long created){
        this.tnid = tnid;
        this.notes = notes;
        this.created = created;
    }

    public int getTnid() {
        return tnid;
    }

    public void setTnid(int tnid) {
        this.tnid = tnid;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
