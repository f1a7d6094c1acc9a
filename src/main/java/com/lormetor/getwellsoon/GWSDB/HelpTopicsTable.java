/*
 * Stores in-app help topics in a SQLite table named helptopics and supplies the schema text and
 * column list that other code can use to create and query it. Instances are bound to one open
 * database and add rows from HelpData objects or delete rows. The static InsertRow and InsertRows
 * methods take the database as an argument, so they can seed the fixed topic list without an
 * instance. Each row stores a group number, a topic number and the topic text. The id column is
 * left for SQLite to fill.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.utils.HelpData;

public class HelpTopicsTable {
	/**
	 * Database used by every instance method; only the one-argument constructor sets it.
	 */
	private SQLiteDatabase GWSDBV;
	public static final String TABLE_NAME = "helptopics";
	/**
	 * Autoincrement primary key, so inserts never supply it and deleted ids are not reused.
	 */
	public static final String PARENTKEY = "id"; 
	/**
	 * In the seeded rows this is shared by all topics under one header, e.g. 32 for every Medicine
	 * Form row.
	 */
	public static final String COL_HID = "hid"; 
	/**
	 * Distinct for each seeded row and ascending within a group, but not grouped by number: Note
	 * List's 221 to 223 fall between Therapy Form's 220 and 225.
	 */
	public static final String COL_HTID = "htid"; 
	public static final String COL_HTNAME = "htname"; 	
	/**
	 * Neither hid nor htid has a unique or foreign-key constraint, so duplicate topic rows are
	 * accepted.
	 */
	public static final String CREATE_SQL = 
			"create table "+TABLE_NAME +						
			" (" +PARENTKEY+ " integer primary key autoincrement, "	+
			COL_HID+ " integer, " +
			COL_HTID+ " integer, " +
			COL_HTNAME+ " text " +
			");";
	/**
	 * Listed in the same order as the columns in CREATE_SQL, so cursor column indexes 0 to 3 match
	 * this array.
	 */
	public static final String[] ALL_COLS =
		{
			PARENTKEY,
			COL_HID,
			COL_HTID,
			COL_HTNAME
		};
	
	/**
	 * Leaves the database unset, so the instance methods cannot be used on an object built this
	 * way.
	 */
	public HelpTopicsTable(){
		
	}	
	public HelpTopicsTable(SQLiteDatabase pGWSDB){
		GWSDBV=pGWSDB;
	}
	
	/**
	 * Copies the three data fields into column values and returns the new row id, or -1 if SQLite
	 * reports an error.
	 */
	public long Insert(HelpData tData)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_HID, tData.getHid());
		initialValues.put(COL_HTID, tData.getHtid());
		initialValues.put(COL_HTNAME, tData.gethTName());
        return GWSDBV.insert(TABLE_NAME, null, initialValues);
	}
	
	/**
	 * Adds three rows under group 3 with topic numbers 1 to 3 through Insert, so it needs an
	 * instance built with a database.
	 */
	public void InsertTest()
	{
		HelpData tData;
		tData = new HelpData(3,1, "Treatment List", "Medicine Topic 1");Insert(tData);
		tData = new HelpData(3,2,"Treatment List","Medicine Topic 2");Insert(tData);
		tData = new HelpData(3,3,"Treatment List","Medicine Topic 3");Insert(tData);
	}

    /**
     * The id is joined into the where clause as text, e.g. rowId 7 gives "id = 7". The result is
     * true only if at least one row matched.
     */
    public boolean DeleteRow(long rowId) {
        return GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0;
    }

    /**
     * A null where clause removes every row. The result is false when the table was already empty,
     * not only on failure.
     */
    public boolean DeleteAll() {
        return GWSDBV.delete(TABLE_NAME, null, null) != 0 ;
    }

    /**
     * Only htHeader is stored, under htname. hHeader has no column in the table.
     */
    public static long InsertRow(int hid, int htid, String hHeader,String htHeader,SQLiteDatabase _db)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_HID, hid);
        initialValues.put(COL_HTID, htid);
        initialValues.put(COL_HTNAME, htHeader);
        return _db.insert(TABLE_NAME, null, initialValues);
    }
    /**
     * Nothing is cleared first, so a second call on the same table inserts every topic again with
     * new ids.
     */
    public static void InsertRows(SQLiteDatabase _db){
        HelpTopicsTable.InsertRow(1, 1, "Treatment List","What is this?",_db);
        HelpTopicsTable.InsertRow(1, 5, "Treatment List","What is a Treatment?",_db);
        HelpTopicsTable.InsertRow(1, 10, "Treatment List","Creating a Treatment",_db);
        HelpTopicsTable.InsertRow(1, 15, "Treatment List","Editing a Treatment",_db);
        HelpTopicsTable.InsertRow(1, 20, "Treatment List","Deleting a Treatment",_db);
        HelpTopicsTable.InsertRow(1, 25, "Treatment List","Created a Treatment, Now What?",_db);
        HelpTopicsTable.InsertRow(1, 30, "Treatment List","Treatment Medicines",_db);
        HelpTopicsTable.InsertRow(1, 35, "Treatment List","Treatment Therapy",_db);
        HelpTopicsTable.InsertRow(1, 40, "Treatment List","Treatment Notes",_db);
        HelpTopicsTable.InsertRow(1, 45, "Treatment List","Treatment Measurements",_db);
        HelpTopicsTable.InsertRow(1, 50, "Treatment List","Treatment Doctors",_db);
        HelpTopicsTable.InsertRow(1, 55, "Treatment List","Treatment Appointments",_db);
        HelpTopicsTable.InsertRow(1, 60, "Treatment List","Treatment Logs",_db);

        // Group numbers are not consecutive: 1 and 2 for treatments, then 31 and 32, 41 and 42,
        // and so on for the other screens.
        HelpTopicsTable.InsertRow(2, 71, "Treatment Form", "What is this?",_db);
        HelpTopicsTable.InsertRow(2, 75, "Treatment Form", "Can a Treatment have no End Date?",_db);

        // Each screen has a list group ending in 1 and a form group ending in 2, e.g. 31 Medicine
        // List and 32 Medicine Form.
        HelpTopicsTable.InsertRow(31, 81, "Medicine List", "What is this?",_db);
        HelpTopicsTable.InsertRow(31, 85, "Medicine List", "Medicine Logs",_db);

        HelpTopicsTable.InsertRow(32, 91, "Medicine Form","What is this?",_db);
        HelpTopicsTable.InsertRow(32, 95, "Medicine Form","Can I have a Medicine with no End Date?",_db);
        HelpTopicsTable.InsertRow(32, 100, "Medicine Form","Steps to enter the Medicine data",_db);
        HelpTopicsTable.InsertRow(32, 105, "Medicine Form","What is a Dose Unit",_db);
        HelpTopicsTable.InsertRow(32, 110, "Medicine Form","Whats is Frequency",_db);
        HelpTopicsTable.InsertRow(32, 115, "Medicine Form","What is Daily Frequency",_db);
        HelpTopicsTable.InsertRow(32, 120, "Medicine Form","What is Weekly Frequency",_db);
        HelpTopicsTable.InsertRow(32, 125, "Medicine Form","What is Interval Frequency",_db);
        HelpTopicsTable.InsertRow(32, 130, "Medicine Form","How do I change the time",_db);
        HelpTopicsTable.InsertRow(32, 135, "Medicine Form","How do I change the dose",_db);
        HelpTopicsTable.InsertRow(32, 140, "Medicine Form","Can I set the first alarm?",_db);
        // 141 to 145 fill the gap between the step-of-five numbers 140 and 150, which places these
        // topics between those two when sorted by htid.
        HelpTopicsTable.InsertRow(32, 141, "Medicine Form","When does a Medicine Alarm trigger?",_db);
        HelpTopicsTable.InsertRow(32, 142, "Medicine Form","Can I snooze the Medicine Alarms?",_db);
        HelpTopicsTable.InsertRow(32, 143, "Medicine Form","Can I hide the Medicine Name in the Notification?",_db);
        HelpTopicsTable.InsertRow(32, 144, "Medicine Form","Can I hide the Treatment Name in the Notification?",_db);
        HelpTopicsTable.InsertRow(32, 145, "Medicine Form","Can I copy the dose for all the times in a day?",_db);
        HelpTopicsTable.InsertRow(32, 150, "Medicine Form","What is IsActive??",_db);

        // Therapy groups 41 and 42 follow the same numbering scheme as the medicine groups 31 and
        // 32.
        HelpTopicsTable.InsertRow(41, 161, "Therapy List","What is this?",_db);
        HelpTopicsTable.InsertRow(41, 165, "Therapy List","Therapy Logs",_db);

        HelpTopicsTable.InsertRow(42, 171, "Therapy Form","What is this?",_db);
        HelpTopicsTable.InsertRow(42, 175, "Therapy Form","Can I have a Therapy with no End Date?",_db);
        HelpTopicsTable.InsertRow(42, 180, "Therapy Form","Steps to enter the Therapy data",_db);
        HelpTopicsTable.InsertRow(42, 185, "Therapy Form","What is a Time Unit",_db);
        HelpTopicsTable.InsertRow(42, 190, "Therapy Form","Whats is Frequency",_db);
        HelpTopicsTable.InsertRow(42, 195, "Therapy Form","What is Daily Frequency",_db);
        HelpTopicsTable.InsertRow(42, 200, "Therapy Form","What is Weekly Frequency",_db);
        HelpTopicsTable.InsertRow(42, 205, "Therapy Form","What is Interval Frequency",_db);
        HelpTopicsTable.InsertRow(42, 210, "Therapy Form","How do I change the time",_db);
        HelpTopicsTable.InsertRow(42, 215, "Therapy Form","Can I set the first alarm?",_db);
        HelpTopicsTable.InsertRow(42, 220, "Therapy Form","Can I hide the Therapy Name in the Notification?",_db);
        HelpTopicsTable.InsertRow(42, 225, "Therapy Form","Can I hide the Treatment Name in the Notification?",_db);
        HelpTopicsTable.InsertRow(42, 230, "Therapy Form","What is IsActive??",_db);

        // These numbers step by one rather than five, and 221 to 223 lie inside the Therapy Form
        // range, so selecting by hid is what separates the screens.
        HelpTopicsTable.InsertRow(51, 221, "Note List", "What is this?",_db);
        HelpTopicsTable.InsertRow(51, 222, "Note List", "Navigating Notes",_db);
        HelpTopicsTable.InsertRow(51, 223, "Note List", "Searching Notes",_db);

        HelpTopicsTable.InsertRow(52, 231, "Note Form", "What is this?",_db);
        HelpTopicsTable.InsertRow(52, 235, "Note Form", "Can I change the Date and Time for a Note Entry?",_db);

        // Measurements use four groups, 61 to 64, one for each screen header.
        HelpTopicsTable.InsertRow(61, 241, "Measurement List", "Whats is this?",_db);
        HelpTopicsTable.InsertRow(61, 245, "Measurement List", "How do I add a new Measurement Type?",_db);
        HelpTopicsTable.InsertRow(61, 250, "Measurement List", "Can I delete all entries for a Measurement Type?",_db);

        HelpTopicsTable.InsertRow(62, 261, "Master Measurement List", "Whats is this?",_db);

        HelpTopicsTable.InsertRow(63, 271, "Measurement Form", "Whats is this?",_db);

        HelpTopicsTable.InsertRow(64, 281, "Measurement Type List", "Whats is this?",_db);
        HelpTopicsTable.InsertRow(64, 285, "Measurement Type List", "Show/Hide Graph",_db);
        HelpTopicsTable.InsertRow(64, 290, "Measurement Type List", "Line/Bar Graph",_db);
        HelpTopicsTable.InsertRow(64, 295, "Measurement Type List", "Daily/Weekly/Monthly Data",_db);
        HelpTopicsTable.InsertRow(64, 300, "Measurement Type List", "Adding more data",_db);
        HelpTopicsTable.InsertRow(64, 305, "Measurement Type List", "Editing data",_db);

        // Doctor topics are split between 71 for the treatment's doctors and 81 and 82 for the
        // master list and form.
        HelpTopicsTable.InsertRow(71, 311, "Treatment Doctor List", "Whats is this?",_db);
        HelpTopicsTable.InsertRow(71, 315, "Treatment Doctor List", "Can I edit the Doctor Data from here?",_db);

        HelpTopicsTable.InsertRow(81, 321, "Master Doctor List", "Whats is this?",_db);
        HelpTopicsTable.InsertRow(81, 325, "Master Doctor List", "Can I add more Doctors?",_db);
        HelpTopicsTable.InsertRow(81, 330, "Master Doctor List", "Can I edit Doctors?",_db);

        HelpTopicsTable.InsertRow(82, 341, "Doctor Form", "Whats is this?",_db);

        // Appointment groups 101 and 102 are the highest, and htid 365 is the largest topic number
        // inserted.
        HelpTopicsTable.InsertRow(101, 351, "Appointment List", "Whats is this?",_db);
        HelpTopicsTable.InsertRow(101, 352, "Appointment List", "Navigating Appointments",_db);
        HelpTopicsTable.InsertRow(101, 353, "Appointment List", "Searching Appointments",_db);

        HelpTopicsTable.InsertRow(102, 361, "Appointment Form", "Whats is this?",_db);
        HelpTopicsTable.InsertRow(102, 365, "Appointment Form", "Whats is Reminder?",_db);
    }
}
