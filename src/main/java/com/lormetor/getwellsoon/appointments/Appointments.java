/*
 * Runs the appointment screen for one treatment: an expandable list of appointments, shown either
 * month by month or as a text search, plus an add/edit form in the same layout that setScreen
 * swaps in by toggling visibility. currMode selects list (1) or form (2), and formMode selects add
 * (1) or edit (2); the add button, EditB, save, cancel and back all change these modes and then
 * call setScreen. List data flows from the appointments table through prepareListData into the
 * header and child collections, which SetList hands to a new adapter; headerCalendar chooses the
 * month and searchFlag switches to search. Saving writes the appointment row, then creates,
 * reschedules or cancels its reminder through AlarmMgr, storing the returned alarm id back on the
 * row. openDB runs before anything reads the tables, and closeDB runs in onDestroy.
 */
package com.lormetor.getwellsoon.appointments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.alarms.AlarmData;
import com.lormetor.getwellsoon.alarms.AlarmMgr;
import com.lormetor.getwellsoon.treatment.TreatmentList;
import com.lormetor.getwellsoon.utils.DDObj;
import com.lormetor.getwellsoon.utils.HelpFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements HelpDialogListener so the help dialog opened by TAHelpB can report its positive
 * button back here; the callback body is empty.
 */
public class Appointments extends AppCompatActivity implements com.lormetor.getwellsoon.utils.HelpFragment.HelpDialogListener {
    /**
     * Form widgets. Both spinners are backed by ArrayAdapters of DDObj, whose item ids equal their
     * positions, so getSelectedItemId is used throughout as a list index.
     */
    Spinner vsDoctor = null;
    EditText vNotes = null;
    EditText vDate = null;
    EditText vTime = null;
    Spinner vsReminder = null;

    /**
     * Formats headerCalendar as month-year for the list title; for example, March 2024 becomes
     * Mar-2024.
     */
    private SimpleDateFormat headerDateFormat;

    GWSDBAdapter gwsDB;

    /**
     * Pickers for the form's date and time fields; they are built later in onCreate and are moved
     * to appDateCalendar's values whenever the form opens.
     */
    private TimePickerDialog appDateTimePicker;
    private DatePickerDialog appDateDatePicker;
    SimpleDateFormat appDateFormat = null;
    SimpleDateFormat appTimeFormat = null;
    Calendar appDateCalendar = null;
    ImageButton leftB = null;
    ImageButton rightB = null;
    /**
     * Month whose appointments the list shows when not searching; it starts at today, steps one
     * month at a time with the arrow buttons, and jumps to a saved appointment's month.
     */
    Calendar headerCalendar = Calendar.getInstance();

    Calendar currC = Calendar.getInstance();
    /**
     * Scratch calendar used only inside the month arrow handlers, nulled after each use.
     */
    Calendar tc1 = null;
    /**
     * Bounds of the month range last queried by prepareListData, kept both as calendars and as
     * epoch milliseconds.
     */
    Calendar cStartDateTime = null;
    Calendar cEndDateTime = null;
    long lStartDateTime = 0;
    long lEndDateTime = 0;

    /**
     * Cleared in onPause so that onResume reloads the list only after a real pause, not on the
     * first resume after onCreate, which already loaded it.
     */
    boolean listRefresh = true;

    /**
     * dataId holds the appointment id to highlight after a save or edit, and prepareListData sets
     * dataPos to that row's index in the rebuilt list, or -1 when it is absent; all three are
     * reset after each save or cancel.
     */
    boolean addFlag = false;
    long dataId = 0;
    int dataPos = -1;

    /**
     * Values passed in by the treatment list: the treatment id that scopes every query and new
     * row, its name for the reminder text, and the caller's group position and search state, which
     * are written back to TreatmentList's static fields when this screen closes.
     */
    private int tid = -1;
    private String treatmentName = "";
    private int tladdmodgrouppos = -1;
    private int tlsearchFlag = -1;
    private String tlsearchText = "";


    /**
     * Each appointment is its own group header and also its only child, with the children keyed by
     * appointment id.
     */
    ExpandableListView expListView;
    AppointmentListAdapter listAdapter;
    HashMap<Integer, List<AppointmentData>> listDataChild ;
    List<AppointmentData> listDataHeader;

    /**
     * 1 while a text search is shown instead of the month view, 0 otherwise.
     */
    int searchFlag = 0;

    EditText searchText = null;
    ImageButton searchB = null;

    TextView msgT = null;

    /**
     * Position of the row chosen for editing, stored by EditB.
     */
    int g_pos = 0;

    /**
     * currMode 1 shows the list and 2 shows the form; formMode 1 means the form adds a new
     * appointment, and 2 means it edits appData.
     */
    int currMode = 1;
    int formMode = 1;

    /**
     * The appointment being edited, or the one just built by an add, so the save handler can
     * update it and compare against its old date and reminder.
     */
    AppointmentData appData = null;

