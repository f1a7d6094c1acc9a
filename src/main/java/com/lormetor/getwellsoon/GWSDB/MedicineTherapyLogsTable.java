/*
 * Stores and reads entries of the medicinetherapylogs table, each linked to an mtid and a
 * treatment tid and carrying a log type, a text date and time, a numeric date-time, dose, status,
 * notes and name. All work goes through the SQLiteDatabase handle given to the constructor. Plain
 * readers turn a cursor into a list via setCursorData, while the grouped readers pass theirs to
 * setCursorDataM, which buckets rows into a LinkedHashMap keyed by the text date and so keeps the
 * query's sort order across days.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.utils.MTLogsData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MedicineTherapyLogsTable {

    /**
     * Null when the no-argument constructor is used, in which case any data method hits a
     * NullPointerException.
     */
    private SQLiteDatabase GWSDBV;

    public static final String TABLE_NAME       = "medicinetherapylogs";
    public static final String PARENTKEY        = "mtlogid";

    public static final String COL_MTID         = "mtid";
    public static final String COL_TID          = "tid";
    public static final String COL_LOGTYPE      = "logtype";
    public static final String COL_MTDATE       = "mtdate";
    public static final String COL_MTTIME       = "mttime";
    public static final String COL_MTDATETIME   = "mtdatetime";
    public static final String COL_DOSE         = "dose";
    public static final String COL_MTLSTATUS    = "mtlstatus";
    public static final String COL_NOTES        = "notes";
    public static final String COL_MTNAME       = "mtname";

    public static final String[] ALL_COLS = new String[] {PARENTKEY, COL_MTID, COL_TID, COL_LOGTYPE, COL_MTDATE, COL_MTTIME, COL_MTDATETIME,
            COL_DOSE, COL_MTLSTATUS, COL_NOTES, COL_MTNAME};

    /**
     * mtdatetime is the only numeric time column and is what the date-ordered queries sort on;
     * mtdate and mttime are kept as text.
     */
    public static final String CREATE_SQL = "create table " + TABLE_NAME + " ("+PARENTKEY+" integer primary key autoincrement, "
            + COL_MTID + " integer, "
            + COL_TID + " integer, "
            + COL_LOGTYPE + " text, "
            + COL_MTDATE + " text, "
            + COL_MTTIME + " text, "
            + COL_MTDATETIME + " integer, "
            + COL_DOSE + " text, "
            + COL_MTLSTATUS + " text, "
            + COL_NOTES + " text, "
            + COL_MTNAME + " text"
            + ");";

    public MedicineTherapyLogsTable() { super(); }

    public MedicineTherapyLogsTable(SQLiteDatabase pGWSDB) {
        super();
        GWSDBV = pGWSDB;
    }

    public long Insert(MTLogsData tData) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(COL_MTID, tData.getMtid());
        initialValues.put(COL_TID, tData.getTid());
        initialValues.put(COL_LOGTYPE, tData.getLogType());
        initialValues.put(COL_MTDATE, tData.getlDate());
        initialValues.put(COL_MTTIME, tData.getlTime());
        initialValues.put(COL_MTDATETIME, tData.getlDateTime());
        initialValues.put(COL_DOSE, tData.getDose());
        initialValues.put(COL_MTLSTATUS, tData.getMtStatus());
        initialValues.put(COL_NOTES, tData.getlNotes());
        initialValues.put(COL_MTNAME, tData.getlName());

        // Returns the new mtlogid, or -1 if SQLite rejects the row.
        return GWSDBV.insert(TABLE_NAME , null, initialValues);
    }

    public boolean DeleteRow(long rowId) {
        String where = PARENTKEY + " = " + rowId;

        return GWSDBV.delete(TABLE_NAME, where, null) != 0;
    }

    public boolean DeleteAll() {
        return GWSDBV.delete(TABLE_NAME, null, null) != 0;
    }

    /**
     * Removes every log of one mtid; true if at least one row was deleted.
     */
    public boolean DeleteAllForType(int mtid) {
        return GWSDBV.delete(TABLE_NAME, COL_MTID + " = " + mtid, null) != 0;
    }

    public boolean DeleteAllForTreatment(int tid) {
        return GWSDBV.delete(TABLE_NAME, COL_TID + " = " + tid, null) != 0;
    }

    /**
     * Counts logs of one mtid whose status is none of N, U or D; under SQL NOT IN rules a row with
     * a NULL status is left out of the count as well.
     */
    public int GetCountForType(long mtid) {
        int retVal = 0;

        Cursor c = GWSDBV.rawQuery("SELECT COUNT(*) FROM "+TABLE_NAME+" WHERE "+COL_MTID+" = " + mtid+" AND "+COL_MTLSTATUS+" NOT IN ('N', 'U', 'D')", null);
        if (c != null) {
            c.moveToFirst();
            retVal = c.getInt(0);
            c.close();
        }

        return retVal;
    }

    /**
     * Unlike GetCountForType, counts every log of the treatment whatever its status.
     */
    public int GetCountForTreatment(long tid) {
        int retVal = 0;

        Cursor c = GWSDBV.rawQuery("SELECT COUNT(*) FROM "+TABLE_NAME+" WHERE "+COL_TID+" = " + tid, null);
        if (c != null) {
            c.moveToFirst();
            retVal = c.getInt(0);
            c.close();
        }

        return retVal;
    }

    /**
     * Oldest mtdatetime first; null when the table is empty.
     */
    public List<MTLogsData> GetAllRows() {
        String where = null;
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, COL_MTDATETIME, null);

        return setCursorData(c);
    }

    public MTLogsData GetRow(long rowId) {
        String where = PARENTKEY + " = " + rowId;

        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);

        List<MTLogsData> tList =  setCursorData(c);
        if(tList != null)
            return tList.get(0);

        return null;
    }

    /**
     * String.valueOf turns a null pType into the text "null", which is then matched literally.
     * Rows sort by mtlogid descending, so rows of one date need not be adjacent and setCursorDataM
     * has to merge them.
     */
    public LinkedHashMap<String, List<MTLogsData>> GetRowForType(long mtid, String pType) {
        String where = COL_MTID + " = " + mtid + " AND "+COL_LOGTYPE+" = ?";

        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, new String[]{String.valueOf(pType)}, null, null, PARENTKEY + " DESC", null);

        return setCursorDataM(c);
    }

    public LinkedHashMap<String, List<MTLogsData>> GetAllRowForATypeAndTreatment(String ltype, long treatmentId) {
        String where = COL_LOGTYPE + " = ? AND "+COL_TID+" = " + treatmentId;

        // Newest mtdatetime first, so days come out most recent first in the returned map.
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, new String[]{String.valueOf(ltype)}, null, null, COL_MTDATETIME+" DESC", null);

        return setCursorDataM(c);
    }

    public LinkedHashMap<String, List<MTLogsData>> GetAllRowForTreatment(long treatmentId) {
        String where = COL_TID + " = " + treatmentId;

        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, COL_MTDATETIME+" DESC", null);

        return setCursorDataM(c);
    }

    /**
     * Returns null for an empty cursor, unlike setCursorDataM, which returns an empty map; a
     * mapping exception is swallowed and leaves the rows read so far.
     */
    private List<MTLogsData> setCursorData(Cursor c) {
        List<MTLogsData> tList = null;

        if (c != null) {
            try {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    tList = new ArrayList<MTLogsData>();
                    do {
                        MTLogsData tData = new MTLogsData(c.getLong(c.getColumnIndex(PARENTKEY)), c.getInt(c.getColumnIndex(COL_MTID)),
                                c.getInt(c.getColumnIndex(COL_TID)), c.getString(c.getColumnIndex(COL_LOGTYPE)), c.getString(c.getColumnIndex(COL_MTDATE)),
                                c.getString(c.getColumnIndex(COL_MTTIME)), c.getLong(c.getColumnIndex(COL_MTDATETIME)), c.getString(c.getColumnIndex(COL_DOSE)),
                                c.getString(c.getColumnIndex(COL_MTLSTATUS)), c.getString(c.getColumnIndex(COL_NOTES)), c.getString(c.getColumnIndex(COL_MTNAME)));

                        tList.add(tData);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {}
        }

        return tList;
    }

    // Groups rows by their mtdate value, the dates in the order they first appear in the cursor
    private LinkedHashMap<String, List<MTLogsData>> setCursorDataM(Cursor c) {
        // Never null: an empty or null cursor gives an empty map.
        LinkedHashMap<String, List<MTLogsData>> retVal = new LinkedHashMap<String, List<MTLogsData>>();
        String pDate = "";

        if (c != null) {
            try {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    List<MTLogsData> tList = new ArrayList<MTLogsData>();
                    MTLogsData tData = new MTLogsData();
                    int ctr = 0;

                    do {
                        if (ctr == 0)
                            pDate = c.getString(c.getColumnIndex(COL_MTDATE));

                        // equalsIgnoreCase puts dates that differ only in letter case in one
                        // group, keyed by the first spelling seen. If the first row's mtdate is
                        // null this call throws, the exception is swallowed and an empty map is
                        // returned.
                        if (!pDate.equalsIgnoreCase(c.getString(c.getColumnIndex(COL_MTDATE)))) {
                            retVal.put(pDate, tList);
                            pDate = c.getString(c.getColumnIndex(COL_MTDATE));
                            // Reusing the list of a date already seen merges non-adjacent rows:
                            // dates A, A, B, A give A with rows 1, 2 and 4 and B with row 3, and
                            // putting A again keeps it first because LinkedHashMap keeps a key's
                            // original insertion position.
                            tList = retVal.containsKey(pDate) ? retVal.get(pDate) : new ArrayList<MTLogsData>();
                        }

                        tData = new MTLogsData(c.getLong(c.getColumnIndex(PARENTKEY)), c.getInt(c.getColumnIndex(COL_MTID)),
                                c.getInt(c.getColumnIndex(COL_TID)), c.getString(c.getColumnIndex(COL_LOGTYPE)), c.getString(c.getColumnIndex(COL_MTDATE)),
                                c.getString(c.getColumnIndex(COL_MTTIME)), c.getLong(c.getColumnIndex(COL_MTDATETIME)), c.getString(c.getColumnIndex(COL_DOSE)),
                                c.getString(c.getColumnIndex(COL_MTLSTATUS)), c.getString(c.getColumnIndex(COL_NOTES)), c.getString(c.getColumnIndex(COL_MTNAME)));

                        tList.add(tData);
                        ctr = 1;
                    } while (c.moveToNext());
                    // Stores the last group, which the loop only stores on a change of date.
                    retVal.put(pDate, tList);
                }
            } catch (Exception e) {}
        }

        return retVal;
    }
}
