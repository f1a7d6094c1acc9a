/*
 * Manages the treatments table and the clean-up around it. A treatment row holds a name, start and
 * end dates as dd-MMM-yyyy text, a description, status flags and a creation time. DeleteRow is the
 * cascade path: it first cancels the alarms tied to the treatment's medicines, therapy and
 * appointments rows, then deletes those child rows and the notes, and finally the treatment
 * itself. GetAllRows and UpdateRow both mark a treatment completed once the current time is past
 * 23:59 of its end date. Lists put open treatments before completed ones. All methods share the
 * SQLiteDatabase handed to the constructor.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.alarms.AlarmData;
import com.lormetor.getwellsoon.alarms.AlarmMgr;
import com.lormetor.getwellsoon.treatment.TreatmentData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

public class TreatmentTable {

	public static final String TABLE_NAME = "treatments";
	public static final String PARENTKEY = "tid";
	public static final String COL_TNAME = "tname";
	public static final String COL_STARTDATE = "startdate";
	public static final String COL_ENDDATE = "enddate";
	public static final String COL_DESC = "desc";
	public static final String COL_ISHIDDEN = "tishidden";
	public static final String COL_ISARCHIVE = "tisarchive";
	public static final String COL_ISCOMPLETED = "tiscompleted";
	public static final String COL_AFOLDER = "tafolder";
	public static final String COL_AFILENAME = "tafilename";
	public static final String COL_ADESTINATION = "tadestination";
	public static final String COL_CREATED = "tcreated";
	public static final String[] ALL_COLS = new String[] { PARENTKEY,
			COL_TNAME,
			COL_STARTDATE,
			COL_ENDDATE,
			COL_DESC,
			COL_CREATED,
			COL_ISHIDDEN,
			COL_ISARCHIVE,
			COL_ISCOMPLETED,
			COL_AFOLDER,
			COL_AFILENAME,
			COL_ADESTINATION
			};

	/**
	 * The three flag columns hold 0 or 1; Insert starts them all at 0, and it doesn't set the
	 * folder, file name and destination columns, so they start as NULL.
	 */
	public static final String CREATE_SQL =
			"create table "
			+ TABLE_NAME + " ("
			+ PARENTKEY + " integer primary key autoincrement, "
			+ COL_TNAME + " text not null, "
			+ COL_STARTDATE + " text, "
			+ COL_ENDDATE + " text, "
			+ COL_DESC + " text, "
			+ COL_ISHIDDEN + " integer, "
			+ COL_ISARCHIVE + " integer, "
			+ COL_ISCOMPLETED + " integer, "
			+ COL_AFOLDER + " text, "
			+ COL_AFILENAME + " text, "
			+ COL_ADESTINATION + " text, "
			+ COL_CREATED + " integer"
			 + ")"
			+ ";";
	/**
	 * Index on tcreated, the secondary sort key of GetAllRows and the sort key of SearchRows.
	 */
	public static final String CREATE_IDX1 =
		     "create index "
		      + TABLE_NAME + "_idx1"
		      + " ON " + TABLE_NAME
		    + " (" + COL_CREATED + ");";

	/**
	 * Shared handle; null after the no-argument constructor.
	 */
	private SQLiteDatabase GWSDBV;
	
	public TreatmentTable(){
		
	}
	
	public TreatmentTable(SQLiteDatabase pGWSDB){
		
		GWSDBV = pGWSDB;
	}
	

	
	/**
	 * Returns the new tid, or -1 when insert fails, for example when a null name breaks the
	 * not-null constraint on tname.
	 */
	public long Insert(TreatmentData tData){
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_TNAME, tData.getName());
		initialValues.put(COL_STARTDATE, tData.getSdate());
		initialValues.put(COL_ENDDATE, tData.getEdate());
		initialValues.put(COL_DESC	, tData.getDesc());
		initialValues.put(COL_ISHIDDEN, 0);
		initialValues.put(COL_ISARCHIVE, 0);
		initialValues.put(COL_ISCOMPLETED, 0);
		initialValues.put(COL_CREATED, tData.getCreated());
		return GWSDBV.insert(TABLE_NAME, null, initialValues);
	}
	
	public boolean DeleteRow(long tid, Context ctx){
		// Alarms must be cancelled first: CancelDeleteAllAlarms finds them through the alarmid
		// column of the medicines, therapy and appointments rows deleted just below, and once
		// those rows are gone the ids can no longer be found.
		CancelDeleteAllAlarms(tid, ctx);
		// Child rows go before the treatment row; an exception from any of these unguarded deletes
		// leaves the method before the treatment is removed.
		GWSDBV.delete(TreatmentNotesTable.TABLE_NAME,
                TreatmentNotesTable.COL_TID + " = " + tid, null);
		GWSDBV.delete("measurements",
				"tid = " + tid, null);
		GWSDBV.delete("treatmentdoctors",
				"tid = " + tid, null);
		GWSDBV.delete("appointments",
				"tid = " + tid, null);
		GWSDBV.delete("medicines",
				"tid = " + tid, null);
		GWSDBV.delete("therapy",
				"tid = " + tid, null);
		try{
		// A failure here is ignored, so the treatment row is still deleted.
		GWSDBV.delete("medicinetherapylogs",
				"tid = " + tid, null);
		}
		catch(Exception e){}

		// The result reflects only the treatments row: true when the tid existed and was removed,
		// false when it didn't or the delete threw.
		boolean res = false;
		try{
            res = GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + tid, null) != 0;
        }
        catch(Exception e){}
        return res;
	}
	
	/**
	 * Walks the treatment's medicines, therapy and appointments rows and releases each non-zero
	 * alarmid through RemoveAlarms, then handles the alarms table separately through
	 * RemoveMAAlarm. Each block has its own try, so a failing query skips only that block; closing
	 * a null cursor throws inside its own try and is ignored.
	 */
	private void CancelDeleteAllAlarms(long tid, Context ctx){
        Cursor c = null;
        try{
           c = GWSDBV.query(true,  "medicines",
        		   MedicineTable.ALL_COLS,
            		"tid = " + tid , null,
                      null, null, null, null);
                 if (c != null) {
                   c.moveToFirst();
               	if(c.getCount() > 0){
               		long lalarmid = 0;
               		do{
               			lalarmid = c.getLong(c.getColumnIndex("alarmid"));
                        // Zero means the row has no alarm, so it is skipped.
                        if(lalarmid != 0)
                        	RemoveAlarms(lalarmid, ctx);
               		}
               		while(c.moveToNext());
               	}
               }
           }
           catch(Exception e){}
           try{c.close();}catch(Exception e1){}

           try{
               c = GWSDBV.query(true,  "therapy",
        		   TherapyTable.ALL_COLS,
            		"tid = " + tid, null,
                      null, null, null, null);
                 if (c != null) {
                   c.moveToFirst();
               	if(c.getCount() > 0){
               		long lalarmid = 0;
               		do{
               			lalarmid = c.getLong(c.getColumnIndex("alarmid"));
                        if(lalarmid != 0)
                        	RemoveAlarms(lalarmid, ctx);
               		}
               		while(c.moveToNext());
               	}
               }
           }
           catch(Exception e){}
           try{c.close();}catch(Exception e1){}

           try{
               c = GWSDBV.query(true,  "appointments",
        		   AppointmentsTable.ALL_COLS,
            		"tid = " + tid, null,
                      null, null, null, null);
                 if (c != null) {
                   c.moveToFirst();
               	if(c.getCount() > 0){
               		long lalarmid = 0;
               		do{
               			lalarmid = c.getLong(c.getColumnIndex("alarmid"));
                        if(lalarmid != 0)
                        	RemoveAlarms(lalarmid, ctx);
               		}
               		while(c.moveToNext());
               	}
               }
           }
           catch(Exception e){}
           try{c.close();}catch(Exception e1){}
           
           try{
               c = GWSDBV.query(true,  "alarms",
        		   AlarmsTable.ALL_COLS,
            		"tid = " + tid, null,
                      null, null, null, null);
                 if (c != null) {
                   c.moveToFirst();
               	if(c.getCount() > 0){
               		// aid selects the alarm to cancel, and alid selects the row to reset.
               		long laid = 0, lalid;
               		do{
               			laid = c.getLong(c.getColumnIndex("aid"));
               			lalid = c.getLong(c.getColumnIndex("alid"));
                        // only the first alarm with an id is released
                        if(laid != 0){
                        	RemoveMAAlarm(laid, lalid, ctx);
                        	// Closed here because the return skips the close at the end of the
                        	// method.
                        	c.close();
                        	return;
                        }
               		}
               		while(c.moveToNext());
               	}
               }
           }
           catch(Exception e){}
           try{c.close();}catch(Exception e1){}
	}

    /**
     * Loads the alarms row whose aid equals alarmid, turns it into an AlarmData, cancels it
     * through AlarmMgr, then deletes the matching rows in alarms and alarmmaster. If no row
     * matches, reading the empty cursor throws, the catch ends the work, and nothing is cancelled
     * or deleted.
     */
    private void RemoveAlarms(long alarmid, Context ctx){
        Cursor c = null;
        try{
            c = GWSDBV.query(true,  "alarms",
            		AlarmsTable.ALL_COLS,
                    "aid = " + alarmid, null,
                    null, null, null, null);
            if (c != null) {
                c.moveToFirst();

                AlarmData aData = new AlarmData(c.getInt(c.getColumnIndex("alid")),
                        c.getInt(c.getColumnIndex("aid")),
                        c.getInt(c.getColumnIndex("asid")),
                        c.getString(c.getColumnIndex("aldate")),
                        c.getString(c.getColumnIndex("altime")),
                        c.getLong(c.getColumnIndex("aldatetime")),
                        c.getInt(c.getColumnIndex("alarmstatus")),
                        c.getString(c.getColumnIndex("actualaldate")),
                        c.getString(c.getColumnIndex("actualaltime")),
                        c.getString(c.getColumnIndex("snoozeflag")),
                        c.getInt(c.getColumnIndex("snoozectr")),
                        c.getInt(c.getColumnIndex("tid")));
                // AlarmMgr receives the alarm in a TreeMap under the key "aldata".
                TreeMap pVals = new TreeMap();
                pVals.put("aldata", aData);

                AlarmMgr am1 = new AlarmMgr(null, ctx, pVals);
                am1.cancelAlarm();
                // Runs only after cancelAlarm returns without throwing; if it throws, both rows
                // stay.
                try{
                GWSDBV.delete("alarms", "aid = " + alarmid, null);
                GWSDBV.delete("alarmmaster", "aid = " + alarmid, null);
                }
                catch(Exception e){}
            }
        }
        catch(Exception e){}
        try{c.close();}catch(Exception e1){}
    }

    /**
     * Instead of deleting, resets the alarms row with the given alid to an empty state (no date,
     * time or schedule, status 3, no snooze, tid 0), then cancels the alarm for aid through
     * cancelMAAlarm; any exception is swallowed.
     */
    private void RemoveMAAlarm(long alarmid, long lalid, Context ctx){
        try{
            ContentValues newValues = new ContentValues();
            newValues.put("asid", 0);
            newValues.put("aldate", "");
            newValues.put("altime", "");
            newValues.put("aldatetime", 0);
            newValues.put("alarmstatus", 3);
            newValues.put("actualaldate", "");
            newValues.put("actualaltime", "");
            newValues.put("snoozeflag", "N");
            newValues.put("snoozectr", 0);
            newValues.put("tid", 0);
            GWSDBV.update("alarms", newValues, "alid = " + lalid, null);
            AlarmMgr am1 = new AlarmMgr(ctx);
            am1.cancelMAAlarm(alarmid);
        }
        catch(Exception e){}
    }

    /**
     * Removes only treatment rows; unlike DeleteRow, it leaves notes, medicines and alarms in
     * place.
     */
    public boolean DeleteAll(){
		return GWSDBV.delete(TABLE_NAME, null , null) != 0;
	}

	/**
	 * Two passes over the table: the first marks expired treatments completed, and the second
	 * reads the rows again so the sort and the returned flags already include those updates.
	 */
	public List GetAllRows(){
        String where = null;
        Cursor c = null;
        c = GWSDBV.query(true,  TABLE_NAME, ALL_COLS, 
        		where, null,
                         null, null, null, null);

        // mark treatments whose end date has passed as completed
        if (c != null) {
            c.moveToFirst();
        	if(c.getCount() > 0){
                int tid;
                String eD;
                int isCompleted = 0;
                Calendar currC = Calendar.getInstance(), edC = Calendar.getInstance();
                // Month names follow the default locale, so an end date stored with another
                // locale's month abbreviations fails to parse and that row is left unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        		do{
        			 tid = c.getInt(c.getColumnIndex(TreatmentTable.PARENTKEY));
                     eD = c.getString(c.getColumnIndex(TreatmentTable.COL_ENDDATE));
                     isCompleted = c.getInt(c.getColumnIndex(TreatmentTable.COL_ISCOMPLETED));
                     // Rows already completed or with an empty end date are skipped, so this loop
                     // only ever sets the flag and never clears it.
                     if(eD != null && eD.trim().length() > 0 && isCompleted == 0){
                     try{
                    	 edC.setTime(sdf.parse(eD));
                    	 // The end date counts through 23:59 of that day: a treatment ending today
                    	 // becomes completed only once the current time passes 23:59, while one
                    	 // that ended yesterday is completed at once.
                    	 edC.set(Calendar.HOUR_OF_DAY, 23);
                    	 edC.set(Calendar.MINUTE, 59);
                    	 // currC is read once before the loop, so every row is compared with the
                    	 // same moment.
                    	 if(currC.compareTo(edC) == 1)
                    		 UpdateAsCompleted(tid);
                     }
                     catch(Exception e){}
                     }
            	}
                while(c.moveToNext());
        	}
            c.close();
        
        }
        where = null;
        // Open treatments (0) come first and completed ones (1) after, each group newest first by
        // tcreated.
        String orderBy = COL_ISCOMPLETED + " ASC, " + COL_CREATED + " DESC";
        c = null;
        List tList = null;
        c = GWSDBV.query(true,  TABLE_NAME, ALL_COLS, 
        		where, null,
                         null, null, orderBy, null);
        if (c != null) {
            c.moveToFirst();
        	// Null, not an empty list, when the table is empty.
        	if(c.getCount() > 0){
        		tList = new ArrayList();
            	do{
                   TreatmentData tData = new TreatmentData(c.getInt(c.getColumnIndex(PARENTKEY)),
                		        0,
                               c.getString(c.getColumnIndex(COL_TNAME)),
                               c.getString(c.getColumnIndex(COL_STARTDATE)),
                               c.getString(c.getColumnIndex(COL_ENDDATE)),
                               c.getString(c.getColumnIndex(COL_DESC)),
                               c.getLong(c.getColumnIndex(COL_CREATED)),
                               c.getInt(c.getColumnIndex(COL_ISCOMPLETED)));
                    tList.add(tData);
            	}
                while(c.moveToNext());
        	}
            c.close();
        }
        return tList;
	}

    public List SearchRows(String pSearchText){
        // Wrapping the text in % makes LIKE match it anywhere in the name or description; the same
        // bound value is passed twice, once for each ?.
        String where = null, words = "%" + pSearchText +"%", selection = null;
        selection = COL_TNAME + " LIKE ?" + " OR " + COL_DESC + " LIKE ?";

        Cursor c = null;

        where = selection;

        String[] searcharr = {words, words};

        c = GWSDBV.query(true,  TABLE_NAME, ALL_COLS,
                where, searcharr,
                null, null, "tcreated DESC", null);
        List tList = null;
        if (c != null) {
            c.moveToFirst();
            if(c.getCount() > 0){
                tList = new ArrayList();
                do{
                    TreatmentData tData = new TreatmentData(c.getInt(c.getColumnIndex(PARENTKEY)),
                            0,
                            c.getString(c.getColumnIndex(COL_TNAME)),
                            c.getString(c.getColumnIndex(COL_STARTDATE)),
                            c.getString(c.getColumnIndex(COL_ENDDATE)),
                            c.getString(c.getColumnIndex(COL_DESC)),
                            c.getLong(c.getColumnIndex(COL_CREATED)),
                            c.getInt(c.getColumnIndex(COL_ISCOMPLETED)));
                    tList.add(tData);
                }
                while(c.moveToNext());
            }
        }
        return tList;
    }


	/**
	 * Returns null when no treatment has that tid; the cursor is closed either way.
	 */
	public TreatmentData GetRow(long rowId){
        String where = null;
        where = PARENTKEY + " = " + rowId;
        Cursor c = 	GWSDBV.query(true,  TABLE_NAME, ALL_COLS, 
        		where, null,
                         null, null, null, null);
        TreatmentData tData = null;
        if (c != null) {
            if (c.moveToFirst()) tData = new TreatmentData(c.getInt(c.getColumnIndex(PARENTKEY)),
            		0,
                    c.getString(c.getColumnIndex(COL_TNAME)),
                    c.getString(c.getColumnIndex(COL_STARTDATE)),
                    c.getString(c.getColumnIndex(COL_ENDDATE)),
                    c.getString(c.getColumnIndex(COL_DESC)),
                    c.getLong(c.getColumnIndex(COL_CREATED)),
                    c.getInt(c.getColumnIndex(COL_ISCOMPLETED)));
            c.close();
        }
        return tData;
	}
	
	/**
	 * Stores pFlag in tishidden as given; none of the readers here filter on that column.
	 */
	public boolean ShowHideRow(long rowId, int pFlag){
		String where = PARENTKEY + " = " + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(COL_ISHIDDEN, pFlag);
		return  GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
	}

	public boolean UpdateRow(TreatmentData tData){
		String where = PARENTKEY + " = " + tData.getTid();
		ContentValues newValues = new ContentValues();
		newValues.put(COL_TNAME, tData.getName());
		newValues.put(COL_STARTDATE, tData.getSdate());
		newValues.put(COL_ENDDATE, tData.getEdate());
		newValues.put(COL_DESC, tData.getDesc());
        Calendar currC = Calendar.getInstance(), edC = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        // An end date already past sets tiscompleted to 1, but a later or cleared end date doesn't
        // reset it to 0, so a completed treatment stays completed.
        if(tData.getEdate() != null && tData.getEdate().trim().length() > 0){
        try{
       	 	edC.setTime(sdf.parse(tData.getEdate()));
       	 	edC.set(Calendar.HOUR_OF_DAY, 23);
       	 	edC.set(Calendar.MINUTE, 59);
       	 	if(currC.compareTo(edC) == 1)
       	 		newValues.put(COL_ISCOMPLETED, 1);
         }
         catch(Exception e){}
        }
		// True when the row with that tid existed and was updated.
		return  GWSDBV.update(TABLE_NAME, newValues, where, null) == 0?false:true;
		
	}
	
	/**
	 * Called from GetAllRows for each expired treatment; sets only the completed flag.
	 */
	public boolean UpdateAsCompleted(int tid){
		String where = PARENTKEY + " = " + tid;
		ContentValues newValues = new ContentValues();
		newValues.put(COL_ISCOMPLETED, 1);
		return  GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
		
	}
}