    /**
     * Wires the toolbar, ad, listeners, database, spinners, list and pickers; the database must be
     * open before the spinners and list are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointments);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
// Setup color of title text
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colornscrimson));
//set the toolbar
        setSupportActionBar(toolbar);
//Add Back arrow to Toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Requests a banner ad for this view; the same view is destroyed in onDestroy.
        AdView mAdView = (AdView) findViewById(R.id.appadView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // The add button clears the form, fills date and time with the current moment, moves both
        // pickers to it and switches to the form in add mode.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.appfab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currMode = 2;
                formMode = 1;
                vsDoctor.setSelection(0);
                vsReminder.setSelection(0);
                vNotes.setText("");
                // A local calendar for now, shadowing the tc1 field.
                Calendar tc1 = Calendar.getInstance();
                SimpleDateFormat sd1 = new SimpleDateFormat("dd-MMM-yyyy");
                vDate.setText(sd1.format(tc1.getTimeInMillis()));
                SimpleDateFormat sd11 = new SimpleDateFormat("hh:mm a");
                vTime.setText(sd11.format(tc1.getTimeInMillis()));
                // appDateCalendar is created further down in onCreate, but this click can only
                // fire after onCreate has finished.
                appDateCalendar.setTimeInMillis(tc1.getTimeInMillis());
                appDateDatePicker.updateDate(appDateCalendar.get(Calendar.YEAR), appDateCalendar.get(Calendar.MONTH), appDateCalendar.get(Calendar.DAY_OF_MONTH));
                appDateTimePicker.updateTime(appDateCalendar.get(Calendar.HOUR_OF_DAY),appDateCalendar.get(Calendar.MINUTE));
                setScreen();
            }
        });

        // Form fields are looked up after the add button's listener is set; that listener reads
        // them only when clicked.
        vsDoctor = (Spinner) findViewById(R.id.appfdoctor);
        vNotes = (EditText) findViewById(R.id.appfnotes);
        vDate = (EditText) findViewById(R.id.appfdate);
        vTime = (EditText) findViewById(R.id.appftime);
        vsReminder = (Spinner) findViewById(R.id.appfreminder);

        expListView = (ExpandableListView) findViewById(R.id.appointmentListView);

        // Keeps at most one group open: expanding a group collapses the one expanded before it.
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;
            @Override
            public void onGroupExpand(int groupPosition){
                if(groupPosition != previousGroup) {
                    expListView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });

        // Reads the launching treatment's context. If the intent has no extras, getExtras returns
        // null, the exception is swallowed, and defaults such as tid = -1 remain.
        try{
            Bundle params = getIntent().getExtras();
            tid = params.getInt("TreatmentFormID");
            treatmentName = params.getString("TreatmentFormName");
            tladdmodgrouppos = params.getInt("TreatmentFormPos");
            tlsearchFlag = params.getInt("TreatmentFormSearchFlag");
            tlsearchText = params.getString("TreatmentFormSearchText");
        }catch(Exception exd){}

        // Holds the empty-list text that prepareListData sets.
        msgT = (TextView) findViewById(R.id.appmsgt);
        msgT.setText("");

        headerDateFormat = new SimpleDateFormat("MMM-yyyy");

        searchText = (EditText) findViewById(R.id.appsearchtextr);
        searchB = (ImageButton) findViewById(R.id.appsearchb);
        // Any editor action on the search box, such as the keyboard's search or done key, toggles
        // search exactly like the search button does.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                performSearch();
                return true;
            }
        });

        leftB = (ImageButton) findViewById(R.id.alsearchleftb);
        rightB = (ImageButton) findViewById(R.id.alsearchrightb);

        // Must run before the doctor spinner is filled and the list is loaded just below.
        openDB();

        // Doctor choices come from the doctor table; if that query throws, GetDoctorDDVals returns
        // null.
        List<DDObj> spTemp = GetDoctorDDVals();
        ArrayAdapter<DDObj> dataAdapter = new ArrayAdapter<DDObj>(this, android.R.layout.simple_spinner_item, spTemp);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        vsDoctor.setAdapter(dataAdapter);

        // Reminder choices are fixed, with ids 0 to 5 in list order, so each id equals its spinner
        // position.
        spTemp = GetReminderDDVals();
        ArrayAdapter<DDObj> dataAdapter1 = new ArrayAdapter<DDObj>(this, android.R.layout.simple_spinner_item, spTemp);

        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        vsReminder.setAdapter(dataAdapter1);

        // searchFlag is still 0 here, so the first load shows the current month.
        if (searchFlag == 1) {
            SetList(searchText.getText().toString());
        } else {
            SetList("");
        }

        appDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        appDateCalendar = Calendar.getInstance();
        // TYPE_NULL keeps the soft keyboard from editing the field; the value is set only through
        // the picker.
        vDate.setInputType(InputType.TYPE_NULL);
        // Both focus and click open the date picker, so the first tap, which only gives the field
        // focus, still opens it.
        vDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    HideKeyboard();
                    appDateDatePicker.show();
                }
            }
        });
        vDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard();
                appDateDatePicker.show();
            }
        });

        // The focus and click listeners above read this field only when they fire, which is after
        // this assignment.
        appDateDatePicker  = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the text field changes; the chosen date is not copied back into
                // appDateCalendar.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                vDate.setText(appDateFormat.format(newDate.getTime()));

            }

        }, appDateCalendar.get(Calendar.YEAR), appDateCalendar.get(Calendar.MONTH), appDateCalendar.get(Calendar.DAY_OF_MONTH));


        // 12-hour time with AM/PM, matching the false is24HourView argument given to the time
        // picker below.
        appTimeFormat = new SimpleDateFormat("hh:mm a");
        vTime.setInputType(InputType.TYPE_NULL);
        vTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    HideKeyboard();
                    appDateTimePicker.show();
                }
            }
        });
        vTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard();
                appDateTimePicker.show();
            }
        });

        appDateTimePicker  = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute are set, since the text shows just the time.
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
                newDate.set(Calendar.MINUTE,minute);
                vTime.setText(appTimeFormat.format(newDate.getTime()));

            }

        }, appDateCalendar.get(Calendar.HOUR_OF_DAY), appDateCalendar.get(Calendar.MINUTE), false);


        // Starts in list mode, hiding the form.
        setScreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // From the list, this hands the caller's group position and search state back
                // through TreatmentList's static fields, then closes; from the form, it only
                // returns to the list.
                if(currMode == 1) {
                    TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
                    TreatmentList.s_searchFlag = tlsearchFlag;
                    TreatmentList.s_searchText = tlsearchText;
                    finish();
                }else{
                    currMode = 1;
                    setScreen();
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar back arrow: leave from the list, return to the list from the
        // form.
        if(currMode == 1) {
            TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
            TreatmentList.s_searchFlag = tlsearchFlag;
            TreatmentList.s_searchText = tlsearchText;
            super.onBackPressed();
        }else{
            currMode = 1;
            setScreen();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Marks that the next onResume should reload the list.
        listRefresh = false;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reloads only in list mode after a pause, so returning from another screen shows fresh
        // rows, while an open form keeps its input.
        if(currMode == 1 && !listRefresh) {
            if (searchFlag == 1) {
                SetList(searchText.getText().toString());
            } else {
                searchB.setImageResource(R.drawable.search_icon);
                SetList("");
            }
        }
        currC = Calendar.getInstance();
    }

    @Override
    protected void onDestroy(){
        // The ad view is destroyed before super.onDestroy, and the database is closed after it.
        AdView mAdView = (AdView) findViewById(R.id.appadView);
        if (mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();

        closeDB();
        expListView = null;
    }

    /**
     * Layout click handler for the search button.
     */
    public void appSearchBClick(View v) {
        performSearch();
    }

