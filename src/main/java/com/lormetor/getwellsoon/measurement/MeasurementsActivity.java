/*
 * Manages a treatment's measurements in a single activity with five screen modes held in currMode.
 * The modes are: 1, the types that already have values; 2, the values of one type, with an
 * optional graph; 3, every type the user can pick from; 4, the add form; 5, the edit form.
 * setScreen shows and hides views for the current mode. SetList calls prepareListData, which reads
 * the gwsDB tables into header lists and child maps and binds an adapter to one of the two
 * expandable lists. Row handlers such as EditTMRB, DelTMRB, EditTMRVB and DelTMRVB receive a row
 * and its list position and switch modes. The form buttons save through measurementTable and
 * return to mode 2. Graph state (graphMode, graphCurrDate and the per-period data flags) sets both
 * what ShowGraph draws and which rows mode 2 lists, so navigation methods reset the flags before
 * redrawing. One alarm row, loaded by GetAlarmData into alarmData, controls whether the auto-start
 * buttons appear and is updated by StartAuto.
 */
package com.lormetor.getwellsoon.measurement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.alarms.AlarmData;
import com.lormetor.getwellsoon.treatment.TreatmentList;
import com.lormetor.getwellsoon.utils.DDObj;
import com.lormetor.getwellsoon.utils.GWSGraphView;
import com.lormetor.getwellsoon.utils.HelpFragment;
import com.lormetor.getwellsoon.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements HelpFragment.HelpDialogListener so the help dialog opened by TMHelpB can call back;
 * the callback at the end does nothing.
 */
public class MeasurementsActivity extends AppCompatActivity implements HelpFragment.HelpDialogListener {
    private TimePickerDialog timePicker;
    private DatePickerDialog datePicker;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat fullDateFormat;

    /**
     * Stays -1 when the intent has no extras, because the lookup below then throws and the
     * exception is swallowed; tid > 0 selects the treatment-specific message and help title.
     */
    private int tid = -1;
    private String treatmentName = "";
    private int g_mmid = -1;
    /**
     * Position in the values list; setScreen(2) scrolls to and expands this group again after an
     * edit, while setScreen(1) first resets it to 0 after an add.
     */
    private int g_pos = -1;
    /**
     * Position of the chosen type in the mode-1 list; it is restored when going back from mode 2
     * or 3 and is cleared to -1 when the fab opens mode 3.
     */
    private int g_posM = -1;
    /**
     * Position captured for the delete dialog's callback, which reads the field rather than a
     * parameter because the dialog builder is reused.
     */
    private int g_posD = -1;
    /**
     * Size of listDataHeader when mode 2 was entered; going back restores g_posM only if the size
     * is unchanged, so a shrunken list doesn't expand the wrong group.
     */
    int bfvaluelistsize=0;
    //Parameters for transfer from individual treatment details
    private int tladdmodgrouppos = -1;
    private int tlsearchFlag = -1;
    private String tlsearchText = "";

    int currMode = 1;//1-List Selected Measurements, 2-List Measurement Values for Selected Measurement Type, 3-List All Measurement Types, 4-Add, 5-Edit
    /**
     * Mode that add (4) or edit (5) returns to on cancel, back or home; add paths reset it to 1 on
     * return, while edit keeps it.
     */
    int fromScreen=1;//1-default, 2-From list of Values, 3-From list of All Measurement Types

    /**
     * Type id held for the delete dialog's positive button, set on each DelTMRB call before the
     * dialog is shown.
     */
    long tempMTid = 0;
    /**
     * Value row being edited in mode 5; EditTMRVB sets it, and mmfsavebc changes it in place
     * before UpdateRow.
     */
    MeasurementData mmData = null;
    /**
     * Type whose values mode 2 shows and whose form modes 4 and 5 edit; its name picks the special
     * layouts for "Blood Pressure" and "Pain Level".
     */
    MeasurementTypeData selectedMTypeData = null;

    GWSDBAdapter gwsDB;

    ExpandableListView expListView;
    List<MeasurementTypeData> listDataHeader;
    HashMap<Integer, List<MeasurementTypeData>> listDataChild;

    ExpandableListView expListValView;
    List<MeasurementTypeData> mlistDataHeader;
    HashMap<Integer, List<MeasurementTypeData>> mlistDataChild;

    List<MeasurementData> vlistDataHeader;
    HashMap<Integer, List<MeasurementData>> vlistDataChild;

    TextView msgT = null;
    EditText edDate = null;
    EditText edTime = null;
    EditText edVal1 = null;
    EditText edVal2 = null;
    EditText edNotes = null;
    TextView unitView = null;
    TextView valSep = null;
    Spinner edValS1=null;
    /**
     * Seeds the pickers' initial date and time; setScreen replaces or resets it before each form
     * is shown.
     */
    Calendar startCalendar = Calendar.getInstance();
    /**
     * Built once in DelTMRB and reused, with only the positive button re-registered on later
     * calls.
     */
    AlertDialog.Builder alertDB = null;
    AlertDialog alertD = null;

    /**
     * Layout weights for the unit label: trlp1 (0.4) when one value field is visible, trlp2 (0.25)
     * when blood pressure shows two fields and a separator.
     */
    TableRow.LayoutParams trlp1 = null;
    TableRow.LayoutParams trlp2 = null;

    RelativeLayout r1 = null;
    ExpandableListView el1 = null;
    ExpandableListView el2 = null;
    FloatingActionButton fab = null;
    ImageButton mautob=null;
    FloatingActionButton mautofab = null;

    /**
     * 0 means the auto-alarm master id is not yet known; GetAlarmData looks it up once and then
     * keeps it.
     */
    long alid=0;
    AlarmData alarmData = null;

    /**
     * onPause sets this false in modes 1 and 2 so onResume reloads those lists; it is true after
     * onCreate, so the first resume loads nothing twice.
     */
    boolean listRefresh = true;

    //Graph related fields
    ImageButton graphShowHideB = null;
    /**
     * When true, mode 2 shows the graph and lists only values in the graph's period; when false,
     * all values of the type are listed.
     */
    boolean isGraphOn = true;
    RelativeLayout graphViewWC = null;
    RelativeLayout graphViewW = null;

    GWSGraphView graphView = null;
    float[] graphWeekValues = null;
    float[] graphMonthValues = null;
    float[] graphDailyValues = null;
    /**
     * The arrays ending in 2 hold the second value (val2) and are used only for "Blood Pressure",
     * which draws two series.
     */
    float[] graphWeekValues2 = null;
    float[] graphMonthValues2 = null;
    float[] graphDailyValues2 = null;
    String[] graphWeekHorlabels = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
    /**
     * Built by SetGraphDataValues with one label per day of the displayed month, "1" to the
     * month's last day.
     */
    String[] graphMonthHorlabels = null;
    /**
     * 24 hourly slots starting at midnight, in 12-hour form: "12", "1" to "11", then "12" for noon
     * and "1" to "11" again.
     */
    String[] graphDailyHorlabels = {"12","1","2","3","4","5","6","7","8","9","10","11","12","1","2","3","4","5","6","7","8","9","10","11"};
    /**
     * graphOrigCurrDate keeps today at 00:00; graphCurrDate is the period anchor that prev and
     * next move in place with setTime.
     */
    Date graphOrigCurrDate = null;
    Date graphCurrDate = null;//Current Date with hour and minute set to 00:00
    /**
     * 0 means the arrays for that period must be reloaded from the database; ShowGraph sets 1
     * after loading, and ResetGraphData or prev/next set them back to 0.
     */
    int graphDailyDataFlag = 0;
    int graphWeeklyDataFlag = 0;
    int graphMonthlyDataFlag = 0;
    int graphMode = 3;//1 - Weekly, 2-Monthly, 3 - Daily
    String dailyTitle ="";
    String weeklyTitle = "";
    String monthlyTitle = "";
    boolean graphType = GWSGraphView.BAR;
    //End Graph related fields

    DialogFragment helpDialog = new HelpFragment();

