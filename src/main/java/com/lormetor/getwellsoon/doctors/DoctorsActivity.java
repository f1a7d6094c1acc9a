/*
 * Manages the doctors linked to one treatment and the shared master doctor list on a single
 * screen. The screen switches among five modes held in currMode: treatment-doctor list, edit
 * treatment doctor, master list, edit master doctor and add doctor. A mode change sets currMode
 * (and fromScreen, the list to return to), rebuilds a list through SetList when its contents may
 * have changed, then calls setScreen to show or hide the list, search bar, form and floating
 * button. SetList fills the expandable list via prepareListData from the GWSDBAdapter tables.
 * Edits and saves share the docData, dataId and dataPos fields so the saved doctor can be found
 * and expanded again. Leaving through Up or Back copies the treatment screen's group position and
 * search state into static fields on TreatmentList.
 */
package com.lormetor.getwellsoon.doctors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.treatment.TreatmentList;
import com.lormetor.getwellsoon.utils.HelpFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements HelpDialogListener so the HelpFragment shown from TDHelpB can report its positive
 * click, which is ignored here.
 */
public class DoctorsActivity extends AppCompatActivity implements HelpFragment.HelpDialogListener {
    ExpandableListView expListView;
    /**
     * Rows of the treatment-doctor list (lFlag 1), rebuilt by prepareListData; SetList also reads
     * it to collect the ids already linked to the treatment when building the master list.
     */
    List<DoctorData> listDataHeader;
    /**
     * Child rows keyed by doctor id; each key maps to a one-element list holding that same doctor,
     * so expanding a group shows that doctor's details.
     */
    HashMap<Integer, List<DoctorData>> listDataChild;
    /**
     * Master-list counterparts of listDataHeader and listDataChild, filled when lFlag is 2.
     */
    List<DoctorData> dlistDataHeader;
    HashMap<Integer, List<DoctorData>> dlistDataChild;
    boolean tdListRefresh = false;
    boolean dListRefresh = false;
    /**
     * Treatment id from the launching intent; 0 means no treatment, so only the master list is
     * offered, and it stays -1 if the extras could not be read.
     */
    private int tid = -1;
    /**
     * Doctor id and list position targeted by the delete confirmation, kept in fields because the
     * cached dialog's listeners read them when clicked, not when built.
     */
    private int g_did=-1;
    private int g_pos=-1;

    //parameters from TreatmentList Screen to restore State
    private int tladdmodgrouppos = -1; // Group position of current Treatment
    /**
     * Treatment screen state received with the intent and handed back unchanged through
     * TreatmentList's static fields on exit.
     */
    private int tlsearchFlag = -1;
    private String tlsearchText = "";


    int currMode=1; //1-List View:TD List,2-Edit TD,3-List View:D-List,4-Edit D,5-Add D

    /**
     * List mode to return to from the add form or after a save; set to 1 or 3 alongside currMode.
     */
    int fromScreen = 1; //1-TDList,3-DList

    /**
     * Doctor currently in the edit form; the update path of dfsavebc copies the form onto this
     * object and writes it to its row.
     */
    DoctorData docData = null;

    //search attributes
    int searchFlag = 0; //0 - No search specified, 1-Search specified
    /**
     * While a search is active, searchText is locked with input type TYPE_NULL and searchB shows a
     * cancel icon; see performSearch.
     */
    EditText searchText=null;
    ImageButton searchB=null;
    TextView msgT = null;

    //form components
    EditText edName=null;
    EditText edPhone=null;
    EditText edFax=null;
    EditText edAdd1=null;
    EditText edAdd2=null;
    EditText edNotes=null;

    /**
     * The builder is created once in DelMDB and reused; alertD is the dialog most recently created
     * from it.
     */
    AlertDialog.Builder alertDB = null;
    AlertDialog alertD = null;

    //specific case for edit/delete/add
    boolean addFlag = false;
    long dataId = 0;  //current Row Id to go to after saving data
    /**
     * Zero-based index, in the freshly built list, of the doctor whose id equals dataId, or -1;
     * prepareListData recomputes it and the save code uses it to scroll to and expand the saved
     * row.
     */
    int dataPos = -1;

    int searchRowsCount = 0;

    GWSDBAdapter gwsDB;
    /**
     * Created up front and reused for every help request; TDHelpB only replaces it if it was
     * cleared.
     */
    DialogFragment helpDialog = new HelpFragment();



