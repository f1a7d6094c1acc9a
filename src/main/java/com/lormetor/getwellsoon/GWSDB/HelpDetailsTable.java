/*
 * Stores help text lines for help topics in the helpdetails SQLite table and reads them back
 * grouped by topic. Each row pairs a topic id (htid) with one line of text, so a topic with five
 * lines has five rows, ordered by the autoincrement id. Rows are written through Insert on an
 * instance built with a SQLiteDatabase, or through the static InsertRow and InsertRows, which take
 * the database as an argument and need no instance. GetHelpWithTopicForScreen joins these rows
 * with the helptopics table on htid, filters by hid, and folds consecutive rows of the same topic
 * into one HelpData each.
 */
package com.lormetor.getwellsoon.GWSDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.getwellsoon.utils.HelpData;

import java.util.ArrayList;

public class HelpDetailsTable {
    /**
     * id is the autoincrement key that fixes the order of lines within a topic. htid has no
     * uniqueness or foreign-key constraint, so any number of rows may share a topic id. Rows whose
     * htid has no match in helptopics are stored but never returned by the join in
     * GetHelpWithTopicForScreen.
     */
    public static final String CREATE_SQL ="create table helpdetails (id integer primary key autoincrement, htid integer, htdata text );";
    public static final String TABLE_NAME="helpdetails";
    /**
     * This is the primary key column. DeleteRow matches on it, and GetHelpWithTopicForScreen uses
     * it as the second sort key, which keeps lines in insertion order.
     */
    public static final String PARENTKEY="id";
    public static final String COL_HTID="htid";
    public static final String COL_HTDATA="htdata";
    /**
     * The three columns, in the same order that CREATE_SQL declares them.
     */
    public static final String[] ALL_COLS={PARENTKEY,COL_HTID,COL_HTDATA};

    /**
     * Every instance method uses this database handle. It stays null after the no-argument
     * constructor, so instance methods need the one-argument constructor.
     */
    private SQLiteDatabase GWSDBV;

    /**
     * Leaves GWSDBV null. Insert, InsertTest, DeleteRow, DeleteAll and GetHelpWithTopicForScreen
     * all dereference it, so only the constants and static methods work on this instance.
     */
    public HelpDetailsTable() {
    }

    /**
     * The handle is only stored here. Nothing in this class opens or closes it.
     */
    public HelpDetailsTable(SQLiteDatabase db) {
        GWSDBV = db;
    }

