/*
 * Shows the treatment records from the database as an expandable list and lets the user search,
 * add, edit and delete them or open related screens for one treatment. Each treatment is one group
 * with a single child row of action buttons. SetList rebuilds the whole list through
 * prepareListData. It then reads addmodflag, addmodgrouppos and searchFlag, which onActivityResult
 * sets, to choose which group to scroll to and expand. Every child screen gets the search state as
 * extras and onActivityResult reads it back, so the same filter is restored. onPause marks the
 * list stale so onResume reloads it; openDB must run before any list is built.
 */
package com.lormetor.getwellsoon.treatment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.appointments.Appointments;
import com.lormetor.getwellsoon.doctors.DoctorsActivity;
import com.lormetor.getwellsoon.measurement.MeasurementsActivity;
import com.lormetor.getwellsoon.medicine.MedicineActivity;
import com.lormetor.getwellsoon.notes.NoteList;
import com.lormetor.getwellsoon.therapy.TherapyActivity;
import com.lormetor.getwellsoon.utils.HelpFragment;
import com.lormetor.getwellsoon.utils.TreatmentLogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TreatmentList extends AppCompatActivity implements TreatmentLogFragment.TreatmentLogDialogListener, HelpFragment.HelpDialogListener {

    /**
     * Fallback values used by onActivityResult when the returned Intent carries no extras. Nothing
     * in this class assigns them, so here they keep these defaults.
     */
    public static int s_addmodgrouppos=0, s_searchFlag=0;
    public static String s_searchText="";

    TextView msgT = null;

    /**
     * Set in onPause and cleared once onResume has reloaded, so the list is rebuilt only after the
     * activity has really been paused.
     */
    boolean listRefresh=false;
    /**
     * addmodflag says what screen just returned: 1 the add form, 2 the edit form, 3 a related
     * screen (request code 3 or more), 0 nothing pending. addmodaddcancel is 1 when the add form
     * was cancelled. searchFlag is 1 while a search filter is applied.
     */
    int addmodflag=0, addmodaddcancel=0, addmodgrouppos=0, searchFlag=0;
    EditText searchText = null;
    ImageButton searchB = null;
    AlertDialog.Builder alertDB = null;
    AlertDialog alertD = null;
    /**
     * Position and id of the row picked in DelB, read by the Delete button's listener when the
     * user confirms.
     */
    int g_pos=0, g_tid=0;

    boolean addFlag=false;
    long dataId=0;
    int dataPos=-1;

    GWSDBAdapter gwsDB;
    ExpandableListView expListView;
    HashMap<Integer, List<TreatmentData>> listDataChild;
    List<TreatmentData> listDataHeader;
    /**
     * searchRowsCount is the size of the last search result, 0 when nothing matched, and -1 when
     * not searching. arSearchRowsCount is a snapshot of it taken when the edit form returns.
     */
    int searchRowsCount=0, arSearchRowsCount=0;
    /**
     * Both dialogs are created once and reused for every show.
     */
    DialogFragment logDialog = new TreatmentLogFragment(), helpDialog = new HelpFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treatment_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colornscrimson));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView mAdView =  (AdView) findViewById(R.id.tladView);
        AdRequest adRequest = new AdRequest.Builder()
                                      .build();

        mAdView.loadAd(adRequest);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFlag=true;
                Intent i = new Intent(TreatmentList.this,TreatmentForm.class);
                // The search state travels with the Intent so it can come back in the result.
                // Request code 1 marks an add in onActivityResult.
                i.putExtra("TreatmentFormFlag","add");
                i.putExtra("TreatmentFormSearchFlag",searchFlag);
                i.putExtra("TreatmentFormSearchText",searchText.getText().toString());
                // NO_HISTORY keeps the form out of the back stack once the user leaves it.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(i,1);
            }
        });

        msgT = (TextView) findViewById(R.id.tlmsgt);
        msgT.setText("");

        searchText = (EditText) findViewById(R.id.tlsearchtextr);
        searchB = (ImageButton) findViewById(R.id.tlsearchb);

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener can fire with a null event (an IME action) or with both key down
                // and key up. Acting only on null or ACTION_DOWN runs the search once per press.
                // Returning true consumes the action.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) performSearch();
                return true;
            }
        });

        expListView = (ExpandableListView) findViewById(R.id.treatmentListView);
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Keeps at most one group open: expanding a different group collapses the one expanded
            // before it.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousGroup)
                    expListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        // searchFlag is still 0 here, so the first load always shows all rows.
        openDB();
        if (searchFlag==1) SetList(searchText.getText().toString());
        else
            SetList("");

        listRefresh=false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, and onPause has already set listRefresh. So the
        // flags set here are in place when onResume rebuilds the list.
        if (requestCode==1) {
            if (resultCode==RESULT_OK) {
                // A saved add clears the search so the full list shows. addmodflag 1 makes SetList
                // select and expand group 0.
                addmodflag=1; searchFlag=0; searchText.setText(""); searchText.setInputType(InputType.TYPE_CLASS_TEXT); addmodaddcancel=0;
            }
            if (resultCode==RESULT_CANCELED){
                addmodflag=1;
                // When data is null, getExtras throws and the catch falls back to the static
                // values.
                try {
                    searchFlag = data.getExtras().getInt("TreatmentFormSearchFlag");
                    searchText.setText(data.getExtras().getString("TreatmentFormSearchText"));
                }
                catch(Exception e){
                    searchFlag=s_searchFlag; searchText.setText(s_searchText);
                }
                // A cancelled add still selects group 0 but leaves it collapsed.
                addmodaddcancel=1;
            }

        }
        if (requestCode==2) {
            // Snapshot of the search count before the reload. SetList compares it with the new
            // count to decide whether the saved group position still fits.
            arSearchRowsCount = searchRowsCount;
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                addmodflag=2;
                try {
                    addmodgrouppos = data.getExtras().getInt("addmodgrouppos");
                    searchFlag = data.getExtras().getInt("TreatmentFormSearchFlag");
                    searchText.setText(data.getExtras().getString("TreatmentFormSearchText"));
                }
                catch(Exception e){
                    addmodgrouppos=s_addmodgrouppos; searchFlag=s_searchFlag; searchText.setText(s_searchText);
                }
            }
        }
        // Request codes 3 to 8 come from TreatmentButtons, one per related screen.
        if (requestCode>=3) {
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                addmodflag=3;
                try {
                    addmodgrouppos = data.getExtras().getInt("addmodgrouppos");
                    searchFlag = data.getExtras().getInt("TreatmentFormSearchFlag");
                    searchText.setText(data.getExtras().getString("TreatmentFormSearchText"));
                }
                catch(Exception e){
                    addmodgrouppos=s_addmodgrouppos; searchFlag=s_searchFlag; searchText.setText(s_searchText);
                }
            }

        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        listRefresh=true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (listRefresh) {
            if (searchFlag==1) SetList(searchText.getText().toString());
            else{
                // Resets the button icon from the cancel image to the search image whenever no
                // filter is active.
                searchB.setImageResource(R.drawable.search_icon);
                SetList("");
            }
            listRefresh=false;
        }
    }

    @Override
    protected void onDestroy(){
        AdView mAdView =  (AdView) findViewById(R.id.tladView);
        if (mAdView != null) {
            // The ad view is torn down before the activity itself.
            mAdView.destroy();
        }
        super.onDestroy();
        // The database stays open until the activity is destroyed, because onResume reloads from
        // it.
        closeDB();
        expListView = null;
    }

    /**
     * Takes a View so it can be bound as a click handler. It does the same as pressing the
     * keyboard action.
     */
    public void tlSearchBClick(View v){
        performSearch();
    }

    /**
     * The one search control toggles. If a filter is active, the tap clears it and shows every
     * row. Otherwise a filter is applied only when the text is not blank, so a blank box just
     * hides the keyboard. TYPE_NULL stops keyboard editing while a filter is shown.
     */
    private void performSearch(){
        if (searchFlag==1) {
            searchFlag=0; searchText.setText("");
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
     * Rebuilds both data structures from the database. Each treatment becomes a group and also the
     * only child of that group, stored under its tid; two rows with the same tid would share the
     * last child stored. A null result leaves both lists empty and sets the message. Any exception
     * leaves the lists as far as they were filled.
     */
    private void prepareListData(String pSearchText) {
        listDataHeader = new ArrayList<TreatmentData>();
        listDataChild = new HashMap<Integer, List<TreatmentData>>();

        try {
            ArrayList<TreatmentData> tList = null;
            if (searchFlag==1) {
                tList = (ArrayList<TreatmentData>) gwsDB.treatmentTable.SearchRows(pSearchText);
                // For example, 3 matches gives 3, no match gives 0, and the else branch uses -1 to
                // mean no search.
                searchRowsCount=(tList!=null ? tList.size() : 0);
            }
            else {
                tList = (ArrayList<TreatmentData>) gwsDB.treatmentTable.GetAllRows();
                searchRowsCount=-1;
            }
            if (tList != null) {
                if (searchFlag == 1) {
                    // Hides the soft keyboard once a search has produced rows.
                    InputMethodManager imm=null;
                    View viewH = getCurrentFocus();
                    if (viewH != null) {
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
                    }
                }

                Iterator<TreatmentData> titr = tList.iterator();
                while (titr.hasNext()) {
                    TreatmentData tData = titr.next();
                    listDataHeader.add(tData);
                    List<TreatmentData> tCList = new ArrayList<TreatmentData>();
                    tCList.add(tData); //EXTRA CHILD LIST
                    listDataChild.put(tData.getTid(), tCList);
                }
            }
            else if (searchFlag==1) msgT.setText("No Treatments Found for: '"+pSearchText+"'");
            else msgT.setText("No Treatments.");
        }
        catch (Exception e){}
    }

    private void openDB(){
        gwsDB = new GWSDBAdapter(this);
        gwsDB.open();
        gwsDB.OpenTreatment();
    }

    private void closeDB(){
        gwsDB.close();
    }

    /**
     * Rebuilds the list and then scrolls to pos. Used after a delete so the view stays near the
     * removed row.
     */
    public void SetList(String pSearchText, int pos){
        SetList(pSearchText);
        try {
            expListView.setSelection(pos);
        }
        catch (Exception e){}
    }

    public void SetList(String pSearchText) {
        msgT.setText("");
        // Without an active filter, any text in the box is ignored and all rows load.
        if (searchFlag==1) prepareListData(pSearchText);
        else
            prepareListData("");

        // A new adapter is built on every rebuild, so it always holds the lists just prepared.
        TreatmentListAdapter listAdapter = new TreatmentListAdapter(this, listDataHeader, listDataChild);

        expListView.setAdapter(listAdapter);
        // Each branch clears addmodflag and addmodgrouppos after use. Later rebuilds, such as one
        // after a delete, then do not apply the same selection again.
        if (addmodflag==1) {
            expListView.setSelection(0);
            if (addmodaddcancel==0) expListView.expandGroup(0);
            addmodflag=0; addmodgrouppos=0;
        }
        if (addmodflag==2){
            if (searchFlag==1){
                // Example: a search shows 5 rows, and the edit renames the treatment so it no
                // longer matches. The reload gives 4, the counts differ, and the saved position is
                // skipped, since it may point at another row or past the end.
                if (searchRowsCount==arSearchRowsCount) {
                    expListView.setSelection(addmodgrouppos);
                    expListView.expandGroup(addmodgrouppos);
                }
            }
            else{
                expListView.setSelection(addmodgrouppos);
                expListView.expandGroup(addmodgrouppos);
            }
            addmodflag=0; addmodgrouppos=0;
        }
        if (addmodflag==3){
            expListView.setSelection(addmodgrouppos);
            expListView.expandGroup(addmodgrouppos);
            addmodflag=0; addmodgrouppos=0;
        }
    }

    /**
     * Opens the form in modify mode under request code 2. TreatmentFormPos carries the group
     * position. onActivityResult reads addmodgrouppos from the result to re-expand a group.
     */
    protected void EditB(TreatmentData tData, int pos){
        Intent i = new Intent(TreatmentList.this,TreatmentForm.class);
        i.putExtra("TreatmentFormFlag","modify");
        i.putExtra("TreatmentFormID",tData.getTid());
        i.putExtra("TreatmentFormPos",pos);
        i.putExtra("TreatmentFormSearchFlag",searchFlag);
        i.putExtra("TreatmentFormSearchText",searchText.getText().toString());
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(i,2);
    }

    /**
     * The dialog builder is made on the first call. Later calls only replace the Delete listener,
     * so both paths delete g_tid and then rebuild with the current search text, scrolling to
     * g_pos. "No" just cancels the dialog.
     */
    protected void DelB(TreatmentData tData, int pos){
        g_pos=pos; g_tid=tData.getTid();
        if (alertDB==null) {
            alertDB = new AlertDialog.Builder(this)
                              .setTitle("Delete Treatment")
                              .setMessage("All data for this Treatment will be deleted.\n" +
                                                  "Are you sure you want to delete this Treatment entry?").setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            gwsDB.treatmentTable.DeleteRow(g_tid, getApplicationContext());
                            SetList(searchText.getText().toString(),g_pos);
                        }
                    })
                              .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                              .setIcon(android.R.drawable.ic_dialog_alert);
        }
        else alertDB.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                gwsDB.treatmentTable.DeleteRow(g_tid, getApplicationContext());
                SetList(searchText.getText().toString(),g_pos);
            }
        });
        alertD = alertDB.create();
        alertD.show();

    }

    protected void AllLogsB(TreatmentData tData){

    }

    /**
     * buttonid picks the related screen (3 notes, 4 doctors, 5 measurements, 6 appointments, 7
     * medicine, 8 therapy). It is also the request code, which sends the result to the request
     * code 3 or more branch of onActivityResult. Unlike the form, these screens are started
     * without NO_HISTORY.
     */
    protected void TreatmentButtons(TreatmentData tData, int buttonid, int pos) {
        Intent intent = null;
        if (buttonid==3) intent = new Intent(TreatmentList.this,NoteList.class);
        if (buttonid==4) intent = new Intent(TreatmentList.this,DoctorsActivity.class);
        if (buttonid==5) intent = new Intent(TreatmentList.this,MeasurementsActivity.class);
        if (buttonid==6) intent = new Intent(TreatmentList.this,Appointments.class);
        if (buttonid==7) intent = new Intent(TreatmentList.this,MedicineActivity.class);
        if (buttonid==8) intent = new Intent(TreatmentList.this,TherapyActivity.class);

        intent.putExtra("TreatmentFormID",tData.getTid());
        intent.putExtra("TreatmentFormName",tData.getName());
        intent.putExtra("TreatmentFormPos",pos);
        intent.putExtra("TreatmentFormSearchFlag",searchFlag);
        intent.putExtra("TreatmentFormSearchText",searchText.getText().toString());
        startActivityForResult(intent,buttonid);
    }

    /**
     * Passes the treatment id as a string, along with the type value "A", in the arguments of the
     * reused log dialog.
     */
    protected void TreatmentLogs(TreatmentData tData, int pos) {

        if (logDialog==null) logDialog = new TreatmentLogFragment();
        Bundle args = new Bundle();
        args.putString("mltid",String.valueOf(tData.getTid()));
        args.putString("mltype","A");
        logDialog.setArguments(args);
        logDialog.show(getSupportFragmentManager(), "TreatmentLogFragment");
    }

    public void onTLogDialogPositiveClick() {

    }
    /**
     * Shows the reused help dialog with help id 1 and this screen's title.
     */
    public void HelpB(View v){
        if (helpDialog==null) helpDialog = new HelpFragment();
        Bundle args = new Bundle();
        args.putString("helpId",String.valueOf(1));
        args.putString("helpTitle","Treatment List");
        helpDialog.setArguments(args);
        helpDialog.show(getSupportFragmentManager(), "HelpFragment");
    }
    public void onHelpDialogPositiveClick() {

    }

    /**
     * Hides the keyboard only when some view has focus, because its window token comes from that
     * view.
     */
    public void HideKeyboard() {
        View viewH = getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
    }
}