    /**
     * Wires the toolbar, ad, floating button, search box and list, opens the database, then picks
     * the starting list from tid. The form EditTexts are looked up last, so the initial setScreen
     * must not reach mode 5, whose ClearForm uses them; it does not, because mode 3 is entered
     * with fromScreen 3 and the other start is mode 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colornscrimson));
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //ad processing
        AdView mAdView = (AdView) findViewById(R.id.doctoradView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //fab processing
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.doctorfab);
        // From the treatment list the button opens the master list to pick a doctor, with
        // fromScreen 1 so a doctor added from there is linked to the treatment on save. From the
        // master list it opens the add form with fromScreen 3, so the new doctor is saved to the
        // master table only.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currMode == 1) {
                    currMode = 3;
                    fromScreen = 1;
                    SetList("", 2); //D-List
                    setScreen(1);
                } else {
                    currMode=5;
                    fromScreen=3;
                    setScreen(1);
                }
            }
        });

        //code for extras
        try {
            // getInt returns 0 for a missing key, so an intent without TreatmentFormID opens the
            // master list; with no extras at all the resulting exception is swallowed and tid
            // keeps -1, which takes the treatment-list path.
            Bundle params = getIntent().getExtras();
            tid = params.getInt("TreatmentFormID");
            tladdmodgrouppos = params.getInt("TreatmentFormPos");
            tlsearchFlag = params.getInt("TreatmentFormSearchFlag");
            tlsearchText = params.getString("TreatmentFormSearchText");
        } catch(Exception e){}

        //msg view
        msgT = (TextView) findViewById(R.id.doctormsgt);
        msgT.setText("");

        //searchControls
        searchText=(EditText) findViewById(R.id.doctorsearchtextr);
        searchB=(ImageButton) findViewById(R.id.doctorsearchb);
        searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions arrive with a null event and a hardware Enter sends both down and up
                // events; acting only on null or ACTION_DOWN runs the search once per press, and
                // returning true consumes the action.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) performSearch();
                return true;
            }
        });

        //expandable listView
        expListView = (ExpandableListView) findViewById(R.id.doctorListView);
        //keep one group open
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the last expanded group so that opening another collapses it, leaving at
            // most one doctor open; it starts at -1 before any group is opened.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup)
                    expListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;

            }
        });

        // The database must be open before the first SetList below, which queries it through
        // prepareListData.
        openDB();

        //init Screen
        if(tid==0){
            // With tid 0 the activity starts in the master list; fromScreen 3 keeps setScreen from
            // jumping to the add form when that list is empty.
            fromScreen=3;
            currMode=3;
            if(searchFlag == 1){
                SetList(searchText.getText().toString(),2);
            } else {
                SetList("",2); //D-List
            }
            setScreen(1);
        } else {

            // searchFlag is still 0 at this point, so this loads the full treatment-doctor list in
            // mode 1.
            if(searchFlag==1){
                SetList(searchText.getText().toString(),1);
            } else {
                SetList("",1); //TD-List
            }
            setScreen(1);
        }

        //Doctor's form controls
        edName=(EditText) findViewById(R.id.dfdname);
        edPhone=(EditText) findViewById(R.id.dfphone);
        edFax=(EditText) findViewById(R.id.dffax);
        edAdd1=(EditText) findViewById(R.id.dfadd1);
        edAdd2=(EditText) findViewById(R.id.dfadd2);
        edNotes=(EditText) findViewById(R.id.dfnotes);

    }

    /**
     * The toolbar Up arrow makes the same mode steps as onBackPressed: a press returns from a form
     * to its list or from the master list to the treatment list. Only the top list for the current
     * tid finishes the activity, after handing back the treatment screen's state. Other menu items
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rCode = true;
        if(tid==0){
            switch (item.getItemId()) {
                case android.R.id.home:
                    if(currMode == 3){
                        TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
                        TreatmentList.s_searchFlag = tlsearchFlag;
                        TreatmentList.s_searchText = tlsearchText;
                        finish();
                    } else if (currMode == 4){
                        currMode = 3;
                        setScreen(1); //List View:D-List
                    } else if (currMode == 5){
                        currMode = 3;
                        setScreen(1); //List View:D-List
                    }
                    break;
                default:
                    rCode= super.onOptionsItemSelected(item);
            }
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if(currMode == 1){
                        TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
                        TreatmentList.s_searchFlag = tlsearchFlag;
                        TreatmentList.s_searchText = tlsearchText;
                        finish();
                    } else if (currMode == 2){
                        currMode = 1;
                        searchFlag=0;
                        searchText.setText("");
                        searchB.setImageResource(R.drawable.search_icon);
                        setScreen(1); //List View
                    } else if (currMode == 3){
                        currMode = 1;
                        SetList("",1);
                        searchFlag=0;
                        searchText.setText("");
                        searchB.setImageResource(R.drawable.search_icon);
                        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
                        setScreen(1); //List View:TD-List
                    } else if (currMode == 4){
                        currMode = 3;
                        setScreen(1); //List View:D-List
                    } else if (currMode == 5){
                        // The add form returns to whichever list opened it; only a return to the
                        // treatment list resets the search, so the master list keeps its filter.
                        currMode=fromScreen;
                        if(currMode ==1 ) {
                            searchFlag=0;
                            searchText.setText("");
                            searchB.setImageResource(R.drawable.search_icon);
                        }
                        setScreen(1); //List View
                    }
                    break;
                default:
                    rCode= super.onOptionsItemSelected(item);
            }
        }
        return rCode;
    }

    /**
     * Same transitions as the Up arrow. super.onBackPressed, which closes the activity, runs only
     * from the top list: mode 3 when tid is 0, otherwise mode 1. With tid 0, modes 1 and 2 are not
     * handled, so Back does nothing there.
     */
    @Override
    public void onBackPressed(){
        if(tid==0) {
            if(currMode == 3){
                TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
                TreatmentList.s_searchFlag = tlsearchFlag;
                TreatmentList.s_searchText = tlsearchText;
                super.onBackPressed();
            } else if (currMode == 4){
                currMode = 3;
                setScreen(1); //List View:D-List
            } else if (currMode == 5){
                currMode = 3;
                setScreen(1); //List View:D-List
            }
        } else if(currMode == 1){
            TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
            TreatmentList.s_searchFlag = tlsearchFlag;
            TreatmentList.s_searchText = tlsearchText;
            super.onBackPressed();
        } else if (currMode == 2){
            currMode = 1;
            searchFlag=0;
            searchText.setText("");
            searchB.setImageResource(R.drawable.search_icon);
            setScreen(1); //List View
        } else if (currMode == 3){
            currMode = 1;
            SetList("",1);
            searchFlag=0;
            searchText.setText("");
            searchB.setImageResource(R.drawable.search_icon);
            searchText.setInputType(InputType.TYPE_CLASS_TEXT);
            setScreen(1); //List View:TD-List
        } else if (currMode == 4){
            currMode = 3;
            setScreen(1); //List View:D-List
        } else if (currMode == 5){
            currMode=fromScreen;
            if(currMode ==1 ) {
                searchFlag=0;
                searchText.setText("");
                searchB.setImageResource(R.drawable.search_icon);
            }
            setScreen(1); //List View
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /** Called when the activity has become visible. */
    @Override
    protected void onResume() {
        super.onResume();
        if(currMode == 1) {
        }
    }

    /**
     * The ad is released first, the database is closed after super.onDestroy, and the list and
     * dialog references are dropped.
     */
    @Override
    protected void onDestroy() {
        //ad
        AdView mAdView = (AdView) findViewById(R.id.doctoradView);
        if(mAdView != null) {
            mAdView.destroy();
        }

        //Activity Currently being Destroyed
        super.onDestroy();
        //close DB
        closeDB();
        //values
        expListView = null;
        alertDB = null;
        alertD = null;
    }

    /**
     * Public View handler for the search button; runs the same toggle as the keyboard action.
     */
    public void dlSearchBClick(View v){
        performSearch();
    }

    /**
     * Toggles the master-list search. With a search active it clears the text, restores the search
     * icon, unlocks the box and reloads the full list. Otherwise non-blank text turns the search
     * on, shows the cancel icon, locks the box and loads the filtered list. Blank or
     * whitespace-only text changes nothing, and the keyboard is hidden either way.
     */
    private void performSearch(){
        //search clicked
        if(searchFlag==1){
            //clear search
            searchFlag=0;
            searchText.setText("");
            searchB.setImageResource(R.drawable.search_icon);
            searchText.setInputType(InputType.TYPE_CLASS_TEXT);
            SetList("",2);
        } else {
            if (searchText.getText().toString() != null && searchText.getText().toString().trim().length() > 0) {
                //do search
                searchFlag = 1;
                searchB.setImageResource(R.drawable.ic_action_cancel);
                searchText.setInputType(InputType.TYPE_NULL);
                // SetList reads searchFlag, set just above, to decide whether this text filters
                // the query.
                SetList(searchText.getText().toString(),2);
            }
        }
        //Hide keyboard
        this.HideKeyboard();
    }

    /**
     * Opens the adapter, then the doctor and treatment-doctor tables used through doctorTable and
     * tDoctorTable; every list, save and delete call depends on these.
     */
    private void openDB()
    {
        gwsDB=new GWSDBAdapter(this);
        gwsDB.open();
        gwsDB.OpenDoctors();
        gwsDB.OpenTDoctors();
    }

    /**
     * Closes the adapter opened in openDB; called from onDestroy.
     */
    private void closeDB()
    {
        gwsDB.close();
    }

    /**
     * Empties all six form fields; setScreen calls it on entering add mode so no earlier doctor's
     * values remain.
     */
    private void ClearForm(){
        edName.setText("");
        edPhone.setText("");
        edFax.setText("");
        edAdd1.setText("");
        edAdd2.setText("");
        edNotes.setText("");
    }


    /**
     * Row count of the master doctor table; setScreen treats 0 as a reason to go straight to the
     * add form.
     */
    private int GetMasterDocCount(){
        return gwsDB.doctorTable.GetCount();
    }


    /**
     * Save handler for the doctor form. A blank or whitespace-only name is rejected with a toast
     * and the form stays open. Mode 5 inserts a new doctor, while modes 2 and 4 update docData's
     * row. Each path then rebuilds the list it returns to and scrolls to the saved doctor using
     * dataPos, which SetList finds by matching dataId.
     */
    public void dfsavebc(View v){
        if(edName.getText().toString().trim().length() <= 0) {
            //msg
            Toast t1=Toast.makeText(this,"Please enter Doctor's Name",Toast.LENGTH_LONG);
            t1.setGravity(Gravity.CENTER, 0, 0);
            t1.show();
        } else {
            //Hide keyboard
            View viewH = this.getCurrentFocus();
            if (viewH != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
            }
            //Add/Insert/Update processing
            if (currMode == 5) {
                //add processing
                addFlag = true;
                // New doctors start with id 0 (the insert supplies the real one), deleted marker
                // "N" and the current time in milliseconds.
                docData = new DoctorData(0,edName.getText().toString(),edPhone.getText().toString(),edFax.getText().toString(),
                        edAdd1.getText().toString(),edAdd2.getText().toString(),edNotes.getText().toString(),"N",new Date().getTime());

                //Insert
                int newdid =(int) gwsDB.doctorTable.Insert(docData);
                // The insert's long row id is narrowed to int and stored in dataId so the next
                // SetList reports the new row's position in dataPos; for example, if the new
                // doctor is the third row, dataPos becomes 2.
                dataId = newdid;

                //if Treatment Doctor or Doctor
                if(fromScreen == 1){ //Treatment Doctor
                    //Link to Treatment
                    gwsDB.tDoctorTable.Insert(tid,newdid);
                    //set screen params
                    currMode = 1;
                    // Coming from the treatment list, the new doctor has just been linked to tid,
                    // so it appears in the treatment list rebuilt here.
                    fromScreen=1;
                    SetList("",1); //TD-List
                    setScreen(1); //List View
                    if (addFlag) {
                        expListView.setSelection(dataPos);
                        expListView.expandGroup(dataPos);
                    } else {
                        expListView.setSelection(expListView.getCount() - 1);
                        expListView.expandGroup(expListView.getCount() - 1);
                    }
                } else { //Doctor
                    //set screen params
                    dataId = newdid;
                    currMode=3;
                    fromScreen=1;
                    // The master list is rebuilt with the active filter, if any; when the new
                    // doctor is not among the returned rows, dataPos stays -1 and the check below
                    // skips scrolling.
                    if (searchFlag == 1) {
                        SetList(searchText.getText().toString(), 2);
                    } else {
                        SetList("", 2); //D-List
                    }
                    setScreen(1); //List View
                    if (addFlag) {
                        if (dataPos != -1) {
                            expListView.setSelection(dataPos);
                            expListView.expandGroup(dataPos);
                        }
                    } else {
                        expListView.setSelection(expListView.getCount() - 1);
                        expListView.expandGroup(expListView.getCount() - 1);
                    }
                }
            } else {
                //update processing
                docData.setDname(edName.getText().toString());
                // docData refers to the object passed to EditTDB or EditMDB; the form values are
                // copied onto it before it is written back to the row with its id.
                docData.setPhone(edPhone.getText().toString());
                docData.setFax(edFax.getText().toString());
                docData.setAdd1(edAdd1.getText().toString());
                docData.setAdd2(edAdd2.getText().toString());
                docData.setNotes(edNotes.getText().toString());

                //update the row
                gwsDB.doctorTable.UpdateRow(docData.getDid(),docData);

                // Mode 2 returns to the treatment list; mode 4 returns to the master list with its
                // filter kept.
                if(currMode == 2) { //tDoc mode
                    //set screen params
                    currMode = 1;
                    fromScreen=1;
                    SetList("",1); //TD-List
                    setScreen(1); //List View
                    expListView.setSelection(dataPos);
                    expListView.expandGroup(dataPos);
                } else { //doc mode
                    //set screen params
                    currMode = 3;
                    fromScreen = 3;
                    if(searchFlag==1){
                        SetList(searchText.getText().toString(), 2); //D-List
                        // Under a filter the edited doctor may no longer match, so scrolling
                        // happens only if rows remain and the doctor was found.
                        if(expListView.getExpandableListAdapter().getGroupCount()>0 && dataPos != -1){
                            expListView.setSelection(dataPos);
                            expListView.expandGroup(dataPos);
                        }
                    } else { //no search flag
                        SetList("",2);
                        if (dataPos != -1) {
                            expListView.setSelection(dataPos);
                            expListView.expandGroup(dataPos);
                        }
                    }
                    setScreen(1); //List View
                }
            } //end of if currMode is 5

            //  reset local vars to defaults
            addFlag=false;
            // Clearing dataId and dataPos keeps a later SetList from matching this doctor again.
            dataId = 0;
            dataPos = -1;
        }//end of if name has min 1 char
    }

    /**
     * Cancel handler: hides the keyboard and leaves the form without saving. Mode 5 goes back to
     * fromScreen, mode 2 to the treatment list and mode 4 to the master list. The lists are not
     * rebuilt, so they show what they held before the form opened.
     */
    public void dfcancelbc(View v){
        //hide keyboard
        View viewH = this.getCurrentFocus();
        if(viewH!= null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
        //screen mode changes
        if(currMode ==5){
            currMode = fromScreen;
        }
        if(currMode ==2){
            currMode = 1;
            fromScreen = 1;
        }
        if (currMode == 4){
            currMode = 3;
            fromScreen=3;
        }
        addFlag = false;
        dataId=0;
        dataPos=-1;
        //switch to List Screen
        setScreen(1);
    }

    //populates the list data
    //lFlag: 1-TD,2-D
    private void prepareListData(String pSearchText, int lFlag) {
        // Fresh collections are created for the chosen list on every call, so a failed query
        // leaves that list empty rather than stale; the other list is untouched.
        if(lFlag==1) {
            listDataHeader = new ArrayList<DoctorData>();
            listDataChild = new HashMap<Integer, List<DoctorData>>();
        } else {
            dlistDataHeader = new ArrayList<DoctorData>();
            dlistDataChild = new HashMap<Integer, List<DoctorData>>();
        }
        List<DoctorData> tList;
        try {
            if(lFlag==1){
                // lFlag 1 loads the doctors linked to tid. lFlag 2 loads the master table,
                // filtered only when searchFlag is 1, whatever pSearchText holds.
                tList = gwsDB.doctorTable.GetTreatmentDoctors(tid);
            } else {
                if(searchFlag==1) {
                    tList = gwsDB.doctorTable.SearchDoctors(pSearchText);
                } else {
                    tList = gwsDB.doctorTable.GetAllRows();
                }
            }
            if(tList != null) {
                if(searchFlag == 1) {
                    //Hide keyboard
                    View viewH = this.getCurrentFocus();
                    if (viewH != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
                    }
                }

                // dataPos is reset before the scan and set to the index of the row whose id equals
                // dataId; for example, with dataId 7 and row ids 3, 7, 9 it ends as 1.
                Iterator<DoctorData> titr = tList.iterator();
                int tCtr = 0;
                dataPos = -1;
                while (titr.hasNext()) {
                    DoctorData tData = titr.next();
                    if(lFlag==1) {
                        listDataHeader.add(tData);
                    } else {
                        dlistDataHeader.add(tData);
                    }

                    //child data
                    List<DoctorData> tCList = new ArrayList<DoctorData>();
                    // Each group gets a one-element child list holding the same doctor, keyed by
                    // its id; a repeated id would replace the earlier child list in the map.
                    tCList.add(tData);
                    if(lFlag==1) {
                        listDataChild.put(tData.getDid(), tCList);
                    } else {
                        dlistDataChild.put(tData.getDid(), tCList);
                    }

                    //check & update dataPos if id matches
                    if (dataId == tData.getDid()) {
                        dataPos = tCtr;
                    }
                    tCtr++;
                }
            } else {
                // A message appears only when the query returns null; a non-null empty list shows
                // no text. Any exception is swallowed, leaving whatever rows were added so far.
                if(searchFlag==1){
                    msgT.setText("No Doctors Found for: '" + pSearchText + "'");
                } else {
                    if(lFlag==1){
                        msgT.setText("No Doctors added for this Treatment.");
                    } else {
                        msgT.setText("Master Doctor List is empty.");
                    }
                }
            }
        }
        catch(Exception e) {}
    }//end of prepareListData method

    //generates listView & sets in ExpandableList
    //lFlag: 1-TD,2-D
    @SuppressWarnings("deprecation")
    public void SetListPos(String pSearchText, int pos, int lFlag){
        // Rebuilds the list, then scrolls to pos so that after a delete the view stays near the
        // removed row; an exception from setSelection is ignored.
        SetList(pSearchText,lFlag);

        try {
            expListView.setSelection(pos);
        } catch(Exception e){}
    }

    /**
     * Clears the message, rebuilds the data through prepareListData and installs a new
     * DoctorListAdapter. For the master list opened from a treatment, the adapter also receives
     * the ids of that treatment's doctors from listDataHeader, which onCreate fills first whenever
     * tid is not 0. With tid 0 the adapter gets an empty array, and the treatment list gets a
     * one-element array.
     */
    public void SetList(String pSearchText, int lFlag)
    {
        msgT.setText("");
        if(searchFlag == 1) {
            prepareListData(pSearchText,lFlag);
        } else {
            prepareListData("",lFlag);
        }
        DoctorListAdapter listAdapter;
        if(lFlag==1) {
            int[] tI = new int[1];
            listAdapter = new DoctorListAdapter(this, listDataHeader, listDataChild, lFlag, tI, tid);
        } else {
            int tI[];
            if(tid == 0) { //Doctor's Tab
                tI=new int[0];
            } else {
                tI=new int[listDataHeader.size()];
                int ctr=0;
                Iterator<DoctorData> ti = listDataHeader.iterator();
                while(ti.hasNext()){
                    DoctorData tDatat = ti.next();
                    tI[ctr++] = tDatat.getDid();
                }
            }
            listAdapter = new DoctorListAdapter(this, dlistDataHeader, dlistDataChild, lFlag, tI, tid);
        }
        expListView.setAdapter(listAdapter);
    }

    /**
     * Changes the mode without touching the views; setScreen must be called afterwards for the
     * screen to follow.
     */
    public void SetCurrMode(int cmode){
        currMode = cmode;
    }

    /**
     * Shows the views for currMode. List modes 1 and 3 show the list, the message and the button,
     * with the search bar only in mode 3. Form modes 2, 4 and 5 show only the form. The views are
     * looked up again on each call.
     */
    public void setScreen(int pmode){
        final RelativeLayout r1 = (RelativeLayout) findViewById(R.id.doctorformcontent);
        final ExpandableListView el1 = (ExpandableListView) findViewById(R.id.doctorListView);
        final EditText st1 = (EditText) findViewById(R.id.doctorsearchtextr);
        final ImageButton sb1 = (ImageButton) findViewById(R.id.doctorsearchb);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.doctorfab);

        //check and switch to New mode if list empty
        if(currMode == 3 && fromScreen == 1 && GetMasterDocCount() == 0){
            // Opening the master list from the treatment list while the master table has no rows
            // goes straight to the add form; because fromScreen stays 1, the saved doctor is then
            // linked to the treatment.
            currMode = 5;
        }

        //treatment Doctors List Screen Mode
        if(currMode == 1){
            setTitle("Treatment Doctors");

            r1.setVisibility(RelativeLayout.GONE);
            msgT.setVisibility(TextView.VISIBLE);
            el1.setVisibility(ExpandableListView.VISIBLE);
            st1.setVisibility(EditText.GONE);
            sb1.setVisibility(ImageButton.GONE);
            fab.setVisibility(FloatingActionButton.VISIBLE);
        }

        //Treatment Doctor -Screen Edit
        if(currMode == 2){
            setTitle("Edit Treatment Doctor");

            fab.setVisibility(FloatingActionButton.GONE);
            msgT.setVisibility(TextView.GONE);
            el1.setVisibility(ExpandableListView.GONE);
            st1.setVisibility(EditText.GONE);
            sb1.setVisibility(ImageButton.GONE);
            r1.setVisibility(RelativeLayout.VISIBLE);
        }

        //Search Doctors List Screen Mode -DList
        if(currMode == 3){
            setTitle("Master Doctor List");

            r1.setVisibility(RelativeLayout.GONE);
            msgT.setVisibility(TextView.VISIBLE);
            el1.setVisibility(ExpandableListView.VISIBLE);
            st1.setVisibility(EditText.VISIBLE);
            sb1.setVisibility(ImageButton.VISIBLE);
            fab.setVisibility(FloatingActionButton.VISIBLE);
        }

        //master Doctor Screen Edit
        if(currMode == 4){
            setTitle("Edit Master Doctor");

            fab.setVisibility(FloatingActionButton.GONE);
            msgT.setVisibility(TextView.GONE);
            el1.setVisibility(ExpandableListView.GONE);
            st1.setVisibility(EditText.GONE);
            sb1.setVisibility(ImageButton.GONE);
            r1.setVisibility(RelativeLayout.VISIBLE);
        }

        //Add Mode -Screen Add
        if(currMode == 5){
            setTitle("Add New Doctor");

            fab.setVisibility(FloatingActionButton.GONE);
            msgT.setVisibility(TextView.GONE);
            el1.setVisibility(ExpandableListView.GONE);
            st1.setVisibility(EditText.GONE);
            sb1.setVisibility(ImageButton.GONE);

            ClearForm();
            r1.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    //treatment Doctors
    //mode -1
    protected void EditTDB(final DoctorData tData,final int pos){
        //go to Edit Form
        //check if deleted
        if(tData.isDeleted.equalsIgnoreCase("N")) {
            // Only doctors whose deleted marker is "N" (any case) can be edited; others get a
            // toast. The form is filled from tData, and dataId records its id so the save can find
            // the row again in the rebuilt list.
            currMode=2;
            fromScreen = 1;
            docData = tData;
            g_pos = pos;
            dataId = tData.getDid();

            edName.setText(docData.getDname());
            edPhone.setText(docData.getPhone());
            edFax.setText(docData.getFax());
            edAdd1.setText(docData.getAdd1());
            edAdd2.setText(docData.getAdd2());
            edNotes.setText(docData.getNotes());

            setScreen(1); //Doctor's Form Screen
        } else {
            Toast t1=Toast.makeText(this,"Cannot Edit this Doctor, it is marked as 'Deleted'",Toast.LENGTH_LONG);
            t1.setGravity(Gravity.CENTER, 0, 0);
            t1.show();
        }
    }//end of Edit D method

    /**
     * Removes only the link between this treatment and the doctor, leaving the master row, then
     * rebuilds the treatment list and scrolls to pos.
     */
    protected void DelTDB(final DoctorData tData, final int pos){
        //delete record & update expandableListView
        gwsDB.tDoctorTable.DeleteDoctor(tid,tData.getDid());

        SetListPos("",pos,1);
    }


    //master Doctors List
    //mode-2
    protected void EditMDB(final DoctorData tData, final int pos) {
        // Same form setup as EditTDB, but in mode 4 returning to the master list and without the
        // deleted check.
        currMode = 4;
        fromScreen = 3;
        docData = tData;
        g_pos = pos;
        dataId = tData.getDid();

        edName.setText(docData.getDname());
        edPhone.setText(docData.getPhone());
        edFax.setText(docData.getFax());
        edAdd1.setText(docData.getAdd1());
        edAdd2.setText(docData.getAdd2());
        edNotes.setText(docData.getNotes());

        setScreen(1); //Doctor's Form Screen
    }//end of EditD method

    /**
     * Deletes a master doctor. When tDoctorTable reports a count above zero for this doctor, a
     * confirmation dialog first removes its link to the current tid, then deletes the master row.
     * Otherwise the row is deleted at once. In both cases the master list is rebuilt and scrolled
     * to pos.
     */
    protected void DelMDB(final DoctorData tData, final int pos){
        //check doctor referral count & if count >0 then Are you sure pop up & update tDoctors Table
        g_did = tData.getDid();
        g_pos=pos;

        int dApptCount = 0;
        if(gwsDB.tDoctorTable.GetDoctorCount(tData.did) > 0 || dApptCount > 0) {
            // The builder is made once and reused. On later calls only the Delete button is
            // re-attached, and its listener acts on g_did and g_pos, which were set just above.
            if(alertDB == null) {
                alertDB = new AlertDialog.Builder(this)
                        .setTitle("Delete Doctor")
                        .setMessage("This Doctor is linked to Treatment/Appointment.\n"
                                + "Are you sure you want to delete this Doctor entry?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //delete row from treatment Doctor
                                gwsDB.tDoctorTable.DeleteDoctor(tid, g_did);

                                //delete doctor from Master Doctor List
                                gwsDB.doctorTable.DeleteRow(g_did);

                                //update ExpandableListView
                                if (searchFlag == 1) {
                                    SetListPos(searchText.getText().toString(), g_pos,2);
                                } else {
                                    SetListPos("", g_pos,2);
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel the dialog
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert);
            } else {
                alertDB.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //delete row from treatment Doctor
                        gwsDB.tDoctorTable.DeleteDoctor(tid, g_did);

                        //delete doctor from Master Doctor List
                        gwsDB.doctorTable.DeleteRow(g_did);

                        //update ExpandableListView
                        if (searchFlag == 1) {
                            SetListPos(searchText.getText().toString(), g_pos,2);
                        } else {
                            SetListPos("", g_pos,2);
                        }
                    }
                });
            }
            // A new dialog is created from the cached builder on each call.
            alertD = alertDB.create();
            alertD.show();
        } else { //delete without confirmation
            //delete row
            gwsDB.doctorTable.DeleteRow(g_did);

            //update ExpandableListView
            SetListPos(searchText.getText().toString(),g_pos,2);
        }
    }//end of DelD method

    //adding doctor from master list to Treatment
    protected void SelectDocForTreatment(final DoctorData tData,int foundF){
        //add to Treatment Doctors Table
        if(foundF == 0){
            // foundF 0 means the doctor is not yet linked; linking it returns to the treatment
            // list and clears the master search so the next visit starts unfiltered.
            gwsDB.tDoctorTable.Insert(tid, tData.getDid());

            //switch to TList mode
            currMode=1;
            SetList("",1); //TD List
            searchFlag=0;
            searchText.setText("");
            searchB.setImageResource(R.drawable.search_icon);
            searchText.setInputType(InputType.TYPE_CLASS_TEXT);
            setScreen(1);
        } else {
            Toast t1 = Toast.makeText(this, "Doctor Already added to the Treatment", Toast.LENGTH_LONG);
            t1.setGravity(Gravity.CENTER, 0, 0);
            t1.show();
        }
    }//end of SelectDFT method

    /////////////////////////////////////End of Custom Nonmenu/Screen Functions/////////////////

    public void TDHelpB(View v){
        // Help button handler: recreates the fragment only if it was cleared, then passes a help
        // id chosen by currMode and a title as string arguments. Modes 2, 4 and 5 share one id,
        // and a mode outside 1 to 5 sends 0.
        if(helpDialog == null) {
            helpDialog = new HelpFragment();
        }

        int helpNum = 0;
        switch(currMode){
            case 1:
                helpNum = 71;
                break;
            case 2:
                helpNum = 82;
                break;
            case 3:
                helpNum = 81;
                break;
            case 4:
                helpNum = 82;
                break;
            case 5:
                helpNum = 82;
                break;
        }

        Bundle args = new Bundle();
        args.putString("helpId", String.valueOf(helpNum));
        args.putString("helpTitle", "Doctors");
        helpDialog.setArguments(args);
        helpDialog.show(getSupportFragmentManager(), "HelpFragment");
    }

    /**
     * No action is needed when the help dialog is confirmed.
     */
    @Override
    public void onHelpDialogPositiveClick(){}

    /**
     * Hides the soft keyboard for the focused view; does nothing when no view has focus.
     */
    public void HideKeyboard() {
        View viewH = this.getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
    }
}