    /**
     * Adds one line under topic htid and returns the new row id, or -1 if SQLiteDatabase.insert
     * fails. Nothing checks for an identical existing line, so repeated calls store duplicates.
     */
    public long Insert(int htid, String data)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_HTID, htid);
        initialValues.put(COL_HTDATA, data);

        return GWSDBV.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Writes sample rows: three lines under htid 1, one long line under htid 2 and five under htid
     * 3. Each call appends new rows, so calling it twice doubles every group. These lines only
     * appear in reads if helptopics has matching htids.
     */
    public void InsertTest()
    {
        Insert(1,"Medicine Line 1");
        Insert(1,"Medicine Line 2");
        Insert(1,"Medicine Line 3");

        Insert(2,"Medicine Line 1 ksjgfkl lkjsd gjlklsd gfkl klsdklg sdkl;  sdgsl s hldk kls dl hsdl;h ; sdh sd hlksl lsd hsd;l ");

        Insert(3,"Medicine Line 1");
        Insert(3,"Medicine Line 2 mnsgf bakj gbsdklbklsd bgklsd klklljsng n sig lsngs ij hglksdg jks g");
        Insert(3,"Medicine Line 3 jksh gk skjg kskjsgkj hjklsngsd n  osdgojk sldgn sosd gnkmlnlsnd glns nsd  hsj gnns kls gklnsdln ms nhsg sdkn kgsd kjsd hgfsd");
        Insert(3,"Medicine Line 4  jkk gsdknks dk gsd kln lsn gsdl lsdng sdkljn lsdn ,mgsdmn n dshsd");
        Insert(3,"Medicine Line 5 , nsd, ghsdk kj skdhg sdkjnkjs nklghsdhuihwe rii nwei gweuihg uiweh uighweu hweu hguiweh uih e wg  hewhugowe hu huew hghew");

    }

    /**
     * Removes the row whose primary key equals rowId. It returns true when delete reports at least
     * one affected row, and false when no row has that id. The id is concatenated into the where
     * clause and, being a long, contributes only digits and an optional minus sign.
     */
    public boolean DeleteRow(long rowId) {

        return GWSDBV.delete(TABLE_NAME, PARENTKEY + " = " + rowId, null) != 0;
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row and return the count. The
     * result is therefore false when the table was already empty, even though the call succeeded.
     */
    public boolean DeleteAll() {

        return GWSDBV.delete(TABLE_NAME, null, null) != 0;
    }

    /**
     * Returns one HelpData per topic of screen hid, each holding that topic's lines in insertion
     * order. When the join yields no rows it returns null, not an empty list, so callers must
     * check for null.
     */
    public ArrayList<HelpData> GetHelpWithTopicForScreen(int hid)
    {
        ArrayList<String> hDataL;
        // Stays null unless the cursor has rows, which is what produces the null result.
        ArrayList<HelpData> tList=null;

        // 0 means no topic has been seen yet; the first row replaces it.
        int thtid=0;
        String thtname="";

        // Ordering by htid and then by detail id keeps each topic's rows contiguous, which the
        // grouping loop depends on; without it one topic could be split across several HelpData
        // entries. Only helptopics.htid is selected, so getColumnIndex(COL_HTID) reads that
        // column, which the join condition makes equal to helpdetails.htid.
        String rQuery="SELECT helptopics.hid,helptopics.htid,helptopics.htname," + COL_HTDATA + " FROM helptopics," + TABLE_NAME + " "
                                + "WHERE helptopics.htid=" + TABLE_NAME + "." + COL_HTID + " AND helptopics.hid=" + hid + " "
                                + "ORDER BY helptopics.htid," + TABLE_NAME + "." + PARENTKEY;

        Cursor c=GWSDBV.rawQuery(rQuery,null);
        if (c!=null)
        {
            // The cursor must be positioned before any row is read. When the result is empty, the
            // count check skips the do-while, which would otherwise read a row that does not
            // exist.
            c.moveToFirst();
            if(c.getCount()>0)
            {
                hDataL=new ArrayList<String>();
                tList = new ArrayList<HelpData>();
                do
                {
                    // Taking the topic from the first row stops the change check below from firing
                    // on that row.
                    if (thtid==0)
                    {
                        thtid=c.getInt(c.getColumnIndex(COL_HTID));
                        thtname=c.getString(c.getColumnIndex("htname"));
                    }

                    // Topic changed: close off the collected lines for the previous topic
                    if (thtid!=c.getInt(c.getColumnIndex(COL_HTID)))
                    {
                        // Trace with rows (htid 5, a), (5, b), (10, c): a and b accumulate, then
                        // row c triggers this block. It emits topic 5 with [a, b] and starts a
                        // fresh list for topic 10. The empty string fills the third HelpData
                        // argument for every group.
                        HelpData tData = new HelpData(hid, thtid,"",thtname ,hDataL );
                        tList.add(tData);
                        // A new list is allocated instead of clearing the old one, so the list
                        // object handed to the emitted HelpData is not modified again here.
                        hDataL=new ArrayList<String>();
                        thtid = c.getInt(c.getColumnIndex(COL_HTID));
                        thtname=c.getString(c.getColumnIndex("htname"));
                    }
                    // Runs for every row after any topic switch, so the current row's line lands
                    // in the new topic's list.
                    hDataL.add(c.getString(c.getColumnIndex(COL_HTDATA)));
                }
                while(c.moveToNext());

                // The loop only emits a group when the topic changes, so the last topic is added
                // here, which is topic 10 with [c] in the trace above.
                HelpData tData = new HelpData(hid, thtid,"",thtname ,hDataL );
                tList.add(tData);

            }
            // Reached on both the empty and the non-empty path, so the cursor is closed before
            // returning either way.
            c.close();
        }
        return tList;
    }

    /**
     * Static counterpart of Insert that takes the database explicitly, so rows can be written
     * without constructing an instance. It returns the new id, or -1 on failure.
     */
    public static long InsertRow(int htid, String htData, SQLiteDatabase _db) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_HTID, htid);
        initialValues.put(COL_HTDATA, htData);
        return _db.insert(TABLE_NAME, null, initialValues);
    }
    /**
     * Seeds the help text. Within one htid, lines come back in the order of these calls because
     * the reader sorts by the autoincrement id. Rows are inserted one at a time with no check for
     * existing data, so a second run duplicates every line. The ids returned by InsertRow are
     * ignored.
     */
    public static void InsertRows(SQLiteDatabase _db)
    {
        InsertRow(1,"This screen lists all of your Treatments past and present.",_db);
        InsertRow(5,"Treament can be anything, e.g. Flu, Fever , Pregnencay, etc. for which you need to track a lot of data like Medicines, Therapy, Notes, Appointments, etc.",_db);
        InsertRow(5,"All of the Treatment specific data is stored under a Treatment so that you can easily input and extract information related to that Treatment.",_db);
        InsertRow(5,"This proves very useful as you can easily track your Treatment and the data can also be shown to your Doctor.",_db);
        InsertRow(10,"To create a new Treatment, please press the green button with a '+' sign on the bottom right of the screen.",_db);
        InsertRow(15,"To edit a Treatment click the Treatment to show the options and then press the 'pencil' icon on the left.",_db);
        InsertRow(20,"To delete a Treatment click the Treatment to show the options and then press the 'trash can' icon on the right.",_db);
        InsertRow(25,"After you have created a Treatment, you will see features like: Medicines, Therapy, Notes, Appointments, etc..",_db);
        InsertRow(25,"Select the feature by pressing on the button and you will be directed to another screen where you can input all your information related to the selected feature.",_db);
        InsertRow(30,"Here you can input all your Treatment related Medicine data with the time intervals and you will be alerted when its time to take your Medicines.",_db);
        InsertRow(35,"Here you can input all your Treatment related Therapy data with the time intervals and you will be alerted when its time for your Therapy session.",_db);
        InsertRow(40,"Here you can input all your Treatment related Notes.",_db);
        InsertRow(40,"It can also act as your Treatment Diary where you can take various notes like how the treatment is progressing, any medicine side effects, pain, etc. or also any random medicine information.",_db);
        InsertRow(45,"Here you can select what Treatment specific information you need to track regularly, like Body Temperature, Weight, Blood Glucose, etc.",_db);
        InsertRow(45,"You can also track data like Walking, Swimming, Pain Level, etc.",_db);
        InsertRow(45,"This data is shown as a graph which you can show to your Doctor, who can then check for any issues or if everything is going on well.",_db);
        InsertRow(45,"The data collected here can also act as a journal, e.g. in case of Diabetes, Patients need to note down their Blood Sugar on a regular basis, and this will prove to be the best place to store that data.",_db);
        InsertRow(50,"Here you can store the Doctors for the Treatment.",_db);
        InsertRow(55,"Here you can create and maintain the Appointments for the Treatment.",_db);
        InsertRow(60,"This feature shows the Treatment Logs, like Medicine taken, Therapy sessions attended, etc.",_db);

        // Consecutive calls with the same htid form one group; the six calls for 71 become one
        // HelpData holding six lines.
        InsertRow(71,"This screen is used to input Treatment Data",_db);
        InsertRow(71,"Treatment Start Date is the date the Treatment has started or s going to start",_db);
        InsertRow(71,"Treatment End Date is the date the Treatment will be completed",_db);
        InsertRow(71,"Treatment End Date can be set to blank",_db);
        InsertRow(71,"Treatment End Date can be set to blank by pressing the red \"X\"",_db);
        InsertRow(71,"You can enter Treatment related notes in \"Notes\" ",_db);

        InsertRow(75,"Yes, Treatment can be created without the End Date.",_db);

        InsertRow(81,"This screen lists all the Medicines for a Treatment",_db);

        InsertRow(85,"This feature shows all the logs for a Medicine",_db);

        InsertRow(91,"This screen is used to input Medicine Data for a Treatment.",_db);

        InsertRow(95,"Yes, Medicine data can exist without an End Date.",_db);

        InsertRow(100,"Enter the Medicine Name.",_db);
        InsertRow(100,"Start Date can be changed for a future date.",_db);
        InsertRow(100,"Select an End Date, or leave blank if no End Date.",_db);
        InsertRow(100,"Make sure the proper Dose Unit is selected.",_db);
        InsertRow(100,"Then select the appropriate Frequencey: Daily/Weekly/Interval.",_db);
        InsertRow(100,"Once a Frequency is selected, then select the # of times the medicne needs to be taken.",_db);
        InsertRow(100,"Then select and update the times for Medicine.",_db);
        InsertRow(100,"You will be alerted when it is time to take the Medicine.",_db);

        InsertRow(105,"Dose Unit specifies the type of Medicine, e.g. Pills, Capsules, etc.",_db);

        InsertRow(110,"Frequency specifies the number of times the medicine needs to be taken, e.g. Daily, Weekly or some other Interval.",_db);

        InsertRow(115,"This indicates that the Medicine is consumed daily.",_db);
        InsertRow(115,"You can select how many times you need to take the medicine and at what time during the day.",_db);

        InsertRow(120,"This indicates what day of week you need to consume the medicine.",_db);
        InsertRow(120,"If you have a medicine schedule that you need to consume the medicine at a certain day of the week, then you can select this Frequency.",_db);
        InsertRow(120,"For each day of week, you can select how many times you need to take the medicine and then select the time.",_db);

        InsertRow(125,"This is where you can specify a different combination of time interval where Daily and Weekly is not the right Frequency.",_db);
        InsertRow(125,"E.g. if you want to take a medicine every 3 hours, or if you want to take the medicine after every 10 days, or once a month, etc.",_db);

        InsertRow(130,"Press on the time to bring up the time selector from where you can set the new time.",_db);

        InsertRow(135,"Press on the time to bring up the time selector which also shows a field to update the dose unit.",_db);

        InsertRow(140,"Yes, e.g. if you have a daily medicine and you take it 3 times a day, then while setting up the time, you can select the first alarm trigger time by long pressing on the time you want the first alarm to trigger.",_db);

        // Two rows under 141 become two separate lines of one topic, in this order.
        InsertRow(141,"Medicine Alarm triggers 5 mins before the Medicine time.",_db);
        InsertRow(141,"This is configured only for Medicine Alarms.",_db);

        InsertRow(142,"Yes, only Medicine Alarms have a Snooze option.",_db);
        InsertRow(142,"You can only use the snooze option 3 times.",_db);

        InsertRow(143,"Yes, you can hide the Medicine Name in the Notification by unchecking the option in Settings from the Main Screen.",_db);
        InsertRow(143,"The setting change will apply for future Notifications only and not on an Ongoing Notification.",_db);

        InsertRow(144,"Yes, you can hide the Treatment Name in the Notification by unchecking the option in Settings from the Main Screen.",_db);
        InsertRow(144,"The setting change will apply for future Notifications only and not on an Ongoing Notification.",_db);

        InsertRow(145,"Yes, e.g. if you have a daily medicine and you take it 3 times a day, and you take 2 pills, then you can select 2 for all the other times for that day by selecting the check box in the time and dose selector box.",_db);

        InsertRow(150,"This indicates whether a medicine is currently active or not.",_db);
        InsertRow(150,"Alarms will not trigger for Medicines when they are not active.",_db);
        InsertRow(150,"This is useful when you need to stop a medicine for a few days and then continue again.",_db);

        InsertRow(161,"This screen lists all the Therapies for a Treatment",_db);

        InsertRow(165,"This feature shows all the logs for a Therapy",_db);

        InsertRow(171,"This screen is used to input Therapy Data for a Treatment.",_db);

        InsertRow(175,"Yes, Therapy data can exist without an End Date.",_db);

        InsertRow(180,"Enter the Therapy Name.",_db);
        InsertRow(180,"Start Date can be changed for a future date.",_db);
        InsertRow(180,"Select an End Date, or leave blank if no End Date.",_db);
        InsertRow(180,"Make sure the proper Time Unit is selected.",_db);
        InsertRow(180,"Then select the appropriate Frequencey: Daily/Weekly/Interval.",_db);
        InsertRow(180,"Once a Frequency is selected, then select the # of times Therapy is needed.",_db);
        InsertRow(180,"Then select and update the times for the Therapy.",_db);
        InsertRow(180,"You can also select when the Alarm should trigger, i.e. Reminder.",_db);
        InsertRow(180,"You will be alerted when it is time for the Therapy (make sure the correct reminder option is selected).",_db);

        InsertRow(185,"Time Unit specifies the Therapy time in minutes/Hours.",_db);

        InsertRow(190,"Frequency specifies the number of times the Therapy is scheduled, e.g. Daily, Weekly or some other Interval.",_db);

        InsertRow(195,"This indicates that the Therapy needs to happen daily.",_db);
        InsertRow(195,"You can select how many times you need go for the Therapy and at what time during the day.",_db);

        InsertRow(200,"This indicates what day of week you need to go for the Therapy.",_db);
        InsertRow(200,"If you have a Therapy schedule at a certain day of the week, then you can select this Frequency.",_db);
        InsertRow(200,"For each day of week, you can select how many times you need to go for the Therapy and then select the time.",_db);

        InsertRow(205,"This is where you can specify a different combination of time interval where Daily and Weekly is not the right Frequency.",_db);
        InsertRow(205,"E.g. if the Therapy is every 3 hours, or if the Therapy is after every 10 days, or once a month, etc.",_db);

        InsertRow(210,"Press on the time to bring up the time selector from where you can set the new time.",_db);

        InsertRow(215,"Yes, e.g. if you have a therapy 3 times a day, then while setting up the time, you can select the first alarm trigger time by long pressing on that time.",_db);

        InsertRow(220,"Yes, you can hide the Therapy Name in the Notification by unchecking the option in Settings from the Main Screen.",_db);
        InsertRow(220,"The setting change will apply for future Notifications only and not on an Ongoing Notification.",_db);

        InsertRow(225,"Yes, you can hide the Treatment Name in the Notification by unchecking the option in Settings from the Main Screen.",_db);
        InsertRow(225,"The setting change will apply for future Notifications only and not on an Ongoing Notification.",_db);

        InsertRow(230,"This indicates whether a Therapy is currently active or not.",_db);
        InsertRow(230,"Alarms will not trigger for a Therapy when it is not active.",_db);
        InsertRow(230,"This is useful when you need to stop a Therapy for a few days and then continue again.",_db);


        // These are inserted after 225 and 230, yet topics 221 to 223 are returned before 225. The
        // reader sorts groups by htid, not insertion order; only the lines within each topic keep
        // insertion order.
        InsertRow(221,"This screen lists all the Notes for a month.",_db);
        InsertRow(221,"Notes are of 2 types, one that belongs to a Treatment and general Notes",_db);
        InsertRow(221,"Notes can also treated as your Daily Journal, where you can log your Treatment related notes.",_db);

        InsertRow(222,"To show notes for previous/next month, please use the navigation buttons on the left and right of the Search Bar.",_db);
        InsertRow(222,"The left button (less than sign) shows notes for the previous month and the right button (greater than sign) shows the notes for the next month.",_db);

        InsertRow(223,"To search for notes, enter the search criteria and press the search button.",_db);
        InsertRow(223,"If notes matching your search criteria are found, then they will be listed.",_db);
        InsertRow(223,"You should be able to edit/delete the notes.",_db);
        InsertRow(223,"To cancel the search and go back to the previous Note List screen, press the cancel search button (red X) on the Search Bar.",_db);
        InsertRow(223,"Adding a new Note while in Search mode will cancel the Search mode.",_db);

        InsertRow(231,"This is a form where you enter the Notes",_db);
        InsertRow(231,"The Date and Time defaults to the current date and time.",_db);

        InsertRow(235,"Yes, you can change the Date and Time for a Note Entry.",_db);

        InsertRow(241,"This screen lists your selected Measurement Types.",_db);
        InsertRow(241,"To add data to a Measurement Type, please press on the Measurement Type and then press on the \"Edit\" button on the left.",_db);

        InsertRow(245,"To add a new Measurement Type, press on the button with the '+' sign at the bottom right corner.",_db);

        InsertRow(250,"Yes, to delete a Measurement Type and all it's entries, please press on the Measurement Type and then press on the \"Delete\" button on the right.",_db);

        InsertRow(261,"This screen lists all the Master Measurement Types.",_db);
        InsertRow(261,"If you would like to store information on a particular Measurement Type, the press on that Measurement Type and then press on the 'Select' button.",_db);

        InsertRow(271,"This screen is used to add/update values for the selected Measurement Type.",_db);

        InsertRow(281,"This screen lists the values for the selected Measurement Type.",_db);
        InsertRow(281,"The values are also shown as a graph.",_db);
        InsertRow(281,"The values are shown for 1 month at a time by default which can be changed to daily or weekly.",_db);
        InsertRow(281,"To show values for previous or next month, click on the buttons on either side of the Search field.",_db);

        InsertRow(285,"Graph can be shown/hidden.",_db);
        InsertRow(285,"When the Graph is hidden, you will see a button on the top center of the screen.",_db);
        InsertRow(285,"Press this button to show the Measurement Type data as a graph.",_db);
        InsertRow(285,"To hide the graph, press on the button that appears on top left of the graph.",_db);

        InsertRow(290,"There are 2 buttons to select Line/Bar graph.",_db);
        InsertRow(290,"Pressing on the button with a Line graph will show the data as a Line graph.",_db);
        InsertRow(290,"Pressing on the button with a Bar graph will show the data as a Bar graph.",_db);

        InsertRow(295,"The Measurement Type data in the graph can be changed to show data for a particular Day/Week/Month.",_db);
        InsertRow(295,"To show data for a day, press on the button with 'D'.",_db);
        InsertRow(295,"To show data for a week, press on the button with 'W'.",_db);
        InsertRow(295,"To show data for a month, press on the button with 'M'.",_db);

        InsertRow(300,"To add more data to the selected Measurement Type, click on the button with the '+' sign on the bottom right of the screen.",_db);

        InsertRow(305,"To delete data for the selected Measurement Type, click on the data and then click on the 'Delete' button on the right.",_db);
        InsertRow(305,"To edit data for the selected Measurement Type, click on the data and then click on the 'Edit' button on the left.",_db);

        InsertRow(311,"This screen lists all the Doctors for the selected Treatment.",_db);

        InsertRow(315,"Yes, you can edit the Doctor data from this screen.",_db);

        InsertRow(321,"This screen lists all the Doctors.",_db);

        InsertRow(325,"Yes, you can add as many Doctors to this list.",_db);

        InsertRow(330,"Yes, you can edit the Doctor data.",_db);

        InsertRow(341,"This screen shows a form to add/edit Doctor data.",_db);

        InsertRow(351,"This screen lists all your Appointments for a month.",_db);
        InsertRow(351,"Appointments can be independent, i.e. it need not be set for a Treatment.",_db);

        InsertRow(352,"To show Appointments for previous/next month, please use the navigation buttons on the left and right of the Search Bar.",_db);
        InsertRow(352,"The left button (less than sign) shows Appointments for the previous month and the right button (greater than sign) shows the Appointments for the next month.",_db);

        InsertRow(353,"To search for Appointments, enter the search criteria and press the search button.",_db);
        InsertRow(353,"If Appointment(s) matching your search criteria are found, then they will be listed.",_db);
        InsertRow(353,"You should be able to edit/delete the Appointments.",_db);
        InsertRow(353,"To cancel the search and go back to the previous Appointment List screen, press the cancel search button (red X) on the Search Bar.",_db);
        InsertRow(353,"Adding a new Appointment while in Search mode will cancel the Search mode.",_db);

        InsertRow(361,"This screen shows a form to input data for an Appointment.",_db);
        InsertRow(361,"Either a Doctor or Notes is needed to create an Appointment.",_db);

        // Like every row here, this line is only reachable through GetHelpWithTopicForScreen if
        // helptopics holds htid 365 under some hid.
        InsertRow(365,"Reminder indicates minutes to add to the Alarm to trigger before the Appointment Time.",_db);

    }
}
