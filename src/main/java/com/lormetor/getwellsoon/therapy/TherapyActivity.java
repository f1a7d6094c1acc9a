/*
 * Lists the therapies that belong to one treatment and lets the user add, edit and delete them and
 * open their logs. The treatment comes from the launching intent. One screen switches between a
 * list mode and a form mode through currMode and setScreen. The list is rebuilt from the therapy
 * table by SetList and prepareListData, filtered by the treatment id and an optional search text.
 * The form collects a name, dates, doctor, reminder offset and a Daily, Weekly or Intervals
 * schedule whose time and dose rows live in ListViews backed by MedicineTimeAdapter; row 0 of each
 * such list is a caption row, and real entries start at row 1. thefsavebc validates, writes the
 * therapy and its frequency rows, and, when the therapy is active, schedules one alarm through
 * AlarmMgr for the row flagged as the current alarm, while dow and edow track which weekday
 * carries that alarm.
 */
package com.lormetor.getwellsoon.therapy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.alarms.AlarmData;
import com.lormetor.getwellsoon.alarms.AlarmMgr;
import com.lormetor.getwellsoon.medicine.MedicineTimeAdapter;
import com.lormetor.getwellsoon.medicine.MedicineTimeData;
import com.lormetor.getwellsoon.treatment.TreatmentData;
import com.lormetor.getwellsoon.treatment.TreatmentList;
import com.lormetor.getwellsoon.utils.DDObj;
import com.lormetor.getwellsoon.utils.HelpFragment;
import com.lormetor.getwellsoon.utils.MedicineLogFragment;
import com.lormetor.getwellsoon.utils.MedicineTimeFragment;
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
 * Receives the callbacks of three dialog fragments: the dose/time editor (onDialogPositiveClick),
 * the log viewer and the help dialog, each shown with getSupportFragmentManager from this
 * activity.
 */
