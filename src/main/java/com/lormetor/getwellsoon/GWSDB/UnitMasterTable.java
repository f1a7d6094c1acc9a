/*
 * Wraps the unitmaster table of unit names with optional descriptions, keyed by umid, over the
 * SQLiteDatabase given to the constructor. Rows are added, updated and removed one id at a time.
 * GetAllRows and GetRow hand back an open cursor positioned on its first row for the caller to
 * read and close. GetAllForDD turns all rows into name and id pairs.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.utils.DDObj;

import java.util.ArrayList;
import java.util.List;

public class UnitMasterTable {

	public static final String TABLE_NAME = "unitmaster";
	public static final String PARENTKEY = "umid";
	public static final String COL_UNAME = "uname";
	public static final String COL_UDESC = "udesc";
	public static final String[] ALL_COLS = new String[] { PARENTKEY,
															COL_UNAME,
															COL_UDESC
															};

	public static final String CREATE_SQL =
			"create table "
			+ TABLE_NAME + " ("
			+ PARENTKEY + " integer primary key autoincrement, "
			+ COL_UNAME + " text not null, "
			+ COL_UDESC + " text"
			+ ")"
			+ ";";
	
	private SQLiteDatabase GWSDBV;
	
	public UnitMasterTable(){
		
	}
	
	public UnitMasterTable(SQLiteDatabase pGWSDB){
		
		GWSDBV = pGWSDB;
	}
	

	
	/**
	 * Returns the new umid, or -1 when insert fails, for example when a null name breaks the
	 * not-null uname column.
	 */
	public long Insert(String pname, String pdesc){
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_UNAME, pname);
		initialValues.put(COL_UDESC, pdesc);
		return GWSDBV.insert(TABLE_NAME, null, initialValues);
	}
	
	public boolean DeleteRow(long rowId){
		return GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0;
	}
	
	public boolean DeleteAll(){
		return GWSDBV.delete(TABLE_NAME, null , null) != 0;
	}

	/**
	 * No sort order is given, so rows come back in whatever order SQLite returns them.
	 */
	public Cursor GetAllRows(){
        String where = null;
        Cursor c = 	GWSDBV.query(true,  TABLE_NAME, ALL_COLS, 
        		where, null,
                         null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
	}
	
	public Cursor GetRow(long rowId){
        String where = null;
        where = PARENTKEY + " = " + rowId;
        Cursor c = 	GWSDBV.query(true,  TABLE_NAME, ALL_COLS, 
        		where, null,
                         null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
	}
	
	public List<DDObj> GetAllForDD(){
        String where = null;
        Cursor c = 	GWSDBV.query(true,  TABLE_NAME, ALL_COLS, 
        		where, null,
                         null, null, null, null);
       // Starts as an empty list, so with no units the caller gets an empty list rather than null.
       List<DDObj> tList = new ArrayList();
       if (c != null) {
           c.moveToFirst();
           if(c.getCount() > 0){
               do{
                   // Each entry pairs the unit name with its umid, name first.
                   DDObj tData = new DDObj(c.getString(c.getColumnIndex(COL_UNAME)),
                   		c.getInt(c.getColumnIndex(PARENTKEY)));
                       tList.add(tData);
               	}
           while(c.moveToNext());
           }
           c.close();
       }
       return tList;
	}
	
	/**
	 * Overwrites both name and description; false when no row has that umid.
	 */
	public boolean UpdateRow(long rowId, String pname, String pdesc){
		String where = PARENTKEY + " = " + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(COL_UNAME, pname);
		newValues.put(COL_UDESC, pdesc);
		return  GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
		
	}

}
