/*
 * Keeps an SQLite table that maps each alarm id to the kind of item it belongs to (a type string)
 * and that item's id. Every method works through the database handle given to the second
 * constructor. Insert records a mapping, and GetAlarmIdForTypeAndId finds it again from the same
 * type and id pair. Purge removes an alarm's rows in "alarms" and then its mapping row.
 * GetConflictDetails reads a mapping row, then looks up the matching appointment or therapy row to
 * build readable text.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AlarmMasterTable {

	// Database table
	public static final String TABLE_NAME = "alarmmaster";
	public static final String PARENTKEY = "aid";
	public static final String COL_TYPEID = "typeid";
	public static final String COL_ALARMTYPE = "alarmtype";
	
	/**
	 * The queries look columns up by name, so this order does not affect how results are read.
	 */
	public static final String[] ALL_COLS = {
		PARENTKEY, COL_ALARMTYPE, COL_TYPEID
	};
	
	// Database creation SQL statement
	public static final String CREATE_SQL = "create table " + TABLE_NAME 
			+ " (" + PARENTKEY + " integer primary key autoincrement, " +
            COL_ALARMTYPE + " text, " +
            COL_TYPEID + " integer " +
            ");";

	private SQLiteDatabase GWSDBV;
	
	/**
	 * Leaves the database handle unset, so the other methods need the constructor that takes a
	 * database.
	 */
	public AlarmMasterTable() {
	}

	public AlarmMasterTable(SQLiteDatabase pGWSDB) {
		GWSDBV = pGWSDB;
	}
	
	/**
	 * Returns the new autoincrement aid from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public long Insert(long ptypeid, String ptype)
	{
		ContentValues initialValues = new ContentValues();

		initialValues.put(COL_TYPEID, ptypeid);
		initialValues.put(COL_ALARMTYPE, ptype);

		return GWSDBV.insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * Child rows in "alarms" go first, then the master row. Each delete has its own try so that a
	 * failure in the first still lets the second run.
	 */
	public void Purge(long rowId)
	{
		try {
			GWSDBV.delete("alarms", "aid = " + rowId, null);
		} catch (Exception e) {
			// doesnt matter if nothing to delete
		}
		try {
			GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null);
		} catch (Exception e) {		
			// doesnt matter if nothing to delete
		}
	}
	
	public boolean DeleteRow(long rowId) {
		String where = PARENTKEY + " = " + rowId; 
		// aid is the primary key, so at most one row matches and the result is true only when that
		// row existed.
		return GWSDBV.delete(TABLE_NAME, where, null) != 0;
	}
	
	public boolean DeleteAll() {
		return GWSDBV.delete(TABLE_NAME, null, null) != 0;
	}
	
	public Cursor GetAllRows() {
    	String where = null;
		// The cursor is left on the first row, and the caller must close it.
		Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
    			where, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor GetRow(long rowId) {
    	String where = PARENTKEY + " = " + rowId;
		Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
    			where, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	public long GetAlarmIdForTypeAndId(long ptypeid, String ptype) {
		long retVal = 0;
    	// The type string is bound as a query argument, while the numeric typeid is put straight
    	// into the text.
    	String where = COL_TYPEID + " = " + ptypeid + " AND " + COL_ALARMTYPE + " = ?";
		Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
    			where, new String[] { String.valueOf(ptype) }, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			retVal = c.getLong(c.getColumnIndex(PARENTKEY));
		}
		if (c != null) c.close();
		// 0 means no match, because autoincrement ids start at 1. For example, a row (aid 12,
		// "therapy", 5) makes the pair (5, "therapy") return 12.
		return retVal;
	}
	
	public String GetConflictDetails(long rowId) {
		String retVal = "";
		Cursor c = GetRow(rowId);
		long typeid = c.getLong(c.getColumnIndex(COL_TYPEID));
		String typename = c.getString(c.getColumnIndex(COL_ALARMTYPE));
		c.close();
		// The type match ignores case. For example, "Appointment" with typeid 7 reads dname and
		// notes from appointments where apid = 7.
		if (typename.equalsIgnoreCase("appointment")) {
			try {
				StringBuilder sb1 = new StringBuilder("SELECT ");
				sb1.append("appointments").append(".").append("dname").append(", ");
				sb1.append("appointments").append(".").append("notes");
				sb1.append(" FROM ").append("appointments");
				sb1.append(" WHERE ").append("appointments").append(".").append("apid").append(" = ").append(typeid);
				Cursor c1 =  GWSDBV.rawQuery(sb1.toString(), null);
				if (c1 != null) {
					c1.moveToFirst();
					if (c1.getCount() > 0) {
						retVal = "Appointment:\nDoctor: " + c1.getString(0) + "\nNotes: " + c1.getString(1);
					}
					c1.close();
				}
			} catch (Exception e) {}
		} else if (typename.equalsIgnoreCase("therapy")) {
			try {
				StringBuilder sb1 = new StringBuilder("SELECT ");
				sb1.append("therapy").append(".").append("thename");
				sb1.append(" FROM ").append("therapy");
				sb1.append(" WHERE ").append("therapy").append(".").append("thid").append(" = ").append(typeid);
				Cursor c1 =  GWSDBV.rawQuery(sb1.toString(), null);
				if (c1 != null) {
					c1.moveToFirst();
					if (c1.getCount() > 0) {
						retVal = "Therapy: " + c1.getString(0);
					}
					c1.close();
				}
			} catch (Exception e) {}
		}
		// Stays empty for other types, when no row matches, or when a query throws.
		return retVal;
	}
	
	public boolean UpdateRow(long rowId, 
			String pname, 
				String pstartdate,
				String penddate,
					String pdesc) {
		String where = PARENTKEY + " = " + rowId;

		ContentValues newValues = new ContentValues();

		return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
	}
	
}
