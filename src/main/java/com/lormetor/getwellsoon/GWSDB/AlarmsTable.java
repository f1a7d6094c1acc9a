/*
 * Maps the alarms table of an SQLite database to and from AlarmData objects, and holds the table's
 * schema and column names. Writes build ContentValues and call insert, update or delete. Reads
 * either use query with ALL_COLS or build raw SQL that joins alarmmaster and, for the edit
 * lookups, the medicine or therapy tables. Every method works on the one SQLiteDatabase given to
 * the constructor, so that handle must be open before any call. List readers return null, not an
 * empty list, when nothing matches, and each raw-query reader swallows any exception and returns
 * whatever it had built by then.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.alarms.AlarmData;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AlarmsTable {

	/**
	 * Besides naming the table in CREATE_SQL, this name qualifies every column in the joined raw
	 * queries so the alarms columns stay distinct from alarmmaster's aid.
	 */
	public static final String TABLE_NAME = "alarms";
	/**
	 * Same string as COL_ALID; the raw queries use it wherever they mean the row's own key, such
	 * as excluding the alarm itself in GetAlarmConflict.
	 */
	public static final String PARENTKEY = "alid";
	private static final String COL_ALID = "alid";
	public static final String COL_AID = "aid";
	public static final String COL_ASID = "asid";
	public static final String COL_ALDATE = "aldate";
	public static final String COL_ACTUALALDATE = "actualaldate";
	public static final String COL_ACTUALALTIME = "actualaltime";
	public static final String COL_ALTIME = "altime";
	public static final String COL_ALDATETIME = "aldatetime";
	public static final String COL_ALARMSTATUS = "alarmstatus";
	public static final String COL_SNOOZEFLAG = "snoozeflag";
	public static final String COL_SNOOZECTR = "snoozectr";
	public static final String COL_TID = "tid";
		
	/**
	 * alid is an autoincrement key, so Insert leaves it out and gets it back from insert. aid
	 * points at alarmmaster(aid), which every joined reader relies on. aldatetime is the only
	 * integer time column and the one GetNextAlarms sorts on.
	 */
	public static final String CREATE_SQL = "create table " + TABLE_NAME 
							+ " ("
							+ COL_ALID + " integer primary key autoincrement, "
							+ COL_AID + " integer, "
							+ COL_ASID + " integer, "
							+ COL_ALDATE + " text, "
							+ COL_ALTIME + " text, "
							+ COL_ALDATETIME + " integer, "
							+ COL_ALARMSTATUS + " integer, "
							+ COL_ACTUALALDATE + " text, "
							+ COL_ACTUALALTIME + " text, "
							+ COL_SNOOZEFLAG + " text, "
							+ COL_SNOOZECTR + " integer, "
							+ COL_TID + " integer, "
							+ "foreign key (" + COL_AID + ") references "
							+ "alarmmaster (aid) );";

	/**
	 * Projection for the query calls; readers look columns up by name, so the order here does not
	 * affect how rows are read.
	 */
	public static final String [] ALL_COLS = new String [] { COL_ALID, COL_AID, COL_ASID, COL_ALDATE, 
											COL_ALTIME, COL_ALDATETIME, COL_ALARMSTATUS,
											COL_ACTUALALDATE, COL_ACTUALALTIME, COL_SNOOZEFLAG, COL_SNOOZECTR, COL_TID };

	/**
	 * Database handle shared by every method; nothing here opens or closes it.
	 */
	private SQLiteDatabase GWSDBV;
	
	/**
	 * Leaves the database field null, so any read or write on an instance made this way has no
	 * database to use; the other constructor is the one that enables the methods.
	 */
	public AlarmsTable() {
	}

	public AlarmsTable(SQLiteDatabase pGWSDB) {
		GWSDBV = pGWSDB;
	}

	/**
	 * alid is not put, so SQLite assigns the next key, and SQLiteDatabase.insert returns that new
	 * row id, or -1 if the insert fails. The aid column is filled from getAlid and the asid column
	 * from getAlSid.
	 */
	public long Insert(AlarmData tdata) {		
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_AID, tdata.getAlid());
		initialValues.put(COL_ASID, tdata.getAlSid());
		initialValues.put(COL_ALDATE, tdata.getAldate());
		initialValues.put(COL_ALTIME, tdata.getAltime());
        initialValues.put(COL_ALDATETIME, tdata.getAldatetime());
        initialValues.put(COL_ALARMSTATUS, tdata.getAlstatus());
        initialValues.put(COL_ACTUALALDATE, tdata.getActualaldate());
        initialValues.put(COL_ACTUALALTIME, tdata.getActualaltime());
        initialValues.put(COL_SNOOZEFLAG, tdata.getAlsnoozeflag());
        initialValues.put(COL_SNOOZECTR, tdata.getAlsnoozectr());
        initialValues.put(COL_TID, tdata.getTid());
        return GWSDBV.insert(TABLE_NAME, null, initialValues);
	}

    /**
     * Matches on the primary key alid and returns true when at least one row was removed; the long
     * id is appended directly into the where clause.
     */
    public boolean DeleteRow(long rowId) {
        return GWSDBV.delete(TABLE_NAME, COL_ALID + " = " + rowId, null) != 0;
    }

    /**
     * Matches on aid instead of alid, so it removes every row that shares that alarmmaster aid. It
     * returns true if any row went.
     */
    public boolean DeleteRowForMasterId(long rowId) {
        return GWSDBV.delete(TABLE_NAME, COL_AID + " = " + rowId, null) != 0;
    }

    /**
     * Empties the table; returns false when it was already empty, because delete then reports zero
     * rows.
     */
    public boolean DeleteAll() {
        return GWSDBV.delete(TABLE_NAME, null, null) != 0;
    }


    /**
     * Distinct query over all columns with no filter or ordering. It returns null when the table
     * is empty; otherwise it returns one AlarmData per row, built with the eleven-argument
     * constructor, which carries no tid.
     */
    public List<AlarmData> GetAllRows() {
        List<AlarmData> tList = null;
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, null, null, null, null, null, null);
        if (c != null) {
            // The do-while reads before it advances, so the cursor must sit on the first row
            // before the count check lets the loop start.
            c.moveToFirst();
            if (c.getCount() > 0) {
                tList = new ArrayList<AlarmData>();
                do {
                    AlarmData tData = new AlarmData(c.getInt(c.getColumnIndex(COL_ALID)),
                            c.getInt(c.getColumnIndex(COL_AID)), c.getInt(c.getColumnIndex(COL_ASID)),
                            c.getString(c.getColumnIndex(COL_ALDATE)), c.getString(c.getColumnIndex(COL_ALTIME)),
                            c.getLong(c.getColumnIndex(COL_ALDATETIME)), c.getInt(c.getColumnIndex(COL_ALARMSTATUS)),
                            c.getString(c.getColumnIndex(COL_ACTUALALDATE)), c.getString(c.getColumnIndex(COL_ACTUALALTIME)),
                            c.getString(c.getColumnIndex(COL_SNOOZEFLAG)), c.getInt(c.getColumnIndex(COL_SNOOZECTR)));

                    tList.add(tData);

                } while (c.moveToNext());
            }
            c.close();
        }
        return tList;
    }

    /**
     * Inner-joins alarmmaster on aid, so only rows whose master exists come back, and keeps rows
     * whose status is 0 or 1. Each entry also carries the master's alarmtype and typeid. The
     * result is null when nothing matches or when the query throws.
     */
    public ArrayList<AlarmData> GetAllOpenAlarms() {
        ArrayList<AlarmData> tList = null;
        try {
            StringBuilder sb1 = new StringBuilder("SELECT ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALID).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_AID).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ASID).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_ALDATE).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALTIME).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_ALDATETIME).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALARMSTATUS).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_ACTUALALDATE).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ACTUALALTIME).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_SNOOZEFLAG).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_SNOOZECTR).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_TID).append(", ");
            // The aliases let the master's type and typeid be read by name through getColumnIndex
            // without clashing with column names from the alarms table.
            sb1.append("alarmmaster").append(".").append("alarmtype").append(" AS amastertype, ")
                    .append("alarmmaster").append(".").append("typeid").append(" AS amastertypeid");
            sb1.append(" FROM ").append("alarmmaster").append(", ").append(TABLE_NAME);
            sb1.append(" WHERE ").append("alarmmaster").append(".").append("aid").append(" = ").append(TABLE_NAME).append(".").append(COL_AID);
            sb1.append(" AND ").append(TABLE_NAME).append(".").append(COL_ALARMSTATUS).append(" IN (0, 1) ");
            Cursor c = GWSDBV.rawQuery(sb1.toString(), null);
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    tList = new ArrayList<AlarmData>();
                    do {
                        // The fourteen-argument constructor adds the master type id, the master
                        // type name and the tid to the eleven base fields.
                        AlarmData tData = new AlarmData(c.getInt(c.getColumnIndex(COL_ALID)),
                                c.getInt(c.getColumnIndex(COL_AID)), c.getInt(c.getColumnIndex(COL_ASID)),
                                c.getString(c.getColumnIndex(COL_ALDATE)), c.getString(c.getColumnIndex(COL_ALTIME)),
                                c.getLong(c.getColumnIndex(COL_ALDATETIME)), c.getInt(c.getColumnIndex(COL_ALARMSTATUS)),
                                c.getString(c.getColumnIndex(COL_ACTUALALDATE)), c.getString(c.getColumnIndex(COL_ACTUALALTIME)),
                                c.getString(c.getColumnIndex(COL_SNOOZEFLAG)), c.getInt(c.getColumnIndex(COL_SNOOZECTR)),
                                c.getInt(c.getColumnIndex("amastertypeid")),
                                c.getString(c.getColumnIndex("amastertype")),
                                c.getInt(c.getColumnIndex(COL_TID)));
                        tList.add(tData);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return tList;
    }

    /**
     * Keeps status-0 rows whose master type is medicine, therapy or appointment, sorted by
     * aldatetime so the earliest come first. howmany caps the count, and -1 means no cap.
     */
    public ArrayList<AlarmData> GetNextAlarms(int howmany) {
        ArrayList<AlarmData> tList = null;
        try {
            StringBuilder sb1 = new StringBuilder("SELECT ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALID).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_AID).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ASID).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_ALDATE).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALTIME).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_ALDATETIME).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALARMSTATUS).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_ACTUALALDATE).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ACTUALALTIME).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_SNOOZEFLAG).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_SNOOZECTR).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_TID).append(", ");
            sb1.append("alarmmaster").append(".").append("alarmtype").append(" AS amastertype, ")
                    .append("alarmmaster").append(".").append("typeid").append(" AS amastertypeid");
            sb1.append(" FROM ").append("alarmmaster").append(", ").append(TABLE_NAME);
            sb1.append(" WHERE ").append("alarmmaster").append(".").append("aid").append(" = ").append(TABLE_NAME).append(".").append(COL_AID);
            sb1.append(" AND ").append(TABLE_NAME).append(".").append(COL_ALARMSTATUS).append(" = 0 ");
            sb1.append(" AND ").append("alarmmaster").append(".").append("alarmtype");
            sb1.append(" IN ('medicine', 'therapy', 'appointment') ");
            sb1.append(" ORDER BY ").append(TABLE_NAME).append(".").append(COL_ALDATETIME);
            Cursor c = GWSDBV.rawQuery(sb1.toString(), null);
            if (c != null) {
                int ctr = 0;    // need to limit the number of alarms being returned if required
                c.moveToFirst();
                if (c.getCount() > 0) {
                    tList = new ArrayList<AlarmData>();
                    do {
                        AlarmData tData = new AlarmData(c.getInt(c.getColumnIndex(COL_ALID)),
                                c.getInt(c.getColumnIndex(COL_AID)), c.getInt(c.getColumnIndex(COL_ASID)),
                                c.getString(c.getColumnIndex(COL_ALDATE)), c.getString(c.getColumnIndex(COL_ALTIME)),
                                c.getLong(c.getColumnIndex(COL_ALDATETIME)), c.getInt(c.getColumnIndex(COL_ALARMSTATUS)),
                                c.getString(c.getColumnIndex(COL_ACTUALALDATE)), c.getString(c.getColumnIndex(COL_ACTUALALTIME)),
                                c.getString(c.getColumnIndex(COL_SNOOZEFLAG)), c.getInt(c.getColumnIndex(COL_SNOOZECTR)),
                                c.getInt(c.getColumnIndex("amastertypeid")),
                                c.getString(c.getColumnIndex("amastertype")),
                                c.getInt(c.getColumnIndex(COL_TID)));

                        tList.add(tData);
                        ctr++;
                    } while (c.moveToNext() && (howmany == -1 || (howmany > 0 && ctr < howmany)));

                }
                c.close();
            }
        } catch (Exception e) {
            // Do nothing
        }
        return tList;
    }

	/**
	 * Looks up one row by alid. It returns null when there is no such row, and otherwise uses the
	 * twelve-argument constructor, which includes the tid.
	 */
	public AlarmData GetRow(long rowId) {
    	AlarmData retVal = null;
        String where = COL_ALID + " = " + rowId;
        Cursor c =  GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) retVal = new AlarmData(c.getInt(c.getColumnIndex(COL_ALID)), 
            		c.getInt(c.getColumnIndex(COL_AID)), c.getInt(c.getColumnIndex(COL_ASID)), 
            		c.getString(c.getColumnIndex(COL_ALDATE)), c.getString(c.getColumnIndex(COL_ALTIME)),
                    c.getLong(c.getColumnIndex(COL_ALDATETIME)), c.getInt(c.getColumnIndex(COL_ALARMSTATUS)),
                    c.getString(c.getColumnIndex(COL_ACTUALALDATE)), c.getString(c.getColumnIndex(COL_ACTUALALTIME)),
                    c.getString(c.getColumnIndex(COL_SNOOZEFLAG)), c.getInt(c.getColumnIndex(COL_SNOOZECTR)),
                    c.getInt(c.getColumnIndex(COL_TID)));
            c.close();
        }
        return retVal;
    }

    // Returns a TreeMap with key as Measurement Type Name and value as Treatment Name
    public TreeMap<String, String> GetMTypeTName(long rowId) {
        // Links the alarm's asid to measurementtypes.mmtid and left-joins treatments on tid, so
        // the treatment name is null when the tid has no treatments row. The map is empty when no
        // row matches or the query throws.
        TreeMap<String, String> retVal = new TreeMap<String, String>();
        try {
            StringBuilder sb1 = new StringBuilder("SELECT ");
            sb1.append("measurementtypes").append(".").append("typename").append(" AS fullmname, ");
            sb1.append("treatments").append(".").append("tname").append(" AS fulltname");
            sb1.append(" FROM ").append("measurementtypes").append(", ").append(TABLE_NAME);
            sb1.append(" LEFT OUTER JOIN ").append("treatments").append(" ON ").append(TABLE_NAME).append(".").append(COL_TID);
            sb1.append(" = ").append("treatments").append(".").append("tid");
            sb1.append(" WHERE ").append(TABLE_NAME).append(".").append(COL_ASID);
            sb1.append(" = ").append("measurementtypes").append(".").append("mmtid");
            sb1.append(" AND ").append(TABLE_NAME).append(".").append(PARENTKEY).append(" = ").append(rowId);
            Cursor c = GWSDBV.rawQuery(sb1.toString(), null);
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    // Only the cursor's first row is read, so the map holds at most one entry even
                    // if the join yields several.
                    retVal.put(c.getString(c.getColumnIndex("fullmname")), c.getString(c.getColumnIndex("fulltname")));
                }
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Finds other alarms on the same actualaldate whose status is 0 or 3 and whose master type is
     * neither medicine nor measurementauto. It returns null when none are found.
     */
    public ArrayList<AlarmData> GetAlarmConflict(AlarmData pAData) {
        ArrayList<AlarmData> retVal = null;
        try {
            StringBuilder sb1 = new StringBuilder("SELECT ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALID).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_AID).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ASID).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_ALDATE).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALTIME).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_ALDATETIME).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALARMSTATUS).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_ACTUALALDATE).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ACTUALALTIME).append(", ")
                    .append(TABLE_NAME).append(".").append(COL_SNOOZEFLAG).append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_SNOOZECTR);
            sb1.append(" FROM ").append("alarmmaster").append(", ").append(TABLE_NAME);
            sb1.append(" WHERE ").append("alarmmaster").append(".").append("aid").append(" = ").append(TABLE_NAME).append(".").append(COL_AID);
            // The date goes in as a bound ? argument, taken from String.valueOf of the given
            // alarm's actualaldate, instead of being appended to the SQL text.
            sb1.append(" AND ").append(TABLE_NAME).append(".").append(COL_ACTUALALDATE).append(" = ?");
            sb1.append(" AND ").append(TABLE_NAME).append(".").append(COL_ALARMSTATUS).append(" IN (0, 3) ");
            // A positive alpkid means the alarm already has a row, so that row is left out and
            // cannot conflict with itself. An alpkid of 0 adds no filter, so all rows on that date
            // are checked.
            if(pAData.getAlpkid() > 0) {
                sb1.append(" AND ").append(TABLE_NAME).append(".").append(PARENTKEY).append(" != ").append(pAData.getAlpkid());
            }
            sb1.append(" AND ").append("alarmmaster").append(".").append("alarmtype");
            sb1.append(" NOT IN ('medicine', 'measurementauto')");

            Cursor c = GWSDBV.rawQuery(sb1.toString(), new String[] { String.valueOf(pAData.getActualaldate()) });
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    retVal = new ArrayList<AlarmData>();
                    do {
                        // No tid is selected here, so entries use the eleven-argument constructor.
                        AlarmData tData = new AlarmData(c.getInt(c.getColumnIndex(COL_ALID)),
                                c.getInt(c.getColumnIndex(COL_AID)), c.getInt(c.getColumnIndex(COL_ASID)),
                                c.getString(c.getColumnIndex(COL_ALDATE)), c.getString(c.getColumnIndex(COL_ALTIME)),
                                c.getLong(c.getColumnIndex(COL_ALDATETIME)), c.getInt(c.getColumnIndex(COL_ALARMSTATUS)),
                                c.getString(c.getColumnIndex(COL_ACTUALALDATE)), c.getString(c.getColumnIndex(COL_ACTUALALTIME)),
                                c.getString(c.getColumnIndex(COL_SNOOZEFLAG)), c.getInt(c.getColumnIndex(COL_SNOOZECTR)));

                        retVal.add(tData);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Returns the first row whose aid matches; with no ORDER BY, which row comes first is not
     * defined when several share the aid. If none match, reading from the empty cursor throws, the
     * catch swallows it, and null is returned.
     */
    public AlarmData GetRowForMasterId(long rowId) {
        AlarmData retVal = null;
        String where = COL_AID + " = " + rowId;
        try {
            Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, where, null, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                retVal = new AlarmData(c.getInt(c.getColumnIndex(COL_ALID)),
                        c.getInt(c.getColumnIndex(COL_AID)), c.getInt(c.getColumnIndex(COL_ASID)),
                        c.getString(c.getColumnIndex(COL_ALDATE)), c.getString(c.getColumnIndex(COL_ALTIME)),
                        c.getLong(c.getColumnIndex(COL_ALDATETIME)), c.getInt(c.getColumnIndex(COL_ALARMSTATUS)),
                        c.getString(c.getColumnIndex(COL_ACTUALALDATE)), c.getString(c.getColumnIndex(COL_ACTUALALTIME)),
                        c.getString(c.getColumnIndex(COL_SNOOZEFLAG)), c.getInt(c.getColumnIndex(COL_SNOOZECTR)),
                        c.getInt(c.getColumnIndex(COL_TID)));
            }
        } catch (Exception e) {
            // Do nothing
        }
        return retVal;
    }

    /**
     * Goes from a medicine id through medicines.alarmid to alarmmaster, then to the alarms rows
     * with that aid whose asid equals a medicinefreq mfid of the same medicine. It returns a
     * partly filled AlarmData describing the first such row.
     */
    public AlarmData GetAlarmDataForEdit(long medId) {
        AlarmData retVal = null;
        try {

            StringBuilder sb1 = new StringBuilder("SELECT ");
            sb1.append("medicinefreq").append(".").append("mfid").append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALDATE).append(", ").append("medicinefreq").append(".").append("mtime").append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ACTUALALDATE).append(", ");
            sb1.append(TABLE_NAME).append(".").append(PARENTKEY).append(", ").append(TABLE_NAME).append(".").append(COL_AID);
            sb1.append(" FROM ").append("medicinefreq").append(", ").append(TABLE_NAME).append(", ").append("medicines").append(", ").append("alarmmaster");
            sb1.append(" WHERE ").append("medicines").append(".").append("alarmid").append(" = ").append("alarmmaster").append(".").append("aid");
            sb1.append(" AND ").append("medicines").append(".").append("mid").append(" = ").append("medicinefreq").append(".").append("mid");
            sb1.append(" AND ").append("alarmmaster").append(".").append("aid").append(" = ").append(TABLE_NAME).append(".").append(COL_AID);
            sb1.append(" AND ").append(TABLE_NAME).append(".").append(COL_ASID).append(" = ").append("medicinefreq").append(".").append("mfid");
            sb1.append(" AND ").append("medicines").append(".").append("mid").append(" = ").append(medId);

            Cursor c = GWSDBV.rawQuery(sb1.toString(), null);
            if (c != null) {
                c.moveToFirst();
                retVal = new AlarmData();
                // Columns are read by position, so the SELECT order of mfid, aldate, mtime,
                // actualaldate, alid and aid must be kept. altime comes from medicinefreq.mtime,
                // not the alarms row. With no rows, retVal is already set before getLong throws,
                // so the caller gets a blank AlarmData, not null.
                retVal.setAlSid(c.getLong(0));
                retVal.setAldate(c.getString(1));
                retVal.setAltime(c.getString(2));
                retVal.setActualaldate(c.getString(3));
                retVal.setAlpkid(c.getLong(4));
                retVal.setAlid(c.getLong(5));
            }
        }
        catch(Exception e) {
        }

        return retVal;
    }

    /**
     * Same lookup as GetAlarmDataForEdit but for therapy: therapy.alarmid leads to alarmmaster,
     * therapy.thid to therapyfreq, and asid is matched to tfid.
     */
    public AlarmData GetAlarmDataForEditTherapy(long medId) {
        AlarmData retVal = null;
        try {
            StringBuilder sb1 = new StringBuilder("SELECT ");
            sb1.append("therapyfreq").append(".").append("tfid").append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ALDATE).append(", ").append("therapyfreq").append(".").append("mtime").append(", ");
            sb1.append(TABLE_NAME).append(".").append(COL_ACTUALALDATE).append(", ");
            sb1.append(TABLE_NAME).append(".").append(PARENTKEY).append(", ").append(TABLE_NAME).append(".").append(COL_AID);
            sb1.append(" FROM ").append("therapyfreq").append(", ").append(TABLE_NAME).append(", ").append("therapy").append(", ").append("alarmmaster");
            sb1.append(" WHERE ").append("therapy").append(".").append("alarmid").append(" = ").append("alarmmaster").append(".").append("aid");
            sb1.append(" AND ").append("therapy").append(".").append("thid").append(" = ").append("therapyfreq").append(".").append("thid");
            sb1.append(" AND ").append("alarmmaster").append(".").append("aid").append(" = ").append(TABLE_NAME).append(".").append(COL_AID);
            sb1.append(" AND ").append(TABLE_NAME).append(".").append(COL_ASID).append(" = ").append("therapyfreq").append(".").append("tfid");
            sb1.append(" AND ").append("therapy").append(".").append("thid").append(" = ").append(medId);

            Cursor c = GWSDBV.rawQuery(sb1.toString(), null);
            if (c != null) {
                c.moveToFirst();
                retVal = new AlarmData();
                // Same positional contract as the medicine version: tfid, aldate,
                // therapyfreq.mtime, actualaldate, alid, aid. A blank AlarmData comes back when no
                // row matches.
                retVal.setAlSid(c.getLong(0));
                retVal.setAldate(c.getString(1));
                retVal.setAltime(c.getString(2));
                retVal.setActualaldate(c.getString(3));
                retVal.setAlpkid(c.getLong(4));
                retVal.setAlid(c.getLong(5));
            }
        }
        catch(Exception e) {
        }
        return retVal;
    }

    /**
     * Keyed on the alid held in getAlpkid. It rewrites every column except alid and aid, so the
     * row's master link is never changed here. It returns true when a row was updated.
     */
    public boolean UpdateRow(AlarmData tdata) {
        String where = COL_ALID + " = " + tdata.getAlpkid();
        ContentValues newValues = new ContentValues();
        newValues.put(COL_ASID, tdata.getAlSid());
        newValues.put(COL_ALDATE, tdata.getAldate());
        newValues.put(COL_ALTIME, tdata.getAltime());
        newValues.put(COL_ALDATETIME, tdata.getAldatetime());
        newValues.put(COL_ALARMSTATUS, tdata.getAlstatus());
        newValues.put(COL_ACTUALALDATE, tdata.getActualaldate());
        newValues.put(COL_ACTUALALTIME, tdata.getActualaltime());
        newValues.put(COL_SNOOZEFLAG, tdata.getAlsnoozeflag());
        newValues.put(COL_SNOOZECTR, tdata.getAlsnoozectr());
        newValues.put(COL_TID, tdata.getTid());
        return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
    }

    /**
     * Keyed on aid, not alid, so every row sharing that master receives the same status, snooze
     * flag and snooze counter. For example, three rows with aid 7 are all changed, and true is
     * returned.
     */
    public boolean UpdateStatus(AlarmData tdata) {
        String where = COL_AID + " = " + tdata.getAlid();
        ContentValues newValues = new ContentValues();
        newValues.put(COL_ALARMSTATUS, tdata.getAlstatus());
        newValues.put(COL_SNOOZEFLAG, tdata.getAlsnoozeflag());
        newValues.put(COL_SNOOZECTR, tdata.getAlsnoozectr());

        return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
    }
}