    private void performSearch(){
        // Leaving search: clears the text, restores the search icon and month arrows, and reloads
        // the month that was shown before the search.
        if (searchFlag == 1) {
            searchFlag = 0;
            searchText.setText("");
            searchB.setImageResource(R.drawable.search_icon);
            searchText.setInputType(InputType.TYPE_CLASS_TEXT);
            leftB.setVisibility(View.VISIBLE);
            rightB.setVisibility(View.VISIBLE);
            SetList("");
            setTitle("Appointments (" + headerDateFormat.format(headerCalendar.getTime()) + ")");
        } else {
            // Starting a search needs non-blank text; blank input changes nothing except hiding
            // the keyboard. While searching, the box is made TYPE_NULL and the arrows are hidden,
            // so the cancel icon is the way back.
            if (searchText.getText().toString() != null && searchText.getText().toString().trim().length() > 0) {
                searchFlag = 1;
                searchB.setImageResource(R.drawable.ic_action_cancel);
                searchText.setInputType(InputType.TYPE_NULL);
                leftB.setVisibility(View.GONE);
                rightB.setVisibility(View.GONE);
                SetList(searchText.getText().toString());
                setTitle("Appointment Search");
            }
        }
        HideKeyboard();
    }

    /**
     * Moves the shown month back by one. Calendar.add clamps the day, so 31 March 2024 becomes 29
     * February, still in the intended month.
     */
    public void alleftb(View v){
        tc1 = Calendar.getInstance();
        tc1.setTime(headerCalendar.getTime());
        tc1.add(Calendar.MONTH, -1);
        headerCalendar.setTimeInMillis(tc1.getTimeInMillis());
        SetList("");
        setTitle(headerDateFormat.format(headerCalendar.getTime()));
        tc1 = null;
    }

    /**
     * Moves forward one month; like alleftb, it reloads the month list and titles the screen with
     * only the month-year text.
     */
    public void alrightb(View v){
        tc1 = Calendar.getInstance();
        tc1.setTimeInMillis(headerCalendar.getTimeInMillis());
        tc1.add(Calendar.MONTH, 1);
        headerCalendar.setTimeInMillis(tc1.getTimeInMillis());
        SetList("");
        setTitle(headerDateFormat.format(headerCalendar.getTime()));
        tc1 = null;
    }

    /*
-------------------------------------------
Database Operations
-------------------------------------------
*/
    private void openDB(){
        // Opens each table this screen uses: doctors for the spinner, alarm master and alarms for
        // reminders, and appointments for the list.
        gwsDB = new GWSDBAdapter(this);
        gwsDB.open();
        gwsDB.OpenDoctors();
        gwsDB.OpenAlarmMaster();
        gwsDB.OpenAlarms();
        gwsDB.OpenAppointments();
    }

    /**
     * Closes the adapter opened in openDB; called from onDestroy.
     */
    private void closeDB(){
        gwsDB.close();
    }

