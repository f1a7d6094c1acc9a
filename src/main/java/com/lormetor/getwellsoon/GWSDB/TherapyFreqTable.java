/*
 * Stores the dose schedule entries of a therapy, one row each, linked to the therapy by thid.
 * InsertAll writes a list of entries as a ring: each row's mfpreviousid points at the row inserted
 * before it, and the first row is then repointed at the last. That lets GetNextDose walk from any
 * entry to the next one and wrap around. The readers turn cursor rows into TherapyFreqData through
 * setCursorData, which returns null instead of an empty list.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.therapy.TherapyFreqData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TherapyFreqTable {
    public static final String TABLE_NAME = "therapyfreq";
    public static final String PARENTKEY = "tfid";
    public static final String COL_THERAPYID = "thid";
    public static final String COL_DOSE = "dose";
    public static final String COL_TIME = "mtime";
    public static final String COL_DAYOFWEEK = "dayofweek";
    public static final String COL_REPEATFREQ = "repeatfreq";
    public static final String COL_REPEATUNIT = "repeatunit";
    public static final String COL_PREVIOUSID = "mfpreviousid";

    /**
     * mfpreviousid holds the tfid of the preceding entry in the same therapy's ring, or 0 before
     * the ring is closed.
     */
    public static final String CREATE_SQL =
            "create table " + TABLE_NAME + " (" +
                    PARENTKEY + " integer primary key autoincrement, " +
                    COL_THERAPYID + " integer, " +
                    COL_DOSE + " text, " +
                    COL_TIME + " text, " +
                    COL_DAYOFWEEK + " integer, " +
                    COL_REPEATFREQ + " text, " +
                    COL_REPEATUNIT + " integer, " +
                    COL_PREVIOUSID + " integer, " +
                    "foreign key (" + COL_THERAPYID + ") references " +
                    "therapy (" + COL_THERAPYID + ") " +
                    ");";

    public static final String[] ALL_COLS = new String[] {
            PARENTKEY,
            COL_THERAPYID,
            COL_DOSE,
            COL_TIME,
            COL_DAYOFWEEK,
            COL_REPEATFREQ,
            COL_REPEATUNIT,
            COL_PREVIOUSID
    };

    private SQLiteDatabase GWSDBV;

    public TherapyFreqTable() {
    }

    //constructor with the database to work on
    public TherapyFreqTable(SQLiteDatabase pGWSDB) {
        GWSDBV = pGWSDB;
    }

    //Create a row
    public long Insert(TherapyFreqData tData) {
        // Sets no mfpreviousid, so a row added here belongs to no ring until UpdateRowPrevious
        // links it.
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_THERAPYID, tData.getMid());
        initialValues.put(COL_DOSE, tData.getDose());
        initialValues.put(COL_TIME, tData.getMtime());
        initialValues.put(COL_DAYOFWEEK, tData.getDow());
        initialValues.put(COL_REPEATFREQ, tData.getRepeatFreqv());
        initialValues.put(COL_REPEATUNIT, tData.getRepeatUnit());
        return GWSDBV.insert(TABLE_NAME, null, initialValues);
    }

    //Inserts the rows chained by previous id, the first one pointing back to the last
    public long InsertAll(long pMedId, List<TherapyFreqData> pDataList) {
        // Holds the id of the latest insert; after the loop it is the last row's id.
        long medFreqId = 0; //LastId
        long medFreqId1 = 0; //FirstId
        // Id of the entry flagged as the current alarm; stays 0 when none is flagged or the list
        // is empty.
        long medFreqAlarmSubId = 0;
        int ctr=0;

        Iterator<TherapyFreqData> li = pDataList.iterator();
        TherapyFreqData frData;
        while (li.hasNext()) {
            frData = li.next();
            ContentValues initialValues = new ContentValues();
            // Every row takes pMedId, whatever therapy id the list entries carry.
            initialValues.put(COL_THERAPYID, pMedId);
            initialValues.put(COL_DOSE, frData.getDose());
            initialValues.put(COL_TIME, frData.getMtime());
            initialValues.put(COL_DAYOFWEEK, frData.getDow());
            initialValues.put(COL_REPEATFREQ, frData.getRepeatFreqv());
            initialValues.put(COL_REPEATUNIT, frData.getRepeatUnit());
            // The first row gets 0 for now, because its real predecessor, the last row, is not
            // known until the loop ends.
            if (ctr == 0) {
                initialValues.put(COL_PREVIOUSID, 0);
            } else {
                initialValues.put(COL_PREVIOUSID, medFreqId);
            }
            // insert returns -1 on failure, and the next row would then store -1 as its previous
            // id.
            medFreqId = GWSDBV.insert(TABLE_NAME, null, initialValues);
            if (ctr == 0) {
                medFreqId1 = medFreqId;
                ctr++;
            }
            // If several entries are flagged, the last one wins.
            if (frData.isCurrentAlarm()) {
                medFreqAlarmSubId = medFreqId;
            }
        }
        // Closes the ring. Example: inserts get ids 10, 11 and 12 with previous ids 0, 10 and 11;
        // this sets row 10's previous to 12, so the chain runs 10, 11, 12 and back to 10. With an
        // empty list both ids are 0, so the update targets tfid 0.
        UpdateRowPrevious(medFreqId1, medFreqId);
        return medFreqAlarmSubId;
    }

    //Delete all rows of a therapy
    public boolean DeleteAllForMedicine(long medId) {
        // Removes every schedule row of one therapy; true if any existed.
        return (GWSDBV.delete(TABLE_NAME, COL_THERAPYID + " = " + medId, null) != 0);
    }


    //Delete a row
    public boolean DeleteRow(long rowId) {
        return (GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0);
    }

    //Delete all rows
    public boolean DeleteAll() {
        return (GWSDBV.delete(TABLE_NAME, null, null) != 0);
    }

    public List<TherapyFreqData> GetAllRows() {
        String where = null;
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);
        return setCursorData(c);
    }


    public List<TherapyFreqData> GetAllRowsMedicine(int mid) {
        String where = COL_THERAPYID + " = " + mid;
        // Rows of one therapy ordered by tfid, which is insertion order.
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, PARENTKEY, null);
        return setCursorData(c);
    }

    public TherapyFreqData GetRow(long rowId) {
        String where = PARENTKEY + " = " + rowId;
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);
        List<TherapyFreqData> tList;
        tList = setCursorData(c);
        // setCursorData returns null when nothing matches, so a missing id yields null instead of
        // reaching get(0).
        return tList != null ? tList.get(0) : null;
    }

    public TherapyFreqData GetNextDose(long rowId) {
        // Finds the entry whose previous id is rowId, which is the one after rowId in its ring; in
        // the example above, 12 yields row 10.
        String where = COL_PREVIOUSID + " = " + rowId;
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);
        List<TherapyFreqData> tList;
        tList = setCursorData(c);
        return tList != null ? tList.get(0) : null;
    }

    /**
     * Converts every cursor row to TherapyFreqData with the alarm flag set to false, closes the
     * cursor, and returns null when there are no rows.
     */
    private List<TherapyFreqData> setCursorData(Cursor c) {
        TherapyFreqData tData;
        List<TherapyFreqData> tList=null;
        if(c != null) {
            try {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    tList = new ArrayList<TherapyFreqData>();
                    do {
                        tData = new TherapyFreqData(
                                c.getInt(c.getColumnIndex(PARENTKEY)),
                                c.getInt(c.getColumnIndex(COL_THERAPYID)),
                                c.getString(c.getColumnIndex(COL_DOSE)),
                                c.getString(c.getColumnIndex(COL_TIME)),
                                c.getInt(c.getColumnIndex(COL_DAYOFWEEK)),
                                c.getString(c.getColumnIndex(COL_REPEATFREQ)),
                                c.getInt(c.getColumnIndex(COL_REPEATUNIT)),
                                c.getInt(c.getColumnIndex(COL_PREVIOUSID)),
                                false
                        );
                        tList.add(tData);
                    } while (c.moveToNext());
                }
            } catch (Exception ee) {}
            // Reached even after a read exception, which the empty catch swallows, so the cursor
            // is closed and the partial list, or null, is returned.
            c.close();
        }
        return tList;
    }

    public boolean UpdateRowPrevious(long rowId, long previousid) {
        String where = PARENTKEY + " = " + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(COL_PREVIOUSID, previousid);
        // Changes the link of that one row only; true if that tfid existed.
        return (GWSDBV.update(TABLE_NAME, newValues, where, null) != 0);
    }


}
