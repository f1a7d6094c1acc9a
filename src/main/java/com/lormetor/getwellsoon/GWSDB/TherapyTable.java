package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.medicine.MedicineData;
import com.lormetor.getwellsoon.therapy.TherapyData;
import com.lormetor.getwellsoon.therapy.TherapyFreqData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data access for the therapy table. Each therapy also owns rows in therapyfreq (joined on thid)
 * and points at one alarmmaster row through alarmid.
 */
public class TherapyTable 
{
	// table name
	public static final String TABLE_NAME = "therapy";
	public static final String PARENTKEY = "thid";   
	
	// Table columns
	public static final String COL_TID = "tid";       // FK to treatments table
	public static final String COL_ALARMID = "alarmid";       // FK to alarmmaster table
	public static final String COL_THETIMEUNIT = "theunitid";
	public static final String COL_THENAME = "thename"; 
	public static final String COL_DOCTORNAME = "dname"; 
	public static final String COL_DOCTORID = "did";       // FK to doctors table
	public static final String COL_STARTDATE = "startdate";
	public static final String COL_LSTARTDATE = "lstartdate";
	public static final String COL_ENDDATE = "enddate";
	public static final String COL_LENDDATE = "lendate";
	public static final String COL_NOTES = "notes";
	public static final String COL_ISACTIVE = "isactive";
	public static final String COL_DAILYFREQ = "dailyfreq";
	public static final String COL_ISDELETED = "isdeleted";
	public static final String COL_INTAKEFREQ = "intakefreq";
	public static final String COL_SUN = "sun";
	public static final String COL_MON = "mon";
	public static final String COL_TUE = "tue";
	public static final String COL_WED = "wed";
	public static final String COL_THU = "thu";
	public static final String COL_FRI = "fri";
	public static final String COL_SAT = "sat";
	public static final String COL_REMINDERTIME = "remindertime";
	public static final String COL_CREATED = "created";

	/**
	 * Same order as CREATE_SQL. Rows are read back by column name, so reordering this array does
	 * not change what setCursorData builds.
	 */
	public static final String[] ALL_COLS = {
		PARENTKEY,		//0
		COL_THENAME, 	//1
		COL_STARTDATE, 	//2
		COL_ENDDATE, 	//3
		COL_NOTES, 		//4
		COL_ISACTIVE, 	//5
		COL_TID,  		//6
		COL_DOCTORID,  	//7
		COL_DOCTORNAME,  //8
		COL_ALARMID, 	//9
		COL_THETIMEUNIT, //10
		COL_INTAKEFREQ, //11
		COL_DAILYFREQ, //12
		COL_SUN, //13
		COL_MON,  //14
		COL_TUE,  //15
		COL_WED,   //16
		COL_THU,   //17
		COL_FRI,   //18
		COL_SAT,   //19
		COL_REMINDERTIME,   //20
		COL_ISDELETED, 		//21
		COL_LSTARTDATE, 	//22
		COL_LENDDATE, 		//23
		COL_CREATED
	};	

	/**
	 * lstartdate and lendate repeat startdate and enddate as epoch millis so queries can compare
	 * them as numbers. lendate is 0 when a therapy has no end date.
	 */
	public static final String CREATE_SQL = 
		"create table " + TABLE_NAME + " (" +
			PARENTKEY + " integer primary key autoincrement, " +
			COL_THENAME + " text not null, " +			// 1 
			COL_STARTDATE + " text, " +					// 2
			COL_ENDDATE + " text, " +					// 3
			COL_NOTES + " text, " +						// 4
			COL_ISACTIVE + " integer, " +				// 5
			COL_TID + " integer, " +					// 6
			COL_DOCTORID + " integer, " + 				// 7
			COL_DOCTORNAME + " text, " + 				// 8		
			COL_ALARMID + " integer, " + 				// 9
			COL_THETIMEUNIT + " integer, " + 			// 10 
			COL_INTAKEFREQ + " text, " +				// 11
			COL_DAILYFREQ + " integer, " +				// 12
			COL_SUN + " integer, " +					// 13
			COL_MON + " integer, " +					// 14
			COL_TUE + " integer, " +					// 15
			COL_WED + " integer, " +					// 16
			COL_THU + " integer, " +					// 17
			COL_FRI + " integer, " +					// 18
			COL_SAT + " integer, " +					// 19
			COL_REMINDERTIME + " integer, " +			// 20
			COL_ISDELETED + " integer, " +				// 21 
			COL_LSTARTDATE + " integer, " +				// 22 long 
			COL_LENDDATE + " integer, " +				// 23 long
			COL_CREATED + " integer, " +				// 24
			"foreign key (" + COL_TID + ") references treatments (tid), " +
			"foreign key (" + COL_DOCTORID + ") references doctors (did), " +
			"foreign key (" + COL_ALARMID + ") references alarmmaster (aid)" +
		" );";
	
