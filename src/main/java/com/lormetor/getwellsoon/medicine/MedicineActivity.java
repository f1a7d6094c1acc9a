/*
 * Runs the medicines screen for one treatment, switching one layout between a searchable
 * expandable list and an add/edit form. onCreate reads the treatment extras, binds the views,
 * opens the database, fills the spinners and attaches every listener before it shows the list. The
 * form keeps time-and-dose rows in MedicineTimeAdapter lists: one for daily doses, one per weekday
 * and one for intervals, each with a header row at index 0. On save, medfsavebc turns those rows
 * into MedicineFreqData, writes the medicine and frequency tables, logs the change and schedules
 * the next reminder through AlarmMgr. Shared fields such as currMode, formMode, dow, edow and
 * medData steer every listener, so setScreen must run after any mode change.
 */
package com.lormetor.getwellsoon.medicine;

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
 * Implements the listener interfaces of the time/dose, log and help dialog fragments, so those
 * dialogs call back into this activity when the user confirms.
 */
public class MedicineActivity extends AppCompatActivity
        implements MedicineTimeFragment.MedicineDialogListener,
        MedicineLogFragment.MedicineLogDialogListener,
        HelpFragment.HelpDialogListener {

    /* Local objects */
    GWSDBAdapter gwsDB;

    /**
     * Main list with one group per medicine; the expand listener set in onCreate keeps only one
     * group open at a time.
     */
    ExpandableListView expListView;
    /**
     * Group entries in the order the medicine table query returns them. prepareListData rebuilds
     * this list on every call.
     */
    List<MedicineData> listDataHeader;
    /**
     * Keyed by medicine id. Each value is a one-element list holding the same MedicineData object
     * as its group header.
     */
    HashMap<Integer, List<MedicineData>> listDataChild;

    /**
     * Cleared in onPause, so onResume reloads the list once when the activity comes back while in
     * list mode.
     */
    boolean listRefresh = true;
    /**
     * Set after a successful insert so the save handler selects and expands the new row. It is
     * cleared again at the end of every save call.
     */
    boolean addFlag = false; //Denotes Add flag
    /**
     * Id of the medicine last inserted or opened for edit. prepareListData compares it with each
     * row's id to find dataPos.
     */
    long dataId = 0; //Current row id, used to get current row position
    /**
     * Group index of the row whose id equals dataId, or -1 when no listed row matches.
     */
    int dataPos = -1; //Row position used to adjust Accordion
    int searchRowsCount = 0;
    /**
     * Treatment id from the launching intent. It stays -1 when the extras are missing; otherwise
     * it filters the list and is written into every medicine and alarm.
     */
    private int tid = -1;
    private String treatmentName = "";
    /**
     * These three values are only stored here and copied back into TreatmentList's static fields
     * when the user leaves list mode.
     */
    private int tladdmodgrouppos = -1;
    private int tlsearchFlag = -1; //0 for no search
    private String tlsearchText = "";
    /**
     * Parent treatment row, loaded at the end of onCreate only when tid > 0. The add form and
     * isValid read its start and end dates.
     */
    private TreatmentData treatmentData = null;

    //Local variables
    int currMode = 1; //1-List, 2-Form

    /**
     * Tells the save handler and the spinner listeners whether the form is inserting a new
     * medicine (1) or editing medData (2).
     */
    int formMode = 1; //1-Add, 2-Edit
    /**
     * Position of the row opened by MedEditB, passed back to SetList after an edit so the list
     * scrolls near it.
     */
    int selectedPos = 0; //Set in MedEditB()

    //Local objects
    MedicineData MedicineData = null;

    /**
     * Form scroller. The main frequency listener scrolls it to the bottom so the section just
     * revealed is visible.
     */
    private ScrollView formSV = null;

    /**
     * Form inputs. The date fields hold text in dateFormat's dd-MMM-yyyy pattern and are filled
     * only through the date pickers.
     */
    private EditText medfMedName = null;
    private EditText medfStartDate = null;
    private EditText medfEndDate = null;
    private EditText medfNotes = null;
    private Spinner medfUnits = null;
    private Spinner medfFreqs = null;
    private Switch medfIsActive = null;

    /**
     * Number of doses per day, 0 to 12 (see GetFreqUnitDDVals). Changing it rebuilds
     * medfdailyFreqLV through the listener from SetFreqSpinnerClicks.
     */
    private Spinner medfdailyFreqs = null;

    /**
     * Interval unit spinner with Hours=1, Days=2 and Months=3. The selected id is saved as each
     * interval row's repeat unit.
     */
    private Spinner medfintervalFreqs = null;

    /**
     * Day checkboxes (the other five are declared further down). isCBChecked maps numbers 1..7 to
     * Sunday..Saturday, matching Calendar.DAY_OF_WEEK.
     */
    private CheckBox medffricb = null;
    private CheckBox medfsatcb = null;

    /**
     * The "Every N" count for interval schedules, saved as text on each interval row. isValid
     * rejects blank values and values above 24.
     */
    private EditText medfintervalfreqv = null;

    /**
     * Views with the sh_ prefix are the ones setScreen and the main frequency listener show or
     * hide when switching modes or sections.
     */
    RelativeLayout sh_formcontent = null;

    TextView sh_listmsg = null;
    ExpandableListView sh_expandlist = null;
    EditText sh_searchtxt = null;

    /**
     * The daily, weekly and interval sections of the form. The main frequency listener keeps
     * exactly one of them visible, chosen by spinner position 0, 1 or 2.
     */
    RelativeLayout sh_rdaily = null;
    RelativeLayout sh_rweekly = null;
    RelativeLayout sh_rinterval = null;

    /**
     * Per-day wrappers holding each day's count spinner and time list. They are hidden whenever
     * that day's checkbox is unchecked in form mode.
     */
    LinearLayout sunwrapper = null;
    LinearLayout monwrapper = null;
    LinearLayout tuewrapper = null;
    LinearLayout wedwrapper = null;
    LinearLayout thuwrapper = null;
    LinearLayout friwrapper = null;
    LinearLayout satwrapper = null;
    /**
     * Per-day label layouts. The checkbox listener recolours their background to show whether the
     * day is selected.
     */
    LinearLayout sunwrappertl = null;
    LinearLayout monwrappertl = null;
    LinearLayout tuewrappertl = null;
    LinearLayout wedwrappertl = null;
    LinearLayout thuwrappertl = null;
    LinearLayout friwrappertl = null;
    LinearLayout satwrappertl = null;

    /**
     * Frequency rows that the active switch shows only while the medicine is active; activeSdoseRL
     * also receives focus after a frequency change.
     */
    TableRow activeStr7 = null;
    RelativeLayout activeSdoseRL = null;
    /**
     * Day of week (1 = Sunday … 7 = Saturday) whose weekly time list carries the current-alarm
     * marker. The save handler shifts the alarm date forward to reach this day.
     */
    int dow = 0;
    /**
     * Reference day of week, normally the start date's weekday. Searches for the next checked day
     * begin here, and on save the alarm date moves from edow to dow.
     */
    int edow = 0;

    /**
     * Number of therapy log entries for the medicine being edited. When it is non-zero, MedEditB
     * locks the start date.
     */
    private int mtCount = 0;

    /**
     * Alarm that an edit may cancel, loaded by MedEditB. For an inactive medicine it is a
     * placeholder object holding only today's date.
     */
    private AlarmData editAlarmData = null;
    /**
     * Alarm row found through the medicine's stored alarm id. On edit, its primary key and alarm
     * id are copied into the rebuilt AlarmData.
     */
    private AlarmData editAlarmDataForIsActive = null;

    //Delete Warning Dialog
    AlertDialog.Builder alertDB = null;
    /**
     * The builder is created on the first delete and reused afterwards; alertD is a fresh dialog
     * created from it on each delete.
     */
    AlertDialog alertD = null;
    //Delete Dialog vars
    int gd_pos = 0;
    /**
     * gd_pos, gd_mid, gd_aid and gd_context are filled by MedDelB and read by DeleteConfirm after
     * the user confirms, because the dialog callback gets no row data.
     */
    int gd_mid = 0;
    int gd_aid = 0;
    Context gd_context = null;

    //Date Picker
    private DatePickerDialog startDateDatePicker;
    /**
     * Pickers for the two date fields. They are created in onCreate and re-seeded with updateDate
     * whenever the form loads new dates.
     */
    private DatePickerDialog endDateDatePicker;
    /**
     * Single format used to show, parse and compare every form and stored date. Text that does not
     * match throws ParseException, which each caller swallows.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Scratch calendars that seed the pickers. setScreen and MedEditB overwrite them with the
     * dates being shown.
     */
    Calendar startCalendar = null;
    Calendar endCalendar = null;

    /**
     * Dialog fragments created once and reused. Their arguments bundle is replaced before each
     * show.
     */
    DialogFragment logDialog = new MedicineLogFragment();
    DialogFragment dialog = new MedicineTimeFragment();
    /**
     * Remember which time list and which row opened the time/dose dialog, so onDialogPositiveClick
     * can apply the result to that row.
     */
    ListView medfSelectedMedFreqList = null;
    MedicineTimeData medfSelectedMedFreqListItem = null;

    /**
     * The order of setup matters. The database must be open before the unit spinner is filled from
     * unitMasterTable. The unit adapter must exist before SetHowManyFreq, whose interval list
     * reads the selected unit. allFreqLists must be filled before any listener walks it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colornscrimson));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loads a banner ad; onDestroy destroys the same view.
        AdView mAdView = (AdView) findViewById(R.id.medladView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The add button opens a blank form in add mode. mtCount is reset because no logs exist
        // yet for a new medicine.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.medlfab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetForm();
                currMode = 2;
                formMode = 1;
                mtCount = 0;
                setScreen();
            }
        });

        // Any missing extra or bundle throws inside the try, and the defaults stay in place (tid
        // -1, empty names).
        try {
            Bundle params = getIntent().getExtras();
            tid = params.getInt("TreatmentFormID");
            treatmentName = params.getString("TreatmentFormName");
            tladdmodgrouppos = params.getInt("TreatmentFormPos");
            tlsearchFlag = params.getInt("TreatmentFormSearchFlag");
            tlsearchText = params.getString("TreatmentFormSearchText");
        } catch (Exception e) {
        }
        expListView = (ExpandableListView) findViewById(R.id.medicineListView);
        // previousGroup belongs to the listener. Expanding group 3 while group 1 is open collapses
        // group 1 and records 3.
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup){
                    expListView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });

        formSV = (ScrollView) findViewById(R.id.MEDFScrollView0);

        sh_formcontent = (RelativeLayout) findViewById(R.id.medicineformcontent);

        sh_listmsg = (TextView) findViewById(R.id.medlmsgt);
        sh_expandlist = (ExpandableListView) findViewById(R.id.medicineListView);
        sh_searchtxt = (EditText) findViewById(R.id.medlsearchtextr);
        sh_searchb = (ImageButton) findViewById(R.id.medlsearchb);
        sh_fab = (FloatingActionButton) findViewById(R.id.medlfab);

        sh_rdaily = (RelativeLayout) findViewById(R.id.medfdailyfreqlayout);
        sh_rweekly = (RelativeLayout) findViewById(R.id.medfweeklyfreqlayout);
        sh_rinterval = (RelativeLayout) findViewById(R.id.medfintervalfreqlayout);

        // msgT and sh_listmsg refer to the same message view; both names are used below.
        msgT = (TextView) findViewById(R.id.medlmsgt);
        msgT.setText("");

        // Any editor action on the search field, such as pressing enter, runs the same toggle as
        // the search button.
        searchText = (EditText) findViewById(R.id.medlsearchtextr);
        searchB = (ImageButton) findViewById(R.id.medlsearchb);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                performSearch();
                return true;
            }
        });

        // Opens the database before any table helper is used below.
        openDB();

        // Per-day current-alarm layouts, looked up by the checkbox listener for the day that
        // changes.
        medfsuncurralarmlayoutrl = (RelativeLayout) findViewById(R.id.medfsuncurralarmlayout);
        medfmoncurralarmlayoutrl = (RelativeLayout) findViewById(R.id.medfmoncurralarmlayout);
        medftuecurralarmlayoutrl = (RelativeLayout) findViewById(R.id.medftuecurralarmlayout);
        medfwedcurralarmlayoutrl = (RelativeLayout) findViewById(R.id.medfwedcurralarmlayout);
        medfthucurralarmlayoutrl = (RelativeLayout) findViewById(R.id.medfthucurralarmlayout);
        medffricurralarmlayoutrl = (RelativeLayout) findViewById(R.id.medffricurralarmlayout);
        medfsatcurralarmlayoutrl = (RelativeLayout) findViewById(R.id.medfsatcurralarmlayout);

        medfMedName = (EditText) findViewById(R.id.medfmname);
        medfStartDate = (EditText) findViewById(R.id.medfstartdate);
        medfEndDate = (EditText) findViewById(R.id.medfenddate);
        medfNotes = (EditText) findViewById(R.id.medfnotes);
        medfUnits = (Spinner) findViewById(R.id.medfmunit);
        medfFreqs = (Spinner) findViewById(R.id.medfmfreq);
        medfIsActive = (Switch) findViewById(R.id.medfisactive);

        medfdailyFreqs = (Spinner) findViewById(R.id.medfdailyfreqs);

        medfsunFreqs = (Spinner) findViewById(R.id.medfsunfreqs);
        medfmonFreqs = (Spinner) findViewById(R.id.medfmonfreqs);
        medftueFreqs = (Spinner) findViewById(R.id.medftuefreqs);
        medfwedFreqs = (Spinner) findViewById(R.id.medfwedfreqs);
        medfthuFreqs = (Spinner) findViewById(R.id.medfthufreqs);
        medffriFreqs = (Spinner) findViewById(R.id.medffrifreqs);
        medfsatFreqs = (Spinner) findViewById(R.id.medfsatfreqs);

        medfintervalFreqs = (Spinner) findViewById(R.id.medfintervalfreqs);

        medfdailyFreqLV = (ListView) findViewById(R.id.medfdailymedtimelistview);

        medfsunFreqLV = (ListView) findViewById(R.id.medfsunmedtimelistview);
        medfmonFreqLV = (ListView) findViewById(R.id.medfmonmedtimelistview);
        medftueFreqLV = (ListView) findViewById(R.id.medftuemedtimelistview);
        medfwedFreqLV = (ListView) findViewById(R.id.medfwedmedtimelistview);
        medfthuFreqLV = (ListView) findViewById(R.id.medfthumedtimelistview);
        medffriFreqLV = (ListView) findViewById(R.id.medffrimedtimelistview);
        medfsatFreqLV = (ListView) findViewById(R.id.medfsatmedtimelistview);

        medfintervalFreqLV = (ListView) findViewById(R.id.medfintervalmedtimelistview);

        // Index order matters: 0 is daily, 1..7 are Sunday..Saturday, 8 is interval. The weekly
        // save loop uses the index as the stored day number.
        allFreqLists.add(medfdailyFreqLV);
        allFreqLists.add(medfsunFreqLV);
        allFreqLists.add(medfmonFreqLV);
        allFreqLists.add(medftueFreqLV);
        allFreqLists.add(medfwedFreqLV);
        allFreqLists.add(medfthuFreqLV);
        allFreqLists.add(medffriFreqLV);
        allFreqLists.add(medfsatFreqLV);
        allFreqLists.add(medfintervalFreqLV);

        medfsuncb = (CheckBox) findViewById(R.id.medfsuncb);
        medfmoncb = (CheckBox) findViewById(R.id.medfmoncb);
        medftuecb = (CheckBox) findViewById(R.id.medftuecb);
        medfwedcb = (CheckBox) findViewById(R.id.medfwedcb);
        medfthucb = (CheckBox) findViewById(R.id.medfthucb);
        medffricb = (CheckBox) findViewById(R.id.medffricb);
        medfsatcb = (CheckBox) findViewById(R.id.medfsatcb);

        sunwrapper = (LinearLayout) findViewById(R.id.medfsunfreqlayoutwrapper);
        monwrapper = (LinearLayout) findViewById(R.id.medfmonfreqlayoutwrapper);
        tuewrapper = (LinearLayout) findViewById(R.id.medftuefreqlayoutwrapper);
        wedwrapper = (LinearLayout) findViewById(R.id.medfwedfreqlayoutwrapper);
        thuwrapper = (LinearLayout) findViewById(R.id.medfthufreqlayoutwrapper);
        friwrapper = (LinearLayout) findViewById(R.id.medffrifreqlayoutwrapper);
        satwrapper = (LinearLayout) findViewById(R.id.medfsatfreqlayoutwrapper);

        sunwrappertl = (LinearLayout) findViewById(R.id.medfsunlv);
        monwrappertl = (LinearLayout) findViewById(R.id.medfmonlv);
        tuewrappertl = (LinearLayout) findViewById(R.id.medftuelv);
        wedwrappertl = (LinearLayout) findViewById(R.id.medfwedlv);
        thuwrappertl = (LinearLayout) findViewById(R.id.medfthulv);
        friwrappertl = (LinearLayout) findViewById(R.id.medffrilv);
        satwrappertl = (LinearLayout) findViewById(R.id.medfsatlv);

        medfintervalfreqv = (EditText) findViewById(R.id.medfintervalfreqv);

        activeStr7 = (TableRow) findViewById(R.id.medfrow7);
        activeSdoseRL = (RelativeLayout) findViewById(R.id.medffreqlayout);

        // Both calendars start at today. If a date field holds no parsable text, the exception is
        // swallowed and the picker opens on today.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        if (medfStartDate.getText() != null && medfStartDate.getText().toString().trim().length() >= 0) {
            try {
                Date d1 = dateFormat.parse(medfStartDate.getText().toString());
                startCalendar.setTime(d1);
            } catch (Exception e) {
            }
        }
        if (medfEndDate.getText() != null && medfEndDate.getText().toString().trim().length() >= 0) {
            try {
                Date d1 = dateFormat.parse(medfEndDate.getText().toString());
                endCalendar.setTime(d1);
            } catch (Exception e) {
            }
        }

        // TYPE_NULL keeps the soft keyboard away. Both focus and click open the picker, because
        // the first tap only gives focus and later taps only click.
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
        // In add mode, choosing a start date on another weekday moves the weekly alarm marker. For
        // example, Monday (2) to Thursday (5) calls ResetWeeklyAlarmOnSDChange(2, 5), then sets
        // dow and edow to 5.
        startDateDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                medfStartDate.setText(dateFormat.format(newDate.getTime()));
                int tdow = newDate.get(Calendar.DAY_OF_WEEK);
                if (formMode == 1 && dow > 0 && dow != tdow) {
                    ResetWeeklyAlarmOnSDChange(dow, tdow);
                }
                dow = tdow;
                edow = dow;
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
        // The end date has no weekday logic; it only writes the picked date into the field.
        endDateDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                medfEndDate.setText(dateFormat.format(newDate.getTime()));
            }
        }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));

        // Unit entries come from the database through GetDoseUnitsDDVals, which returns null if
        // the query throws.
        List<DDObj> spTemp = GetDoseUnitsDDVals();
        ArrayAdapter<DDObj> dataAdapter = new ArrayAdapter<DDObj>(this,
                android.R.layout.simple_spinner_item, spTemp);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        medfUnits.setAdapter(dataAdapter);

        //Freq
        spTemp = GetFreqDDVals();
        // Main frequency spinner: position 0 Daily, 1 Weekly, 2 Intervals. Its listener switches
        // sections by position, and the save handler compares the value strings.
        ArrayAdapter<DDObj> dataAdapter1 = new ArrayAdapter<DDObj>(this,
                android.R.layout.simple_spinner_item, spTemp);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        medfFreqs.setAdapter(dataAdapter1);

        // Fills the count and interval spinners and attaches the list listeners. It must run after
        // the unit adapter is set, since the interval list reads the selected unit.
        SetHowManyFreq();

        // Attached after the adapters exist, because the listeners read adapter items and the time
        // lists.
        SetUnitSpinnerClicks();
        SetFreqMainSpinnerClicks();

        CheckBoxCheck();
        SetIsActiveChange();

        // searchFlag is still 0 on a fresh create, so the full list for the treatment loads.
        if (searchFlag == 1) {
            SetList(searchText.getText().toString());
        }else{
            SetList("");
        }

        // Starts in list mode (currMode 1).
        setScreen();

        //Get Treatment Data
        if(tid > 0) {
            // setScreen in add mode and isValid both read this row's dates. The add form is only
            // reached after this assignment.
            treatmentData = gwsDB.treatmentTable.GetRow(tid);
        }
    }

    /**
     * Home acts like back. In list mode it hands the treatment list its saved position and search
     * state and finishes; in form mode it discards the form and returns to the list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if(currMode == 1) {
                    TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
                    TreatmentList.s_searchFlag = tlsearchFlag;
                    TreatmentList.s_searchText = tlsearchText;
                    finish();
                }else{
                    currMode = 1;
                    ResetForm();
                    setScreen();
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * Same two-way behaviour as the home button: leave from list mode, otherwise drop back from
     * the form to the list.
     */
    @Override
    public void onBackPressed() {
        if(currMode == 1) {
            TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
            TreatmentList.s_searchFlag = tlsearchFlag;
            TreatmentList.s_searchText = tlsearchText;
            super.onBackPressed();
        }else{
            currMode = 1;
            ResetForm();
            setScreen();
        }
    }

    /**
     * Marks the list as possibly stale so onResume reloads it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        listRefresh = false;
    }

    /**
     * Reloads only when returning to list mode after a pause, so a form in progress is not
     * disturbed. Without an active search, the search icon is reset first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currMode == 1 && listRefresh == false) {
            if (searchFlag == 1) {
                SetList(searchText.getText().toString());
            } else {
                searchB.setImageResource(R.drawable.search_icon);
                SetList("");
            }
            listRefresh = true;
        }
    }

    /**
     * The ad view is destroyed before super.onDestroy. The database is closed after it, and the
     * list reference is released last.
     */
    @Override
    protected void onDestroy() {
        AdView mAdView = (AdView)findViewById(R.id.medladView);
        if(mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        closeDB();

        expListView = null;
    }

    /* Local variables */
    int searchFlag = 0;
    /**
     * searchFlag is 1 while a search filter is applied and 0 otherwise. searchText and searchB are
     * the same views as sh_searchtxt and sh_searchb.
     */
    EditText searchText = null;
    ImageButton searchB = null;
    TextView msgT = null;
    /**
     * Medicine currently in the form. MedEditB sets it for an edit, and the save handler builds a
     * new one for an add. The count spinner listener reads its stored counts and rows in edit
     * mode.
     */
    MedicineData medData = null;

    /**
     * Per-day count spinners (0 to 12). Each shares the listener from SetFreqSpinnerClicks, which
     * rebuilds the matching day list.
     */
    private Spinner medfsunFreqs = null;
    private Spinner medfmonFreqs = null;
    private Spinner medftueFreqs = null;
    private Spinner medfwedFreqs = null;
    private Spinner medfthuFreqs = null;
    private Spinner medffriFreqs = null;
    private Spinner medfsatFreqs = null;

    /**
     * Time/dose lists backed by MedicineTimeAdapter. Row 0 is a header showing "Time" and the
     * unit, and real dose rows start at index 1.
     */
    private ListView medfdailyFreqLV = null;

    private ListView medfsunFreqLV = null;
    private ListView medfmonFreqLV = null;
    private ListView medftueFreqLV = null;
    private ListView medfwedFreqLV = null;
    private ListView medfthuFreqLV = null;
    private ListView medffriFreqLV = null;
    private ListView medfsatFreqLV = null;

    private ListView medfintervalFreqLV = null;

    /**
     * Every time list in a fixed order; see where it is filled in onCreate.
     */
    List<ListView> allFreqLists = new ArrayList<ListView>();

    /**
     * Current-alarm layouts per weekday, selected in the checkbox listener.
     */
    RelativeLayout medfsuncurralarmlayoutrl = null;
    RelativeLayout medfmoncurralarmlayoutrl = null;
    RelativeLayout medftuecurralarmlayoutrl = null;
    RelativeLayout medfwedcurralarmlayoutrl = null;
    RelativeLayout medfthucurralarmlayoutrl = null;
    RelativeLayout medffricurralarmlayoutrl = null;
    RelativeLayout medfsatcurralarmlayoutrl = null;

    private CheckBox medfsuncb = null;
    private CheckBox medfmoncb = null;
    private CheckBox medftuecb = null;
    private CheckBox medfwedcb = null;
    private CheckBox medfthucb = null;

    ImageButton sh_searchb = null;
    FloatingActionButton sh_fab = null;

    /**
     * Click handler for the search button, named in the layout.
     */
    public void medlSearchBClick(View v) {
        performSearch();
    }

    /**
     * Works as a toggle. With a search active it clears the text, restores the icon and text
     * input, and lists all medicines. Otherwise non-blank text turns on the filter, locks the
     * field with TYPE_NULL and shows a cancel icon. Blank text with no active search only hides
     * the keyboard.
     */
    private void performSearch() {
        if (searchFlag == 1) {
            //Reset the Search
            searchFlag = 0;
            searchText.setText("");
            searchB.setImageResource(R.drawable.search_icon);
            searchText.setInputType(InputType.TYPE_CLASS_TEXT);
            SetList("");
        } else if (searchText.getText().toString() != null && searchText.getText().toString().trim().length() > 0) {
            searchFlag = 1;
            searchB.setImageResource(R.drawable.ic_action_cancel);
            searchText.setInputType(InputType.TYPE_NULL);
            SetList(searchText.getText().toString());
        }
        HideKeyboard();
    }

    /**
     * Opens the adapter and then each table helper. Later code reaches tables through fields of
     * gwsDB, such as medicineTable and alarmsTable.
     */
    private void openDB() {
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
    }

    /**
     * Called from onDestroy.
     */
    private void closeDB() {
        gwsDB.close();
    }

    /**
     * Rebuilds both list collections from scratch. The search query is used only when searchFlag
     * is 1. A null result leaves them empty and sets the "no medicines" message. dataPos is
     * recomputed: for example, with dataId 17 and rows with ids 4, 17, 9, dataPos becomes 1.
     */
    private void prepareListData(String pSearchText) {
        listDataHeader = new ArrayList<MedicineData>();
        listDataChild = new HashMap<Integer, List<MedicineData>>();

        List<MedicineData> tList = null;
        try {
            if (searchFlag == 1) {
                tList = gwsDB.medicineTable.SearchRowsTreatment(pSearchText, tid);
            } else {
                tList = gwsDB.medicineTable.GetAllRowsTreatment(tid);
            }
            MedicineData tData = null;
            if (tList != null) {
                // Hides the keyboard after a search returns rows.
                if (searchFlag == 1) {
                    View viewH = this.getCurrentFocus();
                    if (viewH != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
                    }
                }
                Iterator<MedicineData> titr = tList.iterator();
                int tCtr = 0;
                dataPos = -1;
                while (titr.hasNext()) {
                    tData = titr.next();
                    listDataHeader.add(tData);

                    List<MedicineData> tCList = new ArrayList<MedicineData>();
                    tCList.add(tData);

                    listDataChild.put(tData.getMid(), tCList); // Header, Child data

                    if (dataId == tData.getMid())
                        dataPos = tCtr;

                    tCtr++;
                }
            } else {
                // The message depends on whether an empty result came from a search or from a
                // treatment with no medicines.
                if(searchFlag == 1) {
                    msgT.setText("No Medicines Found for: '" + pSearchText + "'");
                }else{
                    msgT.setText("No Medicines added for this Treatment.");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the list, then scrolls to pos. A failure while scrolling is ignored, so the list
     * still shows.
     */
    public void SetList(String pSearchText, int pos) {
        SetList(pSearchText);
        try {
            expListView.setSelection(pos);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the message first so prepareListData can set a new one. The given text is used only
     * while searchFlag is 1. A new adapter is set on every call, which leaves every group
     * collapsed.
     */
    public void SetList(String pSearchText) {
        msgT.setText("");
        if (searchFlag == 1) {
            prepareListData(pSearchText);
        } else {
            prepareListData("");
        }
        MedicineListAdapter listAdapter = new MedicineListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }

    /**
     * Changes the mode without touching the views; setScreen must be called afterwards.
     */
    public void SetCurrMode(int cmode) {
        currMode = cmode;
    }

    /**
     * Switches visible views by currMode. List mode hides the form, restores the daily section as
     * the default and resets the unit and frequency spinners. Form mode hides the list views and
     * then prepares the form according to formMode.
     */
    public void setScreen() {
        //Set GUI for List Mode
        if (currMode == 1) {
            //Hide all form objects
            sh_formcontent.setVisibility(View.GONE);
            sh_rweekly.setVisibility(View.GONE);
            sh_rinterval.setVisibility(View.GONE);
            sh_rdaily.setVisibility(View.VISIBLE);
            //Show all list objects
            sh_listmsg.setVisibility(View.VISIBLE);
            sh_expandlist.setVisibility(View.VISIBLE);
            sh_searchtxt.setVisibility(View.VISIBLE);
            sh_searchb.setVisibility(View.VISIBLE);
            sh_fab.setVisibility(View.VISIBLE);

            medfUnits.setSelection(0, false);
            medfFreqs.setSelection(0, false);
        } else if (currMode == 2) {
            //Hide all list objects
            sh_fab.setVisibility(View.GONE);
            sh_formcontent.setVisibility(View.GONE);
            sh_expandlist.setVisibility(View.GONE);
            sh_listmsg.setVisibility(View.GONE);
            sh_searchtxt.setVisibility(View.GONE);
            sh_searchb.setVisibility(View.GONE);
            //Show all form objects
            sh_formcontent.setVisibility(View.VISIBLE);

            // Add mode hides every day wrapper. The start date defaults to the treatment start, or
            // to today if today is later; for example, a treatment that began last week gets
            // today.
            if (formMode == 1) {
                //Hide Extra frequencies row
                sunwrapper.setVisibility(View.GONE);
                monwrapper.setVisibility(View.GONE);
                tuewrapper.setVisibility(View.GONE);
                wedwrapper.setVisibility(View.GONE);
                thuwrapper.setVisibility(View.GONE);
                friwrapper.setVisibility(View.GONE);
                satwrapper.setVisibility(View.GONE);

                medfStartDate.setText(treatmentData.getSdate());
                Calendar sdcd = Calendar.getInstance(); //Current Date
                try {
                    if(sdcd.getTime().after(dateFormat.parse(treatmentData.getSdate()))) {
                        medfStartDate.setText(dateFormat.format(sdcd.getTime()));
                    }
                }catch(Exception e){}
                // Records the default start date text shown on the add form.
                FormCurrDate = medfStartDate.getText().toString();

                if (treatmentData.getEdate() != null && treatmentData.getEdate().trim().length() > 0) {
                    medfEndDate.setText(treatmentData.getEdate());
                }
                // Seeds both pickers with the form dates so they open on them. A parse failure
                // leaves the pickers on their previous dates.
                try {
                    Date d1 = dateFormat.parse(medfStartDate.getText().toString());
                    startCalendar.setTime(d1);
                    startDateDatePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));

                    if (medfEndDate.getText() != null && medfEndDate.getText().toString().trim().length() > 0) {
                        d1 = dateFormat.parse(medfEndDate.getText().toString());
                        endCalendar.setTime(d1);
                        endDateDatePicker.updateDate(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
                    }
                } catch (Exception e) {
                }
            } else {
                // Edit mode hides only unchecked days. Wrappers of checked days keep the
                // visibility the checkbox listener gave them.
                if (medfsuncb.isChecked() != true) sunwrapper.setVisibility(View.GONE);
                if (medfmoncb.isChecked() != true) monwrapper.setVisibility(View.GONE);
                if (medftuecb.isChecked() != true) tuewrapper.setVisibility(View.GONE);
                if (medfwedcb.isChecked() != true) wedwrapper.setVisibility(View.GONE);
                if (medfthucb.isChecked() != true) thuwrapper.setVisibility(View.GONE);
                if (medffricb.isChecked() != true) friwrapper.setVisibility(View.GONE);
                if (medfsatcb.isChecked() != true) satwrapper.setVisibility(View.GONE);
            }
            medfMedName.requestFocus();
        }
    }

    /**
     * Save handler. It validates, then inserts or updates the medicine and its frequency rows and
     * writes a log entry. If the medicine is active and new, or its schedule changed, it schedules
     * the next reminder. Finally it returns to the list and selects the saved row. dataId, dataPos
     * and addFlag are cleared on every call, including when validation fails.
     */
    public void medfsavebc(View v) {
        if (isValid() == true) {
                List<MedicineFreqData> medfreqDataList = new ArrayList<MedicineFreqData>();
                long medId = 0;
                long subId = 0;
                // currAlarmTime is taken from the row flagged as current alarm. currAlarmDate
                // starts from the form start date and may be shifted below.
                String currAlarmTime = "";
                String currAlarmDate = medfStartDate.getText().toString();
                boolean editAlarmReCreate = false;
                if (formMode == 1) { //ADD Mode
                    // Inactive, daily and interval medicines store no weekdays, so all day
                    // checkboxes are cleared before the day counts are read.
                    if (medfIsActive.isChecked() == false || ((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Daily") || ((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Intervals")) {
                        //Reset Checkboxes
                        medfsuncb.setChecked(false);
                        medfmoncb.setChecked(false);
                        medftuecb.setChecked(false);
                        medfwedcb.setChecked(false);
                        medfthucb.setChecked(false);
                        medffricb.setChecked(false);
                        medfsatcb.setChecked(false);
                    }

                    // Builds the new record. The unit comes from
                    // getItemAtPosition(getSelectedItemId()), because ArrayAdapter item ids equal
                    // positions. The daily count is stored only when active and Daily, each day
                    // count only when its box is checked, and the creation time is the current
                    // time.
                    medData = new MedicineData(0, tid, 0, ((DDObj) medfUnits.getItemAtPosition((int) medfUnits.getSelectedItemId())).getId(), medfMedName.getText().toString(), medfStartDate.getText().toString(), medfEndDate.getText().toString(), medfNotes.getText().toString(), medfIsActive.isChecked() ? 1 : 0, "", ((DDObj) medfUnits.getSelectedItem()).getValue(), ((DDObj) medfFreqs.getSelectedItem()).getValue(),
                            medfIsActive.isChecked() && ((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Daily") ? ((DDObj) medfdailyFreqs.getItemAtPosition((int) medfdailyFreqs.getSelectedItemId())).getId() : 0,
                            medfsuncb.isChecked() ? ((DDObj) medfsunFreqs.getItemAtPosition((int) medfsunFreqs.getSelectedItemId())).getId() : 0, medfmoncb.isChecked() ? ((DDObj) medfmonFreqs.getItemAtPosition((int) medfmonFreqs.getSelectedItemId())).getId() : 0,
                            medftuecb.isChecked() ? ((DDObj) medftueFreqs.getItemAtPosition((int) medftueFreqs.getSelectedItemId())).getId() : 0, medfwedcb.isChecked() ? ((DDObj) medfwedFreqs.getItemAtPosition((int) medfwedFreqs.getSelectedItemId())).getId() : 0,
                            medfthucb.isChecked() ? ((DDObj) medfthuFreqs.getItemAtPosition((int) medfthuFreqs.getSelectedItemId())).getId() : 0, medffricb.isChecked() ? ((DDObj) medffriFreqs.getItemAtPosition((int) medffriFreqs.getSelectedItemId())).getId() : 0,
                            medfsatcb.isChecked() ? ((DDObj) medfsatFreqs.getItemAtPosition((int) medfsatFreqs.getSelectedItemId())).getId() : 0, new Date().getTime(), 0);

                    if (medfIsActive.isChecked() == true) {
                        if (((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Daily")) {
                            // Skips header row 0. Each remaining row becomes a MedicineFreqData
                            // with day 0. With only a header row, nothing is added.
                            List<MedicineTimeData> tData = ((MedicineTimeAdapter) medfdailyFreqLV.getAdapter()).getAll();
                            MedicineFreqData medFreqData = null;
                            if (tData != null && tData.size() > 1) {
                                tData = tData.subList(1, tData.size());
                                Iterator<MedicineTimeData> ti = tData.iterator();
                                MedicineTimeData mData = null;
                                while (ti.hasNext()) {
                                    mData = ti.next();
                                    medFreqData = new MedicineFreqData(0, 0, mData.getmDose(), mData.getmTime(), 0, "", 0, 0, mData.isCurrentAlarm());
                                    if (mData.isCurrentAlarm())  currAlarmTime = mData.getmTime();
                                    medfreqDataList.add(medFreqData);
                                }
                                tData = null;
                            }
                        } else if (((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Weekly")) {
                            // listctr is the index into allFreqLists; only indexes 1..7 (the
                            // weekdays) are read, and that index is stored as the row's day
                            // number.
                            int listctr = 0;
                            Iterator<ListView> listi = allFreqLists.iterator();
                            List<MedicineTimeData> tData = null;
                            MedicineFreqData medFreqData = null;
                            while (listi.hasNext()) {
                                ListView currList = listi.next();
                                if (listctr >= 1 && listctr <= 7) {
                                    tData = null;
                                    if (currList.getAdapter() != null) {
                                        tData = ((MedicineTimeAdapter) currList.getAdapter()).getAll();
                                    }
                                    if (tData != null && tData.size() > 1) {
                                        tData = tData.subList(1, tData.size());
                                        Iterator<MedicineTimeData> ti = tData.iterator();
                                        MedicineTimeData mData = null;
                                        while (ti.hasNext()) {
                                            mData = ti.next();
                                            medFreqData = new MedicineFreqData(0, 0, mData.getmDose(), mData.getmTime(), listctr, "", 0, 0, mData.isCurrentAlarm());
                                            if(mData.isCurrentAlarm()) currAlarmTime = mData.getmTime();
                                            medfreqDataList.add(medFreqData);
                                        }
                                        tData = null;
                                    }
                                }
                                listctr++;
                            }
                            // Moves the alarm date from the start weekday edow to the marked day
                            // dow. For example, edow 2 and dow 5 add 3 days; edow 6 and dow 2 add
                            // (7-6)+2 = 3 days.
                            int daystoadd = 0;
                            try {
                                if(edow != dow) {
                                    if (dow > edow) daystoadd = dow - edow;
                                    if (dow < edow) daystoadd = (7 - edow) + dow;
                                    Calendar tempd1 = Calendar.getInstance();
                                    tempd1.setTime(dateFormat.parse(currAlarmDate));
                                    tempd1.add(Calendar.DAY_OF_MONTH, daystoadd);
                                    currAlarmDate = dateFormat.format(tempd1.getTime());
                                }
                            }catch(Exception e){}
                        } else {
                            // Each interval row gets the "Every N" text and unit id and is flagged
                            // as a current alarm, so currAlarmTime ends as the last row's time.
                            List<MedicineTimeData> tData = ((MedicineTimeAdapter) medfintervalFreqLV.getAdapter()).getAll();
                            MedicineFreqData medFreqData = null;
                            if (tData != null && tData.size() > 1) {
                                tData = tData.subList(1, tData.size());
                                Iterator<MedicineTimeData> ti = tData.iterator();
                                MedicineTimeData mData = null;
                                while (ti.hasNext()) {
                                    mData = ti.next();
                                    medFreqData = new MedicineFreqData(0, 0, mData.getmDose(), mData.getmTime(), 0, medfintervalfreqv.getText().toString(), ((DDObj) medfintervalFreqs.getItemAtPosition((int) medfintervalFreqs.getSelectedItemId())).getId(), 0, true);
                                    currAlarmTime = mData.getmTime();
                                    medfreqDataList.add(medFreqData);
                                }
                                tData = null;
                            }
                        }
                    }
                    // Attaches the rows before the insert so InsertAll can read them back from
                    // medData.
                    medData.setMedFreq(medfreqDataList);

                    //Write to Medicines Table
                    medId = gwsDB.medicineTable.Insert(medData);
                    // Lets the list rebuild locate and expand the new row.
                    dataId = medId;
                    //Write to Medicines Freq table
                    if (medfIsActive.isChecked() == true) {
                        // subId is the value InsertAll returns; it becomes the alarm's sub id. It
                        // stays 0 for inactive medicines, which get no frequency rows.
                        subId = gwsDB.medicineFreqTable.InsertAll(medId, medData.getMedFreq());
                    }

                    // ResetForm clears the widgets only. medData and the collected alarm date and
                    // time are already set, so the alarm step below still works.
                    currMode = 1;
                    ResetForm();
                    HideKeyboard();
                    // Log entry of type "M" with code "N" for a new medicine, recording the chosen
                    // frequency.
                    Utility.WriteMTLog(gwsDB, (int) medId, medData.getTid(), "M", " ", "N", "Frequency: " + medData.getIntakeFreq(), medData.getMedName());
                } else { //EDIT Mode
                    // Flags collected below decide which updates run once the comparison is done.
                    boolean alarmCancel = false;
                    boolean freqDataDelete = false;
                    boolean freqDataReCreate = false;
                    boolean medFreqChanged = false;

                    MedicineData oldMedData = null;
                    try {
                        // Snapshot taken before the form values are copied into medData. It is
                        // compared with equals below to detect any change.
                        oldMedData = (MedicineData) medData.clone();
                    } catch (Exception ec) {
                    }

                    // A locked start date (log entries exist) means the alarm is based on today
                    // rather than the stored start.
                    if (medfStartDate.isEnabled()) {
                        currAlarmDate = medfStartDate.getText().toString();
                    } else {
                        currAlarmDate = dateFormat.format(Calendar.getInstance().getTime());
                    }
                    //Update data in medicines table & medicinefreq tables
                    int oldIsActive = medData.getIsActive();
                    // Same weekday reset as in add mode, so non-weekly or inactive medicines save
                    // zero day counts.
                    if (medfIsActive.isChecked() == false || ((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Daily") || ((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Intervals")) {
                        //Reset Checkboxes
                        medfsuncb.setChecked(false);
                        medfmoncb.setChecked(false);
                        medftuecb.setChecked(false);
                        medfwedcb.setChecked(false);
                        medfthucb.setChecked(false);
                        medffricb.setChecked(false);
                        medfsatcb.setChecked(false);
                    }
                    // Copies form values into medData. Day counts are rewritten only when active,
                    // so deactivating keeps the previous counts.
                    medData.setMedUnitId(((DDObj) medfUnits.getItemAtPosition((int) medfUnits.getSelectedItemId())).getId());
                    medData.setMedName(medfMedName.getText().toString());
                    medData.setStartDate(medfStartDate.getText().toString());
                    medData.setEndDate(medfEndDate.getText().toString());
                    medData.setNotes(medfNotes.getText().toString());
                    medData.setIsActive(medfIsActive.isChecked() ? 1 : 0);
                    medData.setMedType("");
                    medData.setMedUnitName(((DDObj) medfUnits.getSelectedItem()).getValue());
                    medData.setIntakeFreq(((DDObj) medfFreqs.getSelectedItem()).getValue());
                    if (medfIsActive.isChecked() == true) {
                        medData.setDailyFreq(((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Daily") ? ((DDObj) medfdailyFreqs.getItemAtPosition((int) medfdailyFreqs.getSelectedItemId())).getId() : 0);
                        medData.setSunFreq(medfsuncb.isChecked() ? ((DDObj) medfsunFreqs.getItemAtPosition((int) medfsunFreqs.getSelectedItemId())).getId() : 0);
                        medData.setMonFreq(medfmoncb.isChecked() ? ((DDObj) medfmonFreqs.getItemAtPosition((int) medfmonFreqs.getSelectedItemId())).getId() : 0);
                        medData.setTueFreq(medftuecb.isChecked() ? ((DDObj) medftueFreqs.getItemAtPosition((int) medftueFreqs.getSelectedItemId())).getId() : 0);
                        medData.setWedFreq(medfwedcb.isChecked() ? ((DDObj) medfwedFreqs.getItemAtPosition((int) medfwedFreqs.getSelectedItemId())).getId() : 0);
                        medData.setThuFreq(medfthucb.isChecked() ? ((DDObj) medfthuFreqs.getItemAtPosition((int) medfthuFreqs.getSelectedItemId())).getId() : 0);
                        medData.setFriFreq(medffricb.isChecked() ? ((DDObj) medffriFreqs.getItemAtPosition((int) medffriFreqs.getSelectedItemId())).getId() : 0);
                        medData.setSatFreq(medfsatcb.isChecked() ? ((DDObj) medfsatFreqs.getItemAtPosition((int) medfsatFreqs.getSelectedItemId())).getId() : 0);
                    }

                    // Rebuilds the frequency rows from the time lists in the same way as in add
                    // mode.
                    if (medfIsActive.isChecked() == true) {
                        MedicineFreqData medFreqData = null;
                        if (((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Daily")) {
                            List<MedicineTimeData> tData = ((MedicineTimeAdapter) medfdailyFreqLV.getAdapter()).getAll();
                            if (tData != null && tData.size() > 1) {
                                tData = tData.subList(1, tData.size());
                                Iterator<MedicineTimeData> ti = tData.iterator();
                                MedicineTimeData mData = null;
                                while (ti.hasNext()) {
                                    mData = ti.next();
                                    medFreqData = new MedicineFreqData(0, 0, mData.getmDose(), mData.getmTime(), 0, "", 0, 0, mData.isCurrentAlarm());
                                    if(mData.isCurrentAlarm()) currAlarmTime = mData.getmTime();
                                    medfreqDataList.add(medFreqData);
                                }
                                tData = null;
                            }
                        } else if (((DDObj) medfFreqs.getSelectedItem()).getValue().equals("Weekly")) {
                            int listctr = 0;
                            Iterator<ListView> listi = allFreqLists.iterator();
                            List<MedicineTimeData> tData = null;
                            while (listi.hasNext()) {
                                ListView currList = listi.next();
                                if (listctr >= 1 && listctr <= 7) {
                                    tData = null;
                                    if (currList.getAdapter() != null) {
                                        tData = ((MedicineTimeAdapter) currList.getAdapter()).getAll();
                                    }
                                    if (tData != null && tData.size() > 1) {
                                        tData = tData.subList(1, tData.size());
                                        Iterator<MedicineTimeData> ti = tData.iterator();
                                        MedicineTimeData mData = null;
                                        while (ti.hasNext()) {
                                            mData = ti.next();
                                            medFreqData = new MedicineFreqData(0, 0, mData.getmDose(), mData.getmTime(), listctr, "", 0, 0, mData.isCurrentAlarm());
                                            if(mData.isCurrentAlarm()) currAlarmTime = mData.getmTime();
                                            medfreqDataList.add(medFreqData);
                                        }
                                        tData = null;
                                    }
                                }
                                listctr++;
                            }
                            // Same weekday shift from edow to dow as in add mode.
                            int daystoadd = 0;
                            if(edow != dow) {
                                if (dow > edow) daystoadd = dow - edow;
                                if (dow < edow) daystoadd = (7 - edow) + dow;
                                try {
                                    Calendar tempd1 = Calendar.getInstance();
                                    tempd1.setTime(dateFormat.parse(currAlarmDate));
                                    tempd1.add(Calendar.DAY_OF_MONTH, daystoadd);
                                    currAlarmDate = dateFormat.format(tempd1.getTime());
                                } catch (Exception e) {
                                }
                            }
                        } else { //Interval
                            List<MedicineTimeData> tData = ((MedicineTimeAdapter) medfintervalFreqLV.getAdapter()).getAll();
                            if (tData != null && tData.size() > 1) {
                                tData = tData.subList(1, tData.size());
                                Iterator<MedicineTimeData> ti = tData.iterator();
                                MedicineTimeData mData = null;
                                while (ti.hasNext()) {
                                    mData = ti.next();
                                    medFreqData = new MedicineFreqData(0, 0, mData.getmDose(), mData.getmTime(), 0, medfintervalfreqv.getText().toString(), ((DDObj) medfintervalFreqs.getItemAtPosition((int) medfintervalFreqs.getSelectedItemId())).getId(), 0, true);
                                    currAlarmTime = mData.getmTime();
                                    medfreqDataList.add(medFreqData);
                                }
                                tData = null;
                                //Freq & Time have not changed and Medicine is Active, set current date date to alarm date...
                                if (medData.getMedFreq() != null) {
                                    MedicineFreqData origMRData = medData.getMedFreq().get(0);
                                    if (origMRData.getRepeatUnit() == medFreqData.getRepeatUnit() && origMRData.getRepeatFreqv().equals(medFreqData.getRepeatFreqv()) && origMRData.getMtime().equals(medFreqData.getMtime()) && medData.getIsActive() == oldIsActive) {
                                        if (editAlarmData != null) currAlarmDate = editAlarmData.getActualaldate();
                                    }
                                }
                            }
                        }
                        medData.setMedFreq(medfreqDataList);
                    } else {
                        // Deactivating an active medicine cancels its alarm without rebuilding
                        // anything.
                        if (oldIsActive == 1) {
                            alarmCancel = true;
                        }
                    }
                    // Any difference from the snapshot, in any field, counts as a change.
                    if (medData.equals(oldMedData) == false) {
                        medFreqChanged = true;
                    }

                    // Reactivation or any change while active cancels the old alarm, replaces all
                    // frequency rows and schedules a new alarm. An active medicine saved unchanged
                    // keeps its rows and alarm.
                    if (medfIsActive.isChecked() == true) {
                        if (oldIsActive == 0) {
                            alarmCancel = true;
                            editAlarmReCreate = true;
                            freqDataDelete = true;
                            freqDataReCreate = true;
                        } else if (medFreqChanged) {
                            alarmCancel = true;
                            editAlarmReCreate = true;
                            freqDataDelete = true;
                            freqDataReCreate = true;
                        }
                    }

                    // The medicine row is always updated. Frequency rows are deleted and
                    // reinserted only when flagged, so subId stays 0 otherwise.
                    gwsDB.medicineTable.UpdateRow(medData);
                    if (freqDataDelete) gwsDB.medicineFreqTable.DeleteAllForMedicine(medData.getMid());
                    if (freqDataReCreate)
                        subId = gwsDB.medicineFreqTable.InsertAll(medData.getMid(), medData.getMedFreq());

                    // Cancels through AlarmMgr using the alarm loaded in MedEditB. For an inactive
                    // medicine that is the date-only placeholder.
                    if (alarmCancel) {
                        if (editAlarmData != null) {
                            TreeMap pValsDA = new TreeMap<String, Object>();
                            pValsDA.put("aldata", editAlarmData);
                            AlarmMgr am1DA = new AlarmMgr(gwsDB, getApplicationContext(), pValsDA);
                            am1DA.cancelAlarm(1);
                        }
                    }
                    currMode = 1;
                    ResetForm();
                    HideKeyboard();

                    // A medicine switched from inactive to active gets its first alarm from today.
                    if (oldIsActive == 0 && medData.getIsActive() == 1) {
                        //Newly Activated
                        currAlarmDate = dateFormat.format(Calendar.getInstance().getTime());
                    }
                    if (oldIsActive == 1 && medData.getIsActive() == 0) {
                    }

                    // The alarm date never falls before the medicine start date: a later start
                    // date replaces currAlarmDate.
                    try {
                        if (dateFormat.parse(medData.getStartDate()).compareTo(dateFormat.parse(currAlarmDate)) > 0) {
                            currAlarmDate = medData.getStartDate();
                        }
                    } catch (Exception e) {
                    }

                    // Log entry with code "U" for an update.
                    Utility.WriteMTLog(gwsDB, medData.getMid(), medData.getTid(), "M", " ", "U", "", medData.getMedName());
                }
                // Schedules an alarm for every active medicine after an add, and after an edit
                // only when the alarm was flagged for recreation.
                if (medData.getIsActive() == 1 && (formMode == 1 || (formMode != 1 && (editAlarmReCreate == true)))) {
                    // A time of "12:00 AM" moves the alarm date one day later: base date D becomes
                    // D+1.
                    if (currAlarmTime.equals("12:00 AM")) {
                        try {
                            Calendar tempd1 = Calendar.getInstance();
                            tempd1.setTime(dateFormat.parse(currAlarmDate));
                            tempd1.add(Calendar.DAY_OF_MONTH, 1);
                            currAlarmDate = dateFormat.format(tempd1.getTime());
                        }catch(Exception e){}
                    }
                    TreeMap pVals = new TreeMap<String, Object>();
                    // Parses the combined "dd-MMM-yyyy hh:mm a" text, such as a date followed by
                    // "09:00 PM".
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
                    java.util.Date parsedAlarmDate = null;
                    try {
                        parsedAlarmDate = sdf1.parse(currAlarmDate + " " + currAlarmTime);
                    } catch (Exception e) {
                    }

                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");

                    // Utility.AddReminder derives the reminder instant from the dose instant and
                    // 6L. That instant supplies the alarm's formatted date and time, while
                    // currAlarmDate and currAlarmTime are stored as the actual dose date and time.
                    long alarmDateTime = Utility.AddReminder(parsedAlarmDate.getTime(), 6L);
                    AlarmData aData = new AlarmData(0, 0, subId, dateFormat.format(new Date(alarmDateTime)), sdf12.format(new Date(alarmDateTime)), alarmDateTime, 0, currAlarmDate, currAlarmTime, "Y", 0, tid);
                    // In edit mode, copies the primary key and alarm id of the alarm found through
                    // the medicine's alarm id into the new alarm data.
                    if (formMode == 2 && editAlarmDataForIsActive != null) {
                        aData.setAlpkid(editAlarmDataForIsActive.getAlpkid());
                        aData.setAlid(editAlarmDataForIsActive.getAlid());
                    }

                    // Two preferences, both defaulting to true, decide whether the medicine and
                    // treatment names appear in the reminder text.
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

                    pVals.put("aldata", aData);
                    pVals.put("altypeid", formMode == 1 ? medId : medData.getMid());
                    pVals.put("alstypeid", subId);
                    pVals.put("almedname", medData.getMedName());
                    pVals.put("altype", "medicine");
                    pVals.put("altreatmentname", treatmentName);
                    pVals.put("altitle", "Medicine Reminder");
                    // Reminder text: date and time, an optional medicine name, the treatment name
                    // only when tid > 0, then the notes. Notes over 50 characters are cut to their
                    // first 49 characters plus "...", so a 60-character note shows 52 characters.
                    pVals.put("almessage", "Date: " + currAlarmDate + "     Time: " + currAlarmTime + (sharedPref.getBoolean("prefAlarmMedName", true) ? "\nMedicine: " + medData.getMedName() : "") + ((tid > 0 && sharedPref.getBoolean("prefAlarmTreatmentName", true)) ? "\nFor: " + treatmentName : "") + "\n" + ((medData.getNotes() != null && medData.getNotes().trim().length() > 0) ? (medData.getNotes().trim().length() > 50 ? (medData.getNotes().substring(0, 49) + "...") : medData.getNotes()) : ""));
                    AlarmMgr am = new AlarmMgr(gwsDB, getApplicationContext(), pVals);
                    // The id returned here is saved on the medicine row below.
                    long talarmid = am.setAlarmForType();

                    // A new medicine gets its id and alarm id stored. An edited medicine gets the
                    // new alarm id only if it had none.
                    if (formMode == 1) {
                        medData.setMid((int) medId);
                        medData.setAlarmId((int) talarmid);
                        gwsDB.medicineTable.UpdateRowForAlarm(medData);
                    }
                    //Update Alarm ID
                    if (formMode == 2) {
                        if (medData.getAlarmId() == 0) {
                            medData.setAlarmId((int) talarmid);
                            gwsDB.medicineTable.UpdateRowForAlarm(medData);
                        }
                    }
                    // Cleared so the next edit loads fresh alarm data.
                    editAlarmData = null;
                    editAlarmDataForIsActive = null;
                }

                // After an add, search is cleared and the full list reloads. The row whose index
                // prepareListData stored in dataPos is then selected and expanded.
                if (formMode == 1) { //ADD Mode
                    addFlag = true;
                    setScreen();
                    searchFlag = 0;
                    searchText.setText("");
                    SetList("");
                    searchB = (ImageButton) findViewById(R.id.medlsearchb);
                    searchB.setImageResource(R.drawable.search_icon);
                    if (addFlag) {
                        expListView.setSelection(dataPos);
                        expListView.expandGroup(dataPos);
                    }
                } else { //EDIT Mode
                    //Refresh list
                    setScreen();
                    // After an edit, the current search is kept, the list scrolls back to
                    // selectedPos, and the edited row is expanded when it is still listed.
                    if (searchFlag == 1) {
                        SetList(searchText.getText().toString(), selectedPos);
                        if (expListView.getExpandableListAdapter().getGroupCount() > 0 && dataPos != -1) {
                            expListView.setSelection(dataPos);
                            expListView.expandGroup(dataPos);
                        }
                    } else {
                        SetList("", selectedPos);
                        if (dataPos != -1) {
                            expListView.setSelection(dataPos);
                            expListView.expandGroup(dataPos);
                        }
                    }
                }

            }
        // Runs on every call, valid or not, so the next list rebuild does not reuse this save's
        // row.
        addFlag = false;
        dataId = 0;
        dataPos = -1;
    }

    /**
     * Runs the checks in order and stops at the first failure: any later check runs only while
     * retVal is still true. The failing check's message is shown in a centred long toast.
     */
    private boolean isValid() {
        boolean retVal = true;
        String errMsg = "";

        // The name must contain non-space text.
        if (medfMedName.getText().toString() == null || (medfMedName.getText().toString() != null && medfMedName.getText().toString().trim().length() == 0)) {
            retVal = false;
            errMsg = "Medicine Name cannot be blank";
        }

        if (retVal == true) {
            if (medfStartDate.getText().toString() == null || (medfStartDate.getText().toString() != null && medfStartDate.getText().toString().trim().length() == 0)) {
                retVal = false;
                errMsg = "Start Date cannot be blank";
            } else {
                // The start date may not be earlier than the treatment start. If either date fails
                // to parse, this check is skipped.
                try {
                    Calendar tsd = Calendar.getInstance();
                    Calendar msd = Calendar.getInstance();
                    tsd.setTime(dateFormat.parse(treatmentData.getSdate()));
                    msd.setTime(dateFormat.parse(medfStartDate.getText().toString()));
                    if (msd.before(tsd)) {
                        retVal = false;
                        errMsg = "Start Date cannot be before Treatment Start Date (" + treatmentData.getSdate() + ")";
                    }
                } catch (Exception e) {
                }
            }
        }

        // The end date is optional. When set, it may not precede the start date or, if the
        // treatment has an end date, follow it.
        if (retVal == true) {
            if (medfEndDate.getText() != null && medfEndDate.getText().toString().trim().length() > 0) {
                try {
                    if (dateFormat.parse(medfStartDate.getText().toString()).compareTo(dateFormat.parse(medfEndDate.getText().toString())) > 0) {
                        retVal = false;
                        errMsg = "End Date cannot be before Start Date";
                    }
                    if (retVal == true && treatmentData.getEdate() != null && treatmentData.getEdate().trim().length() > 0) {
                        Calendar ted = Calendar.getInstance();
                        Calendar med = Calendar.getInstance();
                        ted.setTime(dateFormat.parse(treatmentData.getEdate()));
                        med.setTime(dateFormat.parse(medfEndDate.getText().toString()));
                        if (ted.before(med)) {
                            retVal = false;
                            errMsg = "End Date cannot be later than Treatment End Date (" + treatmentData.getEdate() + ")";
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // Frequency checks apply only to active medicines, since inactive ones save no schedule.
        if (medfIsActive.isChecked() == true) {
            if (retVal == true && ((DDObj) medfFreqs.getSelectedItem()).getValue().equalsIgnoreCase("Daily")) {
                // A daily count of "0" is rejected because it would save no dose rows.
                if (((DDObj) medfdailyFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")) {
                    retVal = false;
                    errMsg = "# of times cannot be 0";
                }
            }

            if (retVal == true && ((DDObj) medfFreqs.getSelectedItem()).getValue().equalsIgnoreCase("Intervals")) {
                if (medfintervalfreqv.getText().toString() == null || (medfintervalfreqv.getText().toString() != null && medfintervalfreqv.getText().toString().trim().length() == 0)) {
                    retVal = false;
                    errMsg = "Interval Frequency value 'Every ???' cannot be blank";
                }

                // Counts above 24 are rejected; for example, 25 fails and 24 passes.
                if (retVal == true && (medfintervalfreqv.getText().toString() != null && medfintervalfreqv.getText().toString().trim().length() > 0)) {
                    try {
                        if (Integer.parseInt(medfintervalfreqv.getText().toString()) > 24) {
                            retVal = false;
                            errMsg = "Interval Frequency value 'Every ???' cannot be greater than 24";
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Weekly schedules need at least one day checked, and each checked day needs a
            // non-zero count. Days are checked Sunday to Saturday, and the first failing day gives
            // the message.
            if (retVal == true && ((DDObj) medfFreqs.getSelectedItem()).getValue().equalsIgnoreCase("Weekly")) {
                if (medfsuncb.isChecked() != true && medfmoncb.isChecked() != true && medftuecb.isChecked() != true && medfwedcb.isChecked() != true && medfthucb.isChecked() != true && medffricb.isChecked() != true && medfsatcb.isChecked() != true) {
                    retVal = false;
                    errMsg = "Please select Day of the Week";
                }

                if (medfsuncb.isChecked()) {
                    if (((DDObj) medfsunFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")) {
                        retVal = false;
                        errMsg = "# of times for Sunday cannot be 0";
                    }
                }
                if (retVal == true) {
                    if (medfmoncb.isChecked()) {
                        if (((DDObj) medfmonFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")) {
                            retVal = false;
                            errMsg = "# of times for Monday cannot be 0";
                        }
                    }
                }
                if (retVal == true) {
                    if (medftuecb.isChecked()) {
                        if (((DDObj) medftueFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")) {
                            retVal = false;
                            errMsg = "# of times for Tuesday cannot be 0";
                        }
                    }
                }
                if (retVal == true) {
                    if (medfwedcb.isChecked()) {
                        if (((DDObj) medfwedFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")) {
                            retVal = false;
                            errMsg = "# of times for Wednesday cannot be 0";
                        }
                    }
                }
                if (retVal == true) {
                    if (medfthucb.isChecked()) {
                        if (((DDObj) medfthuFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")) {
                            retVal = false;
                            errMsg = "# of times for Thursday cannot be 0";
                        }
                    }
                }
                if (retVal == true) {
                    if (medffricb.isChecked()) {
                        if (((DDObj) medffriFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")) {
                            retVal = false;
                            errMsg = "# of times for Friday cannot be 0";
                        }
                    }
                }
                if (retVal == true) {
                    if (medfsatcb.isChecked()) {
                        if (((DDObj) medfsatFreqs.getSelectedItem()).getValue().equalsIgnoreCase("0")) {
                            retVal = false;
                            errMsg = "# of times for Saturday cannot be 0";
                        }
                    }
                }
            }
        }

        // The toast shows the message of the first failed check.
        if (retVal == false) {
            Toast t1 = Toast.makeText(this, errMsg, Toast.LENGTH_LONG);
            t1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            t1.show();
        }
        return retVal;
    }

    /**
     * Cancel button from the layout: drops the form without saving and returns to the list.
     */
    public void medfcancelbc(View v) {
        View viewH = this.getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
        currMode = 1;
        ResetForm();
        setScreen();
    }

    /**
     * Loads tData into the form for editing. The order matters: ResetForm clears earlier state,
     * then the pickers, start-date lock, dow, alarm lookup and current-alarm flags are set before
     * the fields. Setting the spinners and checkboxes fires their listeners, which rebuild the
     * time lists from medData's rows.
     */
    protected void MedEditB(MedicineData tData, int pos) {
        String eAlarmDate = "";
        long eMedFreqId = 0;
        ResetForm();
        currMode = 2;
        formMode = 2;
        selectedPos = pos;
        medData = tData;
        mtCount = 0;
        // Lets the save handler's list rebuild find and expand this row again.
        dataId = tData.getMid();

        //Set Calendars
        try {
            Date d1 = dateFormat.parse(medData.getStartDate());
            startCalendar.setTime(d1);
            startDateDatePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
            if (medData.getEndDate() != null && medData.getEndDate().trim().length() > 0) {
                d1 = dateFormat.parse(medData.getEndDate());
                endCalendar.setTime(d1);
                endDateDatePicker.updateDate(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
            }
        } catch (Exception e) {
        }

        // Existing log entries lock the start date. If the count query throws, the field keeps the
        // enabled state ResetForm gave it.
        try {
            mtCount = gwsDB.medicineTherapyLogsTable.GetCountForType(medData.getMid());
            if (mtCount == 0) {
                medfStartDate.setEnabled(true);
            } else {
                medfStartDate.setEnabled(false);
            }
        } catch (Exception e) {
        }

        // With an editable start date, the weekly reference day is the start date's weekday; with
        // a locked one, today's weekday.
        try {
            Calendar tdc1 = Calendar.getInstance();
            if (medfStartDate.isEnabled()) {
                tdc1.setTime(dateFormat.parse(tData.getStartDate()));
            }
            dow = tdc1.get(Calendar.DAY_OF_WEEK);
            edow = dow;
        } catch (Exception e) {
        }

        // Runs before the checkboxes are set, while all days are unchecked, so every day wrapper
        // is hidden. Checking a day later shows its wrapper through the checkbox listener.
        setScreen();

        //Get Alarm for Edit Alarm Data
        try {
            // The alarm found here supplies the ids reused when the alarm is rebuilt on save.
            if (medData.getAlarmId() != 0) {
                editAlarmDataForIsActive = gwsDB.alarmsTable.GetRowForMasterId(medData.getAlarmId());
            }
        } catch (Exception e) {
        }

        int currIsActive = medData.getIsActive();
        try {
            // An inactive medicine has no live alarm. A placeholder dated today stands in for it,
            // all current-alarm flags are cleared, and for Daily the first stored row is flagged.
            if (medData.getIsActive() == 0) { //For InActive Mode
                Calendar tc1 = Calendar.getInstance();
                editAlarmData = new AlarmData();
                editAlarmData.setAldate(dateFormat.format(tc1.getTime()));
                eAlarmDate = editAlarmData.getAldate();
                Iterator<MedicineFreqData> ti1 = medData.getMedFreq().iterator();
                MedicineFreqData tMFData1 = null;
                if (ti1 != null) {
                    while (ti1.hasNext()) {
                        tMFData1 = ti1.next();
                        tMFData1.setCurrentAlarm(false);
                    }
                    tMFData1 = null;
                    ti1 = null;
                }
                //Daily: the first time has the first alarm
                if (medData.getIntakeFreq().equals("Daily")) medData.getMedFreq().get(0).setCurrentAlarm(true);
            } else {
                // An active medicine's alarm has a sub id equal to the id of the frequency row it
                // fires for. That row is flagged as the current alarm so the time lists show the
                // marker on it.
                editAlarmData = gwsDB.alarmsTable.GetAlarmDataForEdit(medData.getMid());
                if (editAlarmData != null) {
                    eMedFreqId = editAlarmData.getAlSid();
                    eAlarmDate = editAlarmData.getAldate();
                    editAlarmData.getAltime();
                }
                Iterator<MedicineFreqData> ti1 = medData.getMedFreq().iterator();
                MedicineFreqData tMFData1 = null;
                if (ti1 != null) {
                    while (ti1.hasNext()) {
                        tMFData1 = ti1.next();
                        if (tMFData1.getMfid() == eMedFreqId) {
                            tMFData1.setCurrentAlarm(true);
                            break;
                        }
                    }
                    tMFData1 = null;
                    ti1 = null;
                }
            }
        } catch (Exception e) {
        }
        medfMedName.setText(tData.getMedName());
        medfStartDate.setText(tData.getStartDate());
        medfEndDate.setText(tData.getEndDate());
        medfNotes.setText(tData.getNotes());
        // Setting the switch fires the listener that shows or hides the frequency rows.
        if(tData.getIsActive() == 1){
            medfIsActive.setChecked(true);
        }else{
            medfIsActive.setChecked(false);
        }
        if (tData.getIsActive() != 1) {
        }
        // SetSpinner selects the adapter entry that DDObj.equals matches with the probe object, or
        // position 0 if none matches.
        SetSpinner(medfUnits, new DDObj(tData.getMedUnitName(), tData.getMedUnitId()));
        int freqV = (tData.getIntakeFreq().equals("Weekly")) ? 1 : 2;
        SetSpinner(medfFreqs, new DDObj(tData.getIntakeFreq(), freqV));
        // Setting a count spinner fires the count listener. In edit mode, when the count equals
        // the stored count, it fills the list from medData's stored rows for that day.
        if (tData.getIntakeFreq().equals("Daily")) {
            SetSpinner(medfdailyFreqs, new DDObj(String.valueOf(tData.getDailyFreq()), tData.getDailyFreq()));
        } else if (tData.getIntakeFreq().equals("Weekly")) {
            SetSpinner(medfsunFreqs, new DDObj(String.valueOf(tData.getSunFreq()), tData.getSunFreq()));
            SetSpinner(medfmonFreqs, new DDObj(String.valueOf(tData.getMonFreq()), tData.getMonFreq()));
            SetSpinner(medftueFreqs, new DDObj(String.valueOf(tData.getTueFreq()), tData.getTueFreq()));
            SetSpinner(medfwedFreqs, new DDObj(String.valueOf(tData.getWedFreq()), tData.getWedFreq()));
            SetSpinner(medfthuFreqs, new DDObj(String.valueOf(tData.getThuFreq()), tData.getThuFreq()));
            SetSpinner(medffriFreqs, new DDObj(String.valueOf(tData.getFriFreq()), tData.getFriFreq()));
            SetSpinner(medfsatFreqs, new DDObj(String.valueOf(tData.getSatFreq()), tData.getSatFreq()));
            // A day is checked when its stored count is above 0. Each check fires the checkbox
            // listener, which shows the day and re-runs the weekly alarm-day search.
            if (tData.getSunFreq() > 0) {
                medfsuncb.setChecked(true);
            } else {
                medfsuncb.setChecked(false);
            }
            if (tData.getMonFreq() > 0) {
                medfmoncb.setChecked(true);
            } else {
                medfmoncb.setChecked(false);
            }
            if (tData.getTueFreq() > 0) {
                medftuecb.setChecked(true);
            } else {
                medftuecb.setChecked(false);
            }
            if (tData.getWedFreq() > 0) {
                medfwedcb.setChecked(true);
            } else {
                medfwedcb.setChecked(false);
            }
            if (tData.getThuFreq() > 0) {
                medfthucb.setChecked(true);
            } else {
                medfthucb.setChecked(false);
            }
            if (tData.getFriFreq() > 0) {
                medffricb.setChecked(true);
            } else {
                medffricb.setChecked(false);
            }
            if (tData.getSatFreq() > 0) {
                medfsatcb.setChecked(true);
            } else {
                medfsatcb.setChecked(false);
            }
        } else if (medData.getMedFreq() != null) {
            // Interval schedules read the count, unit and time from the first stored row. Unit 1
            // shows Hours, 2 Days and anything else Months. Row 1 of the interval list, the first
            // after the header, is updated in place.
            MedicineFreqData fData = medData.getMedFreq().get(0);
            medfintervalfreqv.setText(fData.getRepeatFreqv());
            SetSpinner(medfintervalFreqs, new DDObj((fData.getRepeatUnit() == 1 ? "Hours" : (fData.getRepeatUnit() == 2 ? "Days" : "Months")), fData.getRepeatUnit()));
            MedicineTimeData tMTD = (MedicineTimeData) medfintervalFreqLV.getAdapter().getItem(1);
            tMTD.setmTime(fData.getMtime());
            tMTD.setmDose(fData.getDose());
            tMTD.setCurrentAlarm(fData.isCurrentAlarm());
            Utility.SetListViewHeightBasedOnChildren(medfintervalFreqLV);
        }

        // Weekly only. An active medicine takes dow from the stored alarm date, or today when no
        // alarm was found. An inactive one uses today's weekday if it has rows for that day,
        // otherwise the next checked day from edow. The first row on that day is then flagged.
        if (tData.getIntakeFreq().equals("Weekly")) {
            try {
                if (currIsActive != 0) {
                    Calendar tc1 = Calendar.getInstance();
                    dow = tc1.get(Calendar.DAY_OF_WEEK);
                    if (editAlarmData != null) {
                        tc1.setTime(dateFormat.parse(eAlarmDate));
                        dow = tc1.get(Calendar.DAY_OF_WEEK);
                    }
                }
                if (currIsActive == 0) { //For InActive Mode
                    Calendar tc1 = Calendar.getInstance();
                    int ccdow = tc1.get(Calendar.DAY_OF_WEEK);
                    Iterator<MedicineFreqData> ti1 = medData.getMedFreq().iterator();
                    MedicineFreqData tMFData1 = null;
                    boolean foundFlagf = false;
                    while (ti1.hasNext()) {
                        tMFData1 = ti1.next();
                        if (ccdow == tMFData1.getDow()) {
                            tMFData1.setCurrentAlarm(true);
                            foundFlagf = true;
                            break;
                        }
                    }
                    if (foundFlagf == false) {
                        //and dow = the nearest one to current one selected
                        GetNextDOWForInActive();
                    } else {
                        dow = ccdow;
                    }
                    ti1 = medData.getMedFreq().iterator();
                    tMFData1 = null;
                    while (ti1.hasNext()) {
                        tMFData1 = ti1.next();
                        if (dow == tMFData1.getDow()) {
                            tMFData1.setCurrentAlarm(true);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Linear search over the adapter with DDObj.equals. If no entry matches, si stays 0 and the
     * first entry is selected.
     */
    private void SetSpinner(Spinner pSpinnerI, DDObj pObj) {
        int si = 0;
        ArrayAdapter<DDObj> dataAdapter = (ArrayAdapter<DDObj>) pSpinnerI.getAdapter();
        for (int i = 0; i < dataAdapter.getCount(); i++) {
            if (dataAdapter.getItem(i).equals(pObj)) {
                si = i;
                break;
            }
        }
        pSpinnerI.setSelection(si);
    }

    /**
     * Stores the row's ids for DeleteConfirm, then shows the confirm dialog. The builder is made
     * once; on reuse only its positive button is set again.
     */
    protected void MedDelB(MedicineData tData, int pos) {
        //Store for use this after onOK clicked
        gd_pos = pos;
        gd_mid = tData.getMid();
        gd_aid = tData.getAlarmId();
        gd_context = getApplicationContext();

        if (alertDB == null) {
            alertDB = new AlertDialog.Builder(this).setTitle("Delete Medicine")
                    .setMessage("Are you sure you want to delete this Medicine entry?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteConfirm();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);
        } else {
            alertDB.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeleteConfirm();
                }
            });
        }
        alertD = alertDB.create();
        alertD.show();
    }

    /**
     * Cancels the medicine's alarm when it has one, deletes the medicine row with its alarm id,
     * then rebuilds the list and scrolls back to the deleted row's position.
     */
    private void DeleteConfirm() {
        if (gd_aid != 0) {
            //get alarm data by gd_aid, cancel the alarm
            AlarmData aData = gwsDB.alarmsTable.GetRowForMasterId(gd_aid);
            TreeMap pVals = new TreeMap<String, Object>();
            pVals.put("aldata", aData);
            AlarmMgr am = new AlarmMgr(gwsDB, getApplicationContext(), pVals);
            am.cancelAlarm(2);
        }

        gwsDB.medicineTable.DeleteRow(gd_mid, gd_aid);
        if (searchFlag == 1) {
            SetList(searchText.getText().toString(), gd_pos);
        } else {
            SetList("", gd_pos);
        }
    }

    /**
     * Opens the log dialog for this medicine. All arguments are passed as strings, including the
     * treatment id, medicine id, "1" and type "M".
     */
    protected void MedLogsB(MedicineData tData, int pos) {
        if (logDialog == null) {
            logDialog = new MedicineLogFragment();
        }
        //Pass Data
        Bundle args = new Bundle();
        args.putString("mltid", String.valueOf(tid));
        args.putString("mlmid", String.valueOf(tData.getMid()));
        args.putString("mlcalledfor", "1");
        args.putString("mltype", "M");
        logDialog.setArguments(args);
        logDialog.show(getSupportFragmentManager(), "MedicineLogFragment");
    }

    /**
     * Nothing to do after the log dialog closes.
     */
    @Override
    public void onLogDialogPositiveClick() {
    }

    /**
     * Each id equals its position, and the main frequency listener switches on position 0, 1, 2.
     */
    protected List<DDObj> GetFreqDDVals() {
        List<DDObj> retVal = new ArrayList<DDObj>();
        retVal.add(new DDObj("Daily", 0));
        retVal.add(new DDObj("Weekly", 1));
        retVal.add(new DDObj("Intervals", 2));
        return retVal;
    }

    /**
     * Unit entries from the unit table. Returns null if the query throws.
     */
    protected List<DDObj> GetDoseUnitsDDVals() {
        List<DDObj> retVal = null;
        try {
            retVal = gwsDB.unitMasterTable.GetAllForDD();
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * All eight count spinners get their own adapter over the same list instance. Then the shared
     * count listener, the interval controls and the list click handlers are attached.
     */
    protected void SetHowManyFreq() {
        List<DDObj> spTemp = GetFreqUnitDDVals();
        SetHomManyFreqItem(medfdailyFreqs, spTemp);

        SetHomManyFreqItem(medfsunFreqs, spTemp);
        SetHomManyFreqItem(medfmonFreqs, spTemp);
        SetHomManyFreqItem(medftueFreqs, spTemp);
        SetHomManyFreqItem(medfwedFreqs, spTemp);
        SetHomManyFreqItem(medfthuFreqs, spTemp);
        SetHomManyFreqItem(medffriFreqs, spTemp);
        SetHomManyFreqItem(medfsatFreqs, spTemp);

        SetFreqSpinnerClicks();

        SetIntervalSpinner();

        SetFreqListClicks();
        SetFreqListLongClicks();
    }

    /**
     * Wraps pList in a standard spinner adapter; the list is used as given, without copying.
     */
    protected void SetHomManyFreqItem(Spinner pItem, List<DDObj> pList) {
        ArrayAdapter<DDObj> dataAdapter = new ArrayAdapter<DDObj>(this, android.R.layout.simple_spinner_item, pList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pItem.setAdapter(dataAdapter);
    }

    /**
     * Counts 0 to 12, each with id and text equal to its position. The count listener relies on
     * this, because it takes position as the number of doses.
     */
    protected List<DDObj> GetFreqUnitDDVals() {
        List<DDObj> retVal = new ArrayList<DDObj>();
        retVal.add(new DDObj(String.valueOf(0), 0));
        retVal.add(new DDObj(String.valueOf(1), 1));
        retVal.add(new DDObj(String.valueOf(2), 2));
        retVal.add(new DDObj(String.valueOf(3), 3));
        retVal.add(new DDObj(String.valueOf(4), 4));
        retVal.add(new DDObj(String.valueOf(5), 5));
        retVal.add(new DDObj(String.valueOf(6), 6));
        retVal.add(new DDObj(String.valueOf(7), 7));
        retVal.add(new DDObj(String.valueOf(8), 8));
        retVal.add(new DDObj(String.valueOf(9), 9));
        retVal.add(new DDObj(String.valueOf(10), 10));
        retVal.add(new DDObj(String.valueOf(11), 11));
        retVal.add(new DDObj(String.valueOf(12), 12));
        return retVal;
    }

    /**
     * One listener serves the daily and seven weekday count spinners. It finds the spinner by view
     * id and gets its time list and day number: -1 for daily, 1 to 7 for Sunday to Saturday. It
     * then rebuilds that list with howMany rows.
     */
    protected void SetFreqSpinnerClicks() {
        AdapterView.OnItemSelectedListener sListener = new AdapterView.OnItemSelectedListener() {
            int howMany = 0;
            int editHowMany = 0;
            List<MedicineFreqData> medFreqList = null;
            Iterator li = null;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (currMode != 1) { //Disable all code when destroying form
                    howMany = position; // Position is the same as the Value for freq spinners
                    ListView listView = null;
                    ArrayList<MedicineTimeData> arrayOfMedTimeDose = null;
                    editHowMany = 0;
                    int currdow = -1;
                    Spinner tSpinner = (Spinner) parent;
                    if (tSpinner.getId() == R.id.medfdailyfreqs) {
                        listView = medfdailyFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getDailyFreq();
                            medFreqList = medData.getMedFreq();
                            arrayOfMedTimeDose = getFreqListValues(medFreqList, 0, medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.medfsunfreqs) {
                        currdow = 1;
                        listView = medfsunFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getSunFreq();
                            medFreqList = medData.getMedFreq();
                            arrayOfMedTimeDose = getFreqListValues(medFreqList, 1, medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.medfmonfreqs) {
                        currdow = 2;
                        listView = medfmonFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getMonFreq();
                            medFreqList = medData.getMedFreq();
                            arrayOfMedTimeDose = getFreqListValues(medFreqList, 2, medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.medftuefreqs) {
                        currdow = 3;
                        listView = medftueFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getTueFreq();
                            medFreqList = medData.getMedFreq();
                            arrayOfMedTimeDose = getFreqListValues(medFreqList, 3, medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.medfwedfreqs) {
                        currdow = 4;
                        listView = medfwedFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getWedFreq();
                            medFreqList = medData.getMedFreq();
                            arrayOfMedTimeDose = getFreqListValues(medFreqList, 4, medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.medfthufreqs) {
                        currdow = 5;
                        listView = medfthuFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getThuFreq();
                            medFreqList = medData.getMedFreq();
                            arrayOfMedTimeDose = getFreqListValues(medFreqList, 5, medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.medffrifreqs) {
                        currdow = 6;
                        listView = medffriFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getFriFreq();
                            medFreqList = medData.getMedFreq();
                            arrayOfMedTimeDose = getFreqListValues(medFreqList, 6, medfUnits.getSelectedItem().toString());
                        }
                    } else if (tSpinner.getId() == R.id.medfsatfreqs) {
                        currdow = 7;
                        listView = medfsatFreqLV;
                        if (formMode == 2) {
                            editHowMany = medData.getSatFreq();
                            medFreqList = medData.getMedFreq();
                            arrayOfMedTimeDose = getFreqListValues(medFreqList, 7, medfUnits.getSelectedItem().toString());
                        }
                    }
                    // Add mode always builds a fresh list of howMany rows. The last argument to
                    // SetMedTimeDoseList is true only for the daily list or for the day equal to
                    // dow.
                    if (formMode == 1) { //Add
                        arrayOfMedTimeDose = new ArrayList<MedicineTimeData>();
                        if (tSpinner.getId() == R.id.medfdailyfreqs || dow == currdow) { //dow is from Main Spinner and currdow is form List
                            Utility.SetMedTimeDoseList(howMany, arrayOfMedTimeDose, medfUnits.getSelectedItem().toString(), true);
                        }else{
                            Utility.SetMedTimeDoseList(howMany, arrayOfMedTimeDose, medfUnits.getSelectedItem().toString(), false);
                        }
                    } else {
                        // Edit mode keeps the stored rows when the count matches the stored count.
                        // Otherwise the list is rebuilt: a stored Monday count of 2 changed to 3
                        // gives a fresh three-row list, and the old times are dropped.
                        if (howMany != editHowMany) { //count changed, so the list has to be reset
                            arrayOfMedTimeDose = new ArrayList<MedicineTimeData>();
                            if (tSpinner.getId() == R.id.medfdailyfreqs || dow == currdow) { //since 1st one would have Alarm set
                                Utility.SetMedTimeDoseList(howMany, arrayOfMedTimeDose, medfUnits.getSelectedItem().toString(), true);
                            }else{
                                Utility.SetMedTimeDoseList(howMany, arrayOfMedTimeDose, medfUnits.getSelectedItem().toString(), false);
                            }
                        }
                    }
                    // Each rebuild creates a new adapter on the list and then recalculates the
                    // list height through Utility.
                    MedicineTimeAdapter adapter = new MedicineTimeAdapter(getApplicationContext(), arrayOfMedTimeDose);
                    listView.setAdapter(adapter);
                    Utility.SetListViewHeightBasedOnChildren(listView);
                } else {
                    // Callers such as the save handler and back set currMode to 1 before
                    // ResetForm. The count resets fired there only detach the lists rather than
                    // rebuilding them.
                    ListView listView = null;
                    Spinner tSpinner = (Spinner) parent;
                    if (tSpinner.getId() == R.id.medfdailyfreqs) {
                        listView = medfdailyFreqLV;
                    } else if (tSpinner.getId() == R.id.medfsunfreqs) {
                        listView = medfsunFreqLV;
                    } else if (tSpinner.getId() == R.id.medfmonfreqs) {
                        listView = medfmonFreqLV;
                    } else if (tSpinner.getId() == R.id.medftuefreqs) {
                        listView = medftueFreqLV;
                    } else if (tSpinner.getId() == R.id.medfwedfreqs) {
                        listView = medfwedFreqLV;
                    } else if (tSpinner.getId() == R.id.medfthufreqs) {
                        listView = medfthuFreqLV;
                    } else if (tSpinner.getId() == R.id.medffrifreqs) {
                        listView = medffriFreqLV;
                    } else if (tSpinner.getId() == R.id.medfsatfreqs) {
                        listView = medfsatFreqLV;
                    }
                    listView.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            // Returns a header row with id 1, "Time" and the unit, then every stored row for day
            // pDay numbered from 2. Daily rows use day 0. A null list gives an empty list with no
            // header.
            public ArrayList<MedicineTimeData> getFreqListValues(List<MedicineFreqData> pFreqList, int pDay, String pUnit) {
                ArrayList<MedicineTimeData> tListData = new ArrayList<MedicineTimeData>();
                if (pFreqList != null) {
                    MedicineTimeData tData = new MedicineTimeData(1, "Time", pUnit, false);
                    tListData.add(tData);
                    MedicineFreqData fData = null;
                    MedicineTimeData tData1 = null;
                    li = pFreqList.iterator();
                    int i = 1;
                    while (li.hasNext()) {
                        fData = (MedicineFreqData) li.next();
                        if (fData.getDow() == pDay) {
                            i++;
                            tData1 = new MedicineTimeData(i, fData.getMtime(), fData.getDose(), fData.isCurrentAlarm());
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
     * Interval units Hours, Days and Months with ids 1, 2, 3, followed by a fresh one-row interval
     * list.
     */
    protected void SetIntervalSpinner() {
        List<DDObj> spTemp = new ArrayList<DDObj>();
        spTemp.add(new DDObj("Hours", 1));
        spTemp.add(new DDObj("Days", 2));
        spTemp.add(new DDObj("Months", 3));
        SetHomManyFreqItem(medfintervalFreqs, spTemp);
        SetIntervalDoseList();
    }

    /**
     * Builds the interval list with one dose row. It reads the selected unit, so the unit adapter
     * must already be set. ResetForm also calls it to discard an edited interval time.
     */
    private void SetIntervalDoseList() {
        ArrayList<MedicineTimeData> arrayOfUsers = new ArrayList<MedicineTimeData>();
        Utility.SetMedTimeDoseList(1, arrayOfUsers, medfUnits.getSelectedItem().toString(), true);
        MedicineTimeAdapter adapter = new MedicineTimeAdapter(getApplicationContext(), arrayOfUsers);
        medfintervalFreqLV.setAdapter(adapter);
        Utility.SetListViewHeightBasedOnChildren(medfintervalFreqLV);
    }

    /**
     * A tap on any row except the header at position 0 opens the time/dose dialog for that row.
     */
    protected void SetFreqListClicks() {
        AdapterView.OnItemClickListener freqListClickL = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView tLV = (ListView) parent;
                MedicineTimeData selectedListData = (MedicineTimeData) tLV.getAdapter().getItem(position);
                if (position > 0) {
                    //Show Popup to Edit Time and Dose
                    ShowNoticeDialog(tLV, selectedListData);
                }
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
     * A long press moves the current-alarm marker. This applies only to the daily list and to the
     * day list whose number equals dow. The first flagged row is cleared in both data and icon,
     * then the pressed row is flagged. The press is always reported as consumed.
     */
    private void SetFreqListLongClicks() {
        AdapterView.OnItemLongClickListener freqListLongClickL = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ListView tLV = (ListView) parent;
                MedicineTimeData selectedListData = (MedicineTimeData) tLV.getAdapter().getItem(position);
                if (position > 0) {
                    boolean setAlarm = false;
                    int currdow = -1;
                    if (parent.getId() == R.id.medfdailymedtimelistview || parent.getId() == R.id.medfintervalmedtimelistview) {
                        setAlarm = true;
                    }
                    if (parent.getId() == R.id.medfsunmedtimelistview) currdow = 1;
                    if (parent.getId() == R.id.medfmonmedtimelistview) currdow = 2;
                    if (parent.getId() == R.id.medftuemedtimelistview) currdow = 3;
                    if (parent.getId() == R.id.medfwedmedtimelistview) currdow = 4;
                    if (parent.getId() == R.id.medfthumedtimelistview) currdow = 5;
                    if (parent.getId() == R.id.medffrimedtimelistview) currdow = 6;
                    if (parent.getId() == R.id.medfsatmedtimelistview) currdow = 7;
                    if (dow == currdow) setAlarm = true;
                    if (setAlarm) {
                        List<MedicineTimeData> tData = ((MedicineTimeAdapter) tLV.getAdapter()).getAll();
                        if (tData != null && tData.size() > 0) {
                            tData = tData.subList(1, tData.size());
                            Iterator<MedicineTimeData> ti = tData.iterator();
                            MedicineTimeData mData = null;
                            int ctr = 1;
                            while (ti.hasNext()) {
                                mData = ti.next();
                                if (mData.isCurrentAlarm) {
                                    mData.setCurrentAlarm(false);
                                    ImageView iv = (ImageView) tLV.getChildAt(ctr).findViewById(R.id.mtlmalarmi);
                                    iv.setImageDrawable(null);
                                    break;
                                }
                                ctr++;
                            }
                            selectedListData.setCurrentAlarm(true);
                            ImageView iv1 = (ImageView) view.findViewById(R.id.mtlmalarmi);
                            iv1.setImageResource(R.drawable.alclock);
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
     * Stores the list and row for the dialog result. It passes the row's time and dose, the unit,
     * and the row count including the header.
     */
    public void ShowNoticeDialog(ListView pLV, MedicineTimeData pData) {
        medfSelectedMedFreqList = pLV;
        medfSelectedMedFreqListItem = pData;
        if (dialog == null) {
            dialog = new MedicineTimeFragment();
        }
        //Pass Data
        Bundle args = new Bundle();
        args.putString("bdiagmedtime", pData.getmTime());
        args.putString("bdiagmeddose", pData.getmDose());
        args.putString("bdiagmedunits", medfUnits.getSelectedItem().toString());
        args.putInt("bdiagmedlistcount", pLV.getCount());
        dialog.setArguments(args);
        // Show the Dialog
        dialog.show(getSupportFragmentManager(), "MedicineTimeFragment");
    }

    /**
     * Applies the new time first, then has Utility.CheckTimeValidity check the whole list's order;
     * a result of 1 is accepted. If the order is invalid, the old time is restored and a toast
     * shows. If valid, the dose goes to this row only, or to every dose row when pCopyVal is
     * non-zero.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String pTimeVal, String pDoseVal, int pCopyVal) {
        List<MedicineTimeData> tList1 = ((MedicineTimeAdapter) medfSelectedMedFreqList.getAdapter()).getAll();
        String oldTime = medfSelectedMedFreqListItem.getmTime();
        medfSelectedMedFreqListItem.setmTime(pTimeVal);
        int isTimeValid = Utility.CheckTimeValidity(tList1);
        if (isTimeValid == 1) {
            if (pCopyVal == 0) {
                medfSelectedMedFreqListItem.setmDose(pDoseVal);
            } else {
                List<MedicineTimeData> tData = ((MedicineTimeAdapter) medfSelectedMedFreqList.getAdapter()).getAll();
                if (tData != null && tData.size() > 0) {
                    tData = tData.subList(1, tData.size());
                    Iterator<MedicineTimeData> ti = tData.iterator();
                    MedicineTimeData mData = null;
                    while (ti.hasNext()) {
                        mData = ti.next();
                        mData.setmDose(pDoseVal);
                    }
                }
            }
        } else {
            medfSelectedMedFreqListItem.setmTime(oldTime);
            Toast t1 = Toast.makeText(this, "Please select Time value in Ascending/Increasing Order: \ne.g. 9:00 AM, 11:00 AM, 5:00 PM, 10:00 PM", Toast.LENGTH_LONG);
            t1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            t1.show();
        }
        // Redraws the list so the changed time, dose or marker shows.
        medfSelectedMedFreqList.invalidateViews();
    }

    /**
     * Cancelling leaves the row unchanged.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * A unit change rewrites the header row of every non-empty time list, so each header shows the
     * new unit. Dose rows keep their text.
     */
    protected void SetUnitSpinnerClicks() {
        AdapterView.OnItemSelectedListener uListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Iterator<ListView> li = allFreqLists.iterator();
                ListView tL = null;
                while (li.hasNext()) {
                    tL = li.next();
                    if (tL.getAdapter() != null && tL.getAdapter().getCount() > 0) {
                        MedicineTimeData tData = (MedicineTimeData) tL.getAdapter().getItem(0);
                        tData.setmDose(parent.getSelectedItem().toString());
                        tL.invalidateViews();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        medfUnits.setOnItemSelectedListener(uListener);
    }

    /**
     * Shows only the section matching the chosen frequency position. Weekly also makes sure dow's
     * checkbox is checked. Focus then moves to the frequency area, and the scroll is posted so it
     * runs after the layout change.
     */
    protected void SetFreqMainSpinnerClicks() {
        AdapterView.OnItemSelectedListener fListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Hide all first
                sh_rdaily.setVisibility(View.GONE);
                sh_rweekly.setVisibility(View.GONE);
                sh_rinterval.setVisibility(View.GONE);
                switch (position) {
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
                }
                medfMedName.clearFocus();
                medfStartDate.clearFocus();
                medfEndDate.clearFocus();
                medfNotes.clearFocus();
                medfFreqs.requestFocus();
                activeSdoseRL.requestFocus();
                formSV.post(new Runnable() {
                    @Override
                    public void run() {
                        formSV.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        medfFreqs.setOnItemSelectedListener(fListener);
    }

    /**
     * One listener for the seven day checkboxes, mapping the changed box to its wrapper, label,
     * count spinner and alarm layout. In form mode it toggles the wrapper and label colour, resets
     * the count to 0 on uncheck, and re-picks the weekly alarm day. In list mode it only resets
     * the count.
     */
    public void CheckBoxCheck() {
        CompoundButton.OnCheckedChangeListener cbListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LinearLayout l1 = null;
                LinearLayout l2 = null;
                Spinner s1 = null;
                RelativeLayout currAlarmLayout = null;
                if (buttonView.getId() == R.id.medfsuncb) {
                    l1 = sunwrapper;
                    l2 = sunwrappertl;
                    s1 = medfsunFreqs;
                    currAlarmLayout = medfsuncurralarmlayoutrl;
                }
                if (buttonView.getId() == R.id.medfmoncb) {
                    l1 = monwrapper;
                    l2 = monwrappertl;
                    s1 = medfmonFreqs;
                    currAlarmLayout = medfmoncurralarmlayoutrl;
                }
                if (buttonView.getId() == R.id.medftuecb) {
                    l1 = tuewrapper;
                    l2 = tuewrappertl;
                    s1 = medftueFreqs;
                    currAlarmLayout = medftuecurralarmlayoutrl;
                }
                if (buttonView.getId() == R.id.medfwedcb) {
                    l1 = wedwrapper;
                    l2 = wedwrappertl;
                    s1 = medfwedFreqs;
                    currAlarmLayout = medfwedcurralarmlayoutrl;
                }
                if (buttonView.getId() == R.id.medfthucb) {
                    l1 = thuwrapper;
                    l2 = thuwrappertl;
                    s1 = medfthuFreqs;
                    currAlarmLayout = medfthucurralarmlayoutrl;
                }
                if (buttonView.getId() == R.id.medffricb) {
                    l1 = friwrapper;
                    l2 = friwrappertl;
                    s1 = medffriFreqs;
                    currAlarmLayout = medffricurralarmlayoutrl;
                }
                if (buttonView.getId() == R.id.medfsatcb) {
                    l1 = satwrapper;
                    l2 = satwrappertl;
                    s1 = medfsatFreqs;
                    currAlarmLayout = medfsatcurralarmlayoutrl;
                }

                if (currMode != 1) {
                    if (isChecked != true) {
                        l1.setVisibility(View.GONE);
                        l2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLightGrey1));
                        s1.setSelection(0, true);
                    } else {
                        l1.setVisibility(View.VISIBLE);
                        l2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tlnotselected1));
                    }
                    ResetAlarmForWeekly();
                } else {
                    if (isChecked != true) {
                        s1.setSelection(0, true);
                    } else {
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
     * Shows the frequency rows while the medicine is active and hides them otherwise.
     */
    public void SetIsActiveChange() {
        CompoundButton.OnCheckedChangeListener switchChangeL = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    activeStr7.setVisibility(View.VISIBLE);
                    activeSdoseRL.setVisibility(View.VISIBLE);
                }else{
                    activeStr7.setVisibility(View.GONE);
                    activeSdoseRL.setVisibility(View.GONE);
                }
            }
        };
        medfIsActive.setOnCheckedChangeListener(switchChangeL);
    }


    /**
     * Hides the soft keyboard of whichever view has focus; if nothing has focus, it does nothing.
     */
    public void HideKeyboard() {
        View viewH = this.getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
    }

    /**
     * Returns every form control to its add-mode default: active on, first spinner entries, no
     * days checked, a fresh interval row and today's start date. dow and edow become today's
     * weekday. The local startCalendar hides the field, so the picker calendar is not changed.
     */
    private void ResetForm() {
        medfStartDate.setEnabled(true);
        medfUnits.setSelection(0);
        medfFreqs.setSelection(0);

        medfMedName.setText("");
        medfNotes.setText("");
        medfStartDate.setText("");
        medfEndDate.setText("");
        medfIsActive.setChecked(true);
        medfUnits.setSelection(0);
        medfFreqs.setSelection(0);
        medfdailyFreqs.setSelection(0);

        medfsunFreqs.setSelection(0);
        medfmonFreqs.setSelection(0);
        medftueFreqs.setSelection(0);
        medfwedFreqs.setSelection(0);
        medfthuFreqs.setSelection(0);
        medffriFreqs.setSelection(0);
        medfsatFreqs.setSelection(0);

        medfsuncb.setChecked(false);
        medfmoncb.setChecked(false);
        medftuecb.setChecked(false);
        medfwedcb.setChecked(false);
        medfthucb.setChecked(false);
        medffricb.setChecked(false);
        medfsatcb.setChecked(false);

        medfintervalfreqv.setText("");
        medfintervalFreqs.setSelection(0);
        SetIntervalDoseList();
        //Set Current Date...
        Calendar startCalendar = Calendar.getInstance();
        medfStartDate.setText(dateFormat.format(startCalendar.getTime()));
        FormCurrDate = medfStartDate.getText().toString();

        dow = startCalendar.get(Calendar.DAY_OF_WEEK);
        edow = dow;
    }

    /**
     * Walks forward from edow, wrapping 7 to 1, to the first checked day. If no day is checked the
     * walk stops back at edow. For example, edow 6 with only Monday checked visits 7, then 1, then
     * 2, so dow becomes 2.
     */
    private void GetNextDOWForInActive() {
        int ctr = edow;
        if (ctr > 7) ctr = 1;
        while (isCBChecked(ctr) != true) {
            ctr++;
            if (ctr > 7) ctr = 1;
            if (ctr == edow) break;
        }
        if (dow != ctr) {
            dow = ctr;
        }
    }

    /**
     * The same forward search as GetNextDOWForInActive. When the found day differs from dow, the
     * marker moves from the old day to the new one before dow is updated.
     */
    private void ResetAlarmForWeekly() {
        //Get NEXT
        int ctr = edow;
        if (ctr > 7) ctr = 1;
        while (isCBChecked(ctr) != true) {
            ctr++;
            if (ctr > 7) ctr = 1;
            if (ctr == edow) break;
        }
        if (dow != ctr) {
            //Reset
            ResetWeeklyAlarmOnSDChange(dow, ctr);
            dow = ctr;
        }
    }

    /**
     * Maps 1..7 to the Sunday..Saturday checkboxes and reports whether that box is checked.
     */
    private boolean isCBChecked(int pCBNum) {
        boolean retVal = false;
        CheckBox tCB = null;
        switch (pCBNum) {
            case 1:
                tCB = medfsuncb;
                break;
            case 2:
                tCB = medfmoncb;
                break;
            case 3:
                tCB = medftuecb;
                break;
            case 4:
                tCB = medfwedcb;
                break;
            case 5:
                tCB = medfthucb;
                break;
            case 6:
                tCB = medffricb;
                break;
            case 7:
                tCB = medfsatcb;
                break;
        }
        if (tCB.isChecked() == true) retVal = true;
        return retVal;
    }

    /**
     * First clears the first flagged row on the old day's list, in both data and icon. On the new
     * day, an unchecked box is simply checked, which fires the checkbox listener. A checked day
     * with dose rows keeps its flagged row, or flags row 1 when none is flagged. Exceptions are
     * swallowed, so an empty or missing list leaves the markers unchanged.
     */
    private void ResetWeeklyAlarmOnSDChange(int pOldDOW, int pNewDOW) {
        //Reset old one
        ListView tLV = null;
        CheckBox tCB = null;
        switch (pOldDOW) {
            case 1:
                tLV = medfsunFreqLV;
                break;
            case 2:
                tLV = medfmonFreqLV;
                break;
            case 3:
                tLV = medftueFreqLV;
                break;
            case 4:
                tLV = medfwedFreqLV;
                break;
            case 5:
                tLV = medfthuFreqLV;
                break;
            case 6:
                tLV = medffriFreqLV;
                break;
            case 7:
                tLV = medfsatFreqLV;
                break;
        }
        try {
            if (tLV.getAdapter() != null && tLV.getAdapter().getCount() > 0) {
                List<MedicineTimeData> tData = ((MedicineTimeAdapter) tLV.getAdapter()).getAll();
                if (tData != null && tData.size() > 0) {
                    tData = tData.subList(1, tData.size());
                    if (tData != null && tData.size() > 0) {
                        Iterator<MedicineTimeData> ti = tData.iterator();
                        MedicineTimeData mData = null;
                        int ctr = 1;
                        while (ti.hasNext()) {
                            mData = ti.next();
                            if (mData.isCurrentAlarm) {
                                mData.setCurrentAlarm(false);
                                ImageView iv = (ImageView) tLV.getChildAt(ctr).findViewById(R.id.mtlmalarmi);
                                iv.setImageDrawable(null);
                                break;
                            }
                            ctr++;
                        }
                    }
                }
            }

            //Set New One
            switch (pNewDOW) {
                case 1:
                    tLV = medfsunFreqLV;
                    tCB = medfsuncb;
                    break;
                case 2:
                    tLV = medfmonFreqLV;
                    tCB = medfmoncb;
                    break;
                case 3:
                    tLV = medftueFreqLV;
                    tCB = medftuecb;
                    break;
                case 4:
                    tLV = medfwedFreqLV;
                    tCB = medfwedcb;
                    break;
                case 5:
                    tLV = medfthuFreqLV;
                    tCB = medfthucb;
                    break;
                case 6:
                    tLV = medffriFreqLV;
                    tCB = medffricb;
                    break;
                case 7:
                    tLV = medfsatFreqLV;
                    tCB = medfsatcb;
                    break;
            }
            if (tCB.isChecked() != true) {
                tCB.setChecked(true);
            } else {
                //Mark top most first alarm available
                if (tLV != null && tLV.getAdapter() != null && tLV.getAdapter().getCount() > 1) {
                    List<MedicineTimeData> tData = ((MedicineTimeAdapter) tLV.getAdapter()).getAll();
                    boolean foundFlag = false;
                    int ctr = 1;
                    if (tData != null && tData.size() > 0) {
                        tData = tData.subList(1, tData.size());
                        if (tData != null && tData.size() > 0) {
                            Iterator<MedicineTimeData> ti = tData.iterator();
                            MedicineTimeData mData = null;
                            while (ti.hasNext()) {
                                mData = ti.next();
                                if (mData.isCurrentAlarm) {
                                    foundFlag = true;
                                    break;
                                }
                                ctr++;
                            }
                        }
                    }
                    if (foundFlag == true) {
                        ((MedicineTimeData) tLV.getAdapter().getItem(ctr)).setCurrentAlarm(true);
                        ImageView iv = (ImageView) tLV.getChildAt(ctr).findViewById(R.id.mtlmalarmi);
                        iv.setImageResource(R.drawable.alclock);
                    }else{
                        ((MedicineTimeData) tLV.getAdapter().getItem(1)).setCurrentAlarm(true);
                        ImageView iv = (ImageView) tLV.getChildAt(1).findViewById(R.id.mtlmalarmi);
                        iv.setImageResource(R.drawable.alclock);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks the checkbox for dow when the weekly section opens. The checkbox listener then shows
     * that day's controls.
     */
    private void SetCBForNewForm() {
        CheckBox tCB = null;
        switch (dow) {
            case 1:
                tCB = medfsuncb;
                break;
            case 2:
                tCB = medfmoncb;
                break;
            case 3:
                tCB = medftuecb;
                break;
            case 4:
                tCB = medfwedcb;
                break;
            case 5:
                tCB = medfthucb;
                break;
            case 6:
                tCB = medffricb;
                break;
            case 7:
                tCB = medfsatcb;
                break;
        }
        if (tCB.isChecked() != true) {
            tCB.setChecked(true);
        } else {
        }
    }

    DialogFragment helpDialog = new HelpFragment();
    /**
     * Opens help with an id chosen by mode: 31 in list mode, 32 in form mode.
     */
    public void MHelpB(View v) {
        if (helpDialog == null) {
            helpDialog = new HelpFragment();
        }
        //Pass Data
        Bundle args = new Bundle();
        args.putString("helpId", String.valueOf(currMode == 1 ? 31 : 32));
        args.putString("helpTitle", "Treatment Medicines");
        helpDialog.setArguments(args);
        // Show the Dialog
        helpDialog.show(getSupportFragmentManager(), "HelpFragment");
    }
    @Override
    public void onHelpDialogPositiveClick(){}

    private String FormCurrDate = "";
    /**
     * End-date field handler from the layout. It clears the end date only when the treatment has
     * no end date; otherwise the field is left as it is.
     */
    public void mfedbc(View v) {
        if(treatmentData.getEdate() == null || (treatmentData.getEdate() != null && treatmentData.getEdate().trim().length() == 0)) {
            medfEndDate.setText("");
        }
    }
}
