/*
 * Stores and reads doctor records in the SQLite table "doctors". Deleting a single doctor only
 * sets isdeleted to "Y". GetAllRows, GetAllForDD, GetCount and SearchDoctors return only rows
 * whose flag is exactly 'N'; GetRow and GetTreatmentDoctors ignore the flag, and DeleteAll removes
 * rows outright. The list readers return null when nothing matches, except GetAllForDD, which
 * always returns a list. Instances work on the database given to the constructor, and the
 * no-argument constructor leaves it null.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.doctors.DoctorData;
import com.lormetor.getwellsoon.utils.DDObj;

import java.util.ArrayList;
import java.util.List;

public class DoctorTable {

	public static final String TABLE_NAME = "doctors";
	public static final String PARENTKEY = "did";
	public static final String COL_DNAME = "dname";
	public static final String COL_PHONE = "phone";
	public static final String COL_FAX = "fax";
	public static final String COL_ADDRESSLINE1 = "addressline1";
	public static final String COL_ADDRESSLINE2 = "addressline2";
	public static final String COL_NOTES = "notes";
	/**
	 * Filtered queries test for exactly 'N', so a row inserted with a null or any other value here
	 * never shows in them.
	 */
	public static final String COL_ISDELETED = "isdeleted";
	public static final String COL_CREATEDDATE = "createddate";
	
	public static final String CREATE_SQL = "create table "+TABLE_NAME+" ("+PARENTKEY+" integer primary key autoincrement"+
	", "+COL_DNAME+" text not null"+
	", "+COL_PHONE+" text"+ 
	", "+COL_FAX+" text"+ 
	", "+COL_ADDRESSLINE1+" text"+
	", "+COL_ADDRESSLINE2+" text"+ 
	", "+COL_NOTES+" text"+ 
	", "+COL_ISDELETED+" char(1)"+ 
	", "+COL_CREATEDDATE+" integer"+ 
	" );";
	
	public static final String[] ALL_COLS = new String[] { PARENTKEY, COL_DNAME, COL_PHONE, COL_FAX, COL_ADDRESSLINE1, COL_ADDRESSLINE2, COL_NOTES, COL_ISDELETED, COL_CREATEDDATE };

	/**
	 * This is the table-qualified key, for SQL that joins a table which also has a did column.
	 */
	public static final String COL_DIDPREFIX = TABLE_NAME+"."+PARENTKEY;
	
	private SQLiteDatabase GWSDBV = null;

	
	public DoctorTable() {
		
	}
	
	public DoctorTable(SQLiteDatabase pGWSDB) {
		GWSDBV = pGWSDB;
	}
	
	/**
	 * Returns the new row id, or -1 on failure. isdeleted is taken from tData as is, so callers
	 * must supply 'N' for the doctor to be listed.
	 */
	public long Insert(DoctorData tData) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_DNAME, tData.getDname());
		initialValues.put(COL_PHONE, tData.getPhone());
		initialValues.put(COL_FAX, tData.getFax());
		initialValues.put(COL_ADDRESSLINE1, tData.getAdd1());
		initialValues.put(COL_ADDRESSLINE2, tData.getAdd2());
		initialValues.put(COL_NOTES, tData.getNotes());
		initialValues.put(COL_ISDELETED, tData.getIsDeleted());
		initialValues.put(COL_CREATEDDATE, tData.getCreated());
		
		return GWSDBV.insert(TABLE_NAME, null, initialValues);
		
	}
	
	// Soft delete: the row is only flagged as deleted
	public boolean DeleteRow(long rowId) {
		// The row stays in place, so GetRow still returns it, with the flag set to Y. Appointment
		// rows referring to this doctor are not changed. Returns false when no row has this id.
		String where = PARENTKEY + " = " + rowId;
		
		ContentValues newValues = new ContentValues();
		newValues.put(COL_ISDELETED, "Y");
		
		return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
	}
	
	public boolean DeleteAll() {
		// Removes every row, flagged or not.
		return GWSDBV.delete(TABLE_NAME, null, null) != 0;
	}

	
	public List<DoctorData> GetAllRows() {
		
		// Returns null, not an empty list, when no undeleted doctor exists.
		String where = COL_ISDELETED+" = 'N'";
		List<DoctorData> tList = null;
		
		Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
						where, 
						null, null, null, null, null);

		if (c!=null){
			c.moveToFirst();
			
			if (c.getCount() > 0) {
				
				tList = new ArrayList<DoctorData>();
				
				do {
					DoctorData tData = new DoctorData(
						c.getInt(c.getColumnIndex(PARENTKEY)),
						c.getString(c.getColumnIndex(COL_DNAME)),
						c.getString(c.getColumnIndex(COL_PHONE)),
						c.getString(c.getColumnIndex(COL_FAX)),
						c.getString(c.getColumnIndex(COL_ADDRESSLINE1)),
						c.getString(c.getColumnIndex(COL_ADDRESSLINE2)),
						c.getString(c.getColumnIndex(COL_NOTES)),
						c.getString(c.getColumnIndex(COL_ISDELETED)),
						c.getLong(c.getColumnIndex(COL_CREATEDDATE))
					);
				
					tList.add(tData);
				} while (c.moveToNext());
			}
			c.close();
		}
		
		return tList;
	}
	
	public List<DDObj> GetAllForDD(int pAdd0) {
		
		String where = COL_ISDELETED+" = 'N'";
		
		Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
						where, 
						null, null, null, null, null);
		
		List<DDObj> tList = new ArrayList<DDObj>();
		
		// Only a value of 1 adds the "No Doctor" entry with id 0 at the front. For example, with
		// two doctors and pAdd0 = 1, the list has three entries with "No Doctor" first; with no
		// doctors and any other value, it is empty.
		if (pAdd0==1) {
			DDObj tData = new DDObj("No Doctor", 0);
			tList.add(tData);
		}
		
		if (c!=null){
			c.moveToFirst();
			
			if (c.getCount() > 0) {
				
				do {
					DDObj tData = new DDObj(c.getString(c.getColumnIndex(COL_DNAME)),
						c.getInt(c.getColumnIndex(PARENTKEY))
					);
				
					tList.add(tData);
				} while (c.moveToNext());
			}
			c.close();
		}
		
		return tList;
	}

	
	public DoctorData GetRow(long rowId) {
		
		// There is no isdeleted filter, so soft-deleted doctors are found too. Returns null when
		// the id does not exist.
		String where = PARENTKEY + " = " + rowId;
		DoctorData tData = null;
		
		Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
						where, 
						null, null, null, null, null);
		
		if (c!=null){
			if (c.moveToFirst()) tData = new DoctorData(
				c.getInt(c.getColumnIndex(PARENTKEY)),
				c.getString(c.getColumnIndex(COL_DNAME)),
				c.getString(c.getColumnIndex(COL_PHONE)),
				c.getString(c.getColumnIndex(COL_FAX)),
				c.getString(c.getColumnIndex(COL_ADDRESSLINE1)),
				c.getString(c.getColumnIndex(COL_ADDRESSLINE2)),
				c.getString(c.getColumnIndex(COL_NOTES)),
				c.getString(c.getColumnIndex(COL_ISDELETED)),
				c.getLong(c.getColumnIndex(COL_CREATEDDATE))
			);
			c.close();
		}
		
		return tData;
	}
	
	public int GetCount() {
		
		int retVal = 0;
		
		// Counts only rows flagged 'N', matching the size of GetAllRows. Returns 0 when the cursor
		// is null.
		String rQuery = "SELECT COUNT(*) FROM "+TABLE_NAME+" WHERE "+COL_ISDELETED+" = 'N'";
		
		Cursor c = GWSDBV.rawQuery(rQuery, null);
		
		if (c!=null){
			c.moveToFirst();
			
			retVal = c.getInt(0);
		
		}
		
		return retVal;
	}

	public List<DoctorData> GetTreatmentDoctors(int tid) {
		List<DoctorData> tList = null;
		
		// did is qualified in the select list because both joined tables have it, and the result
		// column is still named did for getColumnIndex. There is no isdeleted filter, so a linked
		// doctor that was soft-deleted is still returned.
		String rQuery = "SELECT "+TABLE_NAME+"."+DoctorTable.PARENTKEY+","+COL_DNAME+","+COL_PHONE+","+COL_FAX+","+COL_ADDRESSLINE1+","+COL_ADDRESSLINE2+","+COL_NOTES+","+COL_ISDELETED+","+COL_CREATEDDATE+" FROM treatmentdoctors,"+TABLE_NAME+
		" WHERE treatmentdoctors."+DoctorTable.PARENTKEY+"="+TABLE_NAME+"."+DoctorTable.PARENTKEY+" AND tid="+tid;
		
		Cursor c = GWSDBV.rawQuery(rQuery, null);
		
		if (c!=null){
			c.moveToFirst();
			
			if (c.getCount() > 0) {
				
				tList = new ArrayList<DoctorData>();
				
				do {
					DoctorData tData = new DoctorData(
						c.getInt(c.getColumnIndex(PARENTKEY)),
						c.getString(c.getColumnIndex(COL_DNAME)),
						c.getString(c.getColumnIndex(COL_PHONE)),
						c.getString(c.getColumnIndex(COL_FAX)),
						c.getString(c.getColumnIndex(COL_ADDRESSLINE1)),
						c.getString(c.getColumnIndex(COL_ADDRESSLINE2)),
						c.getString(c.getColumnIndex(COL_NOTES)),
						c.getString(c.getColumnIndex(COL_ISDELETED)),
						c.getLong(c.getColumnIndex(COL_CREATEDDATE))
					);
				
					tList.add(tData);
				} while (c.moveToNext());
			}
		}
		
		return tList;
	}

	
	public List<DoctorData> SearchDoctors(String pSearchText) {
		List<DoctorData> tList = null;
		
		try {
		String where = COL_ISDELETED + " = 'N'"+
						" AND ("+COL_DNAME+" LIKE ? OR "+COL_PHONE+" LIKE ? OR "+COL_ADDRESSLINE1+" LIKE ? OR "+COL_ADDRESSLINE2+" LIKE ? OR "+COL_NOTES+" LIKE ?)";
		// One pattern is bound for each of the five placeholders. Any exception ends in a null
		// result, the same as no match.
		String[] selectionArgs = new String[] { "%"+pSearchText+"%", "%"+pSearchText+"%", "%"+pSearchText+"%", "%"+pSearchText+"%", "%"+pSearchText+"%" };
		
		Cursor c = 
			GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
					where, 
					selectionArgs, null, null, null, null);
		
		if (c!=null){
			c.moveToFirst();
			
			if (c.getCount() > 0) {
				
				tList = new ArrayList<DoctorData>();
				
				do {
					DoctorData tData = new DoctorData(
						c.getInt(c.getColumnIndex(PARENTKEY)),
						c.getString(c.getColumnIndex(COL_DNAME)),
						c.getString(c.getColumnIndex(COL_PHONE)),
						c.getString(c.getColumnIndex(COL_FAX)),
						c.getString(c.getColumnIndex(COL_ADDRESSLINE1)),
						c.getString(c.getColumnIndex(COL_ADDRESSLINE2)),
						c.getString(c.getColumnIndex(COL_NOTES)),
						c.getString(c.getColumnIndex(COL_ISDELETED)),
						c.getLong(c.getColumnIndex(COL_CREATEDDATE))
					);
				
					tList.add(tData);
				} while (c.moveToNext());
			}
		}
		
		} catch (Exception e) {}
		
		return tList;
	}

	
	/**
	 * isdeleted and createddate are not written, so an update cannot restore a soft-deleted
	 * doctor. Returns false when no row has rowId.
	 */
	public boolean UpdateRow(long rowId, DoctorData tData) {		
		String where = PARENTKEY + " = " + rowId;
		
		ContentValues newValues = new ContentValues();
		newValues.put(COL_DNAME, tData.getDname());
		newValues.put(COL_PHONE, tData.getPhone());
		newValues.put(COL_FAX, tData.getFax());
		newValues.put(COL_ADDRESSLINE1, tData.getAdd1());
		newValues.put(COL_ADDRESSLINE2, tData.getAdd2());
		newValues.put(COL_NOTES, tData.getNotes()); 
		
		return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
	}


}