    /**
     * Rebuilds listDataHeader and listDataChild from the database and sets dataPos; any exception
     * leaves the lists as filled so far.
     */
    private void prepareListData(String pSearchText){

        listDataHeader = new ArrayList<AppointmentData>();
        listDataChild = new HashMap<Integer, List<AppointmentData>>();

        try {
            List<AppointmentData> tList = null;
            if (searchFlag == 1) {
                // Search ignores the month and matches only within this treatment.
                tList = gwsDB.appointmentsTable.SearchRowsTreatment(pSearchText, tid);
            } else {
                // Month bounds from headerCalendar: for 17 Mar 2024, the start is 1 Mar
                // 00:00:00.000 and the end is 31 Mar 23:59:00.000, since the end copies the
                // start's zero seconds and milliseconds.
                cStartDateTime = Calendar.getInstance();
                cStartDateTime.setTimeInMillis(headerCalendar.getTimeInMillis());
                cStartDateTime.set(cStartDateTime.get(Calendar.YEAR), cStartDateTime.get(Calendar.MONTH), 1, 0, 0, 0);
                cStartDateTime.set(Calendar.MILLISECOND, 0);
                lStartDateTime = cStartDateTime.getTimeInMillis();

                cEndDateTime = Calendar.getInstance();
                cEndDateTime.setTimeInMillis(cStartDateTime.getTimeInMillis());
                cEndDateTime.set(Calendar.HOUR_OF_DAY, 23);
                cEndDateTime.set(Calendar.MINUTE, 59);
                // The day is set after copying the start, so getActualMaximum uses that same
                // month; February 2024 gives 29.
                cEndDateTime.set(Calendar.DAY_OF_MONTH, cEndDateTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                lEndDateTime = cEndDateTime.getTimeInMillis();

                tList = gwsDB.appointmentsTable.GetAllRowsTreatment(tid,lStartDateTime,lEndDateTime);
            }

            // A null result shows a no-results message; an empty but non-null list leaves msgT
            // blank.
            if(tList != null){
                if (searchFlag == 1) {
                    // Hides the keyboard once a search returns results.
                    View viewH = this.getCurrentFocus();
                    if (viewH != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
                    }
                }
                Iterator<AppointmentData> titr = tList.iterator();
                AppointmentData tData;
                List<AppointmentData> tCList;
                int tCtr = 0;
                dataPos = -1;
                while(titr.hasNext()){
                    tData = titr.next();
                    listDataHeader.add(tData);
                    tCList = new ArrayList<AppointmentData>();
                    tCList.add(tData);
                    listDataChild.put(tData.getAppid(), tCList); // Header, Child data
                    // Records where the highlighted appointment landed; when dataId matches no
                    // row, dataPos stays -1.
                    if(dataId == tData.getAppid()){
                        dataPos = tCtr;
                    }
                    tCtr++;
                }
            }else{
                if (searchFlag == 1) {
                    msgT.setText("No Appointments Found for: '" + pSearchText + "'");
                } else {
                    msgT.setText("No Appointments.");
                }
            }
        }catch(Exception ed1){
        }
    }

    /**
     * Rebuilds the list, then scrolls. pos -1 selects and expands the last group, for example
     * index 4 of 5 groups; any other pos only selects that group. Errors from these calls are
     * ignored.
     */
    public void SetList(String pSearchText, int pos){
        SetList(pSearchText);
        try {
            if (pos == -1) {
                expListView.setSelection(expListView.getCount()-1);
                expListView.expandGroup(expListView.getCount() - 1);
            } else {
                expListView.setSelection(pos);
            }
        }catch(Exception exs){

        }
    }

    /**
     * Each call rebuilds the data and creates a fresh adapter; the search text is used only while
     * searchFlag is 1.
     */
    public void SetList(String pSearchText){
        msgT.setText("");
        if (searchFlag == 1) {
            prepareListData(pSearchText);
        } else {
            prepareListData("");
        }

        listAdapter = new AppointmentListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }


    /**
     * Changes the mode without touching the views; setScreen must be called afterwards for the
     * change to show.
     */
    public void SetCurrMode(int cmode){
        currMode = cmode;
    }

    /**
     * Shows either the list widgets or the form container, looking the views up again by id.
     * Titles are 'Appointment Search' while searching, the month-year text otherwise, and Add or
     * Edit Appointment in form mode.
     */
    public void setScreen(){
        RelativeLayout r1 = (RelativeLayout) findViewById(R.id.appfformcontent);
        TextView t1 = (TextView) findViewById(R.id.appmsgt);
        ExpandableListView el1 = (ExpandableListView) findViewById(R.id.appointmentListView);
        EditText st1 = (EditText) findViewById(R.id.appsearchtextr);
        ImageButton sb1 = (ImageButton) findViewById(R.id.appsearchb);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.appfab);

        if(currMode == 1){
            if(searchFlag == 1){
                setTitle("Appointment Search");
                leftB.setVisibility(View.GONE);
                rightB.setVisibility(View.GONE);
            }else {
                setTitle(headerDateFormat.format(headerCalendar.getTime()));
                leftB.setVisibility(View.VISIBLE);
                rightB.setVisibility(View.VISIBLE);
            }
            r1.setVisibility(View.GONE);

            t1.setVisibility(View.VISIBLE);
            el1.setVisibility(View.VISIBLE);
            st1.setVisibility(View.VISIBLE);
            sb1.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
        }else{
            if(formMode == 1){
                setTitle("Add Appointment");
            }else{
                setTitle("Edit Appointment");
            }
            fab.setVisibility(View.GONE);
            t1.setVisibility(View.GONE);
            el1.setVisibility(View.GONE);
            st1.setVisibility(View.GONE);
            sb1.setVisibility(View.GONE);
            leftB.setVisibility(View.GONE);
            rightB.setVisibility(View.GONE);
            r1.setVisibility(View.VISIBLE);
        }
    }

    /*
    --------------------------
    Apppointment Screen Events
    --------------------------
    */

