/*
 * Shows the log of one medicine or therapy in a dialog, as an expandable list of grouped entries.
 * onCreateDialog reads the ids and type from the arguments, opens the database and its logs table,
 * and starts MTLAsyncCall. The task shows a progress bar, loads the grouped entries through
 * SetLogData off the UI thread, builds a LogListAdapter and, back on the UI thread, attaches it
 * via handleAyncPost. The host activity must implement MedicineLogDialogListener, which hears the
 * Ok button. The database connection is shared with the task and is closed either in onDestroy or,
 * if the load was cancelled, by the task.
 */
package com.lormetor.getwellsoon.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MedicineLogFragment extends DialogFragment {
    /**
     * The fragment that will show the Medicine Log
     */
    private int calledFor = 0;
    /**
     * Opened in onCreateDialog and read by the background task; it is closed by onDestroy or by
     * onCancelled.
     */
    GWSDBAdapter gwsDB;
    /**
     * The host activity must implement this, or onAttach throws ClassCastException.
     */
    public interface MedicineLogDialogListener {
        public void onLogDialogPositiveClick();
    }
    /**
     * The running load, kept so onDestroy can cancel it.
     */
    MTLAsyncCall wst = null;
    ExpandableListView listView = null;
    /**
     * Filled by SetLogData on the background thread and then passed to the adapter.
     */
    LinkedHashMap<String, List<MTLogsData>> listDataChild;
    List<String> listDataHeader;
    MedicineLogFragment.MedicineLogDialogListener mListener;
    /**
     * Built in doInBackground but attached only in onPostExecute, because views may only be
     * changed on the UI thread.
     */
    LogListAdapter mlA = null;

    /**
     * Override the Fragment.onAttach() method to instantiate the MedicineLogDialogListener
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the MedicineLogDialogListener so we can send events to the host
            mListener = (MedicineLogFragment.MedicineLogDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement MedicineLogDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dView =  inflater.inflate(R.layout.dialog_medicinelog, null);
        String title = "";

        // Get arguments passed in
        Bundle args = getArguments();

        // Each value arrives as a string, so parsing throws NumberFormatException when the
        // argument is missing or not a number.
        long mltid = Long.parseLong(args.getString("mltid"));
        long mid = Long.parseLong(args.getString("mlmid"));
        this.calledFor = Integer.parseInt(args.getString("mlcalledfor"));
        String ltype = args.getString("mltype");
        // Type M or T picks the title, and any other type leaves it empty; the type also selects
        // the rows GetRowForType returns.
        if(ltype.equals("M")){
            title = "Medicine Log";
        }
        if(ltype.equals("T")){
            title = "Therapy Log";
        }

        listView = (ExpandableListView)dView.findViewById(R.id.logslist);
        // The database and its logs table must be open before the task starts, because
        // doInBackground reads medicineTherapyLogsTable.
        gwsDB = new GWSDBAdapter(this.getContext());
        gwsDB.open();
        gwsDB.OpenMedicineTherapyLogs();
        wst = new MTLAsyncCall(this.getContext(), mid, ltype, dView);
        // The load runs while the dialog is built, and the list stays empty until onPostExecute
        // attaches the adapter.
        wst.execute();

        builder.setView(dView)
                // Add action buttons
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onLogDialogPositiveClick();
                    }
                })
                .setTitle(title);
        return builder.create();
    }

    /**
     * Called from onPostExecute on the UI thread, once mlA has been built in the background.
     */
    public void handleAyncPost(){
        listView.setAdapter(mlA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Close the gwsDB, or stop the log load and let it close the gwsDB once it ends
        try {
            // cancel(false) returns true only for a task that has not finished; its background
            // work still runs to the end, and onCancelled then closes the database instead of this
            // method. If the task is already done, or there is no task, nothing else closes the
            // database, so it is closed here.
            if(gwsDB != null && (wst == null || !wst.cancel(false))) {
                gwsDB.close();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void SetLogData(long pmtid, String pType){
        listDataHeader = new ArrayList<String>();
        listDataChild = new LinkedHashMap<String, List<MTLogsData>>();

        listDataChild = gwsDB.medicineTherapyLogsTable.GetRowForType(pmtid, pType);

        // Headers are the map's keys, and a LinkedHashMap keeps insertion order, so groups appear
        // in the order GetRowForType added them.
        listDataHeader = new ArrayList<String>(listDataChild.keySet());

        Set<Map.Entry<String, List<MTLogsData>>> entrySet = listDataChild.entrySet();
        Iterator<Map.Entry<String, List<MTLogsData>>> entryItr = entrySet.iterator();
        while(entryItr.hasNext()){
            Map.Entry<String, List<MTLogsData>> entry = entryItr.next();
        }
    }

    /**
     * Loads the log entries for one item and type; results travel through the fragment's fields,
     * not through the returned string, which is always empty.
     */
    private class MTLAsyncCall extends AsyncTask<String, Integer, String> {

        private static final String TAG = "MTLAsyncCall";
        private Context mContext = null;
        private long mid = 0;
        private String ltype = "";
        /**
         * Found in onPreExecute and hidden again in onPostExecute.
         */
        private ProgressBar 	pBar = null;
        private View dView;
        public MTLAsyncCall(Context context, long pmid, String pltype, View dView)
        {
            mContext = context;
            mid = pmid;
            ltype = pltype;
            this.dView = dView;
        }

        /*
                    Show Progress Dialog
        */
        private void showProgressDialog() {
            pBar = (ProgressBar)dView.findViewById(R.id.MTLProgressBar);
            // Raised above its sibling views so it draws on top while loading.
            pBar.bringToFront();
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... urls) {
            String result = "";
            SetLogData(mid, ltype);
            mlA = new LogListAdapter(this.mContext, listDataHeader, listDataChild,calledFor);
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            handleAyncPost();
            pBar.setVisibility(View.GONE);
        }

        /**
         * Runs instead of onPostExecute after a successful cancel from onDestroy, so the adapter
         * is never attached and the database is closed here.
         */
        @Override
        protected void onCancelled() {
            gwsDB.close();
        }
    }

}