	/**
	 * Supports the created DESC ordering that most list queries use.
	 */
	public static final String CREATE_IDX1 = 
		"create index " + TABLE_NAME + "_idx1 ON " + TABLE_NAME + " (" + COL_CREATED + ");" ;
	
    private SQLiteDatabase GWSDBV;

    public TherapyTable() 
    {
    	
    }
    
    public TherapyTable(SQLiteDatabase pGWSDB) 
    {
    	GWSDBV = pGWSDB;
    }

    /**
     * Inserts a therapy row.
     * Returns the new row id, or -1 if the insert failed.
     */
    public long Insert(TherapyData tData) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_THENAME, tData.getMedName()); 			//1
    	initialValues.put(COL_STARTDATE, tData.getStartDate());			//2
        initialValues.put(COL_ENDDATE, tData.getEndDate());				//3
        initialValues.put(COL_NOTES, tData.getNotes());					//4
        initialValues.put(COL_ISACTIVE, tData.getIsActive());			//5
        initialValues.put(COL_TID, tData.getTid());						//6
        initialValues.put(COL_DOCTORID, tData.getDid());				//7
        initialValues.put(COL_DOCTORNAME, tData.getDocname());			//8
        initialValues.put(COL_ALARMID, tData.getAlarmId());				//9
    	initialValues.put(COL_THETIMEUNIT, tData.getMedUnitId());		//10
    	initialValues.put(COL_INTAKEFREQ, tData.getIntakeFreq());		//11
    	initialValues.put(COL_DAILYFREQ, tData.getDailyFreq());			//12
    	initialValues.put(COL_SUN, tData.getSunFreq());					//13
    	initialValues.put(COL_MON, tData.getMonFreq());					//14
    	initialValues.put(COL_TUE, tData.getTueFreq());					//15
    	initialValues.put(COL_WED, tData.getWedFreq());					//16
    	initialValues.put(COL_THU, tData.getThuFreq());					//17
    	initialValues.put(COL_FRI, tData.getFriFreq());					//18
    	initialValues.put(COL_SAT, tData.getSatFreq());					//19
    	initialValues.put(COL_REMINDERTIME, tData.getReminderTime());	//20 
    	// A new therapy always starts not deleted; only DeleteRow sets this to 1.
    	initialValues.put(COL_ISDELETED, 0);							//21
    	initialValues.put(COL_CREATED, tData.getCreated());				//24
        
    	// The text dates use the dd-MMM-yyyy pattern with month abbreviations from the default
    	// locale. They become millis at local midnight of that day. If the start date fails to
    	// parse, neither millis column is written. If only the end date fails, lstartdate is set
    	// and lendate is left unset.
    	try
		{
			// store start and end dates also as millis for range queries
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
			Calendar tc1 = Calendar.getInstance();
			tc1.setTime( sdf.parse(tData.getStartDate()) );
			initialValues.put(COL_LSTARTDATE, tc1.getTimeInMillis());
			if ((tData.getEndDate() != null) && (tData.getEndDate().trim().length() > 0))
			{
				// The calendar is reused, so the start millis must be stored before it is
				// overwritten here.
				tc1.setTime( sdf.parse(tData.getEndDate()) );			
				initialValues.put(COL_LENDDATE, tc1.getTimeInMillis());
			}
            else
                initialValues.put(COL_LENDDATE, 0);
		}
    	catch (Exception e)
    	{
    		
    	}
        return GWSDBV.insert(TABLE_NAME, null, initialValues);
    }
    
    /**
     * Deletes the therapy's frequencies and alarms and marks the therapy as deleted
     * @param rowId id of the therapy to delete
     * @param pAlarmId id of the therapy's alarm
     * @return true if the therapy was marked deleted, false otherwise
     */
    public boolean DeleteRow(long rowId, long pAlarmId) 
    {
    	// Each step has its own try block, so a failure in one step does not stop the later ones.
    	// Frequencies and alarms are removed for good, while the therapy row itself is only
    	// flagged.
    	try
    	{
    		// delete all therapy freq related to this therapy.
    		GWSDBV.delete("therapyfreq", PARENTKEY + " = " + rowId, null);
    	}
    	catch (Exception e1)
    	{
    		
    	}

    	try
    	{
    		// alarms is cleared before alarmmaster, so no alarm rows are left pointing at a
    		// removed master.
    		GWSDBV.delete("alarms", "aid = " + pAlarmId, null);
    		GWSDBV.delete("alarmmaster", "aid = " + pAlarmId, null);
    	}
    	catch (Exception e1)
    	{
    		
    	}
    	
    	try
    	{
	        // Mark it as deleted and don't delete
	        String where = PARENTKEY + " = " + rowId; 
	 
	        ContentValues newValues = new ContentValues();
	        
	        newValues.put(COL_ISDELETED, 1);
	 
	        // The return value reflects only this update. It is false when no therapy has rowId,
	        // even if the deletes above removed rows.
	        int count = GWSDBV.update(TABLE_NAME, newValues, where, null);
	    	
	        if (count != 0)
	        	return true;
    	}
    	catch (Exception e)
    	{
    	}
        return false;
    }
    
    /**
     * Delete all rows in the table
     * @return true or false
     */
    public boolean DeleteAll()
    {
    	 // This is a hard delete of every row, including rows already flagged as deleted.
    	 // therapyfreq rows are not touched.
    	 return GWSDBV.delete(TABLE_NAME, null, null) != 0;
    }

    /**
     * Return the list of all therapies, newest first
     * 
     * @return list of therapies, or null if none
     */
    public List<TherapyData> GetAllRows() 
    {
    	// There is no isdeleted filter, so soft-deleted therapies are included.
    	String where = null;
        
    	Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
    			where, 
    			null, null, null, COL_CREATED + " DESC", null);
    	
    	return setCursorData(c);
    }
    
    /**
     * Return the non-deleted therapies of a treatment, active ones first
     * 
     * @return list of therapies, or null if none
     */
    public List<TherapyData> GetAllRowsTreatment(int tid) 
    {
    	// isactive DESC puts active (1) therapies before inactive (0) ones. Within each group, the
    	// newest come first.
    	String where = COL_TID + " = " + tid + " AND " + COL_ISDELETED + " = 0" ; 
        
    	Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
    			where, 				// col name
    			null, 
    			null, null, COL_ISACTIVE + " DESC ," + COL_CREATED + " DESC", null);
    	
    	return setCursorData(c);
    }

    /**
     * Return the non-deleted therapies of a treatment whose name or notes contain the search text
     * 
     * @return list of therapies, or null if none
     */
    public List<TherapyData> SearchRowsTreatment(String pSearchText, int tid) 
    {
    	List<TherapyData> tList = null;
    	
    	try
    	{
        	String where = COL_TID + " = " + tid + 
        		" AND (" + COL_THENAME + " LIKE ? OR " + COL_NOTES + 
        		" LIKE ?) AND " + COL_ISDELETED + " = 0" ; 
            
        	// The text is wrapped in % on both sides, so it matches anywhere in the name or notes.
        	// A % or _ inside the search text also acts as a wildcard. SQLite LIKE ignores case
        	// for ASCII letters.
        	String[] selectionArgs = {"%" + pSearchText + "%" , "%" + pSearchText + "%"};
        	
        	Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
        			where, 
        			selectionArgs, 
        			null, null, COL_CREATED + " DESC", null);
        	
        	tList = setCursorData(c); 
    	}
    	catch(Exception e)
    	{
    		
    	}
        
    	// Returns null both when nothing matches and when the query throws.
    	return tList;
    }

    /**
     * Return the therapy that matches the given rowId
     * 
     * @param rowId id of therapy to retrieve
     * @return matching therapy, or null if not found
     */
    public TherapyData GetRow(long rowId) 
    {
    	// There is no isdeleted filter, so a soft-deleted therapy is still returned.
    	String where = PARENTKEY + " = " + rowId; 
    	
        Cursor c = GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
        		where, null, null, null, null, null);
        
        List<TherapyData> tList = setCursorData(c); 
        
        // setCursorData never returns an empty list, so get(0) is reached only when at least one
        // row exists.
        return (tList != null) ?  tList.get(0) : null;
    }

    
    /**
     * Fills tData with the therapy that matches the given rowId
     * 
     * @param rowId id of therapy to retrieve
     * @return name of the therapy's treatment, or empty if not found
     */
    public String GetRow(long rowId, TherapyData tData) 
    {
    	String tName = "";
    	try
    	{
	        // Reads a few therapy columns plus the name of the linked treatment. The alias gives
	        // the joined column a name that getColumnIndex can find.
	        StringBuilder sb1 = new StringBuilder("SELECT ");
	        sb1.append( TABLE_NAME ).append(".").append(PARENTKEY ).append(", ").	// 0 
        	append( TABLE_NAME ).append(".").append(COL_THENAME ).append(", ").		// 1
        	append( TABLE_NAME ).append(".").append(COL_NOTES ).append(", ").		// 2
        	append( TABLE_NAME ).append(".").append(COL_TID ).append(", ").			// 3
        	append( TABLE_NAME ).append(".").append(COL_DOCTORID ).append(", ").	// 4
		    append( TABLE_NAME ).append(".").append(COL_DOCTORNAME ).append(", ").	// 5
		    append( TABLE_NAME ).append(".").append(COL_ENDDATE ).append(", ").	// 6
        	append( "treatments" ).append(".").append("tname" ).append(" AS atreatmentname");	// 7
	
	        sb1.append( " FROM " ).append(TABLE_NAME);
	        
	        // A LEFT OUTER JOIN keeps the therapy even with no matching treatment. In that case
	        // atreatmentname is NULL.
	        sb1.append( " LEFT OUTER JOIN " )
	        	.append( "treatments" ).append(" ON ")
	        	.append( TABLE_NAME ).append(".").append(COL_TID ).append(" = ")
	        	.append( "treatments" ).append(".").append("tid" );

	        sb1.append( " WHERE " )
	        	.append( TABLE_NAME ).append(".").append(PARENTKEY ).append(" = ").append(rowId);
	        
	        Cursor c = GWSDBV.rawQuery(sb1.toString(), null);
	        
	        if (c != null)
	        {
	    		c.moveToFirst();
	    		
		        if (c.getCount() > 0)		            	
		        {
		        	// Only these five fields are written, so the other fields of tData keep
		        	// whatever they held before.
		        	tData.setMid(c.getInt(c.getColumnIndex(PARENTKEY))); 
		        	tData.setMedName(c.getString(c.getColumnIndex(COL_THENAME)));
		        	tData.setNotes(c.getString(c.getColumnIndex(COL_NOTES)));
		        	tData.setTid(c.getInt(c.getColumnIndex(COL_TID)));
		        	tData.setEndDate(c.getString(c.getColumnIndex(COL_ENDDATE)));
		        	
		        	// This can return null rather than "" when the therapy has no matching
		        	// treatment.
		        	tName = c.getString(c.getColumnIndex("atreatmentname"));
		        }
	        }
    	}
    	catch( Exception e )
    	{
    		
    	}
        
        return tName;
    }

    /**
     * Return the earliest start date and latest end date (as millis) of the
     * non-deleted therapies of the given treatment
     * 
     * @param rowId id of the treatment
     * @return dates, or null if not found
     */
    public MedicineData GetMaxDates(long rowId)
    {
		// An aggregate query returns one row even when no therapy matches. MIN and MAX are then
		// NULL, and getLong reads them as 0. Because open-ended therapies store lendate 0, MAX
		// picks the latest real end date, or 0 if none have one.
		String rQuery = "SELECT MIN(lstartdate), MAX(lendate) FROM therapy WHERE tid = " + rowId + " AND isdeleted = 0";
		Cursor c = GWSDBV.rawQuery(rQuery, null);

		MedicineData retVal = null;
		
		if (c != null)
		{
			c.moveToFirst();
		
			if (c.getCount() > 0)		    	
			{
				retVal = new MedicineData();
				
				// The start and end date fields carry millis as decimal strings, not dd-MMM-yyyy
				// text.
				retVal.setStartDate(String.valueOf(c.getLong(0)));
				retVal.setEndDate(String.valueOf(c.getLong(1)));
			} 
		}
			
		return retVal;
    }

    /**
     * Builds the therapies from the cursor rows, including their frequencies
     * @param c cursor over therapy rows
     * @return list of therapies, or null if none
     */
    private List<TherapyData> setCursorData(Cursor c)
    { 
    	// Returns null for an empty cursor rather than an empty list. If a row fails to read, the
    	// therapies added before it are still returned. The cursor is always closed when it is not
    	// null.
    	List<TherapyData> tList = null;
    	
		if (c != null)
		{
    		try	
    		{
	    		c.moveToFirst();
	    		
		        if (c.getCount() > 0)		            	
		        {
		        	tList = new ArrayList<TherapyData>();
		        	
		            do {
		            	TherapyData tData = new TherapyData(
		            			// col names
		            			c.getInt(c.getColumnIndex(PARENTKEY)),		// therapyid
		            			c.getInt(c.getColumnIndex(COL_TID)),		// treatment id 
		            			c.getInt(c.getColumnIndex(COL_DOCTORID)),	// doctorid  
		            			c.getInt(c.getColumnIndex(COL_ALARMID)),	// alarmid
		            			c.getInt(c.getColumnIndex(COL_THETIMEUNIT)),	// medunitid 
		            			c.getString(c.getColumnIndex(COL_THENAME)),	// medname
		            			c.getString(c.getColumnIndex(COL_DOCTORNAME)),	// docname
		            			c.getString(c.getColumnIndex(COL_STARTDATE)),	// start date
		            			c.getString(c.getColumnIndex(COL_ENDDATE)),		// end date
		            			c.getString(c.getColumnIndex(COL_NOTES)),		// notes
		            			c.getInt(c.getColumnIndex(COL_ISACTIVE)),		// is active
		            			c.getString(c.getColumnIndex(COL_INTAKEFREQ)),	// intake freq
		            			c.getInt(c.getColumnIndex(COL_DAILYFREQ)),
		            			c.getInt(c.getColumnIndex(COL_SUN)),		// sun
		        				c.getInt(c.getColumnIndex(COL_MON)),		// mon
		        				c.getInt(c.getColumnIndex(COL_TUE)),		// tue
		        				c.getInt(c.getColumnIndex(COL_WED)),		// wed
		        				c.getInt(c.getColumnIndex(COL_THU)),		// thu
		        				c.getInt(c.getColumnIndex(COL_FRI)),		// fri
		        				c.getInt(c.getColumnIndex(COL_SAT)),		// sat 
		        				c.getInt(c.getColumnIndex(COL_REMINDERTIME)), // remindertime              
		        				c.getLong(c.getColumnIndex(COL_CREATED)), 	// created
		        				c.getInt(c.getColumnIndex(COL_ISDELETED)));
		
		        		// This runs one extra query per therapy to attach its frequencies. getMid
		        		// holds the thid read just above.
		        		List<TherapyFreqData> mfList = GetAllMFForMedicine(tData.getMid());                		
		        		
		        		// add it to TherapyData
		        		tData.setMedFreq(mfList);
		        		
		            	tList.add(tData);
		     	       
		            } while (c.moveToNext());
		        }
    		}
    		catch (Exception e)
    		{
    			
    		}
    		c.close();
		}
		
    	return tList;
    }

    /**
     * Return the frequencies of the given therapy
     * 
     * @return list of frequencies, or null if none
     */
    private List<TherapyFreqData> GetAllMFForMedicine(int mid) 
    {
    	// Ordering by tfid returns frequencies in the order they were inserted.
    	String where = "thid = " + mid ; 
   	
    	Cursor c = GWSDBV.query(true, "therapyfreq", TherapyFreqTable.ALL_COLS, 
    			where, 
    			null, null, null, "tfid", null);
    	
    	return setMFCursorData(c);
    }
    
    /**
    * Builds the therapy frequencies from the cursor rows
    * @param c cursor over therapy frequency rows
    * @return list of frequencies, or null if none
    */
   private List<TherapyFreqData> setMFCursorData(Cursor c)
   { 
   	// Returns null when the therapy has no frequencies, so callers of getMedFreq must handle null.
   	List<TherapyFreqData> tList = null;
   	
		if (c != null)
		{
   		try	
   		{
	    		c.moveToFirst();
	    		
		        if (c.getCount() > 0)		            	
		        {
		        	tList = new ArrayList<TherapyFreqData>();
		        	
		            do {
		            	TherapyFreqData tData = new TherapyFreqData(
		            			// col names
		            			c.getInt(c.getColumnIndex("tfid")),		// therapy freq id
		            			c.getInt(c.getColumnIndex("thid")),  	// therapy id 
		            			c.getString(c.getColumnIndex("dose")),	// dose
		            			c.getString(c.getColumnIndex("mtime")),	// time	
		            			c.getInt(c.getColumnIndex("dayofweek")),		// dayofweek
		                		c.getString(c.getColumnIndex("repeatfreq")),
		        				c.getInt(c.getColumnIndex("repeatunit")),	// repeat unit
		        				c.getInt(c.getColumnIndex("mfpreviousid")),		// previous freq id
		                		false);

		            	tList.add(tData);
		     	       
		            } while (c.moveToNext());
		        }
   		}
   		catch( Exception e )
   		{
   			
   		}
   		c.close();
		}
		
   	return tList;
   }

   /**
    * Update a therapy using the details provided. The therapy to be updated is
    * specified by the id in tData
    * 
    * @param tData therapy values to store
    * @return true if the therapy was successfully updated, false otherwise
    */
   public boolean UpdateRow(TherapyData tData) 
   {
       // tid, created and isdeleted are not written, so an update never moves a therapy to another
       // treatment or restores a deleted one.
       String where = PARENTKEY + " = " + tData.getMid(); 
 
       ContentValues initialValues = new ContentValues();

       initialValues.put(COL_THENAME, tData.getMedName()); 			//1
       initialValues.put(COL_STARTDATE, tData.getStartDate());		//2
       initialValues.put(COL_ENDDATE, tData.getEndDate());			//3
       initialValues.put(COL_NOTES, tData.getNotes());				//4
       initialValues.put(COL_ISACTIVE, tData.getIsActive());		//5
       initialValues.put(COL_DOCTORID, tData.getDid());				//7
       initialValues.put(COL_DOCTORNAME, tData.getDocname());		//8
       initialValues.put(COL_ALARMID, tData.getAlarmId());			//9
       initialValues.put(COL_THETIMEUNIT, tData.getMedUnitId());	//10
       initialValues.put(COL_INTAKEFREQ, tData.getIntakeFreq());	//11
       initialValues.put(COL_DAILYFREQ, tData.getDailyFreq());		//12
       initialValues.put(COL_SUN, tData.getSunFreq());				//13
       initialValues.put(COL_MON, tData.getMonFreq());				//14
       initialValues.put(COL_TUE, tData.getTueFreq());				//15
       initialValues.put(COL_WED, tData.getWedFreq());				//16
       initialValues.put(COL_THU, tData.getThuFreq());				//17
       initialValues.put(COL_FRI, tData.getFriFreq());				//18
       initialValues.put(COL_SAT, tData.getSatFreq());				//19
       initialValues.put(COL_REMINDERTIME, tData.getReminderTime());	//20
       
        
       // Uses the same millis derivation as Insert, so lstartdate and lendate follow the text
       // dates after an edit.
       try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
			Calendar tc1 = Calendar.getInstance();
			tc1.setTime( sdf.parse(tData.getStartDate()) );
			initialValues.put(COL_LSTARTDATE, tc1.getTimeInMillis());
			if ((tData.getEndDate() != null) && (tData.getEndDate().trim().length() > 0))
			{
				tc1.setTime( sdf.parse(tData.getEndDate()) );			
				initialValues.put(COL_LENDDATE, tc1.getTimeInMillis());
			}
            else
                initialValues.put(COL_LENDDATE, 0);

		}
    	catch (Exception e)
    	{
    		
    	}
       
       int count = GWSDBV.update(TABLE_NAME, initialValues, where, null);
       
       if (count != 0) 
    	   return true;
       else
    	   return false;
   }

   /**
    * is active: 0 for inactivate and 1 for activate
    * @param rowId
    * @param pIsActive
    * @return
    */
   public boolean UpdateIsActive(long rowId, int pIsActive) 
   {
       // pIsActive is expected to be 0 or 1, which drives the active-first ordering in
       // GetAllRowsTreatment.
       String where = PARENTKEY + " = " + rowId; 
 
       ContentValues newValues = new ContentValues();
       
       newValues.put(COL_ISACTIVE, pIsActive);
 
       return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;       
	}

   /**
    * update therapy table when alarm id modified
    * @param tData therapy with the new alarm id
    * @return true if the therapy was updated
    */
   public boolean UpdateRowForAlarm(TherapyData tData) 
   {
       String where = PARENTKEY + " = " + tData.getMid(); 
 
       ContentValues newValues = new ContentValues();
       
       newValues.put(COL_ALARMID, tData.getAlarmId());
 
       return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;       
	}
   /**
    * Only the text end date changes here. lendate keeps its previous millis value, so GetMaxDates
    * does not see this new date.
    */
   public boolean UpdateEndDate(long mid ,String meDate)
   {
   	 String where = PARENTKEY + " = " + mid; 

     ContentValues newValues = new ContentValues();
     
     newValues.put(COL_ENDDATE, meDate);

     return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
  
   }

}
