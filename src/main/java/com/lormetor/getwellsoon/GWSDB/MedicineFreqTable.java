/*
 * Stores medicine dose schedule rows in SQLite and turns them back into MedicineFreqData objects.
 * Each row belongs to a medicine and carries the id of the row before it, so InsertAll can link a
 * medicine's schedules into a ring that GetNextDose walks one step at a time. All readers hand
 * their cursor to setCursorData, which builds the list and closes the cursor. The constructor that
 * takes a database must be used before any other call, since each method works through the stored
 * handle.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.medicine.MedicineFreqData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MedicineFreqTable {

    /**
     * Set only by the constructor that takes a database; after the no-argument constructor it
     * stays null.
     */
    private SQLiteDatabase GWSDBV;

    // table name
    public static final String TABLE_NAME = "medicinefreq";

    // parent key
    public static final String PARENTKEY = "mfid";

    // columns for the table
    public static final String COL_MEDICINEID = "mid";
    public static final String COL_DOSE = "dose";
    public static final String COL_TIME = "mtime";
    public static final String COL_DAYOFWEEK = "dayofweek";
    public static final String COL_REPEATFREQ = "repeatfreq";
    public static final String COL_REPEATUNIT = "repeatunit";
    /**
     * Holds the mfid of the schedule before this one for the same medicine; after InsertAll, the
     * first row holds the last row's id instead.
     */
    public static final String COL_PREVIOUSID = "mfpreviousid";

    // create sql
    public static final String CREATE_SQL = "create table "+TABLE_NAME+" ("+PARENTKEY+" integer primary key autoincrement, "
                                            +COL_MEDICINEID+" integer, "
                                            +COL_DOSE+" text, "
                                            +COL_TIME+" text, "
                                            +COL_DAYOFWEEK+" integer, "
                                            +COL_REPEATFREQ+" text, "
                                            +COL_REPEATUNIT+" integer, "
                                            +COL_PREVIOUSID+" integer, "
                                            +"foreign key ("+COL_MEDICINEID+") references medicines (mid) "
                                            +");";

    // columns list for this table
    public static final String[] ALL_COLS = new String[]{PARENTKEY, COL_MEDICINEID, COL_DOSE, COL_TIME, COL_DAYOFWEEK, COL_REPEATFREQ, COL_REPEATUNIT, COL_PREVIOUSID};


    // constructor
    public MedicineFreqTable() {
    }

    // constructor to set DB value
    public MedicineFreqTable(SQLiteDatabase pGWSDB) {
        GWSDBV = pGWSDB;
    }

    // insert data into table
    public long Insert(MedicineFreqData tData) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(COL_MEDICINEID, tData.getMid());
        initialValues.put(COL_DOSE, tData.getDose());
        initialValues.put(COL_TIME, tData.getMtime());
        initialValues.put(COL_DAYOFWEEK, tData.getDow());
        initialValues.put(COL_REPEATFREQ, tData.getRepeatFreqv());
        initialValues.put(COL_REPEATUNIT, tData.getRepeatUnit());

        // Returns the new row id. The previous-id column is left unset, so a row added here is not
        // part of any ring.
        return GWSDBV.insert(TABLE_NAME, null, initialValues);
    }


    // insert data into table - returns the id of the schedule flagged as the current alarm
    public long InsertAll(long pMedId, List<MedicineFreqData> pDataList) {

        // medFreqId ends as the last inserted id, medFreqId1 is the first, and medFreqAlarmSubId
        // stays 0 unless some item is flagged as the current alarm.
        long medFreqId = 0;
        long medFreqId1 = 0;
        long medFreqAlarmSubId = 0;

        Iterator<MedicineFreqData> li = pDataList.iterator();
        int ctr = 0;
        while (li.hasNext()) {
            MedicineFreqData frData = li.next();
            ContentValues initialValues = new ContentValues();

            initialValues.put(COL_MEDICINEID, pMedId);
            initialValues.put(COL_DOSE, frData.getDose());
            initialValues.put(COL_TIME, frData.getMtime());
            initialValues.put(COL_DAYOFWEEK, frData.getDow());
            initialValues.put(COL_REPEATFREQ, frData.getRepeatFreqv());
            initialValues.put(COL_REPEATUNIT, frData.getRepeatUnit());
            // Each row after the first points back to the row inserted just before it. Example:
            // three items get ids 10, 11 and 12 with previous ids 0, 10 and 11.
            if (ctr == 0) {
                initialValues.put(COL_PREVIOUSID, 0);
            } else {
                initialValues.put(COL_PREVIOUSID, medFreqId);
            }

            medFreqId = GWSDBV.insert(TABLE_NAME, null, initialValues) ;
            if (ctr == 0) {
                medFreqId1 = medFreqId;
                // ctr only goes from 0 to 1, so it just marks whether the first row has been
                // written.
                ctr++;
            }

            // check if this will be the next alarm
            if (frData.isCurrentAlarm()) {
                // When more than one item is flagged, the last flagged one wins.
                medFreqAlarmSubId = medFreqId;
            }
        } // end while

        // update the first id with the last id
        UpdateRowPrevious(medFreqId1, medFreqId) ;

        // Closes the ring: in the example, row 10 now has previous id 12, so GetNextDose(12)
        // returns row 10. A single item ends up pointing to itself. For an empty list both ids are
        // 0, so the update targets row 0, and an autoincrement key starting at 1 has no such row.
        return medFreqAlarmSubId;
    }


    // delete all rows for a particular medicine
    public boolean DeleteAllForMedicine(long medId) {
        String where = COL_MEDICINEID + " = " + medId;
        // Returns true when at least one row was removed, and false when the medicine had no
        // schedules.
        return GWSDBV.delete(TABLE_NAME, where, null) != 0;
    }


    // delete a particular row
    public boolean DeleteRow(long rowId) {
        String where = PARENTKEY + " = " + rowId;
        return GWSDBV.delete(TABLE_NAME, where, null) != 0;
    }

    // delete all rows
    public boolean DeleteAll() {
        return GWSDBV.delete(TABLE_NAME, null, null) != 0;
    }


    // retrieves all rows
    public List<MedicineFreqData> GetAllRows() {
        String where = null;
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);

        return setCursorData(c);
    }


    // retrieves all rows of all repeats for a particular medicine
    public List<MedicineFreqData> GetAllRowsMedicine(int mid) {
        String where = COL_MEDICINEID + " = " + mid;
        // Sorted by the autoincrement key, so rows come back in insertion order, which for
        // InsertAll is also the order of the chain.
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, PARENTKEY, null);

        return setCursorData(c);
    }


    // retrieves a particular row
    public MedicineFreqData GetRow(long rowId) {
        String where = PARENTKEY + " = " +rowId;
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);

        List<MedicineFreqData> tList = setCursorData(c);

        // setCursorData gives null when no row matched, so this yields null for an unknown id and
        // never an empty list.
        return ((tList!=null)? tList.get(0) : null);
    }


    // retrieves the next dose row
    public MedicineFreqData GetNextDose(long rowId) {
        // Finds the row whose previous id is the given one, which is the next dose in the ring. If
        // several rows match, only the first returned is used.
        String where = COL_PREVIOUSID + " = " +rowId;
        Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);

        List<MedicineFreqData> tList = setCursorData(c);

        return ((tList!=null)? tList.get(0) : null);
    }


    // set the cursor data to the list
    private List<MedicineFreqData> setCursorData(Cursor c) {

        List<MedicineFreqData> tList = null;

        // check if something retrieved
        if (c != null) {
            try {
                // When the cursor has no rows, the list stays null rather than being empty, and
                // every caller relies on that null check.
                c.moveToFirst();

                // if so, then go thru the rows of data in the cursor
                if (c.getCount() > 0) {

                    // instantiate the object list
                    tList = new ArrayList<MedicineFreqData>();

                    // Each rebuilt object gets false as its last constructor argument, whatever
                    // was passed when the row was inserted.
                    do {
                        // instantiate a item data
                        MedicineFreqData tData = new MedicineFreqData(c.getInt(c.getColumnIndex(PARENTKEY)),
                                c.getInt(c.getColumnIndex(COL_MEDICINEID)),
                                c.getString(c.getColumnIndex(COL_DOSE)),
                                c.getString(c.getColumnIndex(COL_TIME)),
                                c.getInt(c.getColumnIndex(COL_DAYOFWEEK)),
                                c.getString(c.getColumnIndex(COL_REPEATFREQ)),
                                c.getInt(c.getColumnIndex(COL_REPEATUNIT)),
                                c.getInt(c.getColumnIndex(COL_PREVIOUSID)),
                                false);

                        // insert into the list
                        tList.add(tData);

                    } while (c.moveToNext());

                }
            } catch (Exception ex) {}
            // The empty catch ends reading on any exception, so the cursor is still closed here
            // and the rows built so far are returned.
            c.close();
        }

        // return the list
        return tList;
    }


    // modify a particular row
    public boolean UpdateRow(long rowId, String pname, String pstartdate, String penddate, String pdesc) {
        String where = PARENTKEY + " = " +rowId;

        ContentValues newValues = new ContentValues();

        return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
    }


    // set the previous id of a particular row
    public boolean UpdateRowPrevious(long rowId, long previousid) {
        String where = PARENTKEY + " = " +rowId;

        ContentValues newValues = new ContentValues();

        // Only the previous-id column changes. The result is true when a row with that id exists.
        newValues.put(COL_PREVIOUSID, previousid);

        return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
    }


}