    public void appfsavebc(View v) {
        // Save handler: validates the form, writes the appointment, keeps its reminder alarm in
        // step, then returns to the list.
        String tnotes = vNotes.getText().toString();
        String tdate = vDate.getText().toString();
        String ttime = vTime.getText().toString();

        boolean isValid = false;

        // A row needs either non-blank notes or a doctor other than the first spinner entry.
        if ((tnotes != null && tnotes.trim().length() > 0) || vsDoctor.getSelectedItemId() != 0) {
            isValid = true;
        } else {
            Toast t1 = Toast.makeText(this, "Please select a Doctor or enter value for Notes", Toast.LENGTH_LONG);
            t1.setGravity(Gravity.CENTER, 0, 0);
            t1.show();
        }

        if(isValid){
            // Date and time must both be non-blank.
            if (tdate == null || tdate.trim().length() <= 0 || ttime == null || ttime.trim().length() <= 0) {
                isValid = false;
                Toast t1 = Toast.makeText(this, "Please select a value for Date and Time", Toast.LENGTH_LONG);
                t1.setGravity(Gravity.CENTER, 0, 0);
                t1.show();
            }
        }

        boolean alarmSetFlag = true;
        // Reminder position 0 is No Reminder, which means no alarm is scheduled.
        if ((int) vsReminder.getSelectedItemId() == 0) {
            alarmSetFlag = false;
        }


        if(isValid) {
            // Date and time text are joined and parsed together; 05-Mar-2024 with 09:30 AM gives
            // the epoch time of that minute. A parse failure shows the toast and returns before
            // the field reset at the end.
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
            Date parsedAppDate = null;
            try{
                parsedAppDate = sdf1.parse(tdate + " " + ttime);
            }catch(Exception exd){
                Toast t1 = Toast.makeText(this, "Please select a value for Date and Time", Toast.LENGTH_LONG);
                t1.setGravity(Gravity.CENTER, 0, 0);
                t1.show();
                return;
            }

            Date currAppDateTime = null;
            SimpleDateFormat cadtdf1 = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat cadttf1 = new SimpleDateFormat("hh:mm a");

            // The current time, cut to the minute by formatting and reparsing, so 09:30:42 becomes
            // 09:30:00 and matches parsedAppDate's precision.
            try {
                Date cadtt1 = new Date();
                currAppDateTime = sdf1.parse(cadtdf1.format(cadtt1) + " " + cadttf1.format(cadtt1));
            }catch(Exception ex){}

            if (formMode == 1) {

                long talarmid = 0;

                // The new row starts with id 0 and alarm id 0, status "0", and the current time as
                // its creation time; the doctor DDObj is read at the selected position, since the
                // selected id equals the position.
                appData = new AppointmentData(0, tid,
                        ((DDObj)vsDoctor.getItemAtPosition((int) vsDoctor.getSelectedItemId())).getId(),
                        vsDoctor.getSelectedItem().toString(),
                        tnotes,
                        new Date().getTime(),
                        parsedAppDate.getTime(),
                        tdate,
                        ttime,
                        (int) vsReminder.getSelectedItemId(),
                        talarmid,"0");

                // Insert returns the new appointment id, kept in dataId so the rebuilt list can
                // select the new row.
                long appointmentid = gwsDB.appointmentsTable.Insert(appData);
                dataId = appointmentid;

                if (alarmSetFlag) {
                    TreeMap pVals = new TreeMap();
                    // The alarm time is the appointment time minus the reminder lead; for a 15
                    // Mins reminder at 09:30, the alarm is set for 09:15.
                    long alarmDateTimeWithReminder = AddReminder(appData.getAppDateTime(),vsReminder.getSelectedItemId());

                    SimpleDateFormat sdf11 = new SimpleDateFormat("dd-MMM-yyyy");
                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");

                    AlarmData aData = new AlarmData(0,0,sdf11.format(new Date(alarmDateTimeWithReminder)),
                            sdf12.format(new Date(alarmDateTimeWithReminder)),
                            alarmDateTimeWithReminder,
                            0,
                            sdf11.format(new Date(appData.getAppDateTime())),
                            sdf12.format(new Date(appData.getAppDateTime())),
                            "N",0,tid);

                    pVals.put("aldata", aData);
                    pVals.put("altypeid", appointmentid);
                    pVals.put("altype", "appointment");
                    pVals.put("altreatmentname",treatmentName);
                    pVals.put("altitle", "Appointment Reminder");
                    // Reminder text: date and time, then a treatment line when tid is above 0, a
                    // doctor line when the doctor id is above 0, then the notes. Notes over 50
                    // trimmed characters are cut to their first 49 followed by '...'.
                    pVals.put("almessage",
                            "Date: " + appData.getAppDate() + "     Time: " + appData.getAppTime() +
                                    (tid > 0 ?
                                            "\nFor: " + treatmentName : "") +
                                    (appData.getDid() > 0 ?
                                            "\nDoctor: " + appData.getdName() : "") +
                                    "\n" + ((appData.getAppNotes() != null && appData.getAppNotes().trim().length() > 0) ? (appData.getAppNotes().trim().length() > 50 ? appData.getAppNotes().substring(0, 49) + "..." : appData.getAppNotes()) : "")
                    );

                    // AlarmMgr schedules the alarm and returns its id, which is stored with a
                    // second write, because the insert happened before the alarm existed.
                    talarmid = new AlarmMgr(gwsDB, getApplicationContext(), this, true, pVals).setAlarmForType();
                    appData.setAppid((int) appointmentid);
                    appData.setAlarmid(talarmid);
                    gwsDB.appointmentsTable.UpdateRow(appData);
                } else if ((int) vsReminder.getSelectedItemId() == 0) {
                    TreeMap pVals = new TreeMap();
                    long alarmDateTimeWithReminder = AddReminder(appData.getAppDateTime(),vsReminder.getSelectedItemId());

                    SimpleDateFormat sdf11 = new SimpleDateFormat("dd-MMM-yyyy");
                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");

                    AlarmData aData = new AlarmData(0,0,sdf11.format(new Date(alarmDateTimeWithReminder)),
                            sdf12.format(new Date(alarmDateTimeWithReminder)),
                            alarmDateTimeWithReminder, 3,
                            sdf11.format(new Date(appData.getAppDateTime())),
                            sdf12.format(new Date(appData.getAppDateTime())),
                            "N",0,tid);

                    pVals.put("aldata", aData);
                    pVals.put("altypeid", appointmentid);
                    pVals.put("altype", "appointment");
                    pVals.put("altreatmentname",treatmentName);
                    pVals.put("altitle", "Appointment Reminder");
                    pVals.put("almessage",
                            "Date: " + appData.getAppDate() + "     Time: " + appData.getAppTime() +
                                    (tid > 0 ?
                                            "\nFor: " + treatmentName  : "") +
                                    (appData.getDid() > 0 ?
                                            "\nDoctor: " + appData.getdName() : "") +
                                    "\n" + ((appData.getAppNotes() != null && appData.getAppNotes().trim().length() > 0) ? (appData.getAppNotes().trim().length() > 50 ? appData.getAppNotes().substring(0, 49) + "..." : appData.getAppNotes()) : "")
                    );

                    talarmid = new AlarmMgr(gwsDB, getApplicationContext(), this, true, pVals).setCanceledAlarmForType();

                    appData.setAppid((int) appointmentid);
                    appData.setAlarmid(talarmid);
                    gwsDB.appointmentsTable.UpdateRow(appData);
                }
            } else {
                // Edit path: when neither the date-time nor the reminder changed, the alarm is
                // left alone. No Reminder still reaches the cancel branch further down.
                if (parsedAppDate.getTime() == appData.getAppDateTime() && (int) vsReminder.getSelectedItemId() == appData.getReminder()) {
                    alarmSetFlag = false;
                }

                // Copies the form into appData before the alarm work, so the message and times
                // below use the new values.
                appData.setAppNotes(tnotes);
                appData.setDid(((DDObj) vsDoctor.getItemAtPosition((int) vsDoctor.getSelectedItemId())).getId());
                appData.setdName(vsDoctor.getSelectedItem().toString());
                appData.setReminder((int) vsReminder.getSelectedItemId());
                appData.setAppDate(tdate);
                appData.setAppTime(ttime);
                appData.setAppDateTime(parsedAppDate.getTime());

                // Moving the appointment later than now resets its status to '0'; otherwise the
                // existing status is kept.
                String appStatus = appData.getAppStatus();
                if (parsedAppDate.getTime() > currAppDateTime.getTime()) {
                    appStatus = "0";
                }
                appData.setAppStatus(appStatus);

                // Applies only when an alarm change was due; because the comparison is at minute
                // precision, an appointment set to the current minute counts as past.
                if (alarmSetFlag && parsedAppDate.getTime() <= currAppDateTime.getTime()) {
                    alarmSetFlag = false;
                    //moved into the past: the old reminder is cancelled
                    TreeMap pValsP = new TreeMap();
                    pValsP.put("aldata", gwsDB.alarmsTable.GetRowForMasterId(appData.getAlarmid()));
                    new AlarmMgr(gwsDB, getApplicationContext(), this, true, pValsP).cancelAlarm(1);
                }

                // Reschedules the alarm. If an alarm row exists for the stored alarm id, it is
                // updated in place with status 0 and reset; otherwise a new alarm is created and
                // its id is stored on appData.
                if (alarmSetFlag) {
                    TreeMap pVals = new TreeMap();

                    long alarmDateTimeWithReminder = AddReminder(appData.getAppDateTime(),vsReminder.getSelectedItemId());

                    SimpleDateFormat sdf11 = new SimpleDateFormat("dd-MMM-yyyy");
                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");

                    AlarmData aData = gwsDB.alarmsTable.GetRowForMasterId(appData.getAlarmid());

                    if (aData != null) {
                        aData.setAldate(sdf11.format(new Date(alarmDateTimeWithReminder)));
                        aData.setAltime(sdf12.format(new Date(alarmDateTimeWithReminder)));
                        aData.setAldatetime(alarmDateTimeWithReminder);
                        aData.setAlstatus(0);
                        aData.setActualaldate(sdf11.format(new Date(appData.getAppDateTime())));
                        aData.setActualaltime(sdf12.format(new Date(appData.getAppDateTime())));

                        pVals.put("aldata", aData);
                        pVals.put("altypeid", (long) appData.getAppid());
                        pVals.put("altype", "appointment");
                        pVals.put("altreatmentname",treatmentName);
                        pVals.put("altitle", "Appointment Reminder");
                        pVals.put("almessage",
                                "Date: " + appData.getAppDate() + "     Time: " + appData.getAppTime() +
                                        (tid > 0 ?
                                                "\nFor: " + treatmentName : "") +
                                        (appData.getDid() > 0 ?
                                                "\nDoctor: " + appData.getdName() : "") +
                                        "\n" + ((appData.getAppNotes() != null && appData.getAppNotes().trim().length() > 0) ? (appData.getAppNotes().trim().length() > 50 ? appData.getAppNotes().substring(0, 49) + "..." : appData.getAppNotes()) : "")
                        );

                        new AlarmMgr(gwsDB, getApplicationContext(), this, true, pVals).resetAlarm();
                    } else {
                        AlarmData aData1 = new AlarmData(0,0,sdf11.format(new Date(alarmDateTimeWithReminder)),
                                sdf12.format(new Date(alarmDateTimeWithReminder)),
                                alarmDateTimeWithReminder,0,
                                sdf11.format(new Date(appData.getAppDateTime())),
                                sdf12.format(new Date(appData.getAppDateTime())),
                                "N",0,tid);

                        pVals.put("aldata", aData1);
                        pVals.put("altypeid", (long) appData.getAppid());
                        pVals.put("altype", "appointment");
                        pVals.put("altreatmentname",treatmentName);
                        pVals.put("altitle", "Appointment Reminder");
                        pVals.put("almessage",
                                "Date: " + appData.getAppDate() + "     Time: " + appData.getAppTime() +
                                        (tid > 0 ?
                                                "\nFor: " + treatmentName : "") +
                                        (appData.getDid() > 0 ?
                                                "\nDoctor: " + appData.getdName() : "") +
                                        "\n" + ((appData.getAppNotes() != null && appData.getAppNotes().trim().length() > 0) ? (appData.getAppNotes().trim().length() > 50 ? appData.getAppNotes().substring(0, 49) + "..." : appData.getAppNotes()) : "")
                        );

                        long talarmid = new AlarmMgr(gwsDB, getApplicationContext(), this, true, pVals).setAlarmForType();
                        appData.setAlarmid(talarmid);
                    }
                } else if ((int) vsReminder.getSelectedItemId() == 0) {
                    AlarmData aData = gwsDB.alarmsTable.GetRowForMasterId(appData.getAlarmid());
                    aData.setAlstatus(3);

                    TreeMap pVals = new TreeMap();
                    pVals.put("aldata", aData);
                    pVals.put("altypeid", (long) appData.getAppid());
                    pVals.put("altreatmentname",treatmentName);
                    pVals.put("altype", "appointment");
                    pVals.put("altitle", "Appointment Reminder");
                    pVals.put("almessage", "");

                    AlarmMgr am1 = new AlarmMgr(gwsDB, getApplicationContext(), this, true, pVals);

                    am1.cancelAlarm(1);

                }
                // One update writes all the edited fields, including any new alarm id.
                gwsDB.appointmentsTable.UpdateRow(appData);
            }

            try{
                // Points the month view at the saved appointment's month so the reload shows it.
                headerCalendar.setTime(parsedAppDate);
            }catch(Exception exds1){
            }
            View viewH = this.getCurrentFocus();
            if (viewH != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
            }
            // Switches back to the list before reloading it.
            currMode = 1;
            setScreen();
            // After an add, search is cleared and the month list reloaded; the new row is then
            // selected and expanded when the header month equals the appointment's month.
            if(formMode == 1){
                addFlag = true;
                searchFlag = 0;
                searchText.setText("");
                SetList("");
                searchB.setImageResource(R.drawable.search_icon);
                leftB.setVisibility(View.VISIBLE);
                rightB.setVisibility(View.VISIBLE);
                // This title includes the 'Appointments' prefix and replaces the plain month-year
                // title that setScreen just set.
                setTitle("Appointments (" + headerDateFormat.format(headerCalendar.getTime()) + ")");
                if(addFlag){
                    try{
                        Calendar saveCalendar = Calendar.getInstance();
                        saveCalendar.setTimeInMillis(parsedAppDate.getTime());
                        if(headerCalendar.get(Calendar.MONTH) == saveCalendar.get(Calendar.MONTH) && headerCalendar.get(Calendar.YEAR) == saveCalendar.get(Calendar.YEAR)) {
                            expListView.setSelection(dataPos);
                            expListView.expandGroup(dataPos);
                        }
                    }catch(Exception exc){}
                }
            }else{
                // After an edit, the current view, month or search, is reloaded, and the edited
                // row is selected and expanded when it is still in that view.
                if(searchFlag == 0){
                    SetList("");
                }else{
                    SetList(searchText.getText().toString());
                }
                if(expListView.getExpandableListAdapter().getGroupCount() > 0 && dataPos != -1) {
                    expListView.setSelection(dataPos);
                    expListView.expandGroup(dataPos);
                }
            }
        }

        // Reached after failed validation too, so the highlight state never carries over to the
        // next save.
        addFlag = false;
        dataId = 0;
        dataPos = -1;
    }