public class TherapyActivity extends AppCompatActivity
        implements MedicineTimeFragment.MedicineDialogListener,MedicineLogFragment.MedicineLogDialogListener,
        HelpFragment.HelpDialogListener{

    /**
     * Same view as sh_expandlist; each group is one therapy, and its only child is that same
     * therapy object, so expanding a row shows its details.
     */
    ExpandableListView expListView;
    GWSDBAdapter gwsDB;
    /**
     * Starts true so the first onResume after onCreate does not reload; onPause clears it so a
     * return to the screen in list mode reloads once.
     */
    boolean listRefresh=true;
    /**
     * Set right after an insert so the saved row is scrolled to and expanded; thefsavebc clears it
     * again at its end whether or not the save ran.
     */
    boolean addFlag=false;
    /**
     * Mid of the row just saved or being edited; prepareListData looks for it and stores its list
     * index in dataPos.
     */
    long dataId=0;
    /**
     * Index of the dataId row in the rebuilt list, or -1 when the row is not in the current
     * (possibly filtered) result.
     */
    int dataPos=-1;
    int searchRowsCount=0;
    /**
     * Treatment id from the intent extras; it filters the list, goes into new therapy rows and
     * alarms, and stays -1 when the extras bundle is absent.
     */
    private int tid=-1;
    private String treatmentName="";
    /**
     * These three values are handed back through TreatmentList static fields when this screen is
     * left in list mode, so the treatment list can restore its expanded group and search state.
     */
    private int tladdmodgrouppos=-1;
    private int tlsearchFlag=-1;
    private String tlsearchText="";
    /**
     * Loaded in onCreate only when tid is positive; setScreen (new form), isValid and trfedbc read
     * its start and end dates as bounds for the therapy's dates.
     */
    private TreatmentData treatmentData=null;


    /**
     * 1 while a search filter is active, 0 otherwise; performSearch toggles it, and SetList,
     * onResume and the post-save reload all branch on it.
     */
    int searchFlag=0;
    EditText searchText=null;
    ImageButton searchB=null;
    TextView msgT=null;
    /**
     * Therapy under edit (set by MedEditB to the list's own object, so setter calls change that
     * object) or the row just built by an insert.
     */
    TherapyData medData = null;
    List<TherapyData> listDataHeader;
    HashMap<Integer, List<TherapyData>> listDataChild;
    /**
     * Besides driving setScreen, the spinner and checkbox listeners test this value, and in list
     * mode they only reset controls instead of rebuilding time lists.
     */
    int currMode=1; //1-List; 2-Form
    int formMode=1; //1-New; 2-Edit
    /**
     * List position of the row being edited; after an edit it is passed to SetList so the list
     * scrolls back to roughly the same place.
     */
    int selectedPos=0;
    int totCount=0;

    TherapyData TherapyData=null;

    private EditText medfMedName=null;
    private EditText medfStartDate=null;
    private EditText medfEndDate=null;
    private EditText medfintervalfreqv=null;
    private EditText medfNotes=null;
    private Spinner medfUnits=null;
    private Spinner medfFreqs=null;
    private Spinner thefDoctor=null;
    private Spinner thefReminder=null;
    private Spinner medfdailyFreqs=null;
    private Spinner medfsunFreqs=null;
    private Spinner medfmonFreqs=null;
    private Spinner medftueFreqs=null;
    private Spinner medfwedFreqs=null;
    private Spinner medfthuFreqs=null;
    private Spinner medffriFreqs=null;
    private Spinner medfsatFreqs=null;
    private Spinner medfintervalFreqs=null;
    private ListView medfdailyFreqLV=null;
    private ListView medfsunFreqLV=null;
    private ListView medfmonFreqLV=null;
    private ListView medftueFreqLV=null;
    private ListView medfwedFreqLV=null;
    private ListView medfthuFreqLV=null;
    private ListView medffriFreqLV=null;
    private ListView medfsatFreqLV=null;
    private ListView medfintervalFreqLV=null;
    /**
     * Order is fixed by onCreate: index 0 daily, indices 1 to 7 Sunday to Saturday, index 8
     * intervals; the weekly save loops use indices 1..7 directly as the stored day-of-week value.
     */
    List<ListView> allFreqLists=new ArrayList<ListView>();
    private CheckBox medfsuncb=null;
    private CheckBox medfmoncb=null;
    private CheckBox medftuecb=null;
    private CheckBox medfwedcb=null;
    private CheckBox medfthucb=null;
    private CheckBox medffricb=null;
    private CheckBox medfsatcb=null;
    private Switch medfIsActive=null;

    RelativeLayout sh_formcontent =null;
    TextView sh_listmsg =null;
    ExpandableListView sh_expandlist =null;
    EditText sh_searchtxt =null;
    ImageButton sh_searchb =null;
    FloatingActionButton sh_fab =null;
    /**
     * Only one of the three schedule panels is visible at a time, chosen by the position of the
     * main frequency spinner in SetFreqMainSpinnerClicks.
     */
    RelativeLayout sh_rdaily =null;
    RelativeLayout sh_rweekly =null;
    RelativeLayout sh_rinterval =null;

    /**
     * Per-day wrappers: CheckBoxCheck hides a day's wrapper when its checkbox is cleared, and
     * setScreen hides the wrappers of unchecked days.
     */
    LinearLayout sunwrapper=null;
    LinearLayout monwrapper=null;
    LinearLayout tuewrapper=null;
    LinearLayout wedwrapper=null;
    LinearLayout thuwrapper=null;
    LinearLayout friwrapper=null;
    LinearLayout satwrapper=null;
    /**
     * Per-day rows holding each checkbox; CheckBoxCheck recolours their background to show whether
     * the day is selected.
     */
    LinearLayout sunwrappertl=null;
    LinearLayout monwrappertl=null;
    LinearLayout tuewrappertl=null;
    LinearLayout wedwrappertl=null;
    LinearLayout thuwrappertl=null;
    LinearLayout friwrappertl=null;
    LinearLayout satwrappertl=null;
    RelativeLayout medfsuncurralarmlayoutrl=null;
    RelativeLayout medfmoncurralarmlayoutrl=null;
    RelativeLayout medftuecurralarmlayoutrl=null;
    RelativeLayout medfwedcurralarmlayoutrl=null;
    RelativeLayout medfthucurralarmlayoutrl=null;
    RelativeLayout medffricurralarmlayoutrl=null;
    RelativeLayout medfsatcurralarmlayoutrl=null;
    /**
     * Row and layout that CheckBoxCheck's sibling SetIsActiveChange shows only while the active
     * switch is on, hiding every schedule control for inactive therapies.
     */
    TableRow activeStr7=null;
    RelativeLayout activeSdoseRL=null;
    /**
     * Calendar.DAY_OF_WEEK value (1 Sunday to 7 Saturday) of the weekday whose list carries the
     * current-alarm marker in weekly mode; ResetForm sets it to today's weekday.
     */
    int dow=0;
    /**
     * Weekday of the start date; when the alarm day dow is moved to a later checked weekday, the
     * save step adds the gap between edow and dow to the alarm date.
     */
    int edow=0;
    private  ScrollView formSV=null;
    /**
     * Text of the start date as last set by ResetForm or the new-form branch of setScreen.
     */
    private String FormCurrDate="";
    /**
     * Count of log entries for the therapy under edit; a non-zero count disables the start-date
     * field in MedEditB.
     */
    private int mtCount=0;
    /**
     * Alarm row found for the edited therapy; used to flag the matching frequency row, to keep an
     * unchanged interval's alarm date, and to cancel the old alarm; cleared after a new alarm is
     * set.
     */
    private AlarmData editAlarmData=null;
    /**
     * Alarm row looked up by the therapy's stored alarm id; on edit its two ids are copied into
     * the replacement alarm before it is handed to AlarmMgr.
     */
    private AlarmData editAlarmDataForIsActive=null;
    /**
     * Built once on the first delete and reused; MedDelB re-sets its positive button each later
     * time.
     */
    AlertDialog.Builder alertDB = null;
    AlertDialog alertD = null;
    /**
     * Delete context captured by MedDelB, because the confirm button runs DeleteConfirm later,
     * after the dialog is dismissed.
     */
    int gd_pos=0;
    int gd_mid=0;
    int gd_aid=0;
    Context gd_context=null;
    DialogFragment logDialog=new MedicineLogFragment();

    /**
     * Format "dd-MMM-yyyy" shared by all date fields, pickers, validation and alarm date
     * arithmetic; created in onCreate before anything parses.
     */
    private SimpleDateFormat dateFormat=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_therapy);
        // The up arrow enabled here is handled as android.R.id.home in onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colornscrimson));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Requests a banner ad for the ad view; onDestroy destroys the same view.
        AdView mAdView = (AdView) findViewById(R.id.theladView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The add button opens an empty form in new mode: ResetForm clears the widgets first, and
        // mtCount is zeroed, so setScreen's new-form branch can fill the start and end dates from
        // the treatment.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.thelfab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetForm();
                currMode=2; //1-List; 2-Form
                formMode=1; //1-New; 2-Edit;
                mtCount=0;
                setScreen();
            }
        });
        // A missing extras bundle throws here and leaves every field at its default; a missing key
        // only makes getInt return 0 or getString return null.
        try {
            Bundle params = getIntent().getExtras();
            tid=params.getInt("TreatmentFormID");
            treatmentName=params.getString("TreatmentFormName");
            tladdmodgrouppos=params.getInt("TreatmentFormPos");
            tlsearchFlag=params.getInt("TreatmentFormSearchFlag");
            tlsearchText=params.getString("TreatmentFormSearchText");
        }
        catch (Exception e){}

        // Keeps at most one group expanded: expanding a different group collapses the one opened
        // before it.
        expListView= (ExpandableListView) findViewById(R.id.therapyListView) ;
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup)
                    expListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        // The sh_* references are the views setScreen toggles; several point at the same views as
        // msgT, searchText, searchB and expListView.
        formSV = (ScrollView) findViewById(R.id.THEFScrollView0);
        sh_formcontent = (RelativeLayout) findViewById(R.id.therapyformcontent);
        sh_listmsg = (TextView) findViewById(R.id.thelmsgt);
        sh_expandlist = (ExpandableListView) findViewById(R.id.therapyListView);
        sh_searchtxt = (EditText) findViewById(R.id.thelsearchtextr);
        sh_searchb = (ImageButton) findViewById(R.id.thelsearchb);
        sh_fab = (FloatingActionButton) findViewById(R.id.thelfab);
        sh_rdaily= (RelativeLayout) findViewById(R.id.thefdailyfreqlayout);
        sh_rweekly= (RelativeLayout) findViewById(R.id.thefweeklyfreqlayout);
        sh_rinterval= (RelativeLayout) findViewById(R.id.thefintervalfreqlayout);


        msgT =(TextView) findViewById(R.id.thelmsgt);
        msgT.setText("");

        searchText=(EditText) findViewById(R.id.thelsearchtextr);
        searchB=(ImageButton) findViewById(R.id.thelsearchb);
        // Any editor action from the keyboard runs the same search toggle as the search button;
        // returning true consumes the event.
        searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                performSearch();
                return true;
            }
        });
        // Must run before SetDoctorReminder and SetList below, which read the doctor and therapy
        // tables.
        openDB();
        medfsuncurralarmlayoutrl=(RelativeLayout)findViewById(R.id.thefsuncurralarmlayout);
        medfmoncurralarmlayoutrl=(RelativeLayout)findViewById(R.id.thefmoncurralarmlayout);
        medftuecurralarmlayoutrl=(RelativeLayout)findViewById(R.id.theftuecurralarmlayout);
        medfwedcurralarmlayoutrl=(RelativeLayout)findViewById(R.id.thefwedcurralarmlayout);
        medfthucurralarmlayoutrl=(RelativeLayout)findViewById(R.id.thefthucurralarmlayout);
        medffricurralarmlayoutrl=(RelativeLayout)findViewById(R.id.theffricurralarmlayout);
        medfsatcurralarmlayoutrl=(RelativeLayout)findViewById(R.id.thefsatcurralarmlayout);

        medfMedName = (EditText) findViewById(R.id.thefmname);
        medfStartDate = (EditText) findViewById(R.id.thefstartdate);
        medfEndDate = (EditText) findViewById(R.id.thefenddate);
        medfNotes = (EditText) findViewById(R.id.thefnotes);
        medfUnits = (Spinner) findViewById(R.id.thefmunit);
        medfFreqs = (Spinner) findViewById(R.id.thefmfreq);
        medfIsActive = (Switch) findViewById(R.id.thefisactive);
        thefDoctor = (Spinner) findViewById(R.id.thefdoctor);
        thefReminder = (Spinner) findViewById(R.id.thefreminder);

        // Day count spinners: one for the daily schedule and one for each weekday; SetHowManyFreq
        // gives them all the 0..12 list.
        medfdailyFreqs = (Spinner) findViewById(R.id.thefdailyfreqs);
        medfsunFreqs = (Spinner) findViewById(R.id.thefsunfreqs);
        medfmonFreqs = (Spinner) findViewById(R.id.thefmonfreqs);
        medftueFreqs = (Spinner) findViewById(R.id.theftuefreqs);
        medfwedFreqs = (Spinner) findViewById(R.id.thefwedfreqs);
        medfthuFreqs = (Spinner) findViewById(R.id.thefthufreqs);
        medffriFreqs = (Spinner) findViewById(R.id.theffrifreqs);
        medfsatFreqs = (Spinner) findViewById(R.id.thefsatfreqs);
        medfintervalFreqs=(Spinner) findViewById(R.id.thefintervalfreqs);


        // Each spinner above has a matching list of time and dose rows that its selection listener
        // rebuilds.
        medfdailyFreqLV = (ListView) findViewById(R.id.thefdailymedtimelistview);
        medfsunFreqLV = (ListView) findViewById(R.id.thefsunmedtimelistview);
        medfmonFreqLV = (ListView) findViewById(R.id.thefmonmedtimelistview);
        medftueFreqLV = (ListView) findViewById(R.id.theftuemedtimelistview);
        medfwedFreqLV = (ListView) findViewById(R.id.thefwedmedtimelistview);
        medfthuFreqLV = (ListView) findViewById(R.id.thefthumedtimelistview);
        medffriFreqLV = (ListView) findViewById(R.id.theffrimedtimelistview);
        medfsatFreqLV = (ListView) findViewById(R.id.thefsatmedtimelistview);
        medfintervalFreqLV=(ListView) findViewById(R.id.thefintervalmedtimelistview);

        // The insertion order here defines the indices the weekly save loop relies on (1 = Sunday
        // ... 7 = Saturday).
        allFreqLists.add(medfdailyFreqLV);
        allFreqLists.add(medfsunFreqLV);
        allFreqLists.add(medfmonFreqLV);
        allFreqLists.add(medftueFreqLV);
        allFreqLists.add(medfwedFreqLV);
        allFreqLists.add(medfthuFreqLV);
        allFreqLists.add(medffriFreqLV);
        allFreqLists.add(medfsatFreqLV);
        allFreqLists.add(medfintervalFreqLV);


        medfsuncb = (CheckBox) findViewById(R.id.thefsuncb);
        medfmoncb = (CheckBox) findViewById(R.id.thefmoncb);
        medftuecb = (CheckBox) findViewById(R.id.theftuecb);
        medfwedcb = (CheckBox) findViewById(R.id.thefwedcb);
        medfthucb = (CheckBox) findViewById(R.id.thefthucb);
        medffricb = (CheckBox) findViewById(R.id.theffricb);
        medfsatcb = (CheckBox) findViewById(R.id.thefsatcb);

        sunwrapper = (LinearLayout) findViewById(R.id.thefsunfreqlayoutwrapper);
        monwrapper = (LinearLayout) findViewById(R.id.thefmonfreqlayoutwrapper);
        tuewrapper = (LinearLayout) findViewById(R.id.theftuefreqlayoutwrapper);
        wedwrapper = (LinearLayout) findViewById(R.id.thefwedfreqlayoutwrapper);
        thuwrapper = (LinearLayout) findViewById(R.id.thefthufreqlayoutwrapper);
        friwrapper = (LinearLayout) findViewById(R.id.theffrifreqlayoutwrapper);
        satwrapper = (LinearLayout) findViewById(R.id.thefsatfreqlayoutwrapper);
        sunwrappertl = (LinearLayout) findViewById(R.id.thefsunlv);
        monwrappertl = (LinearLayout) findViewById(R.id.thefmonlv);
        tuewrappertl = (LinearLayout) findViewById(R.id.theftuelv);
        wedwrappertl = (LinearLayout) findViewById(R.id.thefwedlv);
        thuwrappertl = (LinearLayout) findViewById(R.id.thefthulv);
        friwrappertl = (LinearLayout) findViewById(R.id.theffrilv);
        satwrappertl = (LinearLayout) findViewById(R.id.thefsatlv);



        medfintervalfreqv= (EditText) findViewById(R.id.thefintervalfreqv);
        activeStr7 = (TableRow) findViewById(R.id.thefrow7);
        activeSdoseRL = (RelativeLayout) findViewById(R.id.theffreqlayout);

        // Both calendars start at the current date; they seed the two date pickers created below.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // Created before the parse attempts below, which use it.
        dateFormat=new SimpleDateFormat("dd-MMM-yyyy");

        // If the field text does not parse, the exception is ignored and the calendar keeps the
        // current date.
        if(medfStartDate.getText()!=null && medfStartDate.getText().toString().trim().length()>=0){
            try {
                Date d1=dateFormat.parse(medfStartDate.getText().toString());
                startCalendar.setTime(d1);
            }
            catch (Exception e){}
        }

        if(medfEndDate.getText()!=null && medfEndDate.getText().toString().trim().length()>=0){
            try {
                Date d1=dateFormat.parse(medfEndDate.getText().toString());
                endCalendar.setTime(d1);
            }
            catch (Exception e){}
        }

        // TYPE_NULL blocks typing, so the date can only be set through the picker; both focus and
        // click open it, because the first tap on an unfocused field only gives it focus.
        medfStartDate.setInputType(InputType.TYPE_NULL);
        medfStartDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    HideKeyboard();
                    startDateDatePicker.show();
                }
            }
        });
        medfStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard();
                startDateDatePicker.show();
            }
        });
        // Assigned after the listeners above are registered; they only use it when fired, after
        // onCreate has finished.
        startDateDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            int tdow=0;
            // Formats the chosen date and, in a new form where dow is already set, moves the
            // weekly current-alarm marker to the new weekday; e.g. Monday (2) to Wednesday (4)
            // calls ResetWeeklyAlarmOnSDChange(2,4). dow and edow then both take the new weekday.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                medfStartDate.setText(dateFormat.format(newDate.getTime()));
                tdow=newDate.get(Calendar.DAY_OF_WEEK);
                if(formMode== 1 && dow>0){
                    if(dow!=tdow){ResetWeeklyAlarmOnSDChange(dow,tdow);}
                }
                dow=tdow;
                edow=dow;
            }
        }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));

        medfEndDate.setInputType(InputType.TYPE_NULL);
        medfEndDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    HideKeyboard();
                    endDateDatePicker.show();
                }
            }
        });
        medfEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard();
                endDateDatePicker.show();
            }
        });
        // The end date picker only writes the text; checks against the start date and treatment
        // end date happen in isValid.
        endDateDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                medfEndDate.setText(dateFormat.format(newDate.getTime()));
            }
        }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));


        // Units spinner (Minutes id 1, Hours id 2); its adapter must exist before SetHowManyFreq,
        // because SetIntervalDoseList reads the selected unit.
        List<DDObj> spTemp = GetUnitDDVals();
        ArrayAdapter<DDObj> dataAdapter = new ArrayAdapter<DDObj>(this,android.R.layout.simple_spinner_item, spTemp);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        medfUnits.setAdapter(dataAdapter);

        // Frequency spinner positions 0 Daily, 1 Weekly, 2 Intervals, matching the switch in
        // SetFreqMainSpinnerClicks.
        spTemp = GetFreqDDVals();
        ArrayAdapter<DDObj> dataAdapter1 = new ArrayAdapter<DDObj>(this, android.R.layout.simple_spinner_item, spTemp);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        medfFreqs.setAdapter(dataAdapter1);

        // These wire the remaining adapters and listeners; SetDoctorReminder needs the database
        // opened above.
        SetHowManyFreq();
        SetUnitSpinnerClicks();
        SetFreqMainSpinnerClicks();
        CheckBoxCheck();
        SetIsActiveChange();
        SetDoctorReminder();
        // Loads the list with or without the search text according to searchFlag, then shows list
        // mode.
        if(searchFlag==1){SetList(searchText.getText().toString());}else{SetList("");}
        setScreen();
        // The treatment row is needed by setScreen's new-form branch, isValid and trfedbc; it is
        // loaded only for a positive id.
        if(tid>0){
            treatmentData =gwsDB.treatmentTable.GetRow(tid);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if(currMode== 1) {
                    TreatmentList.s_addmodgrouppos=tladdmodgrouppos;
                    TreatmentList.s_searchFlag=tlsearchFlag;
                    TreatmentList.s_searchText=tlsearchText;
                    finish();
                }
                else {
                    currMode = 1;
                    ResetForm();
                    setScreen();
                }
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }
    @Override
    public void onBackPressed(){
        if(currMode== 1) {
            TreatmentList.s_addmodgrouppos=tladdmodgrouppos;
            TreatmentList.s_searchFlag=tlsearchFlag;
            TreatmentList.s_searchText=tlsearchText;
            super.onBackPressed();
        }
        else {
            currMode = 1;
            ResetForm();
            setScreen();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Marks the list stale so onResume reloads it.
        listRefresh=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only in list mode after a pause; outside a search it also restores the plain
        // search icon.
        if (currMode == 1 && !listRefresh) {
            if (searchFlag == 1) {
                SetList(searchText.getText().toString());
            } else {
                searchB.setImageResource(R.drawable.search_icon);
                SetList("");
            }
            listRefresh = true;
        }
    }
    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy, and the database is closed afterwards.
        AdView mAdView = (AdView) findViewById(R.id.theladView);
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        closeDB();
        expListView=null;
    }

    /**
     * Click handler for the search button; it takes the tapped View and delegates to the shared
     * toggle.
     */
    public void thelSearchBClick(View v){
        performSearch();
    }
    /**
     * Toggles the filter. With a search active it clears the text and icon and shows the full
     * list. Otherwise it searches only when the text is not blank, then locks the field
     * (TYPE_NULL) and shows a cancel icon. Blank text with no active search changes nothing except
     * hiding the keyboard.
     */
    private void performSearch(){
        if (searchFlag==1){
            searchFlag=0;
            searchText.setText("");
            searchB.setImageResource(R.drawable.search_icon);
            searchText.setInputType(InputType.TYPE_CLASS_TEXT);
            SetList("");
        }
        else{
            if (searchText.getText().toString()!=null && searchText.getText().toString().trim().length()>0){
                searchFlag=1;
                searchB.setImageResource(R.drawable.ic_action_cancel);
                searchText.setInputType(InputType.TYPE_NULL);
                SetList(searchText.getText().toString());
            }
        }
        HideKeyboard();
    }
    /**
     * Opens the adapter and each table handle this screen reads or writes; any gwsDB.*Table call
     * before this runs has no open table.
     */
    private void openDB(){
        gwsDB = new GWSDBAdapter(this);
        gwsDB.open();
        gwsDB.OpenTreatment();
        gwsDB.OpenUnitMaster();
        gwsDB.OpenMedicines();
        gwsDB.OpenMedicineFreq();
        gwsDB.OpenAlarmMaster();
        gwsDB.OpenAlarms();
        gwsDB.OpenMedicineTherapyLogs();
        gwsDB.OpenTherapy();
        gwsDB.OpenTherapyFreq();
        gwsDB.OpenDoctors();
    }
    private void closeDB(){
        gwsDB.close();
    }
    /**
     * Rebuilds the group list and the child map from the treatment's rows, filtered when
     * searchFlag is 1. Each row is its own group and sole child, keyed by mid. It also records
     * dataPos; e.g. rows with mids 7, 9, 12 and dataId 9 give dataPos 1.
     */
    private void prepareListData(String pSearchText) {
        listDataHeader = new ArrayList<TherapyData>();
        listDataChild = new HashMap<Integer,List<TherapyData>>();

        try {
            ArrayList<TherapyData> tList;
            // Both table calls are cast to ArrayList; tid limits the rows to this treatment.
            if(searchFlag==1){tList=(ArrayList<TherapyData>)gwsDB.therapyTable.SearchRowsTreatment(pSearchText,tid);}
            else{tList=(ArrayList<TherapyData>)gwsDB.therapyTable.GetAllRowsTreatment(tid);}
            if(tList!=null){
                // During a search the keyboard is hidden once results arrive.
                if (searchFlag==1){
                    View viewH = this.getCurrentFocus();
                    if (viewH != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
                    }
                }
                Iterator<TherapyData> titr=tList.iterator();
                int tCtr=0;
                // Reset before the scan so a row that is no longer present leaves -1.
                dataPos=-1;
                while (titr.hasNext()){
                    TherapyData tData=titr.next();
                    listDataHeader.add(tData);
                    List<TherapyData> tCList=new ArrayList<TherapyData>();
                    tCList.add(tData);
                    listDataChild.put(tData.getMid(),tCList);
                    if(dataId==tData.getMid()){dataPos=tCtr;}
                    tCtr++;
                }
            }
            else{
                // The empty-list message is set only when the query returns null; any exception
                // above is swallowed and leaves whatever lists were built.
                if (searchFlag==1){msgT.setText("No Therapies Found for: '"+pSearchText+"'");}
                else{msgT.setText("No Therapies added for this Treatment.");}
            }
        }
        catch (Exception e){
        }
    }

    /**
     * Reloads, then scrolls to pos; an invalid position is ignored by the catch.
     */
    public void SetList(String pSearchText,int pos){
        SetList(pSearchText);
        try{expListView.setSelection(pos);}catch (Exception e){}
    }

    /**
     * A new adapter is set on each call, so groups expanded earlier start collapsed again.
     */
    public void SetList(String pSearchText){
        msgT.setText("");
        if(searchFlag==1)
        {prepareListData(pSearchText);}
        else
        {prepareListData("");}
        TherapyListAdapter listAdapter = new TherapyListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }
    /**
     * Only sets the field; the views change at the next setScreen call.
     */
    public void SetCurrMode(int cmode){currMode=cmode;}

    /**
     * Applies currMode. The list view hides the form and restores the daily panel and the first
     * unit and frequency choices. The form view hides the list controls; a new form also hides all
     * day wrappers and fills its dates from the treatment, while an edit hides only the wrappers
     * of unchecked days.
     */
    public void setScreen(){
        if (currMode==1) { //list
            sh_formcontent.setVisibility(View.GONE);
            sh_rweekly.setVisibility(View.GONE);
            sh_rinterval.setVisibility(View.GONE);
            sh_rdaily.setVisibility(View.VISIBLE);
            sh_listmsg.setVisibility(View.VISIBLE);
            sh_expandlist.setVisibility(View.VISIBLE);
            sh_searchtxt.setVisibility(View.VISIBLE);
            sh_searchb.setVisibility(View.VISIBLE);
            sh_fab.setVisibility(View.VISIBLE);

            // The false argument selects without animation; the spinners' selection listeners
            // still see the change.
            medfUnits.setSelection(0, false);
            medfFreqs.setSelection(0, false);

        }
        else if (currMode ==2){ //form
            sh_fab.setVisibility(View.GONE);
            sh_formcontent.setVisibility(View.GONE);
            sh_expandlist.setVisibility(View.GONE);
            sh_listmsg.setVisibility(View.GONE);
            sh_searchtxt.setVisibility(View.GONE);
            sh_searchb.setVisibility(View.GONE);
            sh_formcontent.setVisibility(View.VISIBLE);
            if (formMode==1){
                sunwrapper.setVisibility(View.GONE);
                monwrapper.setVisibility(View.GONE);
                tuewrapper.setVisibility(View.GONE);
                wedwrapper.setVisibility(View.GONE);
                thuwrapper.setVisibility(View.GONE);
                friwrapper.setVisibility(View.GONE);
                satwrapper.setVisibility(View.GONE);
                // The new-form start date defaults to the treatment start date; the check below
                // replaces it with today when that date is already past.
                medfStartDate.setText(treatmentData.getSdate());
                //Set current date as default
                //check if original start date is future then use that
                Calendar sdcd=Calendar.getInstance();
                try{
                    // A treatment starting next month keeps its own start date; one that began
                    // last year yields today's date. The parsed date is midnight, so a treatment
                    // starting today also yields today.
                    if(sdcd.getTime().after(dateFormat.parse(treatmentData.getSdate()))){
                        medfStartDate.setText(dateFormat.format(sdcd.getTime()));
                    }
                }
                catch (Exception e){}
                FormCurrDate=medfStartDate.getText().toString();
                if (treatmentData.getEdate()!=null && treatmentData.getEdate().trim().length()>0){
                    medfEndDate.setText(treatmentData.getEdate());
                }
                // Moves both pickers to the dates now shown, so they open on them; the end picker
                // moves only when an end date is present.
                try {
                    Date d1 = dateFormat.parse(medfStartDate.getText().toString());
                    startCalendar.setTime(d1);
                    startDateDatePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                    if (medfEndDate.getText() != null && medfEndDate.getText().toString().trim().length() > 0) {
                        d1 = dateFormat.parse(medfEndDate.getText().toString());
                        endCalendar.setTime(d1);
                        endDateDatePicker.updateDate(endCalendar.get(Calendar.YEAR),endCalendar.get(Calendar.MONTH),endCalendar.get(Calendar.DAY_OF_MONTH));
                    }
                }
                catch (Exception e){}
            }
            else{
                // In edit mode MedEditB has already set the checkboxes, so only the days that were
                // not selected are hidden.
                if (!medfsuncb.isChecked()){sunwrapper.setVisibility(View.GONE);}
                if (!medfmoncb.isChecked()){monwrapper.setVisibility(View.GONE);}
                if (!medftuecb.isChecked()){tuewrapper.setVisibility(View.GONE);}
                if (!medfwedcb.isChecked()){wedwrapper.setVisibility(View.GONE);}
                if (!medfthucb.isChecked()){thuwrapper.setVisibility(View.GONE);}
                if (!medffricb.isChecked()){friwrapper.setVisibility(View.GONE);}
                if (!medfsatcb.isChecked()){satwrapper.setVisibility(View.GONE);}
            }
            medfMedName.requestFocus();
        }
    }

    /**
     * Save handler. After isValid passes it inserts (formMode 1) or updates (formMode 2) the
     * therapy and its frequency rows, schedules an alarm when the therapy is active, resets the
     * form and reloads the list scrolled to the saved row.
     */
    public void thefsavebc(View v){
        if (isValid()){
            // medId is the new therapy id, subId the id InsertAll returns (used as the alarm's sub
            // id), currAlarmTime the time of the row flagged current, and currAlarmDate starts at
            // the form start date and may be shifted below.
            long medId=0;
            long subId=0;
            String currAlarmTime="";
            String currAlarmDate=medfStartDate.getText().toString();
            boolean editAlarmReCreate=false;

            if (formMode == 1) {
                // Day checkboxes are cleared for inactive, Daily and Intervals therapies so every
                // per-day count below becomes 0; each uncheck also runs the CheckBoxCheck
                // listener.
                if (!medfIsActive.isChecked() || ((DDObj)medfFreqs.getSelectedItem()).getValue().equals("Daily") || ((DDObj)medfFreqs.getSelectedItem()).getValue().equals("Intervals")){
                    medfsuncb.setChecked(false);
                    medfmoncb.setChecked(false);
                    medftuecb.setChecked(false);
                    medfwedcb.setChecked(false);
                    medfthucb.setChecked(false);
                    medffricb.setChecked(false);
                    medfsatcb.setChecked(false);
                }
                // Spinner ids come from the item at getSelectedItemId, which equals the selected
                // position for an ArrayAdapter. The reminder is stored as the position 0..4 that
                // GetReminderValue maps back to a label, and the current time in milliseconds is
                // passed along.
                medData = new TherapyData(0,
                        tid,
                        ((DDObj) thefDoctor.getItemAtPosition((int) thefDoctor.getSelectedItemId())).getId(),
                        0,
                        ((DDObj) medfUnits.getItemAtPosition((int) medfUnits.getSelectedItemId())).getId(),
                        medfMedName.getText().toString(),
                        thefDoctor.getSelectedItem().toString(),
                        medfStartDate.getText().toString(),
                        medfEndDate.getText().toString(),
                        medfNotes.getText().toString(),
                        (medfIsActive.isChecked() ? 1 : 0),
                        ((DDObj) medfFreqs.getSelectedItem()).getValue(),
                        medfIsActive.isChecked() && ((DDObj)medfFreqs.getSelectedItem()).getValue().equals("Daily") ? ((DDObj) medfdailyFreqs.getItemAtPosition((int) medfdailyFreqs.getSelectedItemId())).getId() : 0,
                        medfsuncb.isChecked() ? ((DDObj) medfsunFreqs.getItemAtPosition((int) medfsunFreqs.getSelectedItemId())).getId() : 0,
                        medfmoncb.isChecked() ? ((DDObj) medfmonFreqs.getItemAtPosition((int) medfmonFreqs.getSelectedItemId())).getId() : 0,
                        medftuecb.isChecked() ? ((DDObj) medftueFreqs.getItemAtPosition((int) medftueFreqs.getSelectedItemId())).getId() : 0,
                        medfwedcb.isChecked() ? ((DDObj) medfwedFreqs.getItemAtPosition((int) medfwedFreqs.getSelectedItemId())).getId() : 0,
                        medfthucb.isChecked() ? ((DDObj) medfthuFreqs.getItemAtPosition((int) medfthuFreqs.getSelectedItemId())).getId() : 0,
                        medffricb.isChecked() ? ((DDObj) medffriFreqs.getItemAtPosition((int) medffriFreqs.getSelectedItemId())).getId() : 0,
                        medfsatcb.isChecked() ? ((DDObj) medfsatFreqs.getItemAtPosition((int) medfsatFreqs.getSelectedItemId())).getId() : 0,
                        (int)thefReminder.getSelectedItemId(),
                        (new Date()).getTime(),
                        0
                );
                // Frequency rows are built only for active therapies, from the visible time list
                // of the chosen schedule, skipping caption row 0.
                List<TherapyFreqData> medfreqDataList = new ArrayList<TherapyFreqData>();
                TherapyFreqData medFreqData=null;
                if(medfIsActive.isChecked()) {
                    if (((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Daily")) {
                        List<MedicineTimeData> tData = ((MedicineTimeAdapter) medfdailyFreqLV.getAdapter()).getAll();
                        // A size above 1 means at least one real time row after the caption.
                        if (tData != null && tData.size() > 1) {
                            Iterator<MedicineTimeData> ti = tData.subList(1, tData.size()).iterator();
                            while (ti.hasNext()) {
                                MedicineTimeData mData = ti.next();
                                // Daily rows carry day-of-week 0, an empty repeat value and unit
                                // 0, and keep the current-alarm flag the user set by long press.
                                medFreqData = new TherapyFreqData(0,
                                        0,
                                        mData.getmDose(),
                                        mData.getmTime(),
                                        0,
                                        "",
                                        0,
                                        0,
                                        mData.isCurrentAlarm()
                                );
                                // The last flagged row wins; the alarm below is set for this time.
                                if (mData.isCurrentAlarm()) {currAlarmTime=mData.getmTime();}
                                medfreqDataList.add(medFreqData);
                            }
                        }
                    } else if (((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Weekly")) {
                        // Walks the lists by index and uses only indices 1..7 (Sunday..Saturday);
                        // the index becomes the row's stored day-of-week.
                        int listctr=0;
                        Iterator<ListView> listi = allFreqLists.iterator();
                        while (listi.hasNext()) {
                            ListView currList = listi.next();
                            if (listctr>=1 && listctr<=7){
                                List<MedicineTimeData> tData = null;
                                // Lists of days never shown may have no adapter (list mode sets it
                                // to null) and are skipped.
                                if(currList.getAdapter()!=null) {
                                    tData = ((MedicineTimeAdapter) currList.getAdapter()).getAll();
                                }
                                if (tData != null && tData.size() > 1) {
                                    Iterator<MedicineTimeData> ti = tData.subList(1, tData.size()).iterator();
                                    while (ti.hasNext()) {
                                        MedicineTimeData mData = ti.next();
                                        medFreqData = new TherapyFreqData(0,
                                                0,
                                                mData.getmDose(),
                                                mData.getmTime(),
                                                listctr,
                                                "",
                                                0,
                                                0,
                                                mData.isCurrentAlarm()
                                        );
                                        if (mData.isCurrentAlarm()) {currAlarmTime=mData.getmTime();}
                                        medfreqDataList.add(medFreqData);
                                    }
                                }
                            }
                            listctr++;
                        }
                        //Set Current Date for next Alarm
                        int daystoadd=0;
                        try{
                        if(edow!=dow){
                            if (dow>edow){daystoadd=dow-edow;}
                            if (dow<edow){daystoadd=7-edow+dow;}
                            Calendar tempd1 = Calendar.getInstance();
                            tempd1.setTime(dateFormat.parse(currAlarmDate));
                            tempd1.add(Calendar.DATE,daystoadd);
                            currAlarmDate= dateFormat.format(tempd1.getTime());
                        }
                        } catch (Exception e){}
                    }
                    else{
                        // The intervals list holds one time row built by SetIntervalDoseList; each
                        // row stores the typed repeat value and the unit id (1 Hours, 2 Days, 3
                        // Months).
                        List<MedicineTimeData> tData = ((MedicineTimeAdapter) medfintervalFreqLV.getAdapter()).getAll();
                        if (tData != null && tData.size() > 1) {
                            Iterator<MedicineTimeData> ti = tData.subList(1, tData.size()).iterator();
                            while (ti.hasNext()) {
                                MedicineTimeData mData = ti.next();
                                medFreqData = new TherapyFreqData(0,
                                        0,
                                        mData.getmDose(),
                                        mData.getmTime(),
                                        0,
                                        medfintervalfreqv.getText().toString(),
                                        ((DDObj)medfintervalFreqs.getItemAtPosition((int)medfintervalFreqs.getSelectedItemId())).getId(),
                                        0,
                                        true
                                );
                                // Interval rows are always flagged current, so their time always
                                // becomes the alarm time.
                                currAlarmTime=mData.getmTime();
                                medfreqDataList.add(medFreqData);
                            }
                        }
                    }
                }
                // The therapy row is inserted first, because its new id is the parent id for
                // InsertAll; inactive therapies get no frequency rows.
                medData.setMedFreq(medfreqDataList);
                medId = gwsDB.therapyTable.Insert(medData);
                dataId=medId;
                if (medfIsActive.isChecked()){
                    subId=gwsDB.therapyFreqTable.InsertAll(medId,medData.getMedFreq());
                }
                currMode = 1;
                HideKeyboard();
                // Records the creation in the log table with the frequency text and therapy name.
                Utility.WriteMTLog(gwsDB,(int)medId,medData.getTid(),"T"," ","N","Frequency: "+medData.getIntakeFreq(),medData.getMedName());
            }
            else {  //edit
                // These flags collect what the edit requires; they are applied after the therapy
                // row is updated.
                boolean alarmCancel=false;
                boolean freqDataDelete=false;
                boolean freqDataReCreate=false;
                boolean theFreqChanged=false;
                TherapyData oldTheData=null;
                // Snapshot taken before the setters below change medData, so the comparison
                // further down can detect changes.
                try{oldTheData=(TherapyData)medData.clone();}catch (Exception e){}
                // Once logs exist the start date is locked, and the alarm is computed from today
                // instead.
                if (medfStartDate.isEnabled()){currAlarmDate=medfStartDate.getText().toString();}
                else{currAlarmDate=dateFormat.format(Calendar.getInstance().getTime());}
                int oldIsActive=medData.getIsActive();
                if (!medfIsActive.isChecked() || ((DDObj)medfFreqs.getSelectedItem()).getValue().equals("Daily") || ((DDObj)medfFreqs.getSelectedItem()).getValue().equals("Intervals")){
                    medfsuncb.setChecked(false);
                    medfmoncb.setChecked(false);
                    medftuecb.setChecked(false);
                    medfwedcb.setChecked(false);
                    medfthucb.setChecked(false);
                    medffricb.setChecked(false);
                    medfsatcb.setChecked(false);
                }
                medData.setMedUnitId(((DDObj) medfUnits.getItemAtPosition((int) medfUnits.getSelectedItemId())).getId());
                medData.setMedName(medfMedName.getText().toString());
                medData.setStartDate(medfStartDate.getText().toString());
                medData.setEndDate(medfEndDate.getText().toString());
                medData.setNotes(medfNotes.getText().toString());
                medData.setIsActive((medfIsActive.isChecked() ? 1 : 0));
                medData.setIntakeFreq(((DDObj) medfFreqs.getSelectedItem()).getValue());
                // Per-day counts are updated only while active; an inactive therapy keeps its
                // previous counts.
                if(medfIsActive.isChecked()) {
                    medData.setDailyFreq(((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Daily") ? ((DDObj) medfdailyFreqs.getItemAtPosition((int) medfdailyFreqs.getSelectedItemId())).getId() : 0);
                    medData.setSunFreq(medfsuncb.isChecked() ? ((DDObj) medfsunFreqs.getItemAtPosition((int) medfsunFreqs.getSelectedItemId())).getId() : 0);
                    medData.setMonFreq(medfmoncb.isChecked() ? ((DDObj) medfmonFreqs.getItemAtPosition((int) medfmonFreqs.getSelectedItemId())).getId() : 0);
                    medData.setTueFreq(medftuecb.isChecked() ? ((DDObj) medftueFreqs.getItemAtPosition((int) medftueFreqs.getSelectedItemId())).getId() : 0);
                    medData.setWedFreq(medfwedcb.isChecked() ? ((DDObj) medfwedFreqs.getItemAtPosition((int) medfwedFreqs.getSelectedItemId())).getId() : 0);
                    medData.setThuFreq(medfthucb.isChecked() ? ((DDObj) medfthuFreqs.getItemAtPosition((int) medfthuFreqs.getSelectedItemId())).getId() : 0);
                    medData.setFriFreq(medffricb.isChecked() ? ((DDObj) medffriFreqs.getItemAtPosition((int) medffriFreqs.getSelectedItemId())).getId() : 0);
                    medData.setSatFreq(medfsatcb.isChecked() ? ((DDObj) medfsatFreqs.getItemAtPosition((int) medfsatFreqs.getSelectedItemId())).getId() : 0);
                }
                medData.setDid(((DDObj) thefDoctor.getItemAtPosition((int) thefDoctor.getSelectedItemId())).getId());
                medData.setDocname(thefDoctor.getSelectedItem().toString());
                medData.setReminderTime((int)thefReminder.getSelectedItemId());

                List<TherapyFreqData> medfreqDataList = new ArrayList<TherapyFreqData>();
                TherapyFreqData medFreqData=null;
                if(medfIsActive.isChecked()) {
                    if (((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Daily")) {
                        List<MedicineTimeData> tData = ((MedicineTimeAdapter) medfdailyFreqLV.getAdapter()).getAll();
                        if (tData != null && tData.size() > 1) {
                            Iterator<MedicineTimeData> ti = tData.subList(1, tData.size()).iterator();
                            while (ti.hasNext()) {
                                MedicineTimeData mData = ti.next();
                                medFreqData = new TherapyFreqData(0,
                                        0,
                                        mData.getmDose(),
                                        mData.getmTime(),
                                        0,
                                        "",
                                        0,
                                        0,
                                        mData.isCurrentAlarm()
                                );
                                if (mData.isCurrentAlarm()) {currAlarmTime=mData.getmTime();}
                                medfreqDataList.add(medFreqData);
                            }
                        }
                    } else if (((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Weekly")) {
                        int listctr=0;
                        Iterator<ListView> listi = allFreqLists.iterator();
                        while (listi.hasNext()) {
                            ListView currList = listi.next();
                            if (listctr>=1 && listctr<=7){
                                List<MedicineTimeData> tData = null;
                                if(currList.getAdapter()!=null) {
                                    tData = ((MedicineTimeAdapter) currList.getAdapter()).getAll();
                                }
                                if (tData != null && tData.size() > 1) {
                                    Iterator<MedicineTimeData> ti = tData.subList(1, tData.size()).iterator();
                                    while (ti.hasNext()) {
                                        MedicineTimeData mData = ti.next();
                                        medFreqData = new TherapyFreqData(0,
                                                0,
                                                mData.getmDose(),
                                                mData.getmTime(),
                                                listctr,
                                                "",
                                                0,
                                                0,
                                                mData.isCurrentAlarm()
                                        );
                                        if (mData.isCurrentAlarm()) {currAlarmTime=mData.getmTime();}
                                        medfreqDataList.add(medFreqData);
                                    }
                                }
                            }
                            listctr++;
                        }
                        //Set Current Date for next Alarm
                        int daystoadd=0;
                        // Same weekday shift as in the insert branch: dow after edow adds dow-edow
                        // days, dow before edow adds 7-edow+dow.
                        if(edow!=dow){
                            if (dow>edow){daystoadd=dow-edow;}
                            if (dow<edow){daystoadd=7-edow+dow;}
                            try{
                            Calendar tempd1 = Calendar.getInstance();
                            tempd1.setTime(dateFormat.parse(currAlarmDate));
                            tempd1.add(Calendar.DATE,daystoadd);
                            currAlarmDate= dateFormat.format(tempd1.getTime());
                            }
                            catch (Exception e){}
                        }
                    }
                    else{
                        List<MedicineTimeData> tData = ((MedicineTimeAdapter) medfintervalFreqLV.getAdapter()).getAll();
                        if (tData != null && tData.size() > 1) {
                            Iterator<MedicineTimeData> ti = tData.subList(1, tData.size()).iterator();
                            while (ti.hasNext()) {
                                MedicineTimeData mData = ti.next();
                                medFreqData = new TherapyFreqData(0,
                                        0,
                                        mData.getmDose(),
                                        mData.getmTime(),
                                        0,
                                        medfintervalfreqv.getText().toString(),
                                        ((DDObj)medfintervalFreqs.getItemAtPosition((int)medfintervalFreqs.getSelectedItemId())).getId(),
                                        0,
                                        true
                                );
                                currAlarmTime=mData.getmTime();
                                medfreqDataList.add(medFreqData);
                            }
                            // medData still holds the old frequency list here (setMedFreq runs
                            // after this). If the repeat unit, value, time and active state are
                            // unchanged, the existing alarm's actual date is kept so the cycle
                            // does not restart.
                            if (medData.getMedFreq()!=null) {
                                TherapyFreqData origMRData= medData.getMedFreq().get(0);
                                if (origMRData.getRepeatUnit()==medFreqData.getRepeatUnit() && origMRData.getRepeatFreqv().equals(medFreqData.getRepeatFreqv()) &&
                                        origMRData.getMtime().equals(medFreqData.getMtime())&& medData.getIsActive()==oldIsActive) {
                                    if (editAlarmData!=null) {
                                        currAlarmDate = editAlarmData.getActualaldate();
                                    }
                                }
                            }
                        }
                    }
                    // Replaces the stored frequency rows only for active therapies.
                    medData.setMedFreq(medfreqDataList);
                }
                else{if (oldIsActive==1){alarmCancel=true;}}

                // theFreqChanged is true when TherapyData.equals reports a difference from the
                // snapshot, so any field it compares can trigger a rebuild.
                if (!medData.equals(oldTheData)){theFreqChanged=true;}

                // A newly activated or changed active therapy gets its frequency rows deleted and
                // reinserted and its alarm cancelled and recreated.
                if (medfIsActive.isChecked()) {
                    if (oldIsActive==0){alarmCancel=true;editAlarmReCreate=true;freqDataDelete=true;freqDataReCreate=true;}
                    else {if (theFreqChanged){alarmCancel=true;editAlarmReCreate=true;freqDataDelete=true;freqDataReCreate=true;}}
                }
                // Order matters: the row is updated, old frequency rows are deleted, the new ones
                // are inserted (giving the subId used by the alarm), and only then is the old
                // alarm cancelled.
                gwsDB.therapyTable.UpdateRow(medData);
                if (freqDataDelete){ gwsDB.therapyFreqTable.DeleteAllForMedicine(medData.getMid());}
                if (freqDataReCreate){subId=gwsDB.therapyFreqTable.InsertAll(medData.getMid(),medData.getMedFreq());}
                if (alarmCancel) {
                    if (editAlarmData != null) {
                        TreeMap pValsDA=new TreeMap();
                        pValsDA.put("aldata",editAlarmData);
                        new AlarmMgr(gwsDB,getApplicationContext(),this, true, pValsDA).cancelAlarm(1);
                    }
                }
                currMode = 1;
                HideKeyboard();
                // Reactivating an inactive therapy starts its schedule from today.
                if (oldIsActive==0 && medData.getIsActive()==1){currAlarmDate=dateFormat.format(Calendar.getInstance().getTime());}
                if (oldIsActive==1 && medData.getIsActive()==0){
                }
                // Keeps the alarm from falling before the start date: a start date next week with
                // an alarm date of today moves the alarm to next week.
                try{
                if (dateFormat.parse(medData.getStartDate()).compareTo(dateFormat.parse(currAlarmDate))>0)
                {currAlarmDate=medData.getStartDate();}
                }catch(Exception e){}
                // Records the update in the log table with the therapy name.
                Utility.WriteMTLog(gwsDB,medData.getMid(),medData.getTid(),"T"," ","U","",medData.getMedName());
            }
            if (medfIsActive.isChecked()) {
                // New therapies always get an alarm when active; edits get one only when the flags
                // above asked for a rebuild.
                if (formMode==1 || (formMode!=1 && editAlarmReCreate)) {
                    // A 12:00 AM first dose on the computed day has its midnight at the very start
                    // of that day, so the date moves one day forward (day N becomes day N+1).
                    if (currAlarmTime.equals("12:00 AM")) { //after midnight
                        Calendar tempd1 = Calendar.getInstance();
                        try {
                            tempd1.setTime(dateFormat.parse(currAlarmDate));
                            tempd1.add(Calendar.DATE, 1);
                            currAlarmDate = dateFormat.format(tempd1.getTime());
                        } catch (Exception e) {
                        }
                    }
                    TreeMap pVals = new TreeMap();
                    // Date and time are joined as "dd-MMM-yyyy hh:mm a", matching dateFormat plus
                    // the 12-hour time text used in the time rows.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
                    Date parsedAlarmDate = null;
                    try {
                        parsedAlarmDate = sdf1.parse(currAlarmDate + " " + currAlarmTime);
                    } catch (Exception e) {
                    }
                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
                    // The trigger time in milliseconds comes from Utility.AddReminder, given the
                    // parsed dose time and the reminder spinner position plus one.
                    long alarmDateTime = Utility.AddReminder(parsedAlarmDate.getTime(), thefReminder.getSelectedItemId() + 1);

                    // The alarm's own date and time are formatted from the trigger time, while
                    // currAlarmDate and currAlarmTime keep the dose time it refers to.
                    AlarmData aData = new AlarmData(0, 0, subId, dateFormat.format(new Date(alarmDateTime)), sdf12.format(new Date(alarmDateTime)), alarmDateTime, 0, currAlarmDate, currAlarmTime, "N", 0,tid);

                    //take oldid and oldstypeid for form mode -2
                    if (formMode==2 && editAlarmDataForIsActive!=null) {
                            aData.setAlpkid(editAlarmDataForIsActive.getAlpkid());
                            aData.setAlid(editAlarmDataForIsActive.getAlid());
                    }
                    // Payload for AlarmMgr; the treatment tid and, for edits, the existing mid
                    // identify the owner.
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                    pVals.put("aldata", aData);
                    pVals.put("altypeid", (formMode == 1 ? medId : medData.getMid()));
                    pVals.put("alstypeid", subId);
                    pVals.put("almedname", medData.getMedName());
                    pVals.put("altype", "therapy");
                    pVals.put("altreatmentname", treatmentName);
                    pVals.put("altitle", "Therapy Reminder");
                    // Name and treatment lines are included unless the preferences turn them off
                    // (both default on). Notes longer than 50 characters are cut to their first 49
                    // characters plus "..."; e.g. a 60-character note shows 49 characters and the
                    // ellipsis.
                    pVals.put("almessage","Date: "+currAlarmDate+"     Time: "+currAlarmTime +
                            ((sharedPref.getBoolean("prefAlarmTheName", true))? "\nTherapy: "+medData.getMedName():"")+
                            ((tid>0 && sharedPref.getBoolean("prefAlarmTreatmentName", true))? "\nFor: "+treatmentName:"")+"\n"+
                            ((medData.getNotes()!=null && medData.getNotes().trim().length()>0)?(medData.getNotes().trim().length()>50?medData.getNotes().substring(0,49)+"...":medData.getNotes()):"")
                    );

                    // setAlarmForType returns the alarm id, which is stored on the therapy row for
                    // new rows and for edited rows that had none.
                    long talarmid = new AlarmMgr(gwsDB, getApplicationContext(), this, true, pVals).setAlarmForType();
                    if (formMode == 1) {
                        medData.setMid((int) medId);
                        medData.setAlarmId((int) talarmid);
                        gwsDB.therapyTable.UpdateRowForAlarm(medData);
                    }
                    if (formMode == 2 && medData.getAlarmId() == 0) {
                        medData.setAlarmId((int) talarmid);
                        gwsDB.therapyTable.UpdateRowForAlarm(medData);
                    }
                    // Cleared so a later save does not reuse or cancel this therapy's alarm data.
                    editAlarmData=null;
                    editAlarmDataForIsActive=null;
                }
            }
            // After an insert the search is cleared and the full list reloaded, then the new row
            // (found through dataId) is scrolled to and expanded.
            ResetForm();
            if (formMode == 1) {
                addFlag=true;
                setScreen();
                searchFlag = 0;
                searchText.setText("");
                SetList("");
                searchB = (ImageButton) findViewById(R.id.thelsearchb);
                searchB.setImageResource(R.drawable.search_icon);
                if(addFlag){
                    expListView.setSelection(dataPos);
                    expListView.expandGroup(dataPos);
                }
            }
            else{
                // After an edit the current search is kept, the list returns to the old position,
                // and the edited row is expanded if it is still in the result.
                setScreen();
                if (searchFlag == 1) {
                    SetList(searchText.getText().toString(),selectedPos);
                    if (expListView.getExpandableListAdapter().getGroupCount()>0 && dataPos!=-1){
                        expListView.setSelection(dataPos);
                        expListView.expandGroup(dataPos);
                    }
                }
                else{
                    SetList("",selectedPos);
                    if(dataPos!=-1) {
                        expListView.setSelection(dataPos);
                        expListView.expandGroup(dataPos);
                    }
                }
            }
        }
        // Reset on every call, including a failed validation, so no stale id marks the next
        // reload.
        addFlag=false;
        dataId=0;
        dataPos=-1;
    }

    /**
     * Checks run in order, and a later check is guarded so the first failure's message is shown.
     * Name and start date must not be blank. The start date may not precede the treatment start.
     * The end date must not precede the start date or pass the treatment end. Active therapies
     * must also have a valid schedule. Date parse failures skip those date checks.
     */
    private boolean isValid(){
        boolean retVal=true;
        String errMsg="";
        if (medfMedName.getText().toString()==null || ((medfMedName.getText().toString() != null && medfMedName.getText().toString().trim().length()==0))){
            retVal=false; errMsg="Therapy Name cannot be blank";
        }
        if (retVal) {
            if (medfStartDate.getText().toString()==null || (medfStartDate.getText().toString() != null && medfStartDate.getText().toString().trim().length()==0)){
                retVal=false; errMsg="Start Date cannot be blank";
            }
            else{
                try{
                    Calendar tsd = Calendar.getInstance();
                    Calendar msd = Calendar.getInstance();
                    tsd.setTime(dateFormat.parse(treatmentData.getSdate()));
                    // Both sides are parsed with dateFormat; a start equal to the treatment start
                    // passes.
                    msd.setTime(dateFormat.parse(medfStartDate.getText().toString()));
                    if (msd.before(tsd)){
                        retVal=false; errMsg="Start Date cannot be before Treatment Start Date ("+treatmentData.getSdate()+")";
                    }
                }catch (Exception e){}
            }
        }
        if (retVal) {
            // An empty end date means no end and skips both end-date checks.
            if (medfEndDate.getText()!= null && medfEndDate.getText().toString().trim().length()>0){
                try{
                    if (dateFormat.parse(medfStartDate.getText().toString()).compareTo(dateFormat.parse(medfEndDate.getText().toString()))>0)
                    {
                        retVal=false; errMsg="End Date cannot be before Start Date";
                    }
                    if (retVal) {
                        if (treatmentData.getEdate() != null && treatmentData.getEdate().trim().length()>0) {
                            Calendar ted = Calendar.getInstance();
                            Calendar med = Calendar.getInstance();
                            ted.setTime(dateFormat.parse(treatmentData.getEdate()));
                            med.setTime(dateFormat.parse(medfEndDate.getText().toString()));
                            if (ted.before(med)) {
                                retVal = false;
                                errMsg = "End Date cannot be later than Treatment End Date (" + treatmentData.getEdate() + ")";
                            }
                        }
                    }
                }catch (Exception e){}
            }
        }
        if (medfIsActive.isChecked()) {
            if (retVal && ((DDObj)medfFreqs.getSelectedItem()).getValue().equalsIgnoreCase("Daily")){
                // Position 0 of the count spinner has value "0", so a daily schedule needs at
                // least one dose time.
                if (((DDObj)medfdailyFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")){
                    retVal=false; errMsg="# of times cannot be 0";}
            }
            if (retVal && ((DDObj)medfFreqs.getSelectedItem()).getValue().equalsIgnoreCase("Intervals")){
                if (medfintervalfreqv.getText().toString()==null || (medfintervalfreqv.getText().toString() != null && medfintervalfreqv.getText().toString().trim().length()==0)){
                    retVal=false; errMsg="Interval Frequency value 'Every ???' cannot be blank";
                }
                if(retVal && medfintervalfreqv.getText().toString() != null && medfintervalfreqv.getText().toString().trim().length()>0){
                    try {
                        // "30" fails and "12" passes; text that is not a number throws, the
                        // exception is ignored, and the value passes.
                        if (Integer.parseInt(medfintervalfreqv.getText().toString()) > 24){
                            retVal=false; errMsg="Interval Frequency value 'Every ???' cannot be greater than 24";
                        }
                    }
                    catch (Exception e){}
                }
            }
            if (retVal && ((DDObj)medfFreqs.getSelectedItem()).getValue().equalsIgnoreCase("Weekly")){
                // At least one weekday must be ticked, and each ticked day needs a non-zero count.
                if (!medfsuncb.isChecked() && !medfmoncb.isChecked() && !medftuecb.isChecked() && !medfwedcb.isChecked() && !medfthucb.isChecked() && !medffricb.isChecked() && !medfsatcb.isChecked()){
                    retVal=false; errMsg="Please select Day of the Week";
                }
                if (medfsuncb.isChecked() && ((DDObj)medfsunFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")){
                    retVal=false; errMsg="# of times for Sunday cannot be 0";
                }
                if (retVal && medfmoncb.isChecked() && ((DDObj)medfmonFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")){
                    retVal=false; errMsg="# of times for Monday cannot be 0";
                }
                if (retVal && medftuecb.isChecked() && ((DDObj)medftueFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")){
                    retVal=false; errMsg="# of times for Tuesday cannot be 0";
                }
                if (retVal && medfwedcb.isChecked() && ((DDObj)medfwedFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")){
                    retVal=false; errMsg="# of times for Wednesday cannot be 0";
                }
                if (retVal && medfthucb.isChecked() && ((DDObj)medfthuFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")){
                    retVal=false; errMsg="# of times for Thursday cannot be 0";
                }
                if (retVal && medffricb.isChecked() && ((DDObj)medffriFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")){
                    retVal=false; errMsg="# of times for Friday cannot be 0";
                }
                if (retVal && medfsatcb.isChecked() && ((DDObj)medfsatFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")){
                    retVal=false; errMsg="# of times for Saturday cannot be 0";
                }
            }
        }
        if (!retVal){
            // The first error found is shown as a long toast centred on the screen.
            Toast t1=Toast.makeText(this, errMsg, Toast.LENGTH_LONG);
            t1.setGravity(Gravity.CENTER, 0, 0);
            t1.show();
        }
        return retVal;
    }

    /**
     * Cancel button: hides the keyboard and returns to the list, discarding every form change.
     */
    public void thefcancelbc(View v){
        View viewH = this.getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
        currMode = 1;
        ResetForm();
        setScreen();
    }


    /**
     * Opens the form for an existing therapy. ResetForm and the mode fields come first so
     * setScreen takes its edit branch. The pickers, start-date lock and weekday are set up next,
     * then the alarm rows are loaded and the widgets filled. The spinner selections below also
     * trigger SetFreqSpinnerClicks, which rebuilds each time list from medData.
     */
    protected void MedEditB(TherapyData tData, int pos){
        String eAlarmDate="";
        long eMedFreqId=0;
        ResetForm();
        currMode = 2; //1-List; 2-Form
        formMode = 2; //1-New; 2-Edit
        selectedPos=pos;
        // medData is the list's own object, so later setters change the object shown in the list
        // too.
        medData = tData;
        mtCount=0;
        dataId=tData.getMid();
        try {
            Date d1 = dateFormat.parse(medData.getStartDate());
            startCalendar.setTime(d1);
            startDateDatePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
            if (medData.getEndDate() != null && medData.getEndDate().trim().length() > 0) {
                d1 = dateFormat.parse(medData.getEndDate());
                endCalendar.setTime(d1);
                endDateDatePicker.updateDate(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
            }
        }
        catch (Exception e){}
        // Any log entries lock the start date, since doses have already been recorded against it.
        try{
            mtCount = gwsDB.medicineTherapyLogsTable.GetCountForType(medData.getMid());
            if (mtCount==0){medfStartDate.setEnabled(true);}
            else{medfStartDate.setEnabled(false);}
        }
        catch (Exception e){}

        // With a locked start date the calendar stays at today, so dow and edow take today's
        // weekday.
        try{
            Calendar tdc1=Calendar.getInstance();
            if(medfStartDate.isEnabled()) {
                tdc1.setTime(dateFormat.parse(tData.getStartDate()));
            }
            dow=tdc1.get(Calendar.DAY_OF_WEEK);
            edow=dow;
        }
        catch (Exception e){}

        setScreen();
        try {
            if (medData.getAlarmId()!=0){
                editAlarmDataForIsActive=gwsDB.alarmsTable.GetRowForMasterId(medData.getAlarmId());
            }
        }
        catch (Exception e){}
        // The alarm's sub id is compared with each frequency row id; the first match is flagged
        // current so the marker shows on that row.
        try{
            editAlarmData = gwsDB.alarmsTable.GetAlarmDataForEditTherapy(medData.getMid());
            if (editAlarmData!=null){
                eMedFreqId=editAlarmData.getAlSid();eAlarmDate=editAlarmData.getAldate();
                editAlarmData.getAltime();
            }
            Iterator<TherapyFreqData> ti1 = medData.getMedFreq().iterator();
            TherapyFreqData tMFData1;
            if (ti1 != null) {
                while (ti1.hasNext()) {
                    tMFData1 = ti1.next();
                    if (tMFData1.getMfid()==eMedFreqId) {
                        tMFData1.setCurrentAlarm(true);
                        break;
                    }
                }
            }
        }
        catch (Exception e) {}

        // Selection is by the adapter's getPosition of a newly built DDObj, so it depends on DDObj
        // equality matching the adapter item.
        thefDoctor.setSelection(((ArrayAdapter) thefDoctor.getAdapter()).getPosition(new DDObj(tData.getDocname(), tData.getDid())));
        thefReminder.setSelection(((ArrayAdapter) thefReminder.getAdapter()).getPosition(new DDObj(GetReminderValue(tData.getReminderTime()), tData.getReminderTime())));
        medfMedName.setText(tData.getMedName());
        medfStartDate.setText(tData.getStartDate());
        medfEndDate.setText(tData.getEndDate());
        medfNotes.setText(tData.getNotes());
        if (tData.getIsActive()==1) {medfIsActive.setChecked(true);}
        else{medfIsActive.setChecked(false);}
        // Unit id 1 is labelled Minutes and any other id Hours, matching GetUnitDDVals.
        SetSpinner(medfUnits,new DDObj((tData.getMedUnitId()==1?"Minutes":"Hours"),tData.getMedUnitId()));
        // The id used here is 1 for Weekly and 2 otherwise; SetSpinner finds the item through
        // DDObj equality.
        SetSpinner(medfFreqs,new DDObj(tData.getIntakeFreq(),(tData.getIntakeFreq().equals("Weekly")?1:2)));

        if (tData.getIntakeFreq().equals("Daily")) {
            // The daily count item has the count as both label and id, as in GetFreqUnitDDVals.
            SetSpinner(medfdailyFreqs,new DDObj(String.valueOf(tData.getDailyFreq()),tData.getDailyFreq()));
        }
        else if (tData.getIntakeFreq().equals("Weekly")) {
            // Each weekday is ticked when its stored count is above zero; ticking runs
            // CheckBoxCheck.
            if (tData.getSunFreq()>0){medfsuncb.setChecked(true);}else{medfsuncb.setChecked(false);}
            if (tData.getMonFreq()>0){medfmoncb.setChecked(true);}else{medfmoncb.setChecked(false);}
            if (tData.getTueFreq()>0){medftuecb.setChecked(true);}else{medftuecb.setChecked(false);}
            if (tData.getWedFreq()>0){medfwedcb.setChecked(true);}else{medfwedcb.setChecked(false);}
            if (tData.getThuFreq()>0){medfthucb.setChecked(true);}else{medfthucb.setChecked(false);}
            if (tData.getFriFreq()>0){medffricb.setChecked(true);}else{medffricb.setChecked(false);}
            if (tData.getSatFreq()>0){medfsatcb.setChecked(true);}else{medfsatcb.setChecked(false);}

            // Count spinners are set even for days not ticked (count 0 selects position 0).
            SetSpinner(medfsunFreqs,new DDObj(String.valueOf(tData.getSunFreq()),tData.getSunFreq()));
            SetSpinner(medfmonFreqs,new DDObj(String.valueOf(tData.getMonFreq()),tData.getMonFreq()));
            SetSpinner(medftueFreqs,new DDObj(String.valueOf(tData.getTueFreq()),tData.getTueFreq()));
            SetSpinner(medfwedFreqs,new DDObj(String.valueOf(tData.getWedFreq()),tData.getWedFreq()));
            SetSpinner(medfthuFreqs,new DDObj(String.valueOf(tData.getThuFreq()),tData.getThuFreq()));
            SetSpinner(medffriFreqs,new DDObj(String.valueOf(tData.getFriFreq()),tData.getFriFreq()));
            SetSpinner(medfsatFreqs,new DDObj(String.valueOf(tData.getSatFreq()),tData.getSatFreq()));
        }
        else if (tData.getMedFreq()!=null){
            // Interval settings come from the first stored frequency row and are written into row
            // 1 of the interval list that ResetForm rebuilt; unit 1 Hours, 2 Days, any other
            // Months.
            TherapyFreqData fData=tData.getMedFreq().get(0);
            medfintervalfreqv.setText(fData.getRepeatFreqv());
            SetSpinner(medfintervalFreqs, new DDObj((fData.getRepeatUnit()==1?"Hours":(fData.getRepeatUnit()==2?"Days":"Months")),fData.getRepeatUnit()));
            MedicineTimeData tMTD=(MedicineTimeData) medfintervalFreqLV.getAdapter().getItem(1);
            tMTD.setmTime(fData.getMtime());
            tMTD.setmDose(fData.getDose());
            tMTD.setCurrentAlarm(fData.isCurrentAlarm());
            Utility.SetListViewHeightBasedOnChildren(medfintervalFreqLV);
        }
        // For weekly therapies dow moves to the weekday of the existing alarm date, so marker
        // moves act on that day's list while edow keeps the start weekday.
        if (tData.getIntakeFreq().equals("Weekly")){
            try{
                if (editAlarmData!=null){
                    Calendar tc12=Calendar.getInstance();
                    tc12.setTime(dateFormat.parse(eAlarmDate));
                    dow=tc12.get(Calendar.DAY_OF_WEEK);
                }
            } catch (Exception e){}
        }
    }
    /**
     * Linear search using DDObj.equals; with no match the spinner goes to position 0.
     */
    private void SetSpinner(Spinner pSpinnerI, DDObj pObj)
    {
        ArrayAdapter<DDObj> dataAdapter = (ArrayAdapter<DDObj>) pSpinnerI.getAdapter();
        int si=0;
        for(int i=0;i<dataAdapter.getCount();i++){
            if(dataAdapter.getItem(i).equals(pObj)){
                si=i;break;
            }
        }
        pSpinnerI.setSelection(si);
    }

    /**
     * Keeps the row data for DeleteConfirm and shows a confirmation dialog; the builder is created
     * once and only its positive action is replaced on later calls.
     */
    protected void MedDelB(TherapyData tData,int pos){
        gd_pos=pos;
        gd_mid=tData.getMid();
        gd_aid=tData.getAlarmId();
        gd_context=getApplicationContext();
        if (alertDB==null) {
            alertDB = new AlertDialog.Builder(this)
                    .setTitle("Delete Therapy")
                    .setMessage("Are you sure you want to delete this Therapy entry?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteConfirm();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);
        }
        else{
            alertDB.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DeleteConfirm();
                }
            });
        }
        alertD=alertDB.create();
        alertD.show();
    }
    /**
     * Cancels the therapy's alarm first when it has one, then deletes the row (passing the alarm
     * id too) and reloads the list at the old position, with the current search if any.
     */
    private void DeleteConfirm(){
        if (gd_aid!=0) {
            AlarmData aData=gwsDB.alarmsTable.GetRowForMasterId(gd_aid);
            TreeMap pVals=new TreeMap();
            pVals.put("aldata",aData);
            new AlarmMgr(gwsDB,getApplicationContext(),this, true, pVals).cancelAlarm(2);
        }
        gwsDB.therapyTable.DeleteRow(gd_mid, gd_aid);
        if(searchFlag==1){SetList(searchText.getText().toString(),gd_pos);}else{SetList("",gd_pos);}
    }

    /**
     * Opens the log dialog for this therapy; every argument is passed as a string, with type "T"
     * and the treatment and therapy ids.
     */
    protected void MedLogsB(TherapyData tData,int pos){
        if (logDialog==null) {logDialog = new MedicineLogFragment();}
        Bundle args = new Bundle();
        args.putString("mltid",String.valueOf(tid));
        args.putString("mlmid",String.valueOf(tData.getMid()));
        args.putString("mlcalledfor","1");
        args.putString("mltype","T");
        logDialog.setArguments(args);
        logDialog.show(getSupportFragmentManager(), "MedicineLogFragment");
    }
    /**
     * Nothing needs refreshing here when the log dialog is confirmed.
     */
    @Override
    public void onLogDialogPositiveClick() {
    }

    // ///////////////////////////// FORM THINGS ////////////////////////////////////
    protected List<DDObj> GetFreqDDVals(){
        List<DDObj> retVal=new ArrayList<DDObj>();
        retVal.add(new DDObj("Daily", 0));
        retVal.add(new DDObj("Weekly", 1));
        retVal.add(new DDObj("Intervals", 2));
        return retVal;
    }

    /**
     * Gives the eight count spinners the same 0..12 list and wires the listeners of the count
     * spinners, the interval controls and the time lists.
     */
    protected void SetHowManyFreq(){
        List<DDObj> spTemp = GetFreqUnitDDVals();
        SetHomManyFreqItem(medfdailyFreqs,spTemp);
        SetHomManyFreqItem(medfsunFreqs,spTemp);
        SetHomManyFreqItem(medfmonFreqs,spTemp);
        SetHomManyFreqItem(medftueFreqs,spTemp);
        SetHomManyFreqItem(medfwedFreqs,spTemp);
        SetHomManyFreqItem(medfthuFreqs,spTemp);
        SetHomManyFreqItem(medffriFreqs,spTemp);
        SetHomManyFreqItem(medfsatFreqs,spTemp);
        SetFreqSpinnerClicks();
        SetIntervalSpinner();
        SetFreqListClicks();
        SetFreqListLongClicks();
    }
    /**
     * Helper that binds a list of DDObj to a spinner using the standard layouts.
     */
    protected void SetHomManyFreqItem(Spinner pItem, List<DDObj> pList){
        ArrayAdapter<DDObj> dataAdapter = new ArrayAdapter<DDObj>(this,android.R.layout.simple_spinner_item, pList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pItem.setAdapter(dataAdapter);
    }

    /**
     * Each id equals its position, so the selected position of a count spinner is the number of
     * dose times.
     */
    protected List<DDObj> GetFreqUnitDDVals(){
        List<DDObj> retVal=new ArrayList<DDObj>();
        retVal.add(new DDObj("0", 0));
        retVal.add(new DDObj("1", 1));
        retVal.add(new DDObj("2", 2));
        retVal.add(new DDObj("3", 3));
        retVal.add(new DDObj("4", 4));
        retVal.add(new DDObj("5", 5));
        retVal.add(new DDObj("6", 6));
        retVal.add(new DDObj("7", 7));
        retVal.add(new DDObj("8", 8));
        retVal.add(new DDObj("9", 9));
        retVal.add(new DDObj("10", 10));
        retVal.add(new DDObj("11", 11));
        retVal.add(new DDObj("12", 12));
        return retVal;
    }

    /**
     * One listener for all eight count spinners. In form mode it rebuilds the matching time list.
     * A new form gets a fresh list of the chosen size. An edit keeps the stored rows while the
     * count equals the saved count and builds a fresh list otherwise. In list mode it only
     * detaches the list's adapter.
     */
    protected void SetFreqSpinnerClicks() {
        AdapterView.OnItemSelectedListener sListener = new AdapterView.OnItemSelectedListener() {
            Iterator li=null;
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (currMode != 1) {
                    // Position equals count, as the ids in GetFreqUnitDDVals show.
                    int howMany = position;
                    ListView listView = null;
                    int editHowMany = 0;
                    ArrayList<MedicineTimeData> arrayOfMedTimeDose = null;
                    // currdow uses 1 Sunday to 7 Saturday, the same numbering as dow and the
                    // stored row day; it stays -1 for the daily spinner.
                    int currdow = -1;
                    Spinner tSpinner = (Spinner) parent;
                    //which list to update
                    if (tSpinner.getId() == R.id.thefdailyfreqs) {
                        listView = medfdailyFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getDailyFreq();
                            arrayOfMedTimeDose = getFreqListValues(medData.getMedFreq(), 0,medfUnits.getSelectedItem().toString());
                        }
                        }
                    else if (tSpinner.getId() == R.id.thefsunfreqs) {
                        currdow = 1;
                        listView = medfsunFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getSunFreq();
                            arrayOfMedTimeDose = getFreqListValues(medData.getMedFreq(), 1,medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.thefmonfreqs) {
                        currdow = 2;
                        listView = medfmonFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getMonFreq();
                            arrayOfMedTimeDose = getFreqListValues(medData.getMedFreq(), 2,medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.theftuefreqs) {
                        currdow = 3;
                        listView = medftueFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getTueFreq();
                            arrayOfMedTimeDose = getFreqListValues(medData.getMedFreq(), 3,medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.thefwedfreqs) {
                        currdow = 4;
                        listView = medfwedFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getWedFreq();
                            arrayOfMedTimeDose = getFreqListValues(medData.getMedFreq(), 4,medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.thefthufreqs) {
                        currdow = 5;
                        listView = medfthuFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getThuFreq();
                            arrayOfMedTimeDose = getFreqListValues(medData.getMedFreq(), 5,medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.theffrifreqs) {
                        currdow = 6;
                        listView = medffriFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getFriFreq();
                            arrayOfMedTimeDose = getFreqListValues(medData.getMedFreq(), 6,medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.thefsatfreqs) {
                        currdow = 7;
                        listView = medfsatFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getSatFreq();
                            arrayOfMedTimeDose = getFreqListValues(medData.getMedFreq(), 7,medfUnits.getSelectedItem().toString());
                        }
                    }
                    if (formMode == 1) {
                        arrayOfMedTimeDose = new ArrayList<MedicineTimeData>();
                        if (tSpinner.getId() == R.id.thefdailyfreqs) {
                            // The last argument is true for the daily list and for the weekday
                            // equal to dow, false for other weekdays.
                            Utility.SetMedTimeDoseList(howMany, arrayOfMedTimeDose, medfUnits.getSelectedItem().toString(), true);
                        } else {
                            if(dow==currdow) {
                                Utility.SetMedTimeDoseList(howMany, arrayOfMedTimeDose, medfUnits.getSelectedItem().toString(), true);
                            }
                            else{
                                Utility.SetMedTimeDoseList(howMany, arrayOfMedTimeDose, medfUnits.getSelectedItem().toString(), false);
                            }
                        }
                    }
                    else
                    {
                        // Changing the count while editing discards that list's stored times and
                        // starts a fresh list of the new size.
                        if (howMany != editHowMany) {
                            arrayOfMedTimeDose = new ArrayList<MedicineTimeData>();
                            if (tSpinner.getId() == R.id.thefdailyfreqs) {
                                Utility.SetMedTimeDoseList(howMany, arrayOfMedTimeDose, medfUnits.getSelectedItem().toString(), true);
                            } else {
                                if(dow==currdow) {
                                    Utility.SetMedTimeDoseList(howMany, arrayOfMedTimeDose, medfUnits.getSelectedItem().toString(), true);
                                }
                                else{
                                    Utility.SetMedTimeDoseList(howMany, arrayOfMedTimeDose, medfUnits.getSelectedItem().toString(), false);
                                }
                            }
                        }
                    }
                    MedicineTimeAdapter adapter = new MedicineTimeAdapter(getApplicationContext(), arrayOfMedTimeDose);
                    listView.setAdapter(adapter);
                    // Height is set from the children after each rebuild, since these lists sit
                    // inside the form's scroll view.
                    Utility.SetListViewHeightBasedOnChildren(listView);
                }
                else{
                    ListView listView = null;
                    Spinner tSpinner = (Spinner) parent;
                    if (tSpinner.getId() == R.id.thefdailyfreqs) {listView = medfdailyFreqLV;}
                    else if (tSpinner.getId() == R.id.thefsunfreqs) {listView = medfsunFreqLV;}
                    else if (tSpinner.getId() == R.id.thefmonfreqs) {listView = medfmonFreqLV;}
                    else if (tSpinner.getId() == R.id.theftuefreqs) {listView = medftueFreqLV;}
                    else if (tSpinner.getId() == R.id.thefwedfreqs) {listView = medfwedFreqLV;}
                    else if (tSpinner.getId() == R.id.thefthufreqs) {listView = medfthuFreqLV;}
                    else if (tSpinner.getId() == R.id.theffrifreqs) {listView = medffriFreqLV;}
                    else if (tSpinner.getId() == R.id.thefsatfreqs) {listView = medfsatFreqLV;}
                    listView.setAdapter(null);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
            // Returns the caption row followed by the stored rows whose day matches pDay, numbered
            // from 2. E.g. rows for days 2, 2, 4 with pDay 2 give the caption plus two rows
            // numbered 2 and 3. A null list gives an empty result with no caption.
            public ArrayList<MedicineTimeData> getFreqListValues(List<TherapyFreqData> pFreqList,int pDay,String pUnit) {
                ArrayList<MedicineTimeData> tListData = new ArrayList<MedicineTimeData>();
                if (pFreqList != null) {
                    MedicineTimeData tData = new MedicineTimeData(1, "Time",pUnit,false);tListData.add(tData);
                    li = pFreqList.iterator();
                    MedicineTimeData tData1 = null;
                    TherapyFreqData fData = null;
                    int i = 1;
                    while (li.hasNext()) {
                        fData = ((TherapyFreqData) li.next());
                        if (fData.getDow() == pDay) {
                            i++;
                            tData1 = new MedicineTimeData(i, fData.getMtime(), fData.getDose(),fData.isCurrentAlarm());
                            tListData.add(tData1);
                        }
                    }
                }
                return tListData;
            }
        };
        medfdailyFreqs.setOnItemSelectedListener(sListener);
        medfsunFreqs.setOnItemSelectedListener(sListener);
        medfmonFreqs.setOnItemSelectedListener(sListener);
        medftueFreqs.setOnItemSelectedListener(sListener);
        medfwedFreqs.setOnItemSelectedListener(sListener);
        medfthuFreqs.setOnItemSelectedListener(sListener);
        medffriFreqs.setOnItemSelectedListener(sListener);
        medfsatFreqs.setOnItemSelectedListener(sListener);
    }

    /**
     * Interval units with ids 1 Hours, 2 Days, 3 Months, which MedEditB maps back to labels.
     */
    protected void SetIntervalSpinner(){
        List<DDObj> spTemp = new ArrayList<DDObj>();
        spTemp.add(new DDObj("Hours", 1));
        spTemp.add(new DDObj("Days", 2));
        spTemp.add(new DDObj("Months", 3));
        SetHomManyFreqItem(medfintervalFreqs,spTemp);
        SetIntervalDoseList();
    }

    /**
     * Builds the interval list with one time row after the caption, using the currently selected
     * unit; it is rebuilt on every ResetForm.
     */
    private void SetIntervalDoseList(){
        ArrayList<MedicineTimeData> arrayOfUsers = new ArrayList<MedicineTimeData>();
        Utility.SetMedTimeDoseList(1, arrayOfUsers, medfUnits.getSelectedItem().toString(), true);
        MedicineTimeAdapter adapter = new MedicineTimeAdapter(getApplicationContext(), arrayOfUsers);
        medfintervalFreqLV.setAdapter(adapter);
        Utility.SetListViewHeightBasedOnChildren(medfintervalFreqLV);
    }

    /**
     * A tap on any time row except the caption row opens the time and dose dialog for that row.
     */
    protected void SetFreqListClicks() {
        AdapterView.OnItemClickListener freqListClickL=new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                ListView tLV=(ListView)parent;
                MedicineTimeData selectedListData=(MedicineTimeData) tLV.getAdapter().getItem(position);
                if (position>0){ShowNoticeDialog(tLV,selectedListData);}
            }
        };
        medfdailyFreqLV.setOnItemClickListener(freqListClickL);
        medfsunFreqLV.setOnItemClickListener(freqListClickL);
        medfmonFreqLV.setOnItemClickListener(freqListClickL);
        medftueFreqLV.setOnItemClickListener(freqListClickL);
        medfwedFreqLV.setOnItemClickListener(freqListClickL);
        medfthuFreqLV.setOnItemClickListener(freqListClickL);
        medffriFreqLV.setOnItemClickListener(freqListClickL);
        medfsatFreqLV.setOnItemClickListener(freqListClickL);
        medfintervalFreqLV.setOnItemClickListener(freqListClickL);
    }

    /**
     * A long press moves the current-alarm marker. It works in the daily list and in the weekday
     * list equal to dow: the old marker is cleared and the pressed row gets the clock icon. The
     * child view index is assumed to equal the adapter position. It always returns true.
     */
    private void SetFreqListLongClicks(){
        AdapterView.OnItemLongClickListener freqListLongClickL=new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
                ListView tLV=(ListView)parent;
                MedicineTimeData selectedListData=(MedicineTimeData) tLV.getAdapter().getItem(position);
                if (position > 0) {
                    boolean setAlarm = false;
                    int currdow=-1;
                    // Only these lists, or the weekday list matching dow, may hold the alarm
                    // marker; long presses elsewhere are consumed without effect.
                    if (parent.getId() == R.id.thefdailymedtimelistview || parent.getId() == R.id.thefintervalmedtimelistview) {
                        setAlarm = true;
                    }
                    if (parent.getId() == R.id.thefsunmedtimelistview){currdow=1;}
                    if (parent.getId() == R.id.thefmonmedtimelistview){currdow=2;}
                    if (parent.getId() == R.id.theftuemedtimelistview){currdow=3;}
                    if (parent.getId() == R.id.thefwedmedtimelistview){currdow=4;}
                    if (parent.getId() == R.id.thefthumedtimelistview){currdow=5;}
                    if (parent.getId() == R.id.theffrimedtimelistview){currdow=6;}
                    if (parent.getId() == R.id.thefsatmedtimelistview){currdow=7;}
                    if (dow==currdow){setAlarm=true;}
                    if (setAlarm) {
                        List<MedicineTimeData> tData = ((MedicineTimeAdapter) tLV.getAdapter()).getAll();
                        if (tData != null && tData.size() > 0) {
                            Iterator<MedicineTimeData> ti = tData.subList(1, tData.size()).iterator();
                            int ctr = 1;
                            while (ti.hasNext()) {
                                MedicineTimeData mData = ti.next();
                                if (mData.isCurrentAlarm()) {
                                    mData.setCurrentAlarm(false);
                                    ImageView iv = (ImageView) tLV.getChildAt(ctr).findViewById(R.id.mtlmalarmi);
                                    iv.setImageDrawable(null);
                                    break;
                                }
                                ctr++;
                            }
                            selectedListData.setCurrentAlarm(true);
                            ImageView iv = (ImageView) view.findViewById(R.id.mtlmalarmi);
                            iv.setImageResource(R.drawable.alclock);
                            return true;
                        }
                    }
                }
                return true;
            }
        };

        medfdailyFreqLV.setOnItemLongClickListener(freqListLongClickL);
        medfsunFreqLV.setOnItemLongClickListener(freqListLongClickL);
        medfmonFreqLV.setOnItemLongClickListener(freqListLongClickL);
        medftueFreqLV.setOnItemLongClickListener(freqListLongClickL);
        medfwedFreqLV.setOnItemLongClickListener(freqListLongClickL);
        medfthuFreqLV.setOnItemLongClickListener(freqListLongClickL);
        medffriFreqLV.setOnItemLongClickListener(freqListLongClickL);
        medfsatFreqLV.setOnItemLongClickListener(freqListLongClickL);

    }
    /**
     * Shared dialog plus the list and row it edits; onDialogPositiveClick reads these two fields
     * because the dialog answers later.
     */
    DialogFragment dialog=new MedicineTimeFragment();
    ListView medfSelectedMedFreqList=null;
    MedicineTimeData medfSelectedMedFreqListItem=null;
    /**
     * Passes the row's time and dose, the selected unit and the list size as arguments.
     */
    public void ShowNoticeDialog(ListView pLV,MedicineTimeData pData) {
        medfSelectedMedFreqList=pLV;
        medfSelectedMedFreqListItem= pData;
        if (dialog==null) {dialog = new MedicineTimeFragment();}
        Bundle args = new Bundle();
        args.putString("bdiagmedtime",pData.getmTime());
        args.putString("bdiagmeddose",pData.getmDose());
        args.putString("bdiagmedunits",medfUnits.getSelectedItem().toString());
        args.putInt("bdiagmedlistcount",pLV.getCount());
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "MedicineTimeFragment");
    }
    @Override
    public void onDialogPositiveClick(DialogFragment dialog,String pTimeVal,String pDoseVal,int pCopyVal) {
        List<MedicineTimeData> tList1 = ((MedicineTimeAdapter) medfSelectedMedFreqList.getAdapter()).getAll();
        String oldTime=medfSelectedMedFreqListItem.getmTime();
        medfSelectedMedFreqListItem.setmTime(pTimeVal);
        int isTimeValid=Utility.CheckTimeValidity(tList1);
        if (isTimeValid==1) {
            if (pCopyVal==0){
                medfSelectedMedFreqListItem.setmDose(pDoseVal);
            }
            else{
                List<MedicineTimeData> tData = ((MedicineTimeAdapter) medfSelectedMedFreqList.getAdapter()).getAll();
                if (tData != null && tData.size() > 0) {
                    Iterator<MedicineTimeData> ti = tData.subList(1, tData.size()).iterator();
                    while (ti.hasNext()) {
                        MedicineTimeData mData = ti.next();
                        mData.setmDose(pDoseVal);
                    }
                }
            }
        }
        else {
            medfSelectedMedFreqListItem.setmTime(oldTime);
            Toast t1=Toast.makeText(this, "Please select Time value in Ascending/Increasing Order: \ne.g. 9:00 AM, 11:00 AM, 5:00 PM, 10:00 PM", Toast.LENGTH_LONG);
            t1.setGravity(Gravity.CENTER, 0, 0);
            t1.show();
        }
        medfSelectedMedFreqList.invalidateViews();
    }
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }

    /**
     * Changing the unit writes the unit text into the caption row (row 0) of every list that has
     * rows, and redraws it.
     */
    protected void SetUnitSpinnerClicks() {
        AdapterView.OnItemSelectedListener uListener = new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Iterator li=allFreqLists.iterator();
                while (li.hasNext()){
                    ListView tL=(ListView)li.next();
                    if(tL.getAdapter()!=null) {
                        if (tL.getAdapter().getCount() > 0) {
                            MedicineTimeData tData = (MedicineTimeData) tL.getAdapter().getItem(0);
                            tData.setmDose(parent.getSelectedItem().toString());
                            tL.invalidateViews();
                        }
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        medfUnits.setOnItemSelectedListener(uListener);
    }

    /**
     * Shows the panel for the chosen position. Choosing Weekly ticks the dow checkbox so the alarm
     * day starts selected. Focus then moves to the schedule area, and the scroll to the bottom is
     * posted so it runs after the new layout.
     */
    protected void SetFreqMainSpinnerClicks() {
        AdapterView.OnItemSelectedListener fListener = new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sh_rdaily.setVisibility(View.GONE); sh_rweekly.setVisibility(View.GONE); sh_rinterval.setVisibility(View.GONE); //hide all
                
                switch(position)
                {
                    case 0:
                        sh_rdaily.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        sh_rweekly.setVisibility(View.VISIBLE);
                        SetCBForNewForm();
                        break;
                    case 2:
                        sh_rinterval.setVisibility(View.VISIBLE);
                        break;
                    default:
                    break;
                }
                medfMedName.clearFocus();
                medfStartDate.clearFocus();
                medfEndDate.clearFocus();
                medfNotes.clearFocus();
                medfFreqs.requestFocus();

                activeSdoseRL.requestFocus();

                formSV.post(new Runnable() {
                    public void run() {
                        formSV.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        medfFreqs.setOnItemSelectedListener(fListener);
    }

    /**
     * One listener for the seven weekday checkboxes. In form mode a tick shows that day's list. An
     * untick hides the list, greys the row and resets the count to 0, which makes the count
     * listener rebuild its list. The alarm day is then recomputed. In list mode an untick only
     * resets the count.
     */
    public void CheckBoxCheck(){
        CompoundButton.OnCheckedChangeListener cbListener=new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                LinearLayout l1 = null;
                LinearLayout l2 = null;
                RelativeLayout rl=null;
                Spinner s1 = null;
                if (buttonView.getId() == R.id.thefsuncb) {l1 = sunwrapper;l2 = sunwrappertl;s1 = medfsunFreqs;rl=medfsuncurralarmlayoutrl;}
                if (buttonView.getId() == R.id.thefmoncb) {l1 = monwrapper;l2 = monwrappertl;s1 = medfmonFreqs;rl=medfmoncurralarmlayoutrl; }
                if (buttonView.getId() == R.id.theftuecb) {l1 = tuewrapper;l2 = tuewrappertl;s1 = medftueFreqs;rl=medftuecurralarmlayoutrl; }
                if (buttonView.getId() == R.id.thefwedcb) {l1 = wedwrapper;l2 = wedwrappertl;s1 = medfwedFreqs; rl=medfwedcurralarmlayoutrl;}
                if (buttonView.getId() == R.id.thefthucb) {l1 = thuwrapper;l2 = thuwrappertl;s1 = medfthuFreqs;rl=medfthucurralarmlayoutrl; }
                if (buttonView.getId() == R.id.theffricb) {l1 = friwrapper;l2 = friwrappertl;s1 = medffriFreqs;rl=medffricurralarmlayoutrl; }
                if (buttonView.getId() == R.id.thefsatcb) {l1 = satwrapper;l2 = satwrappertl;s1 = medfsatFreqs;rl=medfsatcurralarmlayoutrl; }
                if (currMode != 1) { //form
                    if (!isChecked) {
                        l1.setVisibility(View.GONE);
                        l2.setBackgroundColor(getResources().getColor(R.color.colorLightGrey1));
                        s1.setSelection(0, true);
                    } else {
                        l1.setVisibility(View.VISIBLE);
                        l2.setBackgroundColor(getResources().getColor(R.color.tlnotselected1));
                    }
                    // A tick change can leave dow on an unticked day, so the alarm day is moved to
                    // the next ticked one.
                    ResetAlarmForWeekly();
                }
                else{ //list
                    if (!isChecked) {
                        s1.setSelection(0, true);
                    }
                }
            }
        };
        medfsuncb.setOnCheckedChangeListener(cbListener);
        medfmoncb.setOnCheckedChangeListener(cbListener);
        medftuecb.setOnCheckedChangeListener(cbListener);
        medfwedcb.setOnCheckedChangeListener(cbListener);
        medfthucb.setOnCheckedChangeListener(cbListener);
        medffricb.setOnCheckedChangeListener(cbListener);
        medfsatcb.setOnCheckedChangeListener(cbListener);
    }
    
    /**
     * The schedule controls are shown only while the active switch is on.
     */
    public void SetIsActiveChange(){
        CompoundButton.OnCheckedChangeListener switchChangeL=new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    activeStr7.setVisibility(View.VISIBLE);
                    activeSdoseRL.setVisibility(View.VISIBLE);
                }
                else{
                    activeStr7.setVisibility(View.GONE);
                    activeSdoseRL.setVisibility(View.GONE);
                }
            }
        };
        medfIsActive.setOnCheckedChangeListener(switchChangeL);
    }

    /**
     * Fills the doctor spinner from the doctor table and the reminder spinner with the fixed
     * offsets.
     */
    private void SetDoctorReminder(){
        List<DDObj> spTemp=GetDoctorDDVals();
        ArrayAdapter<DDObj> dataAdapter = new ArrayAdapter<DDObj>(this,android.R.layout.simple_spinner_item, spTemp);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thefDoctor.setAdapter(dataAdapter);

        spTemp=GetReminderDDVals();
        ArrayAdapter<DDObj> dataAdapter1 = new ArrayAdapter<DDObj>(this,android.R.layout.simple_spinner_item, spTemp);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thefReminder.setAdapter(dataAdapter1);
    }
    /**
     * Any database exception makes this return null.
     */
    protected List<DDObj> GetDoctorDDVals(){
        List<DDObj> retVal=null;
        try {
            retVal=gwsDB.doctorTable.GetAllForDD(1);
        }
        catch (Exception e){}
        return retVal;
    }

    /**
     * Maps a stored reminder index back to its label; indices outside 0..4 give an empty string.
     * It must stay in step with GetReminderDDVals.
     */
    protected String GetReminderValue(int pid){
        String retVal="";
        switch (pid) {
            case 0: retVal="On Time"; break;
            case 1: retVal="15 Mins"; break;
            case 2: retVal="30 Mins"; break;
            case 3: retVal="1 Hour"; break;
            case 4: retVal="2 Hours"; break;
            default: break;
        }
        return retVal;
    }
    /**
     * Ids equal positions, so the selected item id saved as the reminder time is also the index
     * GetReminderValue expects.
     */
    protected List<DDObj> GetReminderDDVals(){
        List<DDObj> retVal=new ArrayList<DDObj>();
        retVal.add(new DDObj("On Time", 0));
        retVal.add(new DDObj("15 Mins", 1));
        retVal.add(new DDObj("30 Mins", 2));
        retVal.add(new DDObj("1 Hour", 3));
        retVal.add(new DDObj("2 Hours", 4));
        return retVal;
    }

    /**
     * Ids 1 and 2; MedEditB labels id 1 Minutes and any other id Hours.
     */
    protected List<DDObj> GetUnitDDVals(){
        List<DDObj> retVal=new ArrayList<DDObj>();
        retVal.add(new DDObj("Minutes", 1));
        retVal.add(new DDObj("Hours", 2));
        return retVal;
    }
	
    /**
     * Does nothing when no view has focus.
     */
    public void HideKeyboard() {
        View viewH = this.getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
    }

    /**
     * Clears every form widget and rebuilds the interval list. Unticking the day checkboxes runs
     * CheckBoxCheck for each. The start date then becomes today, and dow and edow take today's
     * weekday, so weekly scheduling starts from the current day.
     */
    private void ResetForm(){
        medfStartDate.setEnabled(true);
        medfUnits.setSelection(0);
        medfFreqs.setSelection(0);
        thefDoctor.setSelection(0);
        thefReminder.setSelection(0);
        medfMedName.setText("");
        medfNotes.setText("");
        medfStartDate.setText("");
        medfEndDate.setText("");
        medfIsActive.setChecked(true);
        medfUnits.setSelection(0);
        medfFreqs.setSelection(0);
        medfdailyFreqs.setSelection(0); medfsunFreqs.setSelection(0); medfmonFreqs.setSelection(0); medftueFreqs.setSelection(0);
        medfwedFreqs.setSelection(0); medfthuFreqs.setSelection(0); medffriFreqs.setSelection(0); medfsatFreqs.setSelection(0);
        medfsuncb.setChecked(false); medfmoncb.setChecked(false); medftuecb.setChecked(false); medfwedcb.setChecked(false); medfthucb.setChecked(false);
        medffricb.setChecked(false); medfsatcb.setChecked(false);
        medfintervalfreqv.setText("");
        medfintervalFreqs.setSelection(0);
        SetIntervalDoseList();

        //reset dow
        Calendar startCalendar = Calendar.getInstance();
        // A fresh Calendar gives today's date and weekday here.
        medfStartDate.setText(dateFormat.format(startCalendar.getTime()));
        FormCurrDate=medfStartDate.getText().toString();
        dow=startCalendar.get(Calendar.DAY_OF_WEEK);
        edow=dow;

    }
    /**
     * Searches forward from edow, wrapping Saturday (7) to Sunday (1), for the first ticked
     * weekday. E.g. edow 6 with Friday unticked and Sunday ticked: 6, 7, 1, so the marker moves to
     * Sunday. With nothing ticked the loop ends back at edow.
     */
    private void ResetAlarmForWeekly(){
        int ctr=edow;
        if (ctr>7){ctr=1;}
        do{
            if (isCBChecked(ctr)){break;}
            else{
                ctr++;
                if (ctr>7){ctr=1;}
            }
        } while (ctr!=edow);
        if (dow!=ctr){
            ResetWeeklyAlarmOnSDChange(dow,ctr);
            dow=ctr;
        }
    }

    /**
     * Maps 1..7 (Sunday..Saturday) to the matching checkbox and reports whether it is ticked.
     */
    private boolean isCBChecked(int pCBNum){
        boolean retVal=false;
        CheckBox tCB=null;
        switch (pCBNum){
            case 1:tCB=medfsuncb;
                break;
            case 2:tCB=medfmoncb;
                break;
            case 3:tCB=medftuecb;
                break;
            case 4:tCB=medfwedcb;
                break;
            case 5:tCB=medfthucb;
                break;
            case 6:tCB=medffricb;
                break;
            case 7:tCB=medfsatcb;
                break;
            default:break;
        }
        if (tCB.isChecked()){retVal=true;}
        return retVal;
    }

    /**
     * Clears the current-alarm flag and icon in the old weekday's list, then either ticks the new
     * weekday or, if it is already ticked, flags its first time row and shows the clock icon. Any
     * exception, such as a list without an adapter, stops the move silently.
     */
    private void ResetWeeklyAlarmOnSDChange(int pOldDOW, int pNewDOW){
        ListView tLV=null;
        CheckBox tCB=null;
        switch (pOldDOW){
            case 1:tLV=medfsunFreqLV;
                break;
            case 2:tLV=medfmonFreqLV;
                break;
            case 3:tLV=medftueFreqLV;
                break;
            case 4:tLV=medfwedFreqLV;
                break;
            case 5:tLV=medfthuFreqLV;
                break;
            case 6:tLV=medffriFreqLV;
                break;
            case 7:tLV=medfsatFreqLV;
                break;
            default:break;
        }
        try {
            List<MedicineTimeData> tData = ((MedicineTimeAdapter) tLV.getAdapter()).getAll();
            if (tData != null && tData.size() > 0) {
                // Only the first flagged row is cleared; the child view index is taken to match
                // the list position.
                Iterator<MedicineTimeData> ti = tData.subList(1, tData.size()).iterator();
                int ctr = 1;
                while (ti.hasNext()) {
                    MedicineTimeData mData = ti.next();
                    if (mData.isCurrentAlarm()) {
                        mData.setCurrentAlarm(false);
                        ImageView iv = (ImageView) tLV.getChildAt(ctr).findViewById(R.id.mtlmalarmi);
                        iv.setImageDrawable(null);
                        break;
                    }
                    ctr++;
                }
            }
            switch (pNewDOW){
                case 1:tLV=medfsunFreqLV;tCB=medfsuncb;
                    break;
                case 2:tLV=medfmonFreqLV;tCB=medfmoncb;
                    break;
                case 3:tLV=medftueFreqLV;tCB=medftuecb;
                    break;
                case 4:tLV=medfwedFreqLV;tCB=medfwedcb;
                    break;
                case 5:tLV=medfthuFreqLV;tCB=medfthucb;
                    break;
                case 6:tLV=medffriFreqLV;tCB=medffricb;
                    break;
                case 7:tLV=medfsatFreqLV;tCB=medfsatcb;
                    break;
                default:break;
            }
            if (!tCB.isChecked()){tCB.setChecked(true);}
            else {
                ((MedicineTimeData) tLV.getAdapter().getItem(1)).setCurrentAlarm(true);
                ImageView iv = (ImageView) tLV.getChildAt(1).findViewById(R.id.mtlmalarmi);
                iv.setImageResource(R.drawable.alclock);
            }
        }
        catch (Exception e){}
    }

    /**
     * Ticks the checkbox for the current alarm weekday when the Weekly panel opens, unless it is
     * already ticked.
     */
    private void SetCBForNewForm(){
        CheckBox tCB=null;
        switch (dow){
            case 1:tCB=medfsuncb;
                break;
            case 2:tCB=medfmoncb;
                break;
            case 3:tCB=medftuecb;
                break;
            case 4:tCB=medfwedcb;
                break;
            case 5:tCB=medfthucb;
                break;
            case 6:tCB=medffricb;
                break;
            case 7:tCB=medfsatcb;
                break;
            default:break;
        }
        if(!tCB.isChecked()){tCB.setChecked(true);}
    }

    /**
     * Both calendars and both pickers are set up in onCreate, before any listener uses them.
     */
    Calendar startCalendar = null;
    Calendar endCalendar = null;
    private DatePickerDialog startDateDatePicker;
    private DatePickerDialog endDateDatePicker;

    //HELP
    DialogFragment helpDialog=new HelpFragment();
    /**
     * Help id 41 is sent in list mode and 42 in the form.
     */
    public void THEHelpB(View v){
        if (helpDialog==null) {helpDialog = new HelpFragment();}
        Bundle args = new Bundle();args.putString("helpId",String.valueOf(currMode==1?41:42));args.putString("helpTitle","Treatment Therapy");
        helpDialog.setArguments(args);helpDialog.show(getSupportFragmentManager(), "HelpFragment");
    }
    @Override
    public void onHelpDialogPositiveClick() {}

    /**
     * Clears the end date only when the treatment has no end date; otherwise the field is left as
     * it is, so an end date within the treatment's end remains.
     */
    public void trfedbc(View v){
        if (treatmentData.getEdate()==null || (treatmentData.getEdate()!=null && treatmentData.getEdate().trim().length()==0)){medfEndDate.setText("");}
    }
}
