/*
 * Stores free-text notes, each with a creation time and an optional link to a treatments row
 * through tid. One instance wraps an already open SQLiteDatabase passed to its constructor, and
 * every where clause is built by concatenating numbers into the SQL. Notes saved through
 * InsertTreatment carry a tid and are read back per treatment, newest first, optionally within a
 * time range or filtered by a substring search. Notes saved through Insert have no tid and are the
 * ones GetAllRows returns. The list readers return null rather than an empty list when nothing
 * matches.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.notes.NotesData;

import java.util.ArrayList;
import java.util.List;

public class TreatmentNotesTable {

	public static final String TABLE_NAME = "treatmentnotes";
	public static final String PARENTKEY = "tnid";
	public static final String COL_TID = "tid";
	public static final String COL_NOTES = "notes";
	public static final String COL_CREATED = "tncreated";
	/**
	 * Column set used by every query; the readers look columns up by name, so reordering this
	 * array doesn't change their results.
	 */
	public static final String[] ALL_COLS = new String[] {PARENTKEY,
															COL_TID,
															COL_NOTES,
															COL_CREATED
			};

	/**
	 * tid references treatments(tid), but SQLite enforces this only when foreign keys are turned
	 * on for the connection; TreatmentTable.DeleteRow removes a treatment's notes itself before
	 * deleting the treatment.
	 */
	public static final String CREATE_SQL =
			"create table "
			+ TABLE_NAME + " ("
			+ PARENTKEY + " integer primary key autoincrement, "
			+ COL_TID + " integer, "
			+ COL_NOTES + " text, "
			+ COL_CREATED + " integer, "
			+ "foreign key (" + COL_TID + ")" + " "
			+ "references " + TreatmentTable.TABLE_NAME + " (" + TreatmentTable.PARENTKEY + ") "
			+ ")"
			+ ";";
	/**
	 * Index on the creation time, which the per-treatment readers sort on and the ranged reader
	 * filters on.
	 */
	public static final String CREATE_IDX1 =
		     "create index "
		      + TABLE_NAME + "_idx1"
		      + " ON " + TABLE_NAME
		    + " (" + COL_CREATED + ");";

	/**
	 * Database handle shared by all methods; it is null after the no-argument constructor, and
	 * every method dereferences it.
	 */
	private SQLiteDatabase GWSDBV;
	
	public TreatmentNotesTable(){
		
	}
	
	public TreatmentNotesTable(SQLiteDatabase pGWSDB){
		
		GWSDBV = pGWSDB;
	}
	

	
	/**
	 * Stores the note with its treatment id, so it shows up in GetAllRowsTreatment and
	 * SearchRowsTreatment for that tid; returns the new tnid, or -1 when SQLiteDatabase.insert
	 * fails.
	 */
	public long InsertTreatment(NotesData tData){
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_NOTES, tData.getNotes());
		initialValues.put(COL_TID, tData.getTid());
		initialValues.put(COL_CREATED, tData.getCreated());
		return GWSDBV.insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * Leaves tid out, so the row stores NULL there and is picked up only by GetAllRows.
	 */
	public long Insert(NotesData tData){
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_NOTES, tData.getNotes());
		initialValues.put(COL_CREATED, tData.getCreated());
		return GWSDBV.insert(TABLE_NAME, null, initialValues);
	}

	public boolean DeleteRow(long rowId){
		// True when at least one row was removed; an unknown rowId deletes nothing and gives
		// false.
		return GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0;
	}
	
	public boolean DeleteAll(){
		return GWSDBV.delete(TABLE_NAME, null , null) != 0;
	}

    /**
     * Removes every note of one treatment; false when that treatment had none.
     */
    public boolean DeleteAllForTreatment(int tid){
        return GWSDBV.delete(TABLE_NAME, COL_TID + " = " + tid, null) != 0;
    }

	public List GetAllRows(){
        String where = null;
        where = "tid IS NULL";
        Cursor c = null;
        List tList = null;
        c = GWSDBV.query(true,  TABLE_NAME, ALL_COLS, 
        		where, null,
                         null, null, null, null);
        // On an empty result the list stays null, so callers must check for null instead of an
        // empty list.
        if (c != null) {
            c.moveToFirst();
        	if(c.getCount() > 0){
        		tList = new ArrayList();
            	do{
                    NotesData tData = new NotesData(c.getInt(c.getColumnIndex(PARENTKEY)),
                            c.getInt(c.getColumnIndex(COL_TID)),
                            c.getString(c.getColumnIndex(COL_NOTES)),
                            c.getLong(c.getColumnIndex(COL_CREATED)));
                    tList.add(tData);
            	}
                while(c.moveToNext());
        	}
        	c.close();
        }
        return tList;
	}
	
	/**
	 * Notes of one treatment, newest first by tncreated; null when the treatment has none.
	 */
	public List GetAllRowsTreatment(int tid){
        String where = null;
        where = COL_TID + " = " + tid;
        Cursor c = null;
        List tList = null;
        c = GWSDBV.query(true,  TABLE_NAME, ALL_COLS, 
        		where, null,
                         null, null, COL_CREATED + " DESC" , null);
        if (c != null) {
            c.moveToFirst();
        	if(c.getCount() > 0){
        		tList = new ArrayList();
            	do{
                    NotesData tData = new NotesData(c.getInt(c.getColumnIndex(PARENTKEY)),
                            c.getInt(c.getColumnIndex(COL_TID)),
                            c.getString(c.getColumnIndex(COL_NOTES)),
                            c.getLong(c.getColumnIndex(COL_CREATED)));
                    tList.add(tData);
            	}
                while(c.moveToNext());
        	}
        }
        return tList;
	}
	
	public List GetAllRowsTreatment(int tid, long pStart, long pEnd){
        String where = null;
        where = COL_TID + " = " + tid + " AND " + COL_CREATED  + " >= " + pStart + " AND "
        		+ COL_CREATED + " <= " + pEnd;
        Cursor c = null;
        List tList = null;
        c = GWSDBV.query(true,  TABLE_NAME, ALL_COLS, 
        		where, null,
                         null, null, COL_CREATED + " DESC" , null);
        if (c != null) {
            c.moveToFirst();
        	if(c.getCount() > 0){
        		tList = new ArrayList();
            	do{
                    NotesData tData = new NotesData(c.getInt(c.getColumnIndex(PARENTKEY)),
                            c.getInt(c.getColumnIndex(COL_TID)),
                            c.getString(c.getColumnIndex(COL_NOTES)),
                            c.getLong(c.getColumnIndex(COL_CREATED)));
                    tList.add(tData);
            	}
                while(c.moveToNext());
        	}
        }
        return tList;
	}

	public List SearchRowsTreatment(String pSearchText, int tid){
        Cursor c = null;
        List tList = null;
        try{
            // The search text is wrapped in % and bound as a parameter, so "fever" matches any
            // note containing it; a % or _ inside pSearchText also acts as a LIKE wildcard.
            String where = null, words = "%" + pSearchText +"%", selection = null;
            selection = COL_NOTES + " LIKE ?";

            where = COL_TID + " = " + tid + " AND " + selection;

            String[] searcharr = {words};

            c = GWSDBV.query(true,  TABLE_NAME, ALL_COLS,
                    where, searcharr,
                    null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                if(c.getCount() > 0){
                    tList = new ArrayList();
                    do{
                        NotesData tData = new NotesData(c.getInt(c.getColumnIndex(PARENTKEY)),
                                c.getInt(c.getColumnIndex(COL_TID)),
                                c.getString(c.getColumnIndex(COL_NOTES)),
                                c.getLong(c.getColumnIndex(COL_CREATED)));
                        tList.add(tData);
                    }
                    while(c.moveToNext());
                }
            }
        }
        catch(Exception e){

        }
        // Any exception from the query or the reads is swallowed, and the method then returns the
        // list built so far, or null.
        return tList;
	}

	/**
	 * Returns the cursor already moved to its first row (moveToFirst gives false when the id is
	 * unknown); the caller reads and closes it.
	 */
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
	
	/**
	 * Rewrites the text and creation time of the note with the given tnid; tid is left unchanged.
	 */
	public boolean UpdateRowTreatment(NotesData tData){
		String where = PARENTKEY + " = " + tData.getTnid();
		ContentValues newValues = new ContentValues();
		newValues.put(COL_NOTES, tData.getNotes());
		newValues.put(COL_CREATED, tData.getCreated());
		return  GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;

	}

	/**
	 * Changes only the text, keeping tid and tncreated as they were.
	 */
	public boolean UpdateRow(NotesData tData){
		String where = PARENTKEY + " = " + tData.getTnid();
		ContentValues newValues = new ContentValues();
		newValues.put(COL_NOTES, tData.getNotes());
		return  GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;

	}

	
}