    /**
     * Discards the form without saving, clears the highlight state and returns to the list.
     */
    public void appfcancelbc(View v) {
        View viewH = this.getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
        addFlag = false;
        dataId = 0;
        dataPos = -1;
        currMode = 1;
        setScreen();
    }

    /**
     * Hides the soft keyboard for whichever view has focus; does nothing when no view has focus.
     */
    public void HideKeyboard(){
        View viewH = this.getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
    }

    /**
     * Loads a row into the form for editing. Spinner positions come from ArrayAdapter.getPosition,
     * which matches by equals, so they depend on DDObj equality with a new object built from the
     * stored name and id.
     */
    protected void EditB(AppointmentData tData, int pos) {
        currMode = 2;
        formMode = 2;
        appData = tData;
        dataId = tData.getAppid();
        vNotes.setText(tData.getAppNotes());
        vsDoctor.setSelection(((ArrayAdapter<DDObj>) vsDoctor.getAdapter()).getPosition(new DDObj(tData.getdName(), tData.getDid())));
        vDate.setText(tData.getAppDate());
        vTime.setText(tData.getAppTime());
        String reminderV = GetReminderValue(tData.getReminder());
        vsReminder.setSelection(((ArrayAdapter<DDObj>) vsReminder.getAdapter()).getPosition(new DDObj(reminderV, tData.getReminder())));
        // A fresh calendar at the stored time drives both pickers, so they open on the
        // appointment's date and time.
        appDateCalendar = Calendar.getInstance();
        appDateCalendar.setTimeInMillis(tData.getAppDateTime());
        appDateDatePicker.updateDate(appDateCalendar.get(Calendar.YEAR), appDateCalendar.get(Calendar.MONTH), appDateCalendar.get(Calendar.DAY_OF_MONTH));
        appDateTimePicker.updateTime(appDateCalendar.get(Calendar.HOUR_OF_DAY),appDateCalendar.get(Calendar.MINUTE));
        g_pos = pos;
        setScreen();
    }

