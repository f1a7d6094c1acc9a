/*
 * Keeps a SQLite table of disclaimer flags: CREATE_SQL and INSERT_SQL set it up with a row flagged
 * 0, GetDFlag reads the flag from the first row returned, and UpdateDisclaimer sets it to 1. The
 * data methods need the database given to the second constructor.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DisclaimerTable {

	public static final String TABLE_NAME = "gwsdisclaimer";
	public static final String PARENTKEY = "disclaimerid";
	public static final String COL_DFLAG = "disclaimerflag";
	
	public static final String CREATE_SQL = "create table "+TABLE_NAME+" ("+PARENTKEY+" integer primary key autoincrement"+
	", "+COL_DFLAG+" integer);";
	
	public static final String INSERT_SQL = "insert into "+TABLE_NAME+" ("+COL_DFLAG+" ) values (0);";
	
	public static final String[] ALL_COLS = new String[] { PARENTKEY, COL_DFLAG };
		
	/**
	 * Stays null with the no-argument constructor, so only the one-argument form gives an instance
	 * whose methods can reach the database.
	 */
	private SQLiteDatabase GWSDBV = null;

	
	public DisclaimerTable() {
		
	}
	
	public DisclaimerTable(SQLiteDatabase pGWSDB) {
		GWSDBV = pGWSDB;
	}
	
	public long Insert(String pname, String pdesc) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_DFLAG, pdesc);
		
		return GWSDBV.insert(TABLE_NAME, null, initialValues);
		
	}
	
	public boolean DeleteRow(long rowId) {
		// Returns true when at least one row had the given id.
		return GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0;
	}
	
	public Cursor GetRow(long rowId) {
		
		String where = PARENTKEY + " = " + rowId;
		
		Cursor c = 
				GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
						where, 
						null, null, null, null, null);
		
		// Moves onto the first match so callers can read its columns directly.
		if (c!=null)
			c.moveToFirst();
		
		return c;
	}
	
	public int GetDFlag() {
		int retVal=0;
		
		Cursor c = 
				GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
						null, 
						null, null, null, null, null);
		
		if (c!=null) {
			c.moveToFirst();
			// Looks the column up by name rather than by its position in ALL_COLS.
			retVal = c.getInt(c.getColumnIndex(COL_DFLAG));
		}
		
		return retVal;
	}
	
	
	public boolean UpdateDisclaimer() {		
				
		ContentValues newValues = new ContentValues();
		newValues.put(COL_DFLAG, 1);
		
		// With no where clause every row gets flag 1, and the result is true if any row was
		// changed.
		return GWSDBV.update(TABLE_NAME, newValues, null, null) != 0;
	}


}
