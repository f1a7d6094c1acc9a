/*
 * Stores and reads appointment records in the SQLite table "appointments", and holds the SQL that
 * creates the table and its index on the combined date-time column. Each instance works on the
 * database handed to its constructor; the no-argument constructor leaves that handle null, so only
 * the static SQL strings are usable from such an instance. Every list read goes through
 * setCursorData, which turns cursor rows into AppointmentData objects and closes the cursor. While
 * reading, setCursorData can also write a status change back through UpdateNotesStatus. Read
 * methods return null rather than an empty list when nothing matches, and deleting one appointment
 * also deletes rows in alarms and alarmmaster that share its alarm id.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.appointments.AppointmentData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppointmentsTable {

	public static final String TABLE_NAME = "appointments";
	public static final String PARENTKEY = "apid";
	public static final String COL_TREATMENTID = "tid";
	public static final String COL_DOCTORID = "did";
	public static final String COL_DOCTORNAME = "dname";
	public static final String COL_NOTES = "notes";
	public static final String COL_SETDATE = "setdate";
	public static final String COL_APPDATE = "appdate";
	public static final String COL_APPTIME = "apptime";
	public static final String COL_APPDATETIME = "appdatetime";
	public static final String COL_REMINDERTIME = "remindertime";
	public static final String COL_ALARMID = "alarmid";
	public static final String COL_STATUS = "appstatus";
	
	
	/**
	 * The foreign keys point at doctors, treatments and alarmmaster, so those tables must exist
	 * for the references to resolve; SQLite enforces them only when foreign key support is
	 * switched on for the connection.
	 */
	public static final String CREATE_SQL = "create table "+TABLE_NAME+" ("+PARENTKEY+" integer primary key autoincrement"+
	", "+COL_DOCTORID+" integer"+
	", "+COL_DOCTORNAME+" text"+
	", "+COL_TREATMENTID+" integer"+
	", "+COL_NOTES+" text"+ 
	", "+COL_SETDATE+" integer"+
	", "+COL_APPDATE+" text"+ 
	", "+COL_APPTIME+" text"+ 
	", "+COL_APPDATETIME +" integer"+
	", "+COL_REMINDERTIME+" integer"+
	", "+COL_ALARMID+" integer"+
	", "+COL_STATUS+" text"+
	", foreign key ("+COL_DOCTORID+") references "+DoctorTable.TABLE_NAME+" ("+DoctorTable.PARENTKEY+")"+
	", foreign key ("+COL_TREATMENTID+") references treatments (tid)"+
	", foreign key ("+COL_ALARMID+") references alarmmaster (aid)"+
	" );";
	
	/**
	 * setCursorData and GetRow look up columns by name, so the order of this array does not matter
	 * to them.
	 */
	public static final String[] ALL_COLS = new String[] { PARENTKEY, COL_DOCTORID, COL_DOCTORNAME, COL_TREATMENTID, COL_NOTES,COL_SETDATE,COL_APPDATE,COL_APPTIME,COL_APPDATETIME,COL_REMINDERTIME,COL_ALARMID,COL_STATUS };

	/**
	 * This index serves the inclusive appdatetime range filter in the three-argument
	 * GetAllRowsTreatment.
	 */
	public static final String CREATE_IDX1 = "create index "+TABLE_NAME+"_idx1 ON "+TABLE_NAME+" ("+COL_APPDATETIME+");";
	
	/**
	 * This handle is shared by every method; the class never opens or closes it.
	 */
	private SQLiteDatabase GWSDBV = null;

	
	public AppointmentsTable() {
		
	}
	
	public AppointmentsTable(SQLiteDatabase pGWSDB) {
		GWSDBV = pGWSDB;
	}
	
	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure. This is the only place
	 * setdate and tid are written, because UpdateRow leaves both columns untouched.
	 */
	public long Insert(AppointmentData tData) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_TREATMENTID, tData.getTid());
		initialValues.put(COL_DOCTORID, tData.getDid());
		initialValues.put(COL_DOCTORNAME, tData.getdName());
		initialValues.put(COL_NOTES, tData.getAppNotes());
		initialValues.put(COL_SETDATE, tData.getSetDateTime());
		initialValues.put(COL_APPDATE, tData.getAppDate());
		initialValues.put(COL_APPTIME, tData.getAppTime());
		initialValues.put(COL_APPDATETIME, tData.getAppDateTime());
		initialValues.put(COL_REMINDERTIME, tData.getReminder());
		initialValues.put(COL_ALARMID, tData.getAlarmid());
		initialValues.put(COL_STATUS, tData.getAppStatus());

		return GWSDBV.insert(TABLE_NAME, null, initialValues);
		
	}
	
	/**
	 * rowId selects the appointment, and tData supplies only the alarm id. Each alarm delete runs
	 * in its own try, so a failure there is dropped and the appointment delete still runs. Returns
	 * true when at least one appointment row was removed.
	 */
	public boolean DeleteRow(long rowId, AppointmentData tData) {
		try {
			GWSDBV.delete("alarms", "aid = "+tData.getAlarmid(), null);
		} catch (Exception ex) {}
		try {
			GWSDBV.delete("alarmmaster", "aid = "+tData.getAlarmid(), null);
		} catch (Exception ex1) {}
		
		return GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0;
	}
	
	public boolean DeleteAll() {
		// Returns false when the table was already empty, not only on error.
		return GWSDBV.delete(TABLE_NAME, null, null) != 0;
	}
	
	public boolean DeleteAllForTreatment(int tid) {
		// Unlike DeleteRow, this leaves the appointments' alarm rows in place.
		return GWSDBV.delete(TABLE_NAME, COL_TREATMENTID+" = " + tid, null) != 0;
	}

	
	public List<AppointmentData> GetAllRows() {
		
		String where = null;
		// There is no ordering, so rows come back in whatever order SQLite yields.
		Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
						where, 
						null, null, null, null, null);
		
		return setCursorData(c);
	}
	
	public List<AppointmentData> GetAllRowsTreatment(int tid) {
		
		String where = COL_TREATMENTID+" = " + tid;
		Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
						where, 
						null, null, null, null, null);
		
		return setCursorData(c);
	}
	
	public List<AppointmentData> GetAllRowsTreatment(int tid,long pStart,long pEnd) {
		
		// Both bounds are inclusive and in the same units as appdatetime, which setCursorData
		// reads as epoch milliseconds. Results are sorted by the status text first, so every "0"
		// row comes before every "1" row, and then by date-time.
		String where = COL_TREATMENTID+" = " + tid + " AND " + 
		COL_APPDATETIME + " >= "+pStart+" AND "+
		COL_APPDATETIME + " <= "+pEnd;
		
		Cursor c = 	GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
						where, 
						null, null, null, COL_STATUS+","+COL_APPDATETIME, null);
		
		return setCursorData(c);
	}

	
	public List<AppointmentData> SearchRowsTreatment(String pSearchText,int tid) {
		List<AppointmentData> tList = null;
		try {
		
			// The treatment id is written into the SQL, while the search text is bound through ?
			// placeholders so quotes in it cannot break the statement. Any % or _ in the text
			// still acts as a LIKE wildcard; for example, "lee" matches a doctor "Dr Lee" or notes
			// containing "sleep".
			String where = COL_TREATMENTID+" = " + tid+" AND ("+COL_NOTES+" LIKE ? OR "+COL_DOCTORNAME+" LIKE ?)";
			String[] selectionArgs = new String[] { "%"+pSearchText+"%", "%"+pSearchText+"%" };
			
			Cursor c = 
				GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
					where, 
					selectionArgs, null, null, null, null);
		
			tList = setCursorData(c);
		} catch (Exception e) {}
		
		// Returns null both when an exception was swallowed and when nothing matched.
		return tList;
	}

	
	public AppointmentData GetRow(long rowId) {
		
		String where = PARENTKEY + " = " + rowId;
		
		Cursor c = 	
			GWSDBV.query(true, TABLE_NAME, ALL_COLS, 
					where, 
					null, null, null, null, null);
		
		List<AppointmentData> tList = setCursorData(c);
		
		// PARENTKEY is the primary key, so the list holds at most one row and its first element is
		// that row.
		return (tList!=null)?tList.get(0):null;
	}
	
	/**
	 * Copies the doctor name, notes, doctor id and treatment id of the row into tData, and returns
	 * the treatment name from the outer join. If the row has no matching treatment, the name comes
	 * back null. Returns "" and leaves tData unchanged when no row exists or any exception occurs.
	 */
	public String GetRow(long rowId, AppointmentData tData) {
		String tName = "";
		try {
		StringBuilder sb1 = new StringBuilder("SELECT ");
		
		sb1.append(TABLE_NAME).append(".").append(PARENTKEY).append(", ").append(TABLE_NAME).append(".").append(COL_DOCTORNAME).append(", ");
		sb1.append(TABLE_NAME).append(".").append(COL_NOTES).append(", ").append(TABLE_NAME).append(".").append(COL_DOCTORID).append(", ");
		sb1.append(TABLE_NAME).append(".").append(COL_TREATMENTID).append(", ");
		// The alias lets getColumnIndex find the joined name as "atreatmentname".
		sb1.append("treatments").append(".").append("tname").append(" AS atreatmentname");
		
		sb1.append(" FROM ").append(TABLE_NAME);
		
		sb1.append(" LEFT OUTER JOIN ").append("treatments").append(" ON ").append(TABLE_NAME).append(".").append(COL_TREATMENTID).append(" = ");
		sb1.append("treatments").append(".").append("tid");

		sb1.append(" WHERE ").append(TABLE_NAME).append(".").append(PARENTKEY).append(" = ").append(rowId);
		
		Cursor c = GWSDBV.rawQuery(sb1.toString(), null);
				
		if (c!=null){
			c.moveToFirst();
			
			if (c.getCount()>0) {
				tData.setdName(c.getString(c.getColumnIndex(COL_DOCTORNAME)));
				tData.setAppNotes(c.getString(c.getColumnIndex(COL_NOTES)));
				tData.setDid(c.getInt(c.getColumnIndex(COL_DOCTORID)));
				tData.setTid(c.getInt(c.getColumnIndex(COL_TREATMENTID)));
				
				tName=c.getString(c.getColumnIndex("atreatmentname"));
			}
			c.close();
		}
		} catch (Exception e){}
		
		return tName;
	}

	
	/**
	 * Always closes a non-null cursor. Returns null for a null or empty cursor. If an exception
	 * occurs partway through, it returns the rows already added.
	 */
	private List<AppointmentData> setCursorData(Cursor c) {
		List<AppointmentData> tList = null;
		
		if (c!=null){
			try {
			c.moveToFirst();
			
			if (c.getCount()>0) {
				tList = new ArrayList<AppointmentData>();
				
				String appStatus = null;
				// tempC holds the current time, taken once before the loop, so every row is
				// compared against the same instant. alC is reused for each row.
				Calendar tempC  = Calendar.getInstance();
				Calendar alC  = Calendar.getInstance();
				
				do {
					appStatus = c.getString(c.getColumnIndex(COL_STATUS));
					// Appointments without a reminder that are already past get status "1"
					if (c.getInt(c.getColumnIndex(COL_REMINDERTIME))==0 && appStatus.equalsIgnoreCase("0")) {
						try {
							alC.setTimeInMillis(c.getLong(c.getColumnIndex(COL_APPDATETIME)));
							// Calendar.compareTo returns 1 only when tempC is later. For example,
							// if now is 10:00 and the appointment was at 9:30, the status changes;
							// an appointment at exactly the current millisecond gives 0 and is
							// left unchanged.
							if (tempC.compareTo(alC)==1) {
								// The row's own notes are passed back so that UpdateNotesStatus
								// rewrites them unchanged while setting the status. The local
								// appStatus is also updated, so the returned object matches the
								// database.
								UpdateNotesStatus(c.getInt(c.getColumnIndex(PARENTKEY)), c.getString(c.getColumnIndex(COL_NOTES)), "1");
								appStatus="1";
							}
						} catch (Exception e) {}
					}
					AppointmentData tData = new AppointmentData(
						c.getInt(c.getColumnIndex(PARENTKEY)),
						c.getInt(c.getColumnIndex(COL_TREATMENTID)),
						c.getInt(c.getColumnIndex(COL_DOCTORID)),
						c.getString(c.getColumnIndex(COL_DOCTORNAME)),
						c.getString(c.getColumnIndex(COL_NOTES)),
						c.getLong(c.getColumnIndex(COL_SETDATE)),
						c.getLong(c.getColumnIndex(COL_APPDATETIME)),
						c.getString(c.getColumnIndex(COL_APPDATE)),
						c.getString(c.getColumnIndex(COL_APPTIME)),
						c.getInt(c.getColumnIndex(COL_REMINDERTIME)),
						c.getInt(c.getColumnIndex(COL_ALARMID)),
						appStatus
					);
					tList.add(tData);
				} while (c.moveToNext());
			}
			} catch (Exception e) {}
			c.close();
		}
		
		return tList;
	}

	
	/**
	 * The row is matched by getAppid. Treatment id and setdate are not written, so they keep their
	 * inserted values.
	 */
	public boolean UpdateRow(AppointmentData tData) {		
		String where = PARENTKEY + " = " + tData.getAppid();
		
		ContentValues newValues = new ContentValues();
		newValues.put(COL_DOCTORID, tData.getDid());
		newValues.put(COL_DOCTORNAME, tData.getdName());
		newValues.put(COL_NOTES, tData.getAppNotes()); 
		newValues.put(COL_APPDATE, tData.getAppDate());
		newValues.put(COL_APPTIME, tData.getAppTime());
		newValues.put(COL_APPDATETIME, tData.getAppDateTime());
		newValues.put(COL_REMINDERTIME, tData.getReminder());
		newValues.put(COL_ALARMID, tData.getAlarmid());
		newValues.put(COL_STATUS, tData.getAppStatus());
		
		return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
	}
	
	/**
	 * Overwrites both notes and status; to change only the status, pass the row's current notes,
	 * as setCursorData does.
	 */
	public boolean UpdateNotesStatus(long pAppId, String pNotes, String pStatus) {
		String where = PARENTKEY + " = " + pAppId;
		
		ContentValues newValues = new ContentValues();
		newValues.put(COL_STATUS, pStatus);
		newValues.put(COL_NOTES, pNotes);
		
		return GWSDBV.update(TABLE_NAME, newValues, where, null) != 0;
	}


}
