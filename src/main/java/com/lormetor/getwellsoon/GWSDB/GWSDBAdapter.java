/*
 * Creates the app's SQLite database through an Android SQLiteOpenHelper subclass, building its
 * tables, indexes and default rows the first time the file is made. It then hands the open
 * database to per-table wrapper objects on request. Callers construct the adapter with a Context
 * and call open() to get the writable database. They then call the matching Open method before
 * using a table field, because each wrapper field stays null until then. close() closes the helper
 * and nulls every wrapper, so after a later open() the wrappers must be created again.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//***************************************************************************************************************
// GWS DB Adapter
//***************************************************************************************************************
public class GWSDBAdapter 
{
	/**
	 * Passed to SQLiteOpenHelper as the database file name; changing it makes the helper open or
	 * create a different file, leaving rows in the old file unread.
	 */
	public static final String DATABASE_NAME = "GetWellSoonDB"; 
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
	 * onCreate, and a stored version lower than this runs onUpgrade, whose body below is empty, so
	 * raising this number alone changes no schema on existing installs.
	 */
	public static final int DATABASE_VERSION = 1;
	//**********************************************************************************************
	//each of the tables in the ddb have an obj that encapsulate the data
	public DisclaimerTable disclaimerTable = null;
	/**
	 * Like disclaimerTable above, every wrapper field is null until its Open method runs after
	 * open(), and close() sets it back to null, so code using a field must reopen it after each
	 * close().
	 */
	public TreatmentTable treatmentTable = null;
	public TreatmentNotesTable notesTable = null;
	public DoctorTable doctorTable = null;
	public TreatmentDoctorsTable tDoctorTable = null;
	public MeasurementsTable measurementTable = null;
	public MeasurementTypesTable measurementTypeTable = null;
	public AlarmMasterTable alarmMasterTable = null;
	public AlarmsTable alarmsTable = null;
	public AppointmentsTable appointmentsTable = null;
	public UnitMasterTable unitMasterTable = null;
	public MedicineTable medicineTable = null;
	public MedicineFreqTable medicineFreqTable = null;
	public TherapyTable therapyTable = null;
	public TherapyFreqTable therapyFreqTable = null;
	public MedicineTherapyLogsTable medicineTherapyLogsTable = null;
	public HelpTopicsTable helpTopicsTable = null;
	public HelpDetailsTable helpDetailsTable = null;
	public StoryTable storyTable = null;
	public StoryParaTable storyParaTable = null;
	/**
	 * Filled by OpenQuotes; the gwsquotes table it wraps starts with the single row added in
	 * InsertMTRows.
	 */
	public QuotesTable quotesTable = null;	// quotes.
	//**********************************************************************************************
	
	private static class DBHelper extends SQLiteOpenHelper
	{   
		/**
		 * The cursor factory argument is null, so the default cursors are used; no database file
		 * is opened or created until getWritableDatabase is called.
		 */
		DBHelper(Context context) 
		{       
			super(context, GWSDBAdapter.DATABASE_NAME, null, GWSDBAdapter.DATABASE_VERSION);     
		}
	   
		/**
		 * SQLiteOpenHelper runs this inside one transaction only when the file has no stored
		 * version, so if any statement or seeding step throws, nothing is kept and it runs again
		 * on the next open. The static InsertRows calls at the end receive this db directly, since
		 * asking the helper for a database while onCreate is still running is a recursive call it
		 * rejects.
		 */
		@Override     
		public void onCreate(SQLiteDatabase db) 
		{
			//create tables here
			
			// disclaimer, starts with a single row whose flag is 0
			db.execSQL("create table gwsdisclaimer (disclaimerid integer primary key autoincrement, disclaimerflag integer);");
			// On the freshly created table autoincrement gives this row disclaimerid 1 and a
			// disclaimerflag of 0.
			db.execSQL("insert into gwsdisclaimer (disclaimerflag ) values (0);");
			
			// treatments
			db.execSQL("create table treatments (tid integer primary key autoincrement, tname text not null, " +
												"startdate text, enddate text, desc text, tishidden integer, tisarchive integer, tiscompleted integer, " +
												"tafolder text, tafilename text, tadestination text, tcreated integer);");
			// Lets queries that filter or sort treatments by tcreated use the index instead of
			// scanning the table; the same holds for the other indexes on time or creation columns
			// below.
			db.execSQL("create index treatments_idx1 ON treatments (tcreated);");
			
			// treatment notes
			db.execSQL("create table treatmentnotes (tnid integer primary key autoincrement, tid integer, notes text, tncreated integer, " +
														"foreign key (tid) references treatments (tid) );");		
			// Notes are indexed by tncreated only; finding the notes of one treatment by tid has
			// no index here.
			db.execSQL("create index treatmentnotes_idx1 ON treatmentnotes (tncreated);");
			
			// doctors
			db.execSQL("create table doctors (did integer primary key autoincrement, dname text not null, " +
					"phone text, fax text, addressline1 text, addressline2 text, " +
					"notes text, isdeleted char(1), createddate integer );");
			
			// treatment doctors
			db.execSQL("create table treatmentdoctors (tdid integer primary key autoincrement, " +
														" tid integer, did integer, " +
														"foreign key (tid) references treatments (tid), " +
														"foreign key (did) references doctors (did) );");		
			
			// measurement types
			db.execSQL("create table measurementtypes (mmtid integer primary key autoincrement, typename text, typeunit text, isauto integer);");
			
			// measurements
			db.execSQL("create table measurements (mmid integer primary key autoincrement, tid integer, " +
											"typeid integer, value1 integer, value2 integer, value3 integer, notes text, " +
											" mhour integer, mdate text, mtime text, mdatetime integer, " +
											"foreign key (tid) references treatments (tid), " +
											"foreign key (typeid) references measurementtypes (mmtid) );");
			// mdatetime is the integer form beside the text columns mdate and mtime, so range
			// queries on time use this index.
			db.execSQL("create index measurements_idx1 ON measurements (mdatetime);");
			
			// alarmmaster
			db.execSQL("create table alarmmaster (aid integer primary key autoincrement, " +
												"alarmtype text, typeid integer );");
			
			// alarms
			db.execSQL("create table alarms (alid integer primary key autoincrement, " +
										"aid integer, asid integer, " +
										"aldate text, altime text, aldatetime integer, " +
										"alarmstatus integer, " +
										"actualaldate text, actualaltime text, snoozeflag text, snoozectr integer, tid integer, " +
										" foreign key (aid) references alarmmaster (aid) " +
										" );");
			
			// appointments
			db.execSQL("create table appointments (apid integer primary key autoincrement, did integer, dname text, " +
												"tid integer, notes text, setdate integer, " +
												"appdate text, apptime text, appdatetime integer, " +
												"remindertime integer, " +
												"alarmid integer, appstatus text, " +
												"foreign key (did) references doctors (did), " +
												"foreign key (tid) references treatments (tid), " +
												"foreign key (alarmid) references alarmmaster (aid) );");	
			// Indexes appdatetime, the integer counterpart of the text appdate and apptime
			// columns.
			db.execSQL("create index appointments_idx1 ON appointments (appdatetime);");
			
			// unit master
			db.execSQL("create table unitmaster (umid integer primary key autoincrement, " +
										"uname text not null, udesc text);");
			
			// medicines
			// mtype - pills, tablets, injections etc
			// munit - mg, puffs etc
			db.execSQL("create table medicines (mid integer primary key autoincrement, mname text not null, " +
										"startdate text, enddate text, notes text, isactive integer, " +
										"tid integer, alarmid integer, " +
										"mtype text, munitid integer, munit text, intakefreq text, dailyfreq integer, " +
										"sun integer, mon integer, tue integer, wed integer, " +
										"thu integer, fri integer, sat integer, isdeleted integer, lstartdate integer, lendate integer, created integer, " +
										"foreign key (tid) references treatments (tid), " +
										"foreign key (munitid) references unitmaster (umid), " +
										"foreign key (alarmid) references alarmmaster (aid) );");
			// Indexes medicines by their integer created column.
			db.execSQL("create index medicines_idx1 ON medicines (created);");
			
			// medicinefreq - a medicine may have several frequency rows
			db.execSQL("create table medicinefreq (mfid integer primary key autoincrement, " +
										" mid integer, dose text, " +
										"mtime text, dayofweek integer, " +
										"repeatfreq text, repeatunit integer, " +
										"mfpreviousid integer, " +
										"foreign key (mid) references medicines (mid) );");
			
			// therapy
			db.execSQL("create table therapy (thid integer primary key autoincrement, thename text not null, " +
					"startdate text, enddate text, notes text, isactive integer, " +
					"tid integer, did integer, dname text, alarmid integer, " +
					"theunitid integer, intakefreq text, dailyfreq integer, " +
					"sun integer, mon integer, tue integer, wed integer, " +
					"thu integer, fri integer, sat integer, " +
					"remindertime integer, isdeleted integer, lstartdate integer, lendate integer, created integer, " +
					"foreign key (tid) references treatments (tid), " +
					"foreign key (did) references doctors (did), " +
					"foreign key (alarmid) references alarmmaster (aid) " +
					");");
			// Same pattern as medicines: therapy rows are indexed by created.
			db.execSQL("create index therapy_idx1 ON therapy (created);");
			
			
			// therapyfreq - a therapy may have several frequency rows
			db.execSQL("create table therapyfreq (tfid integer primary key autoincrement, " +
										" thid integer, dose text, " +
										"mtime text, dayofweek integer, " +
										"repeatfreq text, repeatunit integer, " +
										"mfpreviousid integer, " +
										"foreign key (thid) references therapy (thid) );");
			
			// medicine therapy logs
			db.execSQL("create table medicinetherapylogs (mtlogid integer primary key autoincrement, " +
					" mtid integer, tid integer, logtype text, " +
					"mtdate text, mttime text, mtdatetime integer, " +
					"dose text, mtlstatus text, " +
					"notes text, mtname text);");
			
			// help topics
			db.execSQL("create table helptopics (id integer primary key autoincrement, hid integer, htid integer, htname text );");
			
			// help topics data - topicid, data
			db.execSQL("create table helpdetails (id integer primary key autoincrement, htid integer, htdata text );");
			
			// story and its page data
			db.execSQL("create table gwsstory (id integer primary key autoincrement, " +
					"storyname text, storydate text, storynum integer, currpage integer, adddisplayed integer, " +
					"uservoted integer );");
			// Page rows carry only pagenum and pagedata, with no column naming a gwsstory row, so
			// pages are looked up by page number alone.
			db.execSQL("create table gwsstorypagedata (id integer primary key autoincrement, " +
					"pagenum integer, pagedata text );");
			
			// quotes
			db.execSQL("create table gwsquotes (id integer primary key autoincrement, " +
					" quoteid integer, quotetext text, quoteby text );");
			// insert the default rows
			InsertMTRows (db);
		} 
	
		/**
		 * Called only when the stored version is lower than DATABASE_VERSION; with an empty body
		 * the existing tables and rows are left as they are.
		 */
		@Override     
		public void onUpgrade(SQLiteDatabase  db, int oldVersion, int newVersion) 
		{       
		} 
	
		// populate the default rows
		public void InsertMTRows (SQLiteDatabase db)
		{
			// A new ContentValues is built before every insert, so no column from the previous row
			// is carried into the next one; reusing one object would insert stale keys.
			ContentValues cv;
			
			//Insert the row for Measurement Type - Blood Glucose
			cv = new ContentValues();
			// Rows go into an empty autoincrement table, so the order sets mmtid: Blood Glucose
			// gets 1, Walking 8 and Miscellaneous 13. Reordering these blocks changes the ids that
			// measurements.typeid points to on new installs.
			cv.put("typename", "Blood Glucose");
			cv.put("typeunit", "mg/dL");
			// isauto is 0 here and for the other non-exercise types; the five minute-based rows
			// from Walking to Exercise set it to 1.
			cv.put("isauto", 0);
			db.insert("measurementtypes", null, cv);
			
			//Insert the row for Measurement Type - Blood Pressure
			cv = new ContentValues();
			cv.put("typename", "Blood Pressure");
			cv.put("typeunit", "mmHg");
			cv.put("isauto", 0);
			db.insert("measurementtypes", null, cv);

			//Insert the row for Measurement Type - Pulse
			cv = new ContentValues();
			cv.put("typename", "Pulse");
			cv.put("typeunit", "bpm");
			cv.put("isauto", 0);
			db.insert("measurementtypes", null, cv);
			
			//Insert the row for Measurement Type - Temperature
			cv = new ContentValues();
			cv.put("typename", "Temperature");
			cv.put("typeunit", "F");
			cv.put("isauto", 0);
			db.insert("measurementtypes", null, cv);
			
			//Insert the row for Measurement Type - Weight
			cv = new ContentValues();
			cv.put("typename", "Weight");
			cv.put("typeunit", "lb");
			cv.put("isauto", 0);
			db.insert("measurementtypes", null, cv);
			
			//Insert the row for Measurement Type - Pain Level
			cv = new ContentValues();
			cv.put("typename", "Pain Level");
			cv.put("typeunit", "");
			cv.put("isauto", 0);
			db.insert("measurementtypes", null, cv);
			
			//Insert the row for Measurement Type - Steps
			cv = new ContentValues();
			cv.put("typename", "Steps");
			cv.put("typeunit", "steps");
			cv.put("isauto", 0);
			db.insert("measurementtypes", null, cv);
			
			//Insert the row for Measurement Type - Walking
			cv = new ContentValues();
			cv.put("typename", "Walking");
			cv.put("typeunit", "mins");
			// First of the five rows with isauto 1 and unit mins, ending with Exercise.
			cv.put("isauto", 1);
			db.insert("measurementtypes", null, cv);
			
			//Insert the row for Measurement Type - Running
			cv = new ContentValues();
			cv.put("typename", "Running");
			cv.put("typeunit", "mins");
			cv.put("isauto", 1);
			db.insert("measurementtypes", null, cv);
			
			//Insert the row for Measurement Type - Cycling
			cv = new ContentValues();
			cv.put("typename", "Cycling");
			cv.put("typeunit", "mins");
			cv.put("isauto", 1);
			db.insert("measurementtypes", null, cv);

			//Insert the row for Measurement Type - Swimming
			cv = new ContentValues();
			cv.put("typename", "Swimming");
			cv.put("typeunit", "mins");
			cv.put("isauto", 1);
			db.insert("measurementtypes", null, cv);
			
			//Insert the row for Measurement Type - Other Exercise
			cv = new ContentValues();
			cv.put("typename", "Exercise");
			cv.put("typeunit", "mins");
			cv.put("isauto", 1);
			db.insert("measurementtypes", null, cv);
			
			//Insert the row for Measurement Type - Miscellaneous
			cv = new ContentValues();
			cv.put("typename", "Miscellaneous");
			cv.put("typeunit", "");
			cv.put("isauto", 0);
			db.insert("measurementtypes", null, cv);		
			
			//insert the standards default units
			cv = new ContentValues();
			// Unit rows receive umid 1 to 19 in this order, from pills as 1 to units as 19;
			// medicines.munitid refers to these ids. uname is the not-null column.
			cv.put("uname", "pills");
			cv.put("udesc", "Pills");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "tablet");
			cv.put("udesc", "Tablets");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "capsule");
			cv.put("udesc", "Capsules");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "pieces");
			cv.put("udesc", "Pieces");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			// oz is umid 5 and lb is umid 6 on a new database.
			cv.put("uname", "oz");
			cv.put("udesc", "OZ");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "lb");
			cv.put("udesc", "LB");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "mcg");
			cv.put("udesc", "mcg");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			// mg is umid 8, just after mcg at 7.
			cv.put("uname", "mg");
			cv.put("udesc", "mg");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "grams");
			cv.put("udesc", "Grams");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "cc");
			cv.put("udesc", "CC");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			// uname values may contain spaces, as in this one, since the column is plain text.
			cv.put("uname", "fl oz");
			cv.put("udesc", "FL OZ");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "ml");
			cv.put("udesc", "ml");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "drops");
			cv.put("udesc", "Drops");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "teaspoons");
			cv.put("udesc", "Teaspoons");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "tablespoons");
			cv.put("udesc", "Tablespoons");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "puffs");
			cv.put("udesc", "Puffs");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			// IU is umid 17; mins (18) and units (19) follow.
			cv.put("uname", "IU");
			cv.put("udesc", "IU");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "mins");
			cv.put("udesc", "Mins");
			db.insert("unitmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("uname", "units");
			cv.put("udesc", "Units");
			db.insert("unitmaster", null, cv);
			
			// add rows to alarm master
			cv = new ContentValues();
			// In this insertion order quoteapi gets aid 1 and storyapi aid 2 on a new database,
			// and both carry typeid 1.
			cv.put("typeid", 1);
			cv.put("alarmtype", "quoteapi");
			db.insert("alarmmaster", null, cv);
			
			cv = new ContentValues();
			cv.put("typeid", 1);
			cv.put("alarmtype", "storyapi");
			db.insert("alarmmaster", null, cv);
			
			// add rows to quotes
			cv = new ContentValues();
			// The trailing newline is part of the stored quotetext value.
			cv.put("quoteid", 1);
			cv.put("quotetext", "A strong positive attitude will create more Miracles than any wonder drug.\n");
			cv.put("quoteby", "Patricia Neal");
			db.insert("gwsquotes", null, cv);
			
			// add rows to help topics
			HelpTopicsTable.InsertRows(db);
			
			// add rows to help details
			HelpDetailsTable.InsertRows(db);	
			
			// insert rows to Story table
			StoryTable.InsertRows(db);
			
			// insert rows to story page data table
			StoryParaTable.InsertRows(db);
		}
	}
   
	/**
	 * Null until open() runs; the Open methods pass whatever it holds, so calling them before
	 * open() gives the wrappers a null database.
	 */
	private SQLiteDatabase gwsDB;      
	/**
	 * Kept only so the helper can be built from it in the constructor.
	 */
	private final Context context;    
	private DBHelper gwsDBHelper;

	/**
	 * Building the helper neither creates nor opens the database file; that is deferred to open().
	 */
	public GWSDBAdapter(Context ctx) 
	{ 
	  this.context = ctx;            
	  gwsDBHelper = new DBHelper(context); 
	} 
	
	/**
	 * Returns this so construction and opening can be chained, as in new GWSDBAdapter(ctx).open().
	 */
	public GWSDBAdapter open() 
	{       
		// The first call on a device creates the file and runs onCreate; SQLiteOpenHelper raises
		// an SQLiteException if the database cannot be opened for writing.
		gwsDB = gwsDBHelper.getWritableDatabase();
		return this;  
	}

	public void close() 
	{       
		// Closes the database the helper opened; gwsDB still refers to that closed database until
		// the next open() replaces it.
		gwsDBHelper.close(); 
		//each of the tables in the ddb have an obj that encapsulate the data
		disclaimerTable = null;
		treatmentTable = null;
		notesTable = null;
		doctorTable = null;
		tDoctorTable = null;
		measurementTable = null;
		measurementTypeTable = null;
		alarmMasterTable = null;
		alarmsTable = null;
		appointmentsTable = null;
		unitMasterTable = null;
		medicineTable = null;
		medicineFreqTable = null;
		therapyTable = null;
		therapyFreqTable = null;
		medicineTherapyLogsTable = null;
		helpTopicsTable = null;
		helpDetailsTable = null;
		storyParaTable = null;
		storyTable = null;
		quotesTable = null;
	}

	/**
	 * Each Open method builds a new wrapper around the current gwsDB and replaces any earlier one
	 * in the field, so calling it twice discards the first wrapper.
	 */
	public void OpenDisclaimer ()
	{
		disclaimerTable = new DisclaimerTable (gwsDB);
	}
	
	public void OpenTreatment ()
	{
		treatmentTable = new TreatmentTable (gwsDB);
	}
	
	public void OpenNotes ()
	{
		notesTable = new TreatmentNotesTable (gwsDB);
	}
	
	public void OpenDoctors ()
	{
		doctorTable = new DoctorTable (gwsDB);
	}
	
	public void OpenTDoctors ()
	{
		// tDoctorTable wraps the treatmentdoctors link table, which pairs a tid with a did.
		tDoctorTable = new TreatmentDoctorsTable (gwsDB);
	}
	
	public void OpenMeasurements ()
	{
		measurementTable = new MeasurementsTable (gwsDB);
	}
	
	public void OpenMeasurementTypes ()
	{
		measurementTypeTable = new MeasurementTypesTable (gwsDB);
	}
	
	public void OpenAlarmMaster ()
	{
		alarmMasterTable = new AlarmMasterTable (gwsDB);
	}
	
	public void OpenAlarms ()
	{
		// Wraps alarms, whose aid values refer to rows in alarmmaster such as the two seeded
		// entries.
		alarmsTable = new AlarmsTable (gwsDB);
	}
	
	public void OpenAppointments ()
	{
		appointmentsTable = new AppointmentsTable (gwsDB);
	}
	
	public void OpenUnitMaster ()
	{
		unitMasterTable = new UnitMasterTable (gwsDB);
	}
	
	public void OpenMedicines ()
	{
		medicineTable = new MedicineTable (gwsDB);
	}

	public void OpenMedicineFreq ()
	{
		// Wraps medicinefreq, where each medicine may own several frequency rows through mid.
		medicineFreqTable = new MedicineFreqTable (gwsDB);
	}
	
	public void OpenTherapy ()
	{
		therapyTable = new TherapyTable (gwsDB);
	}
	
	public void OpenTherapyFreq ()
	{
		therapyFreqTable = new TherapyFreqTable (gwsDB);
	}
	
	public void OpenMedicineTherapyLogs ()
	{
		// Wraps medicinetherapylogs, the only table here whose create statement declares no
		// foreign keys.
		medicineTherapyLogsTable = new MedicineTherapyLogsTable (gwsDB);
	}
	
	public void OpenHelpTopics ()
	{
		helpTopicsTable = new HelpTopicsTable (gwsDB);
	}
	
	public void OpenHelpDetails ()
	{
		helpDetailsTable = new HelpDetailsTable (gwsDB);
	}
	
	public void OpenStory ()
	{
		storyTable = new StoryTable (gwsDB);
	}
	
	public void OpenStoryPara ()
	{
		storyParaTable = new StoryParaTable (gwsDB);
	}
	
	public void OpenQuotes ()
	{
		// Like the other Open methods, this must follow open() and be repeated after any close().
		quotesTable = new QuotesTable (gwsDB);
	}
	
}