    /**
     * Deletes a row. When it has an alarm id and the alarm row exists, the alarm is cancelled with
     * mode 2 and its master record purged first; then the appointment is deleted and the list
     * rebuilt with pos selected.
     */
    protected void DelB(AppointmentData tData, int pos) {
        AlarmData aData = null;
        if(tData.getAlarmid() != 0) {
            aData = gwsDB.alarmsTable.GetRowForMasterId(tData.getAlarmid());
        }

        if(aData != null){
            TreeMap pVals = new TreeMap();
            pVals.put("aldata",aData);

            new AlarmMgr(gwsDB, getApplicationContext(), this, true, pVals).cancelAlarm(2);

            gwsDB.alarmMasterTable.Purge(tData.getAlarmid());
        }

        gwsDB.appointmentsTable.DeleteRow(tData.getAppid(),tData);

        SetList("",pos);
    }

    /**
     * Label for a reminder id, matching GetReminderDDVals so EditB can rebuild an equal DDObj; ids
     * outside 0 to 5 give an empty string.
     */
    protected String GetReminderValue(int pid){
        String retVal = "";
        switch(pid){
            case 0:
                retVal = "No Reminder";
                break;
            case 1:
                retVal = "On Time";
                break;
            case 2:
                retVal = "15 Mins";
                break;
            case 3:
                retVal = "30 Mins";
                break;
            case 4:
                retVal = "1 Hour";
                break;
            case 5:
                retVal = "2 Hours";
                break;
            default:
                break;
        }
        return retVal;
    }

