/*
 * Maps MedicineData objects to and from rows of the medicines table through the one SQLiteDatabase
 * handle given to the constructor, and holds the table's create statement and its index on
 * created. Writes copy each data object into ContentValues and also store millisecond copies of
 * the dd-MMM-yyyy start and end dates. Every list or single-row reader passes its cursor to
 * setCursorData, which runs one extra medicinefreq query per medicine to attach its frequency
 * rows. DeleteRow only flags the medicine row but removes its frequency and alarm rows outright.
 * The list readers return null rather than an empty list when nothing matches.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.medicine.MedicineData;
import com.lormetor.getwellsoon.medicine.MedicineFreqData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MedicineTable {

    /**
     * Handle used by every query and write; it stays null when the no-argument constructor is
     * used, so any data method called on such an instance hits a NullPointerException.
     */
    private SQLiteDatabase GWSDBV;
    public static final String TABLE_NAME     = "medicines";
    public static final String PARENTKEY      = "mid";

    public static final String COL_MNAME      = "mname";
    public static final String COL_STARTDATE  = "startdate";
    public static final String COL_ENDDATE    = "enddate";
    public static final String COL_NOTES      = "notes";
    public static final String COL_ISACTIVE   = "isactive";
    public static final String COL_TID        = "tid";
    public static final String COL_ALARMID    = "alarmid";
    public static final String COL_MTYPE      = "mtype";
    public static final String COL_MUNITID    = "munitid";
    public static final String COL_MUNIT      = "munit";
    public static final String COL_INTAKEFREQ = "intakefreq";
    public static final String COL_DAILYFREQ  = "dailyfreq";
    public static final String COL_SUN        = "sun";
    public static final String COL_MON        = "mon";
    public static final String COL_TUE        = "tue";
    public static final String COL_WED        = "wed";
    public static final String COL_THU        = "thu";
    public static final String COL_FRI        = "fri";
    public static final String COL_SAT        = "sat";
    public static final String COL_ISDELETED  = "isdeleted";
    public static final String COL_LSTARTDATE = "lstartdate";
    public static final String COL_LENDDATE   = "lendate";
    public static final String COL_CREATED    = "created";

    /**
     * Column list passed to the queries here; setCursorData finds columns by name, so their order
     * does not matter, but every column it reads must appear in this list.
     */
    public static final String[] ALL_COLS = new String[] {PARENTKEY, COL_MNAME, COL_STARTDATE, COL_ENDDATE, COL_NOTES, COL_ISACTIVE, COL_TID, COL_ALARMID,
            COL_MTYPE, COL_MUNITID, COL_MUNIT, COL_INTAKEFREQ, COL_DAILYFREQ, COL_SUN, COL_MON, COL_TUE, COL_WED, COL_THU, COL_FRI, COL_SAT, COL_ISDELETED,
            COL_LSTARTDATE, COL_LENDDATE, COL_CREATED};

    /**
     * lstartdate and lendate hold epoch milliseconds derived by Insert and UpdateRow from the text
     * dates, with 0 in lendate meaning no end date; the foreign keys tie each medicine to a
     * treatment, a unit and an alarm.
     */
    public static final String CREATE_SQL = "create table " + TABLE_NAME + " (" + PARENTKEY + " integer primary key autoincrement, "
            + COL_MNAME + " text not null, "
            + COL_STARTDATE + " text, "
            + COL_ENDDATE + " text, "
            + COL_NOTES + " text, "
            + COL_ISACTIVE + " integer, "
            + COL_TID + " integer, "
            + COL_ALARMID + " integer, "
            + COL_MTYPE + " text, "
            + COL_MUNITID + " integer, "
            + COL_MUNIT + " text, "
            + COL_INTAKEFREQ + " text, "
            + COL_DAILYFREQ + " integer, "
            + COL_SUN + " integer, "
            + COL_MON + " integer, "
            + COL_TUE + " integer, "
            + COL_WED + " integer, "
            + COL_THU + " integer, "
            + COL_FRI + " integer, "
            + COL_SAT + " integer, "
            + COL_ISDELETED + " integer, "
            + COL_LSTARTDATE + " integer, "
            + COL_LENDDATE + " integer, "
            + COL_CREATED + " integer, "
            + "foreign key (" + COL_TID + ") references treatments (tid), "
            + "foreign key (" + COL_MUNITID + ") references unitmaster (umid), "
            + "foreign key (" + COL_ALARMID + ") references alarmmaster (aid) "
            + ");";
    /**
     * Index on created, the column the list queries sort by.
     */
    public static final String CREATE_IDX1 = "create index "+TABLE_NAME+"_idx1 ON "+TABLE_NAME+" ("+COL_CREATED+");";

    public MedicineTable() {
        super();
    }

    public MedicineTable(SQLiteDatabase pGWSDB) {
        super();
        GWSDBV = pGWSDB;
    }

    /**
     * Inserts a new medicine and returns its mid, or -1 if SQLite rejects the row without
     * throwing. The text dates are parsed with the pattern dd-MMM-yyyy, so month abbreviations
     * follow the device's default locale and the time of day comes from the default time zone.
     */
    public long Insert(MedicineData tData) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(COL_MNAME, tData.getMedName());
        initialValues.put(COL_STARTDATE, tData.getStartDate());
        initialValues.put(COL_ENDDATE, tData.getEndDate());
        initialValues.put(COL_NOTES, tData.getNotes());
        initialValues.put(COL_ISACTIVE, tData.getIsActive());
        initialValues.put(COL_TID, tData.getTid());
        initialValues.put(COL_ALARMID, tData.getAlarmId());
        initialValues.put(COL_MTYPE, tData.getMedType());
        initialValues.put(COL_MUNITID, tData.getMedUnitId());
        initialValues.put(COL_MUNIT, tData.getMedUnitName());
        initialValues.put(COL_INTAKEFREQ, tData.getIntakeFreq());
        initialValues.put(COL_DAILYFREQ, tData.getDailyFreq());
        initialValues.put(COL_SUN, tData.getSunFreq());
        initialValues.put(COL_MON, tData.getMonFreq());
        initialValues.put(COL_TUE, tData.getTueFreq());
        initialValues.put(COL_WED, tData.getWedFreq());
        initialValues.put(COL_THU, tData.getThuFreq());
        initialValues.put(COL_FRI, tData.getFriFreq());
        initialValues.put(COL_SAT, tData.getSatFreq());
        // New rows always start visible; DeleteRow later sets this to 1.
        initialValues.put(COL_ISDELETED, 0);
        initialValues.put(COL_CREATED, tData.getCreated());

        // Parse failures are swallowed and the insert still runs: if the start date is null or
        // unparsable, neither millisecond column is set and both stay null; if only the end date
        // fails, lstartdate is set and lendate stays null. A null or blank end date stores 0.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar tc1 = Calendar.getInstance();

            tc1.setTime(sdf.parse(tData.getStartDate()));
            initialValues.put(COL_LSTARTDATE, tc1.getTimeInMillis());

            if (tData.getEndDate() != null && tData.getEndDate().trim().length() > 0) {
                tc1.setTime(sdf.parse(tData.getEndDate()));
                initialValues.put(COL_LENDDATE, tc1.getTimeInMillis());
            } else
                initialValues.put(COL_LENDDATE, 0);
        } catch (Exception e) {}

        return GWSDBV.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Removes the medicine's frequency rows and its alarm rows, then flags the medicine row as
     * deleted. Each stage has its own try block so a failure in one does not stop the next; the
     * result is true only when the flag update changed a row.
     */
    public boolean DeleteRow(long rowId, long pAlarmId) {
        boolean retval = true;
        try {
            GWSDBV.delete("medicinefreq", "mid = " + rowId, null);
        } catch (Exception e) {}
        try {
            // Both alarm deletes share one try, so if the alarms delete throws, the alarmmaster
            // row is left in place.
            GWSDBV.delete("alarms", "aid = " + pAlarmId, null);
            GWSDBV.delete("alarmmaster", "aid = " + pAlarmId, null);
        } catch (Exception e) {}
        try {
            String where = PARENTKEY + " = " + rowId;

            // Soft delete: the medicine row is only flagged as deleted
            ContentValues newValues = new ContentValues();
            newValues.put(COL_ISDELETED, 1);
            retval = GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;

        } catch (Exception e) {
            retval = false;
        }

        return retval;

    }

    /**
     * Physically removes every medicine row, soft-deleted ones included, without touching
     * medicinefreq or the alarm tables; returns true if at least one row was removed.
     */
    public boolean DeleteAll() {
        return GWSDBV.delete(TABLE_NAME, null, null) != 0;
    }

    /**
     * No isdeleted filter: returns every row, newest created first, or null when the table is
     * empty.
     */
    public List<MedicineData> GetAllRows() {
        String where = null;
        String orderBy = COL_CREATED + " DESC";

        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, orderBy, null);

        return setCursorData(c);
    }

    public List<MedicineData> GetAllRowsTreatment(int tid) {
        // Skips soft-deleted rows and sorts higher isactive values first, then newest created
        // first within each value.
        String where = COL_TID + " = " + tid + " AND " + COL_ISDELETED + " = 0";
        String orderBy = COL_ISACTIVE + " DESC ," + COL_CREATED + " DESC";

        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, orderBy, null);

        return setCursorData(c);
    }

    /**
     * Binds the text as LIKE arguments, so quotes in it need no escaping, while any % or _ in it
     * still act as wildcards. Returns null when nothing matches or the query throws.
     */
    public List<MedicineData> SearchRowsTreatment(String pSearchText, int tid) {
        List<MedicineData> tList = null;

        try {
            String where = COL_TID + " = " + tid + " AND (" + COL_MNAME + " LIKE ? OR " + COL_NOTES + " LIKE ?) AND " + COL_ISDELETED + " = 0";
            String[] selectionArgs = new String[]{"%" + pSearchText + "%", "%" + pSearchText + "%"};
            Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, selectionArgs, null, null, COL_CREATED + " DESC", null);
            tList = setCursorData(c);
        } catch (Exception e) {}
        return tList;
    }

    /**
     * Looks up by mid whatever its isdeleted flag, and returns the first mapped row or null when
     * there is none.
     */
    public MedicineData GetRow(long rowId) {
        String where = PARENTKEY + " = " + rowId;

        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);
        List<MedicineData> tList =  setCursorData(c);
        if(tList != null)
            return tList.get(0);

        return null;

    }

    /**
     * Fills tData with only the mid, name, notes, tid and end date of one medicine and returns its
     * treatment's name. The left join keeps the medicine row even when its tid matches no
     * treatment, leaving the name column NULL. When no medicine matches, tData is untouched and ""
     * is returned; an exception part-way is swallowed and also yields "".
     */
    public String GetRow(long rowId, MedicineData tData) {
        String tName = "";

        try {
            StringBuilder sb1 = new StringBuilder();
            sb1.append("SELECT ");
            sb1.append(MedicineTable.TABLE_NAME).append(".").append(MedicineTable.PARENTKEY).append(", ").append(MedicineTable.TABLE_NAME).append(".").append(MedicineTable.COL_MNAME).append(", ");
            sb1.append(MedicineTable.TABLE_NAME).append(".").append(MedicineTable.COL_NOTES).append(", ").append(MedicineTable.TABLE_NAME).append(".").append(MedicineTable.COL_MUNIT).append(", ");
            sb1.append(MedicineTable.TABLE_NAME).append(".").append(MedicineTable.COL_TID).append(", ");
            sb1.append(MedicineTable.TABLE_NAME).append(".").append(MedicineTable.COL_ENDDATE).append(", ");
            sb1.append("treatments").append(".").append("tname").append(" AS atreatmentname");

            sb1.append(" FROM ").append(MedicineTable.TABLE_NAME);
            sb1.append(" LEFT OUTER JOIN ").append("treatments").append(" ON ").append(MedicineTable.TABLE_NAME).append(".").append(MedicineTable.COL_TID).append(" = ");
            sb1.append("treatments").append(".").append("tid");

            sb1.append(" WHERE ").append(MedicineTable.TABLE_NAME).append(".").append(MedicineTable.PARENTKEY).append(" = ").append(rowId);

            Cursor c = GWSDBV.rawQuery(sb1.toString(), null);

            if (c != null) {
                c.moveToFirst();

                if (c.getCount() > 0) {
                    tData.setMid(c.getInt(c.getColumnIndex(PARENTKEY)));
                    tData.setMedName(c.getString(c.getColumnIndex(COL_MNAME)));
                    tData.setNotes(c.getString(c.getColumnIndex(COL_NOTES)));
                    tData.setTid(c.getInt(c.getColumnIndex(COL_TID)));
                    tData.setEndDate(c.getString(c.getColumnIndex(COL_ENDDATE)));

                    // Read by the alias given in the select list.
                    tName = c.getString(c.getColumnIndex("atreatmentname"));
                }
                c.close();
            }
        } catch (Exception e) {}

        return tName;
    }

    /**
     * Despite its name, rowId is compared with tid: the result holds the earliest lstartdate and
     * the latest lendate over the treatment's non-deleted medicines, written as decimal
     * millisecond strings into the start and end date fields of a fresh MedicineData.
     */
    public MedicineData GetMaxDates(long rowId) {
        MedicineData retVal = null;

        // Open-ended medicines store 0 in lendate, so they never raise the MAX: end values 0 and
        // 5000 give 5000, and only open-ended medicines give 0. Rows whose millisecond columns are
        // null are ignored by MIN and MAX.
        String rQuery = "SELECT MIN("+COL_LSTARTDATE+"), MAX("+COL_LENDDATE+") FROM "+TABLE_NAME+" WHERE "+COL_TID+" = " + rowId+" AND "+COL_ISDELETED+" = 0";
        Cursor c = GWSDBV.rawQuery(rQuery, null);

        if (c != null) {
            c.moveToFirst();
            // An aggregate query without GROUP BY always returns exactly one row, even when no
            // medicine matches, so a non-null result does not show that the treatment has
            // medicines.
            if (c.getCount() > 0) {
                retVal = new MedicineData();
                retVal.setStartDate(""+c.getLong(0));
                retVal.setEndDate(""+c.getLong(1));
            }
        }

        return retVal;
    }

    /**
     * Maps each row of the cursor to a MedicineData and closes the cursor. Returns null for an
     * empty cursor; an exception while mapping is swallowed and leaves only the rows added before
     * it. lstartdate and lendate are not read back.
     */
    private List<MedicineData> setCursorData(Cursor c) {
        List<MedicineData> tList = null;

        if (c != null) {
            try {
                c.moveToFirst();

                if (c.getCount() > 0) {
                    tList = new ArrayList<MedicineData>();

                    do {
                        MedicineData tData = new MedicineData(c.getInt(c.getColumnIndex(PARENTKEY)), c.getInt(c.getColumnIndex(COL_TID)),
                                c.getInt(c.getColumnIndex(COL_ALARMID)), c.getInt(c.getColumnIndex(COL_MUNITID)),
                                c.getString(c.getColumnIndex(COL_MNAME)), c.getString(c.getColumnIndex(COL_STARTDATE)),
                                c.getString(c.getColumnIndex(COL_ENDDATE)), c.getString(c.getColumnIndex(COL_NOTES)),
                                c.getInt(c.getColumnIndex(COL_ISACTIVE)), c.getString(c.getColumnIndex(COL_MTYPE)),
                                c.getString(c.getColumnIndex(COL_MUNIT)), c.getString(c.getColumnIndex(COL_INTAKEFREQ)),
                                c.getInt(c.getColumnIndex(COL_DAILYFREQ)), c.getInt(c.getColumnIndex(COL_SUN)), c.getInt(c.getColumnIndex(COL_MON)),
                                c.getInt(c.getColumnIndex(COL_TUE)), c.getInt(c.getColumnIndex(COL_WED)), c.getInt(c.getColumnIndex(COL_THU)),
                                c.getInt(c.getColumnIndex(COL_FRI)), c.getInt(c.getColumnIndex(COL_SAT)), c.getLong(c.getColumnIndex(COL_CREATED)),
                                c.getInt(c.getColumnIndex(COL_ISDELETED)));
                        // One medicinefreq query per medicine, so reading n medicines runs n+1
                        // queries; the list attached here is null when a medicine has no frequency
                        // rows.
                        List<MedicineFreqData> mfList = GetAllMFForMedicine(tData.getMid());
                        tData.setMedFreq(mfList);
                        tList.add(tData);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {}
            // Outside the try, so the cursor is closed even after a swallowed mapping exception.
            c.close();
        }

        return tList;
    }

    /**
     * Reads one medicine's frequency rows ordered by mfid; returns null when there are none.
     */
    private List<MedicineFreqData> GetAllMFForMedicine(int mid) {
        String where = "mid = " + mid;
        Cursor c = GWSDBV.query(true, "medicinefreq", MedicineFreqTable.ALL_COLS, where, null, null, null, "mfid", null);

        return setMFCursorData(c);
    }

    private List<MedicineFreqData> setMFCursorData(Cursor c) {
        List<MedicineFreqData> tList = null;

        if (c != null) {
            try {
                c.moveToFirst();

                if (c.getCount() > 0) {
                    tList = new ArrayList<MedicineFreqData>();

                    do {
                        MedicineFreqData tData = new MedicineFreqData(c.getInt(c.getColumnIndex("mfid")), c.getInt(c.getColumnIndex("mid")),
                                c.getString(c.getColumnIndex("dose")), c.getString(c.getColumnIndex("mtime")),
                                c.getInt(c.getColumnIndex("dayofweek")), c.getString(c.getColumnIndex("repeatfreq")),
                                c.getInt(c.getColumnIndex("repeatunit")), c.getInt(c.getColumnIndex("mfpreviousid")), false);
                        tList.add(tData);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {}
            c.close();
        }

        return tList;
    }

    /**
     * Rewrites the editable columns of the row with tData's mid and leaves tid, isdeleted and
     * created as they are. The millisecond dates are recomputed as in Insert, but a failed parse
     * here leaves the old stored values instead of null. Returns true if a row was updated.
     */
    public boolean UpdateRow(MedicineData tData) {
        String where = PARENTKEY + " = " + tData.getMid();

        ContentValues newValues = new ContentValues();

        newValues.put(COL_MNAME, tData.getMedName());
        newValues.put(COL_STARTDATE, tData.getStartDate());
        newValues.put(COL_ENDDATE, tData.getEndDate());
        newValues.put(COL_NOTES, tData.getNotes());
        newValues.put(COL_ISACTIVE, tData.getIsActive());
        newValues.put(COL_ALARMID, tData.getAlarmId());
        newValues.put(COL_MTYPE, tData.getMedType());
        newValues.put(COL_MUNITID, tData.getMedUnitId());
        newValues.put(COL_MUNIT, tData.getMedUnitName());
        newValues.put(COL_INTAKEFREQ, tData.getIntakeFreq());
        newValues.put(COL_DAILYFREQ, tData.getDailyFreq());
        newValues.put(COL_SUN, tData.getSunFreq());
        newValues.put(COL_MON, tData.getMonFreq());
        newValues.put(COL_TUE, tData.getTueFreq());
        newValues.put(COL_WED, tData.getWedFreq());
        newValues.put(COL_THU, tData.getThuFreq());
        newValues.put(COL_FRI, tData.getFriFreq());
        newValues.put(COL_SAT, tData.getSatFreq());

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar tc1 = Calendar.getInstance();

            tc1.setTime(sdf.parse(tData.getStartDate()));
            newValues.put(COL_LSTARTDATE, tc1.getTimeInMillis());

            if (tData.getEndDate() != null && tData.getEndDate().trim().length() > 0) {
                tc1.setTime(sdf.parse(tData.getEndDate()));
                newValues.put(COL_LENDDATE, tc1.getTimeInMillis());
            } else
                newValues.put(COL_LENDDATE, 0);
        } catch (Exception e) {}

        return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
    }

    /**
     * Changes only isactive, which sets the order of GetAllRowsTreatment.
     */
    public boolean UpdateIsActive(long rowId, int pIsActive) {
        String where = PARENTKEY + " = " + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(COL_ISACTIVE, pIsActive);

        return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
    }

    /**
     * Changes only alarmid, keyed by tData's mid.
     */
    public boolean UpdateRowForAlarm(MedicineData tData) {
        String where = PARENTKEY + " = " + tData.getMid();

        ContentValues newValues = new ContentValues();
        newValues.put(COL_ALARMID, tData.getAlarmId());

        return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
    }

    /**
     * Sets only the text end date; lendate keeps its earlier millisecond value, which is the
     * column GetMaxDates reads.
     */
    public boolean UpdateEndDate(long mid, String meDate) {
        String where = PARENTKEY + " = " + mid;

        ContentValues newValues = new ContentValues();
        newValues.put(COL_ENDDATE, meDate);

        return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
    }
}
