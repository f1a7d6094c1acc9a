package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Link table between treatments and doctors. Nothing prevents the same (tid, did) pair from being
 * stored twice.
 */
public class TreatmentDoctorsTable 
{
    // table name
    public static final String TABLE_NAME = "treatmentdoctors";
    
    // Table columns
    public static final String PARENTKEY = "tdid";   // PK
    
    public static final String COL_TID = "tid";      
    public static final String COL_DID = "did";       
           
    public static final String[] ALL_COLS = {PARENTKEY, 
    	COL_TID, 
    	COL_DID};
   
    public static final String CREATE_SQL = 
    		"create table " + TABLE_NAME + " (" +
    				PARENTKEY + " integer primary key autoincrement, " +
    				COL_TID + " integer, " +
    				COL_DID + " integer, " +
    				"foreign key (" + COL_TID + ") references treatments (tid), " +
    				"foreign key (" + COL_DID + ") references doctors (did)" +
    				" );";    

    private SQLiteDatabase GWSDBV;

    public TreatmentDoctorsTable() 
    {
    	
    }
    
    public TreatmentDoctorsTable(SQLiteDatabase pGWSDB) 
    {
    	GWSDBV = pGWSDB;
    }

    /**
     * Links a doctor to a treatment.
     * Returns the new row id, or -1 if the insert failed.
     */
    public long Insert(int tid, int did) 
    {        
        ContentValues initialValues = new ContentValues();

        initialValues.put(COL_TID, tid);
        initialValues.put(COL_DID, did);
                
        return GWSDBV.insert(TABLE_NAME, null, initialValues);
    }
    
    /**
     * Delete the specified row
     * @param rowId id of the row to delete
     * @return true if deleted, false otherwise
     */
    public boolean DeleteRow(long rowId) 
    {
        return GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0;
    }

    /**
     * Remove a doctor from a treatment
     * @param tid id of the treatment
     * @param did id of the doctor
     * @return true if deleted, false otherwise
     */
    public boolean DeleteDoctor(int tid, int did) 
    {
        // Removes every link row for the pair, including duplicates.
        return GWSDBV.delete(TABLE_NAME, COL_TID + " = " + tid + " AND " + COL_DID + " = " + did, null) != 0;
    }

    /**
     * Remove all doctors from a treatment
     * @param tid id of the treatment
     * @return true if deleted, false otherwise
     */
    public boolean DeleteAllDoctors(int tid) 
    {
        // Returns false when the treatment had no doctors, which is not an error.
        return GWSDBV.delete(TABLE_NAME, COL_TID + " = " + tid, null) != 0;
    }
    
    public boolean DeleteAll()
    {
    	 return GWSDBV.delete(TABLE_NAME, null, null) != 0;
    }

    /**
     * Return a Cursor over all rows in the table
     * 
     * @return Cursor over all rows
     */
    public Cursor GetAllRows() 
    {
    	String where = null;
        
    	// The cursor is returned open and positioned on the first row. moveToFirst is false on an
    	// empty table. The caller must close the cursor.
    	Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
    			where, 
    			null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
    	return c;
    }

    /**
     * Return a Cursor positioned at the row that matches the given rowId
     * 
     * @param rowId id of row to retrieve
     * @return Cursor positioned to matching row, if found
     */
    public Cursor GetRow(long rowId) 
    {
    	String where = PARENTKEY + " = " + rowId; 
    	
        // The caller owns the returned cursor and must close it. When rowId is not found, the
        // cursor is empty rather than null.
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
        		where, null, null, null, null, null);
        
        if (c != null) 
        {
            c.moveToFirst(); 
        }
        
        return c;
    }

    /**
     * Number of treatments the doctor is linked to
     * @param did id of the doctor
     * @return count of rows for the doctor
     */
    public int GetDoctorCount(int did)
    {
		// COUNT(*) always yields exactly one row, so getInt(0) returns 0 when the doctor has no
		// links. Duplicate links are each counted.
		String rQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE did = " + did;
		Cursor c = GWSDBV.rawQuery(rQuery, null);
		
		int retVal = 0;
		if (c != null)
		{
			c.moveToFirst();
			retVal = c.getInt(0);
			c.close();
		} 
			
		return retVal;
    }

    /**
     * Update the row specified by rowId. No column values are set.
     * 
     * @param rowId id of row to update
     * @return true if the row was successfully updated, false otherwise
     */
    public boolean UpdateRow(long rowId, String pname,
            String pstartdate, String penddate, String pdesc) 
    {
        String where = PARENTKEY + " = " + rowId; 
 
        ContentValues newValues = new ContentValues();
        
        return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
    }
}
