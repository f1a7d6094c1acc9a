/*
 * Runs a notes screen that lists notes one calendar month at a time or by text search, with an
 * add/edit form inside the same activity. A treatment id from the launching intent limits every
 * query. The list, search and form handlers all share state in fields: currMode picks list or
 * form, searchFlag picks search or month browsing, headerCalendar holds the month shown, and
 * dataId/dataPos find a saved note again after the list reloads. Every list load goes through
 * SetList, which calls prepareListData and then sets a fresh adapter, so the database must be
 * opened before the first call.
 */
package com.lormetor.getwellsoon.notes;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.treatment.TreatmentList;
import com.lormetor.getwellsoon.utils.HelpFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The layout's click attributes call the public view methods (nlSearchBClick, nlleftb, nlrightb,
 * nfsavebc, nfcancelbc, TNHelpB), and the list adapter calls EditB and DelB. Help dialog results
 * come back through onHelpDialogPositiveClick.
 */
public class NoteList extends AppCompatActivity implements HelpFragment.HelpDialogListener {

    EditText nText = null;
    EditText edDate = null;
    EditText edTime = null;
    FloatingActionButton fab = null;
    ExpandableListView expListView;
    List<NotesData> listDataHeader;
    HashMap<Integer, List<NotesData>> listDataChild;
    int g_pos = 0;
    private DatePickerDialog datePicker;
    private TimePickerDialog timePicker;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat fullDateFormat;
    /**
     * Date and time the pickers open on. It is reset to now for a new note and set to the note's
     * created time for an edit.
     */
    Calendar startCalendar = Calendar.getInstance();
    GWSDBAdapter gwsDB;
    ImageButton leftB = null;
    ImageButton rightB = null;
    private SimpleDateFormat headerDateFormat;
    /**
     * Month shown in month-browsing mode; only its year and month are used to build the query
     * range and the title.
     */
    Calendar headerCalendar = Calendar.getInstance();
    /**
     * Current time, refreshed on each resume; nlrightb will not move headerCalendar past it.
     */
    Calendar currC = Calendar.getInstance();
    Calendar tc1 = null;
    Calendar cStartDateTime = null;
    Calendar cEndDateTime = null;
    long lStartDateTime = 0;
    long lEndDateTime = 0;
    /**
     * Cleared in onPause so the next onResume reloads the list once.
     */
    boolean listRefresh = false;
    boolean addFlag = false;
    /**
     * Id of the note just inserted or edited; prepareListData records that note's row in dataPos
     * so it can be selected and expanded after a reload.
     */
    long dataId = 0;
    int dataPos = -1;

    int searchRowsCount = 0;

    // Screen Options.
    private int tid = -1;
    /**
     * These three hold the treatment screen's state; on leaving they are copied back to its static
     * fields so that screen can restore itself.
     */
    private int tladdmodgrouppos = -1;
    private int tlsearchFlag = -1;
    private String tlsearchText = "";

    /**
     * 1 while search results are shown; month arrows are hidden and the search button shows a
     * cancel icon.
     */
    int searchFlag = 0;
    EditText searchText = null;
    ImageButton searchB = null;

