/*
 * Shows a dialog listing a treatment's log entries as groups in an expandable list, with three tab
 * buttons that reload it to show all entries, medicine entries ("M") or therapy entries ("T").
 * onCreateDialog reads the treatment id, opens the database adapter and starts a background load,
 * and each tab click starts a new load that replaces currentLoadTask. A load fills listDataHeader
 * and listDataChild on the background thread through SetLogData, then SetList on the main thread
 * highlights the chosen tab and binds a fresh adapter. The host activity must implement
 * TreatmentLogDialogListener to receive the Ok click.
 */
package com.lormetor.getwellsoon.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TreatmentLogFragment extends DialogFragment {
    // Use this instance of the interface to deliver action events
    TreatmentLogDialogListener mListener;
    GWSDBAdapter gwsDB;
    ExpandableListView listView = null;
    LogListAdapter logAdapter = null;
    /**
     * Maps each group header to its log rows, and its LinkedHashMap order gives the group order;
     * each load replaces this map and listDataHeader rather than editing them.
     */
    LinkedHashMap<String, List<MTLogsData>> listDataChild;
    List<String> listDataHeader;
    Button allTabButton = null;
    Button medicineTabButton = null;
    Button therapyTabButton = null;
    /**
     * Holds only the most recently started load, and onDestroy cancels only that one.
     */
    TLAsyncCall currentLoadTask = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here at attach time, with the
            // activity named in the message.
            mListener = (TreatmentLogDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TreatmentLogDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dView = getActivity().getLayoutInflater().inflate(R.layout.dialog_treatmentlog, null);
        String title = "";
        Bundle args = getArguments();
        // "mltid" carries the treatment id as text, so a missing or non-numeric value throws
        // NumberFormatException before the dialog is built.
        final long tid = Long.parseLong(args.getString("mltid"));

        // The title stays empty for any "mltype" other than "A", and a missing "mltype" throws
        // here.
        if (args.getString("mltype").equals("A"))
            title = "Treatment Log";

        listView = (ExpandableListView) dView.findViewById(R.id.tlogslist);

        gwsDB = new GWSDBAdapter(getContext());
        // The adapter must be open and the logs table prepared before the first load, because
        // doInBackground reads gwsDB.medicineTherapyLogsTable.
        gwsDB.open();
        gwsDB.OpenMedicineTherapyLogs();
        // Tab id 1 is the all-entries view; the true flag also builds an adapter in the
        // background, which SetList replaces when the load ends.
        currentLoadTask = new TLAsyncCall(getContext(), 1, tid, dView, true);
        currentLoadTask.execute();

        allTabButton = (Button) dView.findViewById(R.id.tlogsallb);
        allTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab ids 1, 2 and 3 are matched by both SetLogData and SetList, and any other
                // value falls into their all-entries branch; a click does not stop an earlier
                // load.
                currentLoadTask = new TLAsyncCall(view.getContext(), 1, tid, dView, false);
                currentLoadTask.execute();
            }
        });

        medicineTabButton = (Button) dView.findViewById(R.id.tlogsmedb);
        medicineTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentLoadTask = new TLAsyncCall(view.getContext(), 2, tid, dView, false);
                currentLoadTask.execute();
            }
        });

        therapyTabButton = (Button) dView.findViewById(R.id.tlogstheb);
        therapyTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentLoadTask = new TLAsyncCall(view.getContext(), 3, tid, dView, false);
                currentLoadTask.execute();
            }
        });

        builder.setView(dView).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                mListener.onTLogDialogPositiveClick();

            }
        }).setTitle(title);

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(false) returns false once the load has ended or was already cancelled, and the
        // database then closes here; any failure from cancel or close is swallowed so destruction
        // completes.
        try {
            // a log load still running is stopped, and closes the gwsDB once it ends
            if (gwsDB != null && (currentLoadTask == null || !currentLoadTask.cancel(false)))
                gwsDB.close();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main thread from onPostExecute, with pId being the tab id of the finished load.
     */
    public void handleAyncPost(int pId) {
        SetList(pId);
    }

    /**
     * One background load of log rows for a treatment and tab, writing the fragment's shared list
     * fields from the worker thread; its String parameters and result carry nothing.
     */
    private class TLAsyncCall extends AsyncTask<String, Integer, String> {
        private Context mContext = null;
        private int tabId = 0;
        long tid = 0;
        boolean adapterFlag = false;
        private ProgressBar pBar = null;

        private View dView;

        public TLAsyncCall(Context mContext, int tabId, long tid, View dView, boolean apadterFlag) {
            this.mContext = mContext;
            this.tabId = tabId;
            this.tid = tid;
            this.dView = dView;
            this.adapterFlag = apadterFlag;
        }

        private void showProgressDialog() {
            // The bar is looked up in the dialog view on each load and brought to the front so the
            // list does not cover it.
            pBar = (ProgressBar) dView.findViewById(R.id.TLProgressBar);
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

            SetLogData(tid, tabId);
            if (adapterFlag)
                logAdapter = new LogListAdapter(mContext, listDataHeader, listDataChild, 2);

            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            handleAyncPost(tabId);
            pBar.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // Runs on the main thread instead of onPostExecute after a successful cancel, and only
            // after doInBackground returns, so the database is not closed under a running read.
            gwsDB.close();
        }
    }

    /**
     * Tab 2 highlights the medicine button, 3 the therapy button and any other value the all
     * button: the chosen one gets the crimson background with white text, the others the GB1
     * background with black text; a new adapter is then built from the current lists.
     */
    public void SetList(int pFlag) {

        if (pFlag == 2) {
            medicineTabButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colornscrimson));
            medicineTabButton.setTextColor(Color.WHITE);
            allTabButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGB1));
            allTabButton.setTextColor(Color.BLACK);
            therapyTabButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGB1));
            therapyTabButton.setTextColor(Color.BLACK);
        } else if (pFlag == 3) {
            therapyTabButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colornscrimson));
            therapyTabButton.setTextColor(Color.WHITE);
            allTabButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGB1));
            allTabButton.setTextColor(Color.BLACK);
            medicineTabButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGB1));
            medicineTabButton.setTextColor(Color.BLACK);
        } else {
            allTabButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colornscrimson));
            allTabButton.setTextColor(Color.WHITE);
            medicineTabButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGB1));
            medicineTabButton.setTextColor(Color.BLACK);
            therapyTabButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGB1));
            therapyTabButton.setTextColor(Color.BLACK);
        }
        logAdapter = new LogListAdapter(getContext(), listDataHeader, listDataChild, 2);
        listView.setAdapter(logAdapter);
    }

    /**
     * Fills the shared lists for a tab: 2 reads type "M" rows, 3 reads type "T" rows, anything
     * else reads every row for the treatment; headers are the returned map's keys in its order.
     */
    private void SetLogData(long pmtid, int pFlag) {
        listDataHeader = new ArrayList<String>();
        listDataChild = new LinkedHashMap<>();
        if (pFlag == 2)
            listDataChild = gwsDB.medicineTherapyLogsTable.GetAllRowForATypeAndTreatment("M", pmtid);
        else if (pFlag == 3)
            listDataChild = gwsDB.medicineTherapyLogsTable.GetAllRowForATypeAndTreatment("T", pmtid);
        else
            listDataChild = gwsDB.medicineTherapyLogsTable.GetAllRowForTreatment(pmtid);

        listDataHeader = new ArrayList<String>(listDataChild.keySet());
        // An empty result becomes a single "No Logs" group holding one blank MTLogsData, so the
        // list always has a group to show.
        if (listDataHeader == null || ((listDataHeader != null) && (listDataHeader.size() == 0))) {
            listDataHeader = new ArrayList<String>();
            listDataHeader.add("No Logs");
            listDataChild = new LinkedHashMap<>();
            MTLogsData tld = new MTLogsData();
            List<MTLogsData> tl = new ArrayList<>();
            tl.add(tld);
            listDataChild.put("No Logs", tl);

        }
    }

    /* The activity that creates an instance of this dialog fragment must
  * implement this interface in order to receive event callbacks. */
    public interface TreatmentLogDialogListener {
        /**
         * Called once for each press of the dialog's Ok button.
         */
        public void onTLogDialogPositiveClick();
    }
}