    /**
     * Order matters: each entry's id equals its position, which the save code relies on when it
     * reads getSelectedItemId as a reminder id.
     */
    protected List<DDObj> GetReminderDDVals(){
        List<DDObj> retVal = new ArrayList<DDObj>();
        retVal.add(new DDObj("No Reminder",0));
        retVal.add(new DDObj("On Time",1));
        retVal.add(new DDObj("15 Mins",2));
        retVal.add(new DDObj("30 Mins",3));
        retVal.add(new DDObj("1 Hour",4));
        retVal.add(new DDObj("2 Hours",5));
        return retVal;
    }

    /**
     * Returns null if the doctor query throws.
     */
    protected List<DDObj> GetDoctorDDVals(){
        List<DDObj> retVal = null;
        try {
            retVal = gwsDB.doctorTable.GetAllForDD(1);
        }catch(Exception exd1){

        }
        return retVal;
    }

    /**
     * Turns a reminder id into a lead in minutes and subtracts it. For id 3, 30 * 60 * 1000 =
     * 1,800,000 ms earlier; ids 0 and 1, and any unknown id, subtract nothing.
     */
    private long AddReminder(long pDateTime,long pReminderVal){
        int minVal = 0;
        switch((int) pReminderVal){
            case 1: minVal = 0;
                break;
            case 2: minVal = 15;
                break;
            case 3: minVal = 30;
                break;
            case 4: minVal = 60;
                break;
            case 5: minVal = 120;
                break;
            default: break;
        }

        // The long literal makes the last multiplication, and the subtraction, use long
        // arithmetic.
        return pDateTime - (minVal * 60 * 1000l);

    }

    //---------------------------------------------------------------------
    //Help

    DialogFragment helpDialog = new HelpFragment();
    /**
     * Opens help for the current screen: help id 101 for the list and 102 for the form, each under
     * the title Appointments.
     */
    public void TAHelpB(View v){
        if(helpDialog == null){
            helpDialog = new HelpFragment();
        }
        Bundle args = new Bundle();
        args.putString("helpId",String.valueOf(currMode == 1 ? 101 : 102));
        args.putString("helpTitle","Appointments");
        helpDialog.setArguments(args);
        helpDialog.show(getSupportFragmentManager(), "HelpFragment");
    }

    /**
     * Required by HelpDialogListener; the positive button triggers no action here.
     */
    @Override
    public void onHelpDialogPositiveClick(){

    }
}