    TextView msgT = null;
    int currMode = 1; // 1 - Menu, 2 - New Form/Edit Form
    int formMode = 1;  // 1 - New, 2 - Edit
    NotesData notesData = null;
    DialogFragment helpDialog = new HelpFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colornscrimson));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView mAdView = (AdView) findViewById(R.id.nladView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Without extras the lookup throws, and the empty catch leaves the field defaults in
        // place.
        try {

            Bundle params = this.getIntent().getExtras();
            tid = params.getInt("TreatmentFormID");
            tladdmodgrouppos = params.getInt("TreatmentFormPos");
            tlsearchFlag = params.getInt("TreatmentFormSearchFlag");
            tlsearchText = params.getString("TreatmentFormSearchText");
        } catch (Exception e) {

        }

        // Add button
        fab = (FloatingActionButton) findViewById(R.id.nlfab);
        // Switches to the add form, prefilled with the current date and time, and points both
        // pickers at that moment so they open on it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currMode = 2;
                formMode = 1;
                nText.setText("");
                try {

                    startCalendar = Calendar.getInstance();
                    edDate = (EditText) findViewById(R.id.nfdatet);

                    edDate.setText(dateFormat.format(startCalendar.getTime()));
                    edTime.setText(timeFormat.format(startCalendar.getTime()));

                    datePicker.updateDate(startCalendar.get(Calendar.YEAR),
                            startCalendar.get(Calendar.MONTH),
                            startCalendar.get(Calendar.DAY_OF_MONTH));
                    timePicker.updateTime(startCalendar.get(Calendar.HOUR_OF_DAY),
                            startCalendar.get(Calendar.MINUTE));


                } catch (Exception e) {

                }
                setScreen();
            }
        });

        nText = (EditText) findViewById(R.id.nfnotes);
        edDate = (EditText) findViewById(R.id.nfdatet);
        edTime = (EditText) findViewById(R.id.nftimet);

        expListView = (ExpandableListView) findViewById(R.id.noteListView);

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Lets only one note stay expanded: opening a group collapses the one opened before.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {

                if (groupPosition != previousGroup)
                // The group is expanding, collapse last one
                {
                    expListView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;

            }
        });

        msgT = (TextView) findViewById(R.id.nlmsgt);
        msgT.setText("");

        //----------------------------------
        searchText = (EditText) findViewById(R.id.nlsearchtextr);
        searchB = (ImageButton) findViewById(R.id.nlsearchb);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft-keyboard actions come with a null event, and hardware keys send both down
                // and up events; checking for null or ACTION_DOWN runs the search once per press.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) performSearch();
                return true;
            }
        });

        leftB = (ImageButton) findViewById(R.id.nlsearchleftb);
        rightB = (ImageButton) findViewById(R.id.nlsearchrightb);

        //---------------------------
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        timeFormat = new SimpleDateFormat("hh:mm a");
        fullDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        headerDateFormat = new SimpleDateFormat("MMM-yyyy");

        // With input type TYPE_NULL the keyboard does not edit the field; focus or a tap opens the
        // picker, and the picker writes the text.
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

        // Only the year, month and day matter here; the field shows just the date part.
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                edDate.setText(dateFormat.format(newDate.getTime()));
            }

        }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));


        // Same scheme as the date field: the time picker is the only way the text changes.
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

        // The final false argument asks for a 12-hour picker, which matches the "hh:mm a" display.
        timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);
                edTime.setText(timeFormat.format(newDate.getTime()));
            }

        }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), false);

        //------------------
        openDB();
        if (searchFlag == 1) {
            SetList(searchText.getText().toString());
        } else {
            SetList("");
        }
        setScreen();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // In list mode Up leaves the screen after handing state back to the treatment
                // list. In form mode it only returns to the list without saving.
                if (currMode == 1) {
                    TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
                    TreatmentList.s_searchFlag = tlsearchFlag;
                    TreatmentList.s_searchText = tlsearchText;
                    finish();
                } else {
                    currMode = 1;
                    setScreen();
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void onBackPressed() {
        // Same rule as Up: Back closes the form first, and only a second Back leaves the activity.
        if (currMode == 1) {
            TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
            TreatmentList.s_searchFlag = tlsearchFlag;
            TreatmentList.s_searchText = tlsearchText;
            super.onBackPressed();
        } else {
            currMode = 1;
            setScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        listRefresh = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only in list mode, so an open form is not disturbed, and only once per
        // pause/resume cycle.
        if (currMode == 1 && !listRefresh) {
            if (searchFlag == 1) {
                SetList(searchText.getText().toString());
            } else {
                searchB.setImageResource(R.drawable.search_icon);
                SetList("");
            }
            listRefresh = true;
        }
        currC = Calendar.getInstance();

    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is torn down; the database is closed
        // afterwards.
        AdView mAdView = (AdView) findViewById(R.id.nladView);
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        closeDB();
        expListView = null;

    }

    //----------------------
    public void nlSearchBClick(View v) {
        performSearch();
    }

    /**
     * Toggles search. When a search is active, pressing clears it and goes back to month browsing.
     * Otherwise a non-blank query runs, and its text field is locked with TYPE_NULL until the
     * search is cancelled. Blank text changes nothing except hiding the keyboard.
     */
    private void performSearch() {
        if (searchFlag == 1) {
            searchFlag = 0;
            searchText.setText("");
            searchB.setImageResource(R.drawable.search_icon);
            searchText.setInputType(InputType.TYPE_CLASS_TEXT);
            leftB.setVisibility(View.VISIBLE);
            rightB.setVisibility(View.VISIBLE);
            SetList("");
            setTitle("Notes (" + headerDateFormat.format(headerCalendar.getTime()) + ")");
        } else {
            if (searchText.getText().toString() == null || searchText.getText().toString().trim().length() <= 0) {
                // Nothing to search
            } else {
                searchFlag = 1;
                searchB.setImageResource(R.drawable.ic_action_cancel);
                searchText.setInputType(InputType.TYPE_NULL);
                leftB.setVisibility(View.GONE);
                rightB.setVisibility(View.GONE);
                SetList(searchText.getText().toString());
                setTitle("Notes Search");
            }
        }
        HideKeyboard();
    }

    /**
     * Moves the shown month back by one, with no lower limit, and reloads.
     */
    public void nlleftb(View v) {
        tc1 = Calendar.getInstance();
        tc1.setTime(headerCalendar.getTime());
        tc1.add(Calendar.MONTH, -1);
        headerCalendar.setTimeInMillis(tc1.getTimeInMillis());
        SetList("");
        setTitle("Notes (" + headerDateFormat.format(headerCalendar.getTime()) + ")");
        tc1 = null;
    }

    /**
     * Moves the shown month forward unless the result is after currC. Example: headerCalendar is
     * still the moment the screen opened; one month later lies after now, so the press is ignored.
     */
    public void nlrightb(View v) {
        tc1 = Calendar.getInstance();
        tc1.setTimeInMillis(headerCalendar.getTimeInMillis());
        tc1.add(Calendar.MONTH, 1);
        if (tc1.compareTo(currC) == 1) {
            // Future months cannot be selected.
        } else {
            headerCalendar.setTimeInMillis(tc1.getTimeInMillis());
            SetList("");
            setTitle("Notes (" + headerDateFormat.format(headerCalendar.getTime()) + ")");
        }
        tc1 = null;
    }

    //----------------------
    private void openDB() {
        gwsDB = new GWSDBAdapter(this);
        gwsDB.open();
        gwsDB.OpenNotes();
    }

    private void closeDB() {
        gwsDB.close();
    }

    //-----------------------------------
    private void prepareListData(String pSearchText) {

        listDataHeader = new ArrayList<NotesData>();
        listDataChild = new HashMap<Integer, List<NotesData>>();

        // Adding child data
        ArrayList tList = null;
        try {
            if (searchFlag == 1) {
                // Search mode ignores the month and matches the text within this treatment.
                tList = (ArrayList) gwsDB.notesTable.SearchRowsTreatment(pSearchText, tid);
            } else {
                // Date Start and End for Selected Month.
                cStartDateTime = Calendar.getInstance();
                cStartDateTime.setTimeInMillis(headerCalendar.getTimeInMillis());
                cStartDateTime.set(cStartDateTime.get(Calendar.YEAR), cStartDateTime.get(Calendar.MONTH), 1, 0, 0, 0);
                cStartDateTime.set(Calendar.MILLISECOND, 0);
                lStartDateTime = cStartDateTime.getTimeInMillis();

                cEndDateTime = Calendar.getInstance();
                cEndDateTime.setTimeInMillis(cStartDateTime.getTimeInMillis());
                cEndDateTime.set(Calendar.HOUR_OF_DAY, 23);
                cEndDateTime.set(Calendar.MINUTE, 59);
                cEndDateTime.set(Calendar.DAY_OF_MONTH, cEndDateTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                lEndDateTime = cEndDateTime.getTimeInMillis();

                tList = (ArrayList) gwsDB.notesTable.GetAllRowsTreatment(tid, lStartDateTime, lEndDateTime);
            }
            // The "no notes" message appears only when the query returns null; an empty list just
            // shows an empty view.
            if (tList != null) {
                // hide keyboard after a search
                if (searchFlag == 1) {
                    View viewH = this.getCurrentFocus();
                    if (viewH != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
                    }
                }
                Iterator titr = tList.iterator();
                NotesData tData;
                int tCtr = 0;
                // Reset before the scan; it stays -1 unless the note matching dataId is in this
                // result.
                dataPos = -1;
                while (titr.hasNext()) {
                    tData = (NotesData) titr.next();
                    listDataHeader.add(tData);
                    List<NotesData> tCList = new ArrayList<>();
                    tCList.add(tData);
                    // Keyed by note id, so two notes with the same id would share one child entry.
                    listDataChild.put(tData.getTnid(), tCList);
                    if (dataId == tData.getTnid()) {
                        dataPos = tCtr;
                    }
                    tCtr++;
                }
            } else {
                if (searchFlag == 1) {
                    msgT.setText("No Notes Found for: '" + pSearchText + "'");
                } else {
                    msgT.setText("No Notes.");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reloads and then scrolls to pos. DelB uses it to keep the list near the deleted row; a bad
     * position is ignored.
     */
    public void SetList(String pSearchText, int pos) {
        SetList(pSearchText);
        try {
            expListView.setSelection(pos);
        } catch (Exception e) {

        }
    }

    /**
     * The given text is used only while searchFlag is 1; otherwise the month query runs. A new
     * adapter is built on every call.
     */
    public void SetList(String pSearchText) {
        msgT.setText("");
        if (searchFlag == 1) {
            prepareListData(pSearchText);
        } else {
            prepareListData("");
        }

        NoteListAdapter listAdapter = new NoteListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }

    public void SetCurrMode(int cmode) {
        this.currMode = cmode;
    }

    /**
     * Shows either the list controls or the form layout, never both. In list mode the month arrows
     * appear only when no search is active.
     */
    public void setScreen() {
        RelativeLayout r1 = (RelativeLayout) findViewById(R.id.nfformcontent);
        if (currMode == 1) {
            if (searchFlag == 1) {
                setTitle("Notes Search");
                leftB.setVisibility(View.GONE);
                rightB.setVisibility(View.GONE);
            } else {
                setTitle("Notes (" + headerDateFormat.format(headerCalendar.getTime()) + ")");
                leftB.setVisibility(View.VISIBLE);
                rightB.setVisibility(View.VISIBLE);
            }
            r1.setVisibility(View.GONE);
            msgT.setVisibility(View.VISIBLE);

            expListView.setVisibility(View.VISIBLE);
            searchText.setVisibility(View.VISIBLE);
            searchB.setVisibility(View.VISIBLE);

            fab.setVisibility(View.VISIBLE);
        } else {

            if (formMode == 1) {
                setTitle("Add Notes");
            } else {
                setTitle("Edit Notes");
            }

            fab.setVisibility(View.GONE);
            msgT.setVisibility(View.GONE);
            expListView.setVisibility(View.GONE);
            searchText.setVisibility(View.GONE);
            searchB.setVisibility(View.GONE);
            leftB.setVisibility(View.GONE);
            rightB.setVisibility(View.GONE);
            r1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the form. The text must be non-blank and chktime must pass, or a toast explains and
     * the form stays open. A new note is inserted; an edit updates the NotesData loaded by EditB.
     * Then the list reloads and the saved note is selected and expanded when it can be found.
     */
    public void nfsavebc(View v) {
        String tname = nText.getText().toString();

        if (tname == null || tname.trim().length() <= 0 || (chktime() == false)) {
            Toast t1 = Toast.makeText(this, "Notes cannot be blank and Datetime cannot be later than today", Toast.LENGTH_LONG);
            t1.setGravity(Gravity.CENTER, 0, 0);
            t1.show();
        } else {
            if (formMode == 1) {
                try {
                    notesData = new NotesData(0, tid, tname,
                            (fullDateFormat.parse(edDate.getText().toString() + " " + edTime.getText().toString())).getTime());
                    // The returned id goes into dataId so that the following SetList can find the
                    // new row's position.
                    dataId = gwsDB.notesTable.InsertTreatment(notesData);
                } catch (Exception e) {

                }
            } else {
                notesData.setNotes(tname);
                try {
                    notesData.setCreated((fullDateFormat.parse(edDate.getText().toString() + " " + edTime.getText().toString())).getTime());
                } catch (Exception e) {

                }
                // A parse failure above keeps the old created time but still saves the new text.
                gwsDB.notesTable.UpdateRowTreatment(notesData);
            }

            currMode = 1;
            nText.clearFocus();
            View viewH = this.getCurrentFocus();
            if (viewH != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
            }

            setScreen();
            // After an add, any search is dropped and the list shows headerCalendar's month. The
            // new note is highlighted only if its date falls in that month, because otherwise it
            // is not in the list and dataPos stays -1.
            if (formMode == 1) {
                addFlag = true;
                searchFlag = 0;
                searchText.setText("");
                searchText.setInputType(InputType.TYPE_CLASS_TEXT);
                SetList("");
                searchB.setImageResource(R.drawable.search_icon);
                leftB.setVisibility(View.VISIBLE);
                rightB.setVisibility(View.VISIBLE);
                setTitle("Notes (" + headerDateFormat.format(headerCalendar.getTime()) + ")");
                if (addFlag == true) {
                    try {
                        Calendar saveCalendar = Calendar.getInstance();
                        saveCalendar.setTimeInMillis((fullDateFormat.parse(edDate.getText().toString() + " " + edTime.getText().toString())).getTime());
                        if (headerCalendar.get(Calendar.MONTH) == saveCalendar.get(Calendar.MONTH)
                                && headerCalendar.get(Calendar.YEAR) == saveCalendar.get(Calendar.YEAR)) {
                            expListView.setSelection(dataPos);
                            expListView.expandGroup(dataPos);
                        }
                    } catch (Exception e) {

                    }

                }
            } else {
                // After an edit the current view (search or month) reloads, and the edited note is
                // expanded only if it is still in the results.
                if (searchFlag == 1) {
                    SetList(searchText.getText().toString());
                    if (expListView.getExpandableListAdapter().getGroupCount() > 0
                            && dataPos != -1) {
                        expListView.setSelection(dataPos);
                        expListView.expandGroup(dataPos);
                    }
                } else {
                    SetList("");
                    if (dataPos != -1) {
                        expListView.setSelection(dataPos);
                        expListView.expandGroup(dataPos);
                    }
                }
            }
            // Clears the reselection state so a later reload does not jump to this note again.
            addFlag = false;
            dataId = 0;
            dataPos = -1;
        }
    }

    /**
     * Leaves the form without saving and clears the reselection state that EditB may have set.
     */
    public void nfcancelbc(View v) {
        nText.clearFocus();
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
     * True only when the date and time fields parse as one fullDateFormat value that is not after
     * now. A parse error returns false, so unreadable input blocks saving.
     */
    private boolean chktime() {
        boolean retVal = false;
        try {
            Calendar cTime = Calendar.getInstance();
            Calendar nTime = Calendar.getInstance();
            nTime.setTime(fullDateFormat.parse(edDate.getText().toString() + " " + edTime.getText().toString()));
            if (nTime.compareTo(cTime) <= 0) {
                retVal = true;
            }
        } catch (Exception e) {

        }
        return retVal;
    }

    /**
     * Loads a note into the form in edit mode and syncs both pickers to its created time. Setting
     * dataId lets nfsavebc find the note again after the reload.
     */
    protected void EditB(NotesData tData, int pos) {
        g_pos = pos;
        currMode = 2;
        formMode = 2;
        notesData = tData;
        nText.setText(tData.getNotes());
        dataId = tData.getTnid();
        try {
            Calendar tc1 = Calendar.getInstance();
            tc1.setTimeInMillis(tData.getCreated());
            edDate.setText(dateFormat.format(tc1.getTime()));
            edTime.setText(timeFormat.format(tc1.getTime()));

            startCalendar.setTimeInMillis(tData.getCreated());
            datePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                    startCalendar.get(Calendar.DAY_OF_MONTH));
            timePicker.updateTime(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the note and reloads. With no search active, SetList ignores the text and reloads
     * the month.
     */
    protected void DelB(NotesData tData, int pos) {
        gwsDB.notesTable.DeleteRow(tData.getTnid());
        SetList(searchText.getText().toString(), pos);
    }

    //Help
    public void TNHelpB(View v) {
        if (helpDialog == null) {
            helpDialog = new HelpFragment();
        }
        Bundle args = new Bundle();
        args.putString("helpId", String.valueOf((currMode == 1) ? 51 : 52));
        if (tid > 0) {
            args.putString("helpTitle", "Treatment Notes");
        } else {
            args.putString("helpTitle", "Notes");
        }
        helpDialog.setArguments(args);
        helpDialog.show(getSupportFragmentManager(), "HelpFragment");
    }

    @Override
    public void onHelpDialogPositiveClick() {

    }

    /**
     * Hides the soft keyboard for whichever view has focus. It does nothing when no view has
     * focus.
     */
    public void HideKeyboard() {

        View viewH = this.getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
    }
}