    /**
     * Binds views and listeners, reads the treatment extras, opens the database and shows mode 1;
     * openDB and the msgT lookup must come before SetList, because prepareListData queries gwsDB
     * and writes to msgT.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurements);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colornscrimson));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        r1 = (RelativeLayout)findViewById(R.id.measurementformcontent);
        el1 = (ExpandableListView)findViewById(R.id.treatmentMeasurementListView);
        el2 = (ExpandableListView)findViewById(R.id.measurementValuesListView);
        mautob=(ImageButton)findViewById(R.id.measurementautob);
        mautofab = (FloatingActionButton) findViewById(R.id.measurementautofab);

        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.treatmentMeasurementListView);
        // Accordion behaviour: expanding a group collapses the one expanded before, tracked in
        // previousGroup, which starts at -1.
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup) {
                    expListView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });
        expListValView = (ExpandableListView) findViewById(R.id.measurementValuesListView);
        // Same one-open-group rule for the values list, with its own previousGroup counter.
        expListValView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup) {
                    expListValView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });
        graphViewWC = (RelativeLayout)findViewById(R.id.measurementgraphcontainer);
        graphViewW = (RelativeLayout) findViewById(R.id.GraphViewW);
        graphShowHideB = (ImageButton) findViewById(R.id.mlgraphshb);
        // Today truncated to 00:00:00.000, so the daily, weekly and monthly ranges start at the
        // beginning of a day.
        Calendar tempC1 = Calendar.getInstance();
        tempC1.set(Calendar.HOUR_OF_DAY, 0);
        tempC1.set(Calendar.MINUTE, 0);
        tempC1.set(Calendar.SECOND, 0);
        tempC1.set(Calendar.MILLISECOND, 0);
        graphOrigCurrDate = tempC1.getTime();
        // Each getTime call returns a new Date, so moving graphCurrDate in place leaves
        // graphOrigCurrDate unchanged.
        graphCurrDate = tempC1.getTime();

        fab = (FloatingActionButton) findViewById(R.id.measurementfab);
        // From mode 1 the fab opens the all-types list (mode 3). From any other mode it opens the
        // add form and stores the current mode in fromScreen so back or cancel returns there.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currMode == 1) {
                    currMode = 3;
                    fromScreen = 1;
                    g_posM = -1;
                    setScreen(0);
                }
                else {
                    fromScreen = currMode;
                    currMode = 4;
                    setScreen(0);
                    //Set pain level to 0-No Pain as default
                    if (selectedMTypeData != null && selectedMTypeData.getTypeName().equals("Pain Level")){
                        SetSpinnerSelected(edValS1, 0);
                    }
                }
            }
        });

        // Starts the auto activity for selectedMTypeData, then returns to a freshly loaded mode-1
        // list.
        mautofab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartAuto();
                currMode = 1;
                fromScreen = 1;
                SetList("", 1);
                setScreen(0);
            }
        });

        try{
            //get the extras passed into this activity from a treatment context
            Bundle params = getIntent().getExtras();
            tid = params.getInt("TreatmentFormID");
            treatmentName = params.getString("TreatmentFormName");
            //getting parameters passed for ListView position and filter text values from TreatmentList
            tladdmodgrouppos = params.getInt("TreatmentFormPos");
            tlsearchFlag = params.getInt("TreatmentFormSearchFlag");
            tlsearchText = params.getString("TreatmentFormSearchText");
        }catch (Exception t_ex){ }

        // Date and time are kept as separate texts; save and validation join them with one space
        // and parse the result with fullDateFormat, so the three patterns must stay consistent.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        timeFormat = new SimpleDateFormat("hh:mm a");
        fullDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");


        msgT = (TextView) findViewById(R.id.measurementmsgt);
        msgT.setText("");

        // Look up the AdView as a resource and load a request.
        AdView mAdView = (AdView) findViewById(R.id.measurementadView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Opens the tables before the first SetList, which queries them.
        openDB();
        SetList("", 1);
        setScreen(0);

        edDate = (EditText) findViewById(R.id.mmfdate);
        edTime = (EditText) findViewById(R.id.mmftime);
        edVal1 = (EditText) findViewById(R.id.mmfval1);
        edVal2 = (EditText) findViewById(R.id.mmfval2);
        edNotes = (EditText) findViewById(R.id.mmfnotes);
        unitView = (TextView)findViewById(R.id.mmfunittext);
        valSep = (TextView) findViewById(R.id.mmfvalsep);
        edValS1=(Spinner)findViewById(R.id.mmfval1s1);
        // Fills the Pain Level spinner with ids 0 to 5 before any SetSpinnerSelected call uses its
        // adapter.
        SetValue1Spinner(edValS1);

        // TYPE_NULL keeps the soft keyboard away. Both focus and click open the picker, because
        // the first tap on an unfocused field only gives it focus.
        edDate.setInputType(InputType.TYPE_NULL);
        edDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    HideKeyboard();
                    datePicker.show();
                }
            }
        });
        edDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard();
                datePicker.show();
            }
        });
        // Created after the listeners that use datePicker; they only run on user input, which
        // happens after onCreate has finished.
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                // set(year, month, day) keeps the current time of day, but only the date part is
                // formatted into the field.
                newDate.set(year, monthOfYear, dayOfMonth);
                edDate.setText(dateFormat.format(newDate.getTime()));

            }
        }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));

        edTime.setInputType(InputType.TYPE_NULL);
        edTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    HideKeyboard();
                    timePicker.show();
                }
            }
        });
        edTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard();
                timePicker.show();
            }
        });
        // The last argument, false, selects a 12-hour picker, matching the "hh:mm a" field format.
        timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);
                edTime.setText(timeFormat.format(newDate.getTime()));

            }
        }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), false);

        // Weight arguments used by ShowHideFields to resize the unit label.
        trlp1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.4f);
        trlp2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.25f);
    }
    /**
     * The toolbar home button follows the same mode rules as onBackPressed. Mode 1 hands the saved
     * list state back to TreatmentList and finishes; modes 2 and 3 return to mode 1; modes 4 and 5
     * return to fromScreen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (currMode == 1){
                    //returning parameters to TreatmentList
                    TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
                    TreatmentList.s_searchFlag = tlsearchFlag;
                    TreatmentList.s_searchText = tlsearchText;
                    finish();
                }
                else if (currMode == 2) {
                    currMode = 1;
                    expListView.invalidateViews();
                    SetList("", 1);
                    //reset last selected list view position on list refresh
                    try {
                        // Restores the prior selection only if the mode-1 list still has as many
                        // rows as when mode 2 was entered, so a deletion doesn't shift the
                        // expanded group.
                        if (bfvaluelistsize == listDataHeader.size() && g_posM!=-1) {
                            expListView.setSelection(g_posM);
                            expListView.expandGroup(g_posM);
                        }
                    } catch (Exception ef) {}
                    setScreen(0);
                }
                else if (currMode == 3){
                    currMode = 1;
                    setScreen(0);
                    SetList("", 1);
                    //reset last selected list view position on list refresh
                    try {
                        if (g_posM != -1) {
                            expListView.setSelection(g_posM);
                            expListView.expandGroup(g_posM);
                        }
                    } catch (Exception ef) {}
                }
                else if (currMode == 4){
                    // Add can come from mode 2 or mode 3, so fromScreen decides where to go back
                    // to; it is reset to 1 here but not for edit, which always comes from mode 2.
                    currMode = fromScreen;
                    fromScreen = 1;
                    setScreen(0);
                } else if(currMode == 5){
                    currMode = fromScreen;
                    setScreen(0);
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Same navigation as the home button, except that mode 1 defers to super.onBackPressed to
     * close the activity.
     */
    @Override
    public void onBackPressed() {
        if (currMode == 1) {
            //returning parameters to TreatmentList
            TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
            TreatmentList.s_searchFlag = tlsearchFlag;
            TreatmentList.s_searchText = tlsearchText;
            super.onBackPressed();
        }
        else if (currMode == 2) {
            currMode = 1;
            setScreen(0);
            SetList("", 1);
            //reset last selected list view position on list refresh
            try {
                if (bfvaluelistsize == listDataHeader.size() && g_posM!=-1) {
                    expListView.setSelection(g_posM);
                    expListView.expandGroup(g_posM);
                }
            } catch (Exception ef) {}
        }
        else if (currMode == 3){
            currMode = 1;
            setScreen(0);
            SetList("", 1);
            //reset last selected list view position on list refresh
            try {
                if (g_posM != -1) {
                    expListView.setSelection(g_posM);
                    expListView.expandGroup(g_posM);
                }
            } catch (Exception ef) {}
        }
        else if (currMode == 4){
            currMode = fromScreen;
            fromScreen = 1;
            setScreen(0);
        } else if(currMode == 5){
            currMode = fromScreen;
            setScreen(0);
        }
    }
    /**
     * Only the list modes are marked stale; the form modes keep their unsaved input across a
     * pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currMode == 1 || currMode == 2) listRefresh = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Mode 1 reloads its list, and mode 2 reloads its values and graph, only when a pause has
        // marked them stale.
        if (currMode == 1) {
            if (!listRefresh) {
                SetList("", 1);
                ResetGraphData();
            }
        }
        else if (currMode == 2) {
            if (!listRefresh) {
                SetList("", 3);
                ResetGraphData();
                if (isGraphOn)
                    ShowGraph();
            }
        }
        listRefresh = true;
    }
    /**
     * The ad view is destroyed before super.onDestroy, and the database is closed afterwards.
     */
    @Override
    protected void onDestroy() {
        AdView mAdView = (AdView) findViewById(R.id.measurementadView);
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        closeDB();

        expListView = null;
        alertDB = null;
        alertD = null;
    }
    /**
     * Opens the adapter and then each table helper that this activity uses: measurement types,
     * measurements, alarms and the alarm master.
     */
    private void openDB() {
        gwsDB = new GWSDBAdapter(this);
        gwsDB.open();
        gwsDB.OpenMeasurementTypes();
        gwsDB.OpenMeasurements();
        gwsDB.OpenAlarms();
        gwsDB.OpenAlarmMaster();
    }
    private void closeDB() {
        gwsDB.close();
    }
    /**
     * lFlag picks which pair of collections is rebuilt: 1 is types with values for tid, 2 is all
     * types, anything else is the values of selectedMTypeData. Each row becomes a group with a
     * one-item child list keyed by its id, so two rows sharing an id leave one map entry.
     * Exceptions are swallowed, which leaves the lists as filled so far.
     */
    private void prepareListData(String pSearchText, int lFlag) {
        // Adding header/child data
        if (lFlag == 1) {//Selected measurements
            listDataHeader = new ArrayList<MeasurementTypeData>();
            listDataChild = new HashMap<Integer, List<MeasurementTypeData>>();
        } else if (lFlag == 2) {//Major list of measurements to select from
            mlistDataHeader = new ArrayList<MeasurementTypeData>();
            mlistDataChild = new HashMap<Integer, List<MeasurementTypeData>>();
        }else{//Values of selected measurement
            vlistDataHeader = new ArrayList<MeasurementData>();
            vlistDataChild = new HashMap<Integer, List<MeasurementData>>();
        }
        try {
            List tList;
            if (lFlag == 1) {
                tList = gwsDB.measurementTable.GetMeasurementTypesForTreatment(tid);
            }
            else if (lFlag == 2){
                tList = gwsDB.measurementTypeTable.GetAllRowsForTreatment(tid);
            }else {//Selected measurement values
                // With the graph on, the values list is limited to the same period the graph
                // shows; otherwise every value of the type is fetched.
                if (isGraphOn) {
                    long lStartDateTime = 0;
                    long lEndDateTime = 0;
                    Calendar cStartDateTime;
                    Calendar cEndDateTime;
                    if (graphMode == 1) {
                        cStartDateTime = Calendar.getInstance();
                        cStartDateTime.setTime(graphCurrDate);
                        // Moves back to the locale's first day of the week, then the end is set to
                        // 23:59 six days later. For example, a Wednesday anchor in a Sunday-first
                        // locale gives Sunday 00:00 to Saturday 23:59.
                        cStartDateTime.set(Calendar.DAY_OF_WEEK, cStartDateTime.getFirstDayOfWeek());
                        lStartDateTime = cStartDateTime.getTimeInMillis();
                        cEndDateTime = Calendar.getInstance();
                        cEndDateTime.setTime(new Date(lStartDateTime));
                        cEndDateTime.set(Calendar.HOUR_OF_DAY, 23);
                        cEndDateTime.set(Calendar.MINUTE, 59);
                        cEndDateTime.add(Calendar.DATE, 6);
                        lEndDateTime = cEndDateTime.getTimeInMillis();
                    }

                    if (graphMode == 2) {
                        cStartDateTime = Calendar.getInstance();
                        cStartDateTime.setTime(graphCurrDate);
                        // Month range from day 1 at 00:00 to the last day at 23:59;
                        // getActualMaximum gives 28 to 31 depending on the month.
                        cStartDateTime.set(Calendar.DATE, 1);
                        lStartDateTime = cStartDateTime.getTimeInMillis();
                        cEndDateTime = Calendar.getInstance();
                        cEndDateTime.setTime(new Date(lStartDateTime));
                        cEndDateTime.set(Calendar.HOUR_OF_DAY, 23);
                        cEndDateTime.set(Calendar.MINUTE, 59);
                        cEndDateTime.set(Calendar.DATE, cEndDateTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                        lEndDateTime = cEndDateTime.getTimeInMillis();
                    }

                    // Daily range is the anchor day from 00:00 to 23:59.
                    if (graphMode == 3) {
                        cStartDateTime = Calendar.getInstance();
                        cStartDateTime.setTime(graphCurrDate);
                        lStartDateTime = cStartDateTime.getTimeInMillis();
                        cEndDateTime = Calendar.getInstance();
                        cEndDateTime.setTime(new Date(lStartDateTime));
                        cEndDateTime.set(Calendar.HOUR_OF_DAY, 23);
                        cEndDateTime.set(Calendar.MINUTE, 59);
                        lEndDateTime = cEndDateTime.getTimeInMillis();
                    }
                    // Dereferences selectedMTypeData, so it must be set before any lFlag-3 load;
                    // modes 4 and 5 set it first.
                    tList = gwsDB.measurementTable.GetMeasurementTypeValuesForTreatment(tid, selectedMTypeData.getMtid(), lStartDateTime, lEndDateTime);
                }else
                    tList = gwsDB.measurementTable.GetMeasurementTypeValuesForTreatment(tid, selectedMTypeData.getMtid());
            }

            // The "no values" messages appear only when the query returns null; an empty list just
            // shows an empty view.
            if (tList != null) {
                Iterator titr = tList.iterator();
                MeasurementTypeData tData = null;
                MeasurementData tData1 = null;
                while (titr.hasNext()) {
                    //----- Parent List -------------------------
                    if (lFlag == 1) {
                        tData = (MeasurementTypeData) titr.next();
                        listDataHeader.add(tData);
                    } else if (lFlag == 2) {
                        tData = (MeasurementTypeData) titr.next();
                        mlistDataHeader.add(tData);
                    }else {
                        tData1 = (MeasurementData) titr.next();
                        vlistDataHeader.add(tData1);
                    }
                    //------ End Parent List --------------------
                    //----- Child List --------------------------
                    //Adding child data
                    if (lFlag == 1) {
                        List<MeasurementTypeData> tCList = new ArrayList<MeasurementTypeData>();
                        tCList.add(tData);
                        listDataChild.put(tData.getMtid(), tCList);
                    } else if (lFlag == 2) {
                        List<MeasurementTypeData> tCList = new ArrayList<MeasurementTypeData>();
                        tCList.add(tData);
                        mlistDataChild.put(tData.getMtid(), tCList);
                    }else{
                        List<MeasurementData> tCList = new ArrayList<MeasurementData>();
                        tCList.add(tData1);
                        vlistDataChild.put(tData1.getMmid(), tCList);
                    }
                    //----- End Child List ----------------------
                }
            }else{
                if (lFlag == 1) {
                    if (tid > 0)
                        msgT.setText("No Measurements added for this Treatment.");
                    else
                        msgT.setText("No Measurements added.");
                } else if(lFlag == 2){
                    msgT.setText("All Measurements have been added.");
                }else {
                    if (isGraphOn) {
                        // Prefixes the current graph period, for example "Daily: No Values added."
                        // when graphMode is 3.
                        msgT.setText((graphMode == 3 ? "Daily: " : (graphMode == 2 ? "Monthly: " : "Weekly: ")) + "No Values added.");
                    } else
                        msgT.setText("No Measurement Values added.");
                }
            }
        }catch(Exception ef){}
    }
    /**
     * Reloads a list and then scrolls to pos; lFlags 1 and 2 scroll the type list, and other
     * lFlags scroll the values list.
     */
    public void SetListPos(String pSearchText, int pos, int lFlag){
        SetList(pSearchText, lFlag);
        try {
            if (lFlag == 1 || lFlag == 2)
                expListView.setSelection(pos);
            else
                expListValView.setSelection(pos);
        }catch(Exception e){}
    }
    /**
     * Clears msgT first, so any message left afterwards comes from this load. Lists 1 and 2 share
     * expListView and list 3 uses expListValView, so only one adapter of the first two is active
     * at a time.
     */
    public void SetList(String pSearchText, int lFlag) {
        msgT.setText("");
        prepareListData("", lFlag);
        if (lFlag == 1) {
            MeasurementTypeListAdapter listAdapter = new MeasurementTypeListAdapter(this, listDataHeader, listDataChild, lFlag, new int[1]);
            expListView.setAdapter(listAdapter);
        }
        else if (lFlag == 2){
            MeasurementTypeListAdapter listAdapter = new MeasurementTypeListAdapter(this, mlistDataHeader, mlistDataChild, lFlag, new int[1]);
            expListView.setAdapter(listAdapter);
        }else {
            MeasurementListAdapter listAdapter = new MeasurementListAdapter(this, vlistDataHeader, vlistDataChild, lFlag, selectedMTypeData);
            expListValView.setAdapter(listAdapter);
        }
    }
    public void SetCurrMode(int cmode) {
        currMode = cmode;
    }

    /**
     * Hides the graph and its toggle, refreshes alarmData from the database, then shows the views
     * for currMode. pmode matters only in mode 2: 0 only lays out; 1 reloads values and selects
     * the first row after an add; 2 reloads and reselects g_pos after an edit.
     */
    public void setScreen(int pmode) {
        graphViewWC.setVisibility(View.GONE);
        graphShowHideB.setVisibility(View.GONE);
        GetAlarmData();
        if (currMode == 1) {
            setTitle("Selected Measurements");
            mautofab.setVisibility(View.GONE);
            r1.setVisibility(View.GONE);
            msgT.setVisibility(View.VISIBLE);
            el1.setVisibility(View.VISIBLE);
            el2.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
        }
        if (currMode == 2) {
            setTitle(selectedMTypeData.getTypeName());
            if (isGraphOn) {
                ShowGraph();
                graphViewWC.setVisibility(View.VISIBLE);
            }
            graphShowHideB.setVisibility(View.VISIBLE);
            if (selectedMTypeData != null) {
                // The auto-start fab appears only for auto types while the alarm status is 2 or 3;
                // StartAuto sets status 1, which hides it on the next setScreen.
                if (selectedMTypeData.getIsAuto()==1){
                    if (alarmData.getAlstatus()==2 || alarmData.getAlstatus()==3)
                        mautofab.setVisibility(View.VISIBLE);
                    else
                        mautofab.setVisibility(View.GONE);
                }else
                    mautofab.setVisibility(View.GONE);
            }else
                mautofab.setVisibility(View.GONE);
            // On pmode 0 the values list is not reloaded here; callers such as EditTMRB and
            // onResume load it themselves.
            if (pmode != 0) {
                SetList("", 3);
                if (pmode == 1) {
                    g_pos = 0;
                }
                //reset last selected list view position on list refresh
                try {
                    expListValView.setSelection(g_pos);
                    expListValView.expandGroup(g_pos);
                } catch (Exception ef) {}
            }
            fab.setVisibility(View.VISIBLE);
            msgT.setVisibility(View.VISIBLE);
            el1.setVisibility(View.GONE);
            el2.setVisibility(View.VISIBLE);
            r1.setVisibility(View.GONE);

            // Keeps the toggle icon in step with the graph container, which is visible only if
            // isGraphOn was true above.
            if (graphViewWC.getVisibility() == View.VISIBLE) {
                graphShowHideB.setImageResource(R.drawable.hide_graph);
            } else {
                graphShowHideB.setImageResource(R.drawable.show_graph);
            }
        }

        // Mode 3 loads all types into the same expandable list that mode 1 uses and hides the fab,
        // since picking a row opens the add form.
        if (currMode == 3) {
            setTitle("All Measurements");
            mautofab.setVisibility(View.GONE);
            SetList("", 2);
            r1.setVisibility(View.GONE);
            msgT.setVisibility(View.VISIBLE);
            el1.setVisibility(View.VISIBLE);
            el2.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        }

        // Add form: resets the values, fills date and time with now and moves both pickers to now,
        // so a picker opened without changes matches the fields.
        if (currMode == 4) {
            setTitle(selectedMTypeData.getTypeName() + ": Add");
            mautofab.setVisibility(View.GONE);
            // Inside the form, the start button (mautob) follows the same auto-type and status 2
            // or 3 rule as the fab in mode 2.
            if (selectedMTypeData != null) {
                if (selectedMTypeData.getIsAuto() == 1) {
                    if (alarmData.getAlstatus() == 2 || alarmData.getAlstatus() == 3)
                        mautob.setVisibility(View.VISIBLE);
                    else
                        mautob.setVisibility(View.GONE);
                } else
                    mautob.setVisibility(View.GONE);
            }
            else
                mautob.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            msgT.setVisibility(View.GONE);
            el1.setVisibility(View.GONE);
            el2.setVisibility(View.GONE);
            r1.setVisibility(View.VISIBLE);
            ShowHideFields(selectedMTypeData.getTypeName(), selectedMTypeData.getTypeUnit());
            edVal1.setText("");
            edVal2.setText("");
            edNotes.setText("");
            startCalendar = Calendar.getInstance();
            edDate.setText(dateFormat.format(new Date(startCalendar.getTimeInMillis())));
            edTime.setText(timeFormat.format(new Date(startCalendar.getTimeInMillis())));
            startCalendar = Calendar.getInstance();
            datePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
            timePicker.updateTime(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
            r1.setVisibility(View.VISIBLE);
        }

        // Edit form: the fields come from mmData, and the pickers are moved to its stored epoch
        // time rather than now.
        if (currMode == 5) {
            setTitle(selectedMTypeData.getTypeName() + ": Edit");
            mautofab.setVisibility(View.GONE);
            mautob.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            msgT.setVisibility(View.GONE);
            el1.setVisibility(View.GONE);
            el2.setVisibility(View.GONE);
            ShowHideFields(selectedMTypeData.getTypeName(), selectedMTypeData.getTypeUnit());
            edVal1.setText(mmData.getVal1());
            edVal2.setText(mmData.getVal2());
            edNotes.setText(mmData.getNotes());
            edDate.setText(mmData.getMmDate());
            edTime.setText(mmData.getMmTime());
            startCalendar.setTimeInMillis(mmData.getDatetime());
            datePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
            timePicker.updateTime(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
            r1.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Resets to one text field with the unit beside it, then adjusts by type name. "Blood
     * Pressure" adds a second field with "Sys" and "Dia" hints and a separator, and uses the
     * narrower unit weight. "Pain Level" replaces the text field with the spinner.
     */
    protected void ShowHideFields(String pMType, String pMUnit) {
        edVal1.setHint("");
        edVal2.setHint("");
        edVal1.setVisibility(View.VISIBLE);
        edVal2.setVisibility(View.GONE);
        valSep.setVisibility(View.GONE);
        unitView.setText(pMUnit);
        unitView.setVisibility(View.VISIBLE);
        unitView.setLayoutParams(trlp1);
        edValS1.setVisibility(View.GONE);

        if (pMType.equalsIgnoreCase("Blood Pressure")) {
            edVal1.setHint("Sys");
            edVal2.setHint("Dia");
            edVal2.setVisibility(View.VISIBLE);
            valSep.setVisibility(View.VISIBLE);
            unitView.setVisibility(View.VISIBLE);
            unitView.setLayoutParams(trlp2);
        }

        if (pMType.equalsIgnoreCase("Pain Level")) {
            edVal1.setVisibility(View.GONE);
            edValS1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts auto tracking for tData when the alarm status is 2 or 3. Otherwise a toast names the
     * type stored in the alarm's AlSid as the activity in progress.
     */
    protected void PlayTMRB(MeasurementTypeData tData, int pos) {
            GetAlarmData();
            //We will check the alarm status is either On (2) or Snooze (3)
            if (alarmData.getAlstatus()==2 || alarmData.getAlstatus()==3) {
                selectedMTypeData = tData;
                StartAuto();
            }else{
                Toast t1 = Toast.makeText(this, "Cannot start another Activity.\nOngoing Activity: " + gwsDB.measurementTypeTable.GetRow(alarmData.getAlSid()).getTypeName(), Toast.LENGTH_LONG);
                t1.setGravity(Gravity.CENTER, 0, 0);
                t1.show();
            }
    }
    /**
     * Opens mode 2 for tData. The graph cache is reset only when the type changes, so reopening
     * the same type keeps its loaded arrays and graphCurrDate. The graph is always switched on,
     * and bfvaluelistsize records the mode-1 list size used when going back.
     */
    protected void EditTMRB(MeasurementTypeData tData, int pos) {
        currMode = 2;
        fromScreen = 1;
        g_posM = pos;
        try {
            if (selectedMTypeData == null) {
                ResetGraphData();
            } else {
                if (selectedMTypeData.getMtid() != tData.getMtid())
                    ResetGraphData();
            }
        }catch(Exception e){}
        selectedMTypeData = tData;
        isGraphOn = true;
        setScreen(0);
        SetList("", 3);
        bfvaluelistsize = listDataHeader.size();
    }
    /**
     * Confirms deletion of every value of this type for tid. The callback reads tempMTid and
     * g_posD, set just above, so a reused builder always acts on the latest row; after deleting,
     * the mode-1 list reloads and scrolls to the old position.
     */
    protected void DelTMRB(MeasurementTypeData tData, int pos) {
        tempMTid = tData.getMtid();
        g_posD = pos;
        if (alertDB == null) {
            alertDB = new AlertDialog.Builder(this)
                    .setTitle("Delete Measurement")
                    .setMessage("All values will be deleted.\n" +
                            "Are you sure you want to delete this Measurement entry?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gwsDB.measurementTable.DeleteAllMTypesForTreatment(tid, tempMTid);
                            SetListPos("", g_posD, 1);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);
        }else{
            // A reused builder gets a fresh positive listener on each call; it does the same as
            // the one in the first build.
            alertDB.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gwsDB.measurementTable.DeleteAllMTypesForTreatment(tid, tempMTid);
                    SetListPos("", g_posD, 1);
                }
            });
        }
        alertD = alertDB.create();
        alertD.show();
    }
    /**
     * Opens the edit form for a value row; g_pos is kept so setScreen(2) can reselect it after
     * saving. For Pain Level, val1 is parsed as an int to pick the spinner entry, and a
     * non-numeric val1 throws NumberFormatException.
     */
    protected void EditTMRVB(MeasurementData tData, int pos) {
        currMode = 5;
        fromScreen = 2;
        g_pos = pos;
        mmData = tData;
        if (selectedMTypeData != null && selectedMTypeData.getTypeName().equals("Pain Level")){
            SetSpinnerSelected(edValS1, Integer.valueOf(tData.getVal1()));
        }
        setScreen(0);
    }
    /**
     * Deletes one value and reloads the period's list. If that list is now empty, all values of
     * the type are counted; with none left, the screen goes back to mode 1. For example, deleting
     * today's only value while other days still have values keeps mode 2 with an empty list and a
     * refreshed graph.
     */
    protected void DelTMRVB(MeasurementData tData, int pos) {
        gwsDB.measurementTable.DeleteRow(tData.getMmid());
        SetList("", 3);
        int totalCount = 0;
        if(expListValView.getAdapter().getCount() == 0)
            totalCount = gwsDB.measurementTable.GetMeasurementTypeValuesCountForTreatment(tid, selectedMTypeData.getMtid());
        if (expListValView.getAdapter().getCount() == 0 && totalCount == 0) {
            SetList("", 1);
            currMode = 1;
            setScreen(0);
        }
        else{
            ResetGraphData();
            if (isGraphOn)
                ShowGraph();
        }
    }
    /**
     * Picking a type from the all-types list opens the add form; fromScreen 3 makes cancel or back
     * return to that list.
     */
    protected void SelectMeasurementTypeForTreatment(MeasurementTypeData tData) {
        fromScreen = 3;
        currMode = 4;
        selectedMTypeData = tData;
        edVal1.setText("");
        edVal2.setText("");
        edNotes.setText("");
        setScreen(0);
    }
    /**
     * Cancel discards the form and returns to the mode stored in fromScreen.
     */
    public void mmfcancelbc(View v) {
        currMode = fromScreen;
        fromScreen = 1;
        HideKeyboard();
        setScreen(0);
    }
    /**
     * Saves the form as a new row in mode 4 or updates mmData otherwise, then returns to mode 2
     * with a fresh graph. sdf3 stores the hour (0–23) of the entered time, and the epoch time
     * comes from parsing date and time together.
     */
    public void mmfsavebc(View v) {
        SimpleDateFormat sdf3 = new SimpleDateFormat("H");
        boolean editFlag=false;
        boolean isValid = IsFormDataValid();
        String cVal1 = edVal1.getText().toString();
        //Setting General Graph value for Pain Level
        if (selectedMTypeData != null && selectedMTypeData.getTypeName().equals("Pain Level")){
            // ArrayAdapter.getItemId returns the position, and the spinner's DDObj ids run 0 to 5
            // in list order, so position and pain id are the same number.
            cVal1 = String.valueOf(edValS1.getSelectedItemId());
        }
        if (isValid) {
            try {
                if (currMode == 4) {
                    // Save Measurement for this treatment
                    MeasurementData tmd1 = new MeasurementData(-1, tid, selectedMTypeData.getMtid(), cVal1, edVal2.getText().toString(), "", edNotes.getText().toString(),
                            sdf3.format(fullDateFormat.parse(edDate.getText().toString() + " " + edTime.getText().toString())),
                            edDate.getText().toString(), edTime.getText().toString(), fullDateFormat.parse(edDate.getText().toString() + " " + edTime.getText().toString()).getTime());
                    gwsDB.measurementTable.Insert(tmd1);
                } else {
                    //Edit Measurement for this treatment
                    editFlag = true;
                    mmData.setVal1(cVal1);
                    mmData.setVal2(edVal2.getText().toString());
                    mmData.setNotes(edNotes.getText().toString());
                    mmData.setMmHour(sdf3.format(fullDateFormat.parse(edDate.getText().toString() + " " + edTime.getText().toString())));
                    mmData.setMmDate(edDate.getText().toString());
                    mmData.setMmTime(edTime.getText().toString());
                    mmData.setDatetime(fullDateFormat.parse(edDate.getText().toString() + " " + edTime.getText().toString()).getTime());

                    gwsDB.measurementTable.UpdateRow(mmData.getMmid(), mmData);
                }
            } catch (Exception e) {
            }
            ResetGraphData();
            HideKeyboard();
            currMode = 2;
            fromScreen = 1;
            // An edit reselects the edited row's old position, while an add selects the first row.
            if (editFlag) setScreen(2);
            else setScreen(1);
        }
    }
    /**
     * Checks run in order and stop at the first failure, each showing the shared toast: value 1
     * must be non-blank (except for Pain Level), value 2 must be non-blank for blood pressure, and
     * the date and time must not be later than now. If parsing the date and time throws, the
     * exception is swallowed and the result stays true.
     */
    private boolean IsFormDataValid() {
        boolean retVal = true;
        Toast t1 = Toast.makeText(this, "Value cannot be blank", Toast.LENGTH_LONG);
        if ((selectedMTypeData == null || !selectedMTypeData.getTypeName().equals("Pain Level")) && (edVal1.getText() == null || (edVal1.getText() != null && edVal1.getText().toString().trim().length() == 0))) {
            retVal = false;
            t1.setGravity(Gravity.CENTER, 0, 0);
            t1.show();
        }
        if (retVal) {
            if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) {
                if (edVal2.getText() == null || (edVal2.getText() != null && edVal2.getText().toString().trim().length() == 0)) {
                    retVal = false;
                    t1.setGravity(Gravity.CENTER, 0, 0);
                    t1.show();
                }
            }
        }
        if (retVal){
            try {
                    Calendar currDate = Calendar.getInstance();
                    Calendar setDate = Calendar.getInstance();
                    setDate.setTime(fullDateFormat.parse(edDate.getText().toString() + " " + edTime.getText().toString()));
                    if (setDate.compareTo(currDate) > 0) {
                        retVal = false;
                        // The same toast object is reused, so its text is replaced before showing
                        // this message.
                        t1.setText("Date and Time  cannot be greater than Current Date and Time");
                        t1.setGravity(Gravity.CENTER, 0, 0);
                        t1.show();
                    }

            }catch (Exception ee){}
        }
        return retVal;
    }
    /**
     * Layout handler for the form's start button; it does the same as the auto fab's click
     * handler.
     */
    public void mmfstartbc(View v) {
        StartAuto();
        currMode = 1;
        fromScreen = 1;
        SetList("", 1);
        setScreen(0);
    }

    /**
     * Writes the current time into the shared alarm row with status 1, snooze cleared, and the
     * selected type and tid, then saves it and posts a notification. alarmData must already be
     * loaded by GetAlarmData, which setScreen and PlayTMRB call, and any exception ends the method
     * silently.
     */
    private void StartAuto() {
        //Starting window for the Activity to be done
        long alarmDateTime = (Calendar.getInstance()).getTimeInMillis();
        try {
            alarmData.setAlSid(selectedMTypeData.getMtid());
            alarmData.setAldate(dateFormat.format(new Date(alarmDateTime)));
            alarmData.setAltime(timeFormat.format(new Date(alarmDateTime)));
            alarmData.setAldatetime(alarmDateTime);
            alarmData.setAlstatus(1);
            alarmData.setActualaldate(dateFormat.format(new Date(alarmDateTime)));
            alarmData.setActualaltime(timeFormat.format(new Date(alarmDateTime)));
            alarmData.setAlsnoozeflag("N");
            alarmData.setAlsnoozectr(0);
            alarmData.setTid(tid);

            // Keys for Utility.sendNotification; the message adds a "For:" line only when tid is
            // greater than 0.
            TreeMap pVals = new TreeMap();
            pVals.put("aldata", alarmData);
            pVals.put("altypeid", String.valueOf(tid));
            pVals.put("alstypeid", selectedMTypeData.getMtid());
            pVals.put("almedname", selectedMTypeData.getTypeName());
            pVals.put("altype", "measurementauto");
            pVals.put("altreatmentname", treatmentName);
            pVals.put("altitle", "Activity: " + selectedMTypeData.getTypeName());
            pVals.put("almessage", "Start Date: " + dateFormat.format(new Date(alarmDateTime)) + "     Time: " + timeFormat.format(new Date(alarmDateTime)) + (tid > 0 ? "\nFor: " + treatmentName : ""));
            gwsDB.alarmsTable.UpdateRow(alarmData);

            Utility.sendNotification(this, pVals);
        }catch(Exception e){}
    }

    /**
     * Finds the single master alarm of type 1 and kind "measurementauto", creating it and one
     * alarm row the first time, and keeps its id in alid. Later calls reload alarmData from the
     * database each time, so status changes made elsewhere are picked up.
     */
    private void GetAlarmData() {
        if (alid==0) alid = gwsDB.alarmMasterTable.GetAlarmIdForTypeAndId(1,"measurementauto");
        if (alid==0){
            try {
                alid = gwsDB.alarmMasterTable.Insert(1, "measurementauto");
                alarmData = new AlarmData(0, 0, 0, "", "", 0, 3, "", "", "N", 0);
                alarmData.setAlid(alid);
                long alpkid = gwsDB.alarmsTable.Insert(alarmData);
                alarmData.setAlpkid(alpkid);
            }catch(Exception ee){}
        }else{
            alarmData = gwsDB.alarmsTable.GetRowForMasterId(alid);
        }
    }

    /**
     * For the current graphMode, reloads the arrays from the database when that mode's flag is 0,
     * using the same ranges as prepareListData, and builds the title. It otherwise reuses the
     * cached arrays. Blood pressure uses the queries ending in 2 and fills a second series. The
     * GWSGraphView is created and added once; later calls only update its data and redraw.
     */
    private void ShowGraph(){
        float[] values = null;
        float[] values2 = null;
        String[] horlabels = null;

        List<MeasurementData> dbData = new ArrayList<MeasurementData>();

        if (graphMode==1) {
            if (graphWeeklyDataFlag == 0) {

                Calendar cStartDateTime = Calendar.getInstance();
                cStartDateTime.setTime(graphCurrDate);
                cStartDateTime.set(Calendar.DAY_OF_WEEK, cStartDateTime.getFirstDayOfWeek());
                long lStartDateTime = cStartDateTime.getTimeInMillis();
                Calendar cEndDateTime = Calendar.getInstance();
                cEndDateTime.setTime(new Date(lStartDateTime));
                cEndDateTime.set(Calendar.HOUR_OF_DAY, 23);
                cEndDateTime.set(Calendar.MINUTE, 59);
                cEndDateTime.add(Calendar.DATE, 6);
                long lEndDateTime = cEndDateTime.getTimeInMillis();

                if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) {

                    dbData = gwsDB.measurementTable.GetDataForGraphWeekly2(tid, selectedMTypeData.getMtid(), selectedMTypeData.getTypeUnit(), lStartDateTime, lEndDateTime);

                    SetGraphDataValues(dbData, true, lStartDateTime, lEndDateTime);
                }else {

                    dbData = gwsDB.measurementTable.GetDataForGraphWeekly(tid, selectedMTypeData.getMtid(), selectedMTypeData.getTypeUnit(), lStartDateTime, lEndDateTime);

                    SetGraphDataValues(dbData, false, lStartDateTime, lEndDateTime);
                }

                values = graphWeekValues;
                if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) values2 = graphWeekValues2;
                horlabels = graphWeekHorlabels;
                // For example, a weekly title reads "<first day> - <last day> (<unit>)", and the
                // unit part is left out when the unit is blank.
                weeklyTitle = dateFormat.format(new Date(lStartDateTime)) + " - " + dateFormat.format(new Date(lEndDateTime)) + (selectedMTypeData.getTypeUnit()!=null && selectedMTypeData.getTypeUnit().trim().length()>0 ? " ("+selectedMTypeData.getTypeUnit()+")" : "");
                graphWeeklyDataFlag = 1;
            }else{
                values = graphWeekValues;
                if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) values2 = graphWeekValues2;
                horlabels = graphWeekHorlabels;
            }
        }

        if (graphMode==2){
            if (graphMonthlyDataFlag == 0){
                Calendar cStartDateTime = Calendar.getInstance();
                cStartDateTime.setTime(graphCurrDate);
                cStartDateTime.set(Calendar.DATE, 1);
                long lStartDateTime = cStartDateTime.getTimeInMillis();
                Calendar cEndDateTime = Calendar.getInstance();
                cEndDateTime.setTime(new Date(lStartDateTime));
                cEndDateTime.set(Calendar.HOUR_OF_DAY, 23);
                cEndDateTime.set(Calendar.MINUTE, 59);
                cEndDateTime.set(Calendar.DATE, cEndDateTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                long lEndDateTime = cEndDateTime.getTimeInMillis();

                if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) {

                    dbData = gwsDB.measurementTable.GetDataForGraphMonthly2(tid, selectedMTypeData.getMtid(), selectedMTypeData.getTypeUnit(), lStartDateTime, lEndDateTime);

                    SetGraphDataValues(dbData, true, lStartDateTime, lEndDateTime);
                }else {

                    dbData = gwsDB.measurementTable.GetDataForGraphMonthly(tid, selectedMTypeData.getMtid(), selectedMTypeData.getTypeUnit(), lStartDateTime, lEndDateTime);

                    SetGraphDataValues(dbData, false, lStartDateTime, lEndDateTime);
                }

                values = graphMonthValues;
                if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) values2 = graphMonthValues2;
                horlabels = graphMonthHorlabels;
                // The monthly title is the full month name and year of graphCurrDate, plus the
                // unit when one is set.
                SimpleDateFormat sdf1 = new SimpleDateFormat("MMMM-yyyy");
                monthlyTitle = sdf1.format(graphCurrDate) + (selectedMTypeData.getTypeUnit()!=null && selectedMTypeData.getTypeUnit().trim().length()>0 ? " ("+selectedMTypeData.getTypeUnit()+")" : "");
                graphMonthlyDataFlag = 1;
            }else{
                values = graphMonthValues;
                if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) values2 = graphMonthValues2;
                horlabels = graphMonthHorlabels;
            }
        }

        if (graphMode == 3){

            if (graphDailyDataFlag == 0){

                Calendar cStartDateTime = Calendar.getInstance();
                cStartDateTime.setTime(graphCurrDate);
                long lStartDateTime = cStartDateTime.getTimeInMillis();
                Calendar cEndDateTime = Calendar.getInstance();
                cEndDateTime.setTime(new Date(lStartDateTime));
                cEndDateTime.set(Calendar.HOUR_OF_DAY, 23);
                cEndDateTime.set(Calendar.MINUTE, 59);
                long lEndDateTime = cEndDateTime.getTimeInMillis();

                if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) {

                    dbData = gwsDB.measurementTable.GetDataForGraphDaily2(tid, selectedMTypeData.getMtid(), selectedMTypeData.getTypeUnit(), lStartDateTime, lEndDateTime);

                    SetGraphDataValues(dbData, true, lStartDateTime, lEndDateTime);
                }else {

                    dbData = gwsDB.measurementTable.GetDataForGraphDaily(tid, selectedMTypeData.getMtid(), selectedMTypeData.getTypeUnit(), lStartDateTime, lEndDateTime);

                    SetGraphDataValues(dbData, false, lStartDateTime, lEndDateTime);
                }

                values = graphDailyValues;
                if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) values2 = graphDailyValues2;
                horlabels = graphDailyHorlabels;
                dailyTitle = dateFormat.format(graphCurrDate) + (selectedMTypeData.getTypeUnit()!=null && selectedMTypeData.getTypeUnit().trim().length()>0 ? " ("+selectedMTypeData.getTypeUnit()+")" : "");
                graphDailyDataFlag = 1;
            }else{
                values = graphDailyValues;
                if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) values2 = graphDailyValues2;
                horlabels = graphDailyHorlabels;
            }
        }

        // The first call creates the view with the current series and adds it to the container.
        // Later calls update the same view, also clearing the second series when the type has only
        // one value.
        if (graphView == null) {
            if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure"))
                graphView = new GWSGraphView(this, values, values2, (graphMode==1 ? weeklyTitle : (graphMode==2 ? monthlyTitle : dailyTitle)), horlabels, graphMode, true, graphType);
            else
                graphView = new GWSGraphView(this, values, null, (graphMode==1 ? weeklyTitle : (graphMode==2 ? monthlyTitle : dailyTitle)), horlabels, graphMode, false, graphType);
            graphViewW.addView(graphView);
        } else {
            graphView.setValues(values);
            if (selectedMTypeData.getTypeName()!=null && selectedMTypeData.getTypeName().trim().length()>0 && selectedMTypeData.getTypeName().trim().equalsIgnoreCase("Blood Pressure")) {
                graphView.setValues2(values2);
                graphView.setValues2Flag(true);
            }else{
                graphView.setValues2(null);
                graphView.setValues2Flag(false);
            }
            graphView.setHorlabels(horlabels);
            graphView.setGraphMode(graphMode);
            graphView.setType(graphType);
            graphView.setTitle((graphMode==1 ? weeklyTitle : (graphMode==2 ? monthlyTitle : dailyTitle)));
            graphView.invalidate();
        }
    }

    /**
     * Fills one slot per day (week or month) or per hour (day) by comparing each slot's formatted
     * date or hour with the row's getMmDate text. It assumes rows come in slot order, at most one
     * per slot. Slots with no match stay 0, and a non-numeric val1 or val2 makes Float.parseFloat
     * throw.
     */
    private void SetGraphDataValues(List<MeasurementData> pData, boolean is2Values, long pStartDateTime, long pEndDateTime){
        if (graphMode == 1){
            if (pData!=null && pData.size() > 0) {
                graphWeekValues = new float[7];
                graphWeekValues2 = new float[7];
                Calendar tc1 = Calendar.getInstance();
                tc1.setTimeInMillis(pStartDateTime);

                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");//Should be local time

                // dataCtrS is the first row still unmatched. For example, with rows for Monday and
                // Thursday: Sunday scans both rows and gets 0; Monday matches row 0 and dataCtrS
                // becomes 1; Tuesday and Wednesday miss row 1; Thursday matches it and dataCtrS
                // becomes 2; Friday and Saturday take the else branch and get 0.
                int dataCtrS = 0;
                for (int ctr=0;ctr<7;ctr++){
                    if (dataCtrS < pData.size()) {
                        for (int dataCtr = dataCtrS; dataCtr < pData.size(); dataCtr++) {
                            if (sdf1.format(tc1.getTime()).equalsIgnoreCase(pData.get(dataCtr).getMmDate())) {
                                graphWeekValues[ctr] = Float.parseFloat(pData.get(dataCtr).getVal1());
                                if (is2Values) graphWeekValues2[ctr] = Float.parseFloat(pData.get(dataCtr).getVal2());
                                dataCtrS++;
                                break;
                            }else {
                                graphWeekValues[ctr] = 0;
                                if (is2Values) graphWeekValues2[ctr] = 0;
                            }
                        }
                    }else{
                        graphWeekValues[ctr] = 0;
                        if (is2Values) graphWeekValues2[ctr]=0;
                    }
                    tc1.add(Calendar.DATE,1);
                }
            }else{
                // The second-series array is replaced only for two-value types.
                graphWeekValues = new float[]{0,0,0,0,0,0,0};
                if (is2Values) graphWeekValues2 = new float[]{0,0,0,0,0,0,0};
            }
        }

        if (graphMode == 2){
            if (pData!=null && pData.size() > 0) {
                Calendar tc1 = Calendar.getInstance();
                tc1.setTimeInMillis(pStartDateTime);
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");//Should be local time
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd");//Should be local time
                int dataCtrS = 0;
                // Array length is the day-of-month of the range end, so 28 to 31 slots; labels are
                // "1" to that number.
                int monthEndDate = Integer.valueOf(sdf2.format(new Date(pEndDateTime)));
                graphMonthValues = new float[monthEndDate];
                graphMonthValues2 = new float[monthEndDate];
                graphMonthHorlabels = new String[monthEndDate];
                for (int ctr=0;ctr<monthEndDate;ctr++){
                    graphMonthHorlabels[ctr] = String.valueOf(ctr+1);
                    if (dataCtrS < pData.size()) {
                        for (int dataCtr = dataCtrS; dataCtr < pData.size(); dataCtr++) {
                            if (sdf1.format(tc1.getTime()).equalsIgnoreCase(pData.get(dataCtr).getMmDate())) {
                                graphMonthValues[ctr] = Float.parseFloat(pData.get(dataCtr).getVal1());
                                if (is2Values) graphMonthValues2[ctr] = Float.parseFloat(pData.get(dataCtr).getVal2());
                                dataCtrS++;
                                break;
                            }else {
                                graphMonthValues[ctr] = 0;
                                if (is2Values) graphMonthValues2[ctr] = 0;
                            }
                        }
                    }else{
                        graphMonthValues[ctr] = 0;
                        if (is2Values) graphMonthValues2[ctr]=0;
                    }
                    tc1.add(Calendar.DATE,1);
                }
            }else {
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd");//Should be local time
                int monthEndDate = Integer.valueOf(sdf2.format(new Date(pEndDateTime)));
                graphMonthValues = new float[monthEndDate];
                if (is2Values) graphMonthValues2 = new float[monthEndDate];
                graphMonthHorlabels = new String[monthEndDate];
                for (int ctr=0;ctr<monthEndDate;ctr++){
                    graphMonthHorlabels[ctr] = String.valueOf(ctr+1);
                    graphMonthValues[ctr] = 0;
                    if (is2Values) graphMonthValues2[ctr]=0;
                }
            }
        }

        // 24 hourly slots. The comparison uses the hour without a leading zero ("H"), so daily
        // rows need that hour text in their MmDate field to match.
        if (graphMode == 3){
            graphDailyValues = new float[24];
            graphDailyValues2 = new float[24];
            if (pData!=null && pData.size() > 0) {
                Calendar tc1 = Calendar.getInstance();
                tc1.setTimeInMillis(pStartDateTime);
                SimpleDateFormat sdf1 = new SimpleDateFormat("H");//Should be local time
                int dataCtrS = 0;
                for (int ctr=0;ctr<24;ctr++){
                    if (dataCtrS < pData.size()) {
                        for (int dataCtr = dataCtrS; dataCtr < pData.size(); dataCtr++) {
                            if (sdf1.format(tc1.getTime()).equalsIgnoreCase(pData.get(dataCtr).getMmDate())) {
                                graphDailyValues[ctr] = Float.parseFloat(pData.get(dataCtr).getVal1());
                                if (is2Values) graphDailyValues2[ctr] = Float.parseFloat(pData.get(dataCtr).getVal2());
                                dataCtrS++;
                                break;
                            }else {
                                graphDailyValues[ctr] = 0;
                                if (is2Values) graphDailyValues2[ctr] = 0;
                            }
                        }
                    }else{
                        graphDailyValues[ctr] = 0;
                        if (is2Values) graphDailyValues2[ctr]=0;
                    }
                    // Adding HOUR steps one hour at a time, like HOUR_OF_DAY, so slot ctr is hour
                    // ctr of the anchor day.
                    tc1.add(Calendar.HOUR,1);
                }
            }else{
                for (int ctr=0;ctr<24;ctr++){
                    graphDailyValues[ctr] = 0;
                    if (is2Values) graphDailyValues2[ctr]=0;
                }
            }
        }
    }

    /**
     * Marks all three periods stale so the next ShowGraph queries again; it does not redraw by
     * itself.
     */
    public void ResetGraphData(){
        graphDailyDataFlag = 0;
        graphWeeklyDataFlag = 0;
        graphMonthlyDataFlag = 0;
    }

    /**
     * Toggles the graph and then reloads the values list, because isGraphOn decides between the
     * graph's period and all values. ShowGraph is called only when the current mode's data is
     * stale; otherwise the existing view is shown as it was.
     */
    public void mtlgraphshbc(View v){
        if (graphViewWC.getVisibility()==View.VISIBLE) {
            graphViewWC.setVisibility(View.GONE);
            graphShowHideB.setImageResource(R.drawable.show_graph);
            isGraphOn = false;
            SetList("", 3);
        }else{
            if ((graphDailyDataFlag==0 && graphMode==3) || graphWeeklyDataFlag==0 && graphMode==1 || graphMonthlyDataFlag==0 && graphMode==2) {
                ShowGraph();
            }
            graphViewWC.setVisibility(View.VISIBLE);
            graphShowHideB.setImageResource(R.drawable.hide_graph);
            isGraphOn = true;
            SetList("", 3);
        }
    }
    /**
     * Switches the existing graph to a line chart; graphView must already exist, which it does
     * once ShowGraph has run.
     */
    public void mtlgraphlgbc(View v){
        graphType = GWSGraphView.LINE;
        graphView.setType(graphType);
        graphView.invalidate();
    }

    /**
     * Switches the existing graph back to bars and redraws it.
     */
    public void mtlgraphbgbc(View v){
        graphType = GWSGraphView.BAR;
        graphView.setType(graphType);
        graphView.invalidate();
    }
    /**
     * Moves the anchor back one day, week or month and marks all periods stale, since every cached
     * array belonged to the old anchor. A monthly step from the 31st into a 30-day month lands on
     * the 30th, which still gives the right month range.
     */
    public void mtlgraphlprevbc(View v){
        Calendar tc1 = Calendar.getInstance();
        tc1.setTime(graphCurrDate);
        if (graphMode==3) {
            tc1.add(Calendar.DATE, -1);
            graphCurrDate.setTime(tc1.getTimeInMillis());
        }
        if (graphMode==1) {
            tc1.add(Calendar.DATE, -7);
            graphCurrDate.setTime(tc1.getTimeInMillis());
        }
        if (graphMode==2) {
            tc1.add(Calendar.MONTH, -1);
            graphCurrDate.setTime(tc1.getTimeInMillis());
        }
        graphDailyDataFlag = 0;
        graphWeeklyDataFlag = 0;
        graphMonthlyDataFlag = 0;
        if (isGraphOn) ShowGraph();
        SetList("", 3);
    }
    /**
     * Moves the anchor forward one day, week or month, marking all periods stale and refreshing
     * the graph and the list just as the previous-period handler does.
     */
    public void mtlgraphlnextbc(View v){
        Calendar tc1 = Calendar.getInstance();
        tc1.setTime(graphCurrDate);
        if (graphMode==3) {
            tc1.add(Calendar.DATE, 1);
            graphCurrDate.setTime(tc1.getTimeInMillis());
        }
        if (graphMode==1) {
            tc1.add(Calendar.DATE, 7);
            graphCurrDate.setTime(tc1.getTimeInMillis());
        }
        if (graphMode==2) {
            tc1.add(Calendar.MONTH, 1);
            graphCurrDate.setTime(tc1.getTimeInMillis());
        }
        graphDailyDataFlag = 0;
        graphWeeklyDataFlag = 0;
        graphMonthlyDataFlag = 0;
        if (isGraphOn) ShowGraph();
        SetList("", 3);
    }

    /**
     * Switching period keeps the flags, so a period already loaded for the current anchor is
     * redrawn from its cache; the list is reloaded for the new range.
     */
    public void mtlgraphdbc(View v){
        graphMode=3;
        if (isGraphOn) ShowGraph();
        SetList("", 3);
    }
    /**
     * Weekly view; the cached week arrays are reused when graphWeeklyDataFlag is 1.
     */
    public void mtlgraphwbc(View v){
        graphMode=1;
        if (isGraphOn) ShowGraph();
        SetList("", 3);
    }
    /**
     * Monthly view; the cached month arrays and labels are reused when graphMonthlyDataFlag is 1.
     */
    public void mtlgraphmbc(View v){
        graphMode=2;
        if (isGraphOn) ShowGraph();
        SetList("", 3);
    }
    /**
     * Hides the soft keyboard for whichever view has focus; it does nothing when no view is
     * focused.
     */
    public void HideKeyboard(){
        //Hiding Keyboard
        View viewH = this.getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
    }
    /**
     * Selects the entry whose DDObj id equals pValue; with no match, the first entry (index 0) is
     * selected.
     */
    private void SetSpinnerSelected(Spinner pSpinnerI, int pValue){
        ArrayAdapter<DDObj> dataAdapter = (ArrayAdapter<DDObj>) pSpinnerI.getAdapter();
        int si=0;
        for (int i=0;i<dataAdapter.getCount();i++){
            if (dataAdapter.getItem(i).getId()==pValue){
                si=i;
                break;
            }
        }
        pSpinnerI.setSelection(si);
    }
    /**
     * Pain scale ids 0 to 5 are added in order, so each id equals its position; mmfsavebc depends
     * on this when it reads getSelectedItemId.
     */
    protected void SetValue1Spinner(Spinner pSpinnerI){
        List<DDObj> spTemp = new ArrayList<>();
        spTemp.add(new DDObj("0 - No Pain",0));
        spTemp.add(new DDObj("1 - Mild",1));
        spTemp.add(new DDObj("2 - Moderate",2));
        spTemp.add(new DDObj("3 - Severe",3));
        spTemp.add(new DDObj("4 - Very Severe",4));
        spTemp.add(new DDObj("5 - Worst",5));
        ArrayAdapter<DDObj> dataAdapter = new ArrayAdapter<DDObj> (this, android.R.layout.simple_spinner_item, spTemp);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pSpinnerI.setAdapter(dataAdapter);
    }

    /**
     * Maps the current mode to a help topic id, with modes 4 and 5 sharing one; an unexpected mode
     * sends "0". The title depends on whether a treatment id is set.
     */
    public void TMHelpB(View v){
        if (helpDialog == null )  helpDialog = new HelpFragment();
        Bundle args = new Bundle();
        int mhid=0;
        switch (currMode){
            case 1: mhid = 61; break;
            case 2: mhid = 64; break;
            case 3: mhid = 62; break;
            case 4: mhid = 63; break;
            case 5: mhid = 63; break;
        }
        args.putString("helpId", String.valueOf(mhid));
        args.putString("helpTitle", (tid>0 ? "Treatment Measurements" : "Measurements"));
        helpDialog.setArguments(args);
        helpDialog.show(getSupportFragmentManager(), "HelpFragment");
    }

    @Override
    public void onHelpDialogPositiveClick(){}
}
