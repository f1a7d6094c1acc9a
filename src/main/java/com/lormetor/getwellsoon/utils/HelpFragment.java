/*
 * Shows a help dialog whose expandable list of topics for one screen is read from the database by
 * a background task. onCreateDialog reads the screen id and title from the arguments, opens gwsDB
 * and starts HLPAsyncCall. The task shows a progress bar, builds listDataHeader, listDataChild and
 * the adapter off the UI thread through SetHelpData, then attaches the adapter and hides the bar.
 * The Ok button reports to the host activity through HelpDialogListener, and onDestroy and
 * onCancelled share the job of closing gwsDB.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HelpFragment extends DialogFragment {
	HelpDialogListener mListener;

    HLPAsyncCall wst = null;

    /**
     * These are shared by the task and the fragment: SetHelpData fills the header list and child
     * map, doInBackground builds mlA from them, and handleAyncPost attaches mlA to listView.
     */
    ExpandableListView listView;
    List<HelpData> listDataHeader;
    HashMap<Integer, List<String>> listDataChild;
    HelpDialogMListAdapter mlA = null;
    GWSDBAdapter gwsDB;

    public interface HelpDialogListener {
        public void onHelpDialogPositiveClick();
    }

 // Override the Fragment.onAttach() method to instantiate the HelpDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the HelpDialogListener so we can send events to the host
            mListener = (HelpDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement HelpDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dView = inflater.inflate(R.layout.dialog_help, null);
        // Pass null as the parent view because its going in the dialog layout
        Bundle args = getArguments();
        // The arguments must hold helpId as a numeric string, or parseInt throws
        // NumberFormatException; missing arguments also fail here.
        int hid = Integer.parseInt(args.getString("helpId"));
        String htitle = args.getString("helpTitle");
        listView = (ExpandableListView) dView.findViewById(R.id.helpdialoglist);
        gwsDB = new GWSDBAdapter(getContext());
        gwsDB.open();
        // The database is opened and its help details prepared before the task starts, because
        // doInBackground reads gwsDB.helpDetailsTable.
        gwsDB.OpenHelpDetails();
        wst = new HLPAsyncCall(this.getContext(), hid, dView);
        wst.execute();

        builder.setView(dView)
               // Add action buttons
               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Send the positive button event back to the host activity
                       mListener.onHelpDialogPositiveClick();
                   }
               });

        TextView titleTV = new TextView(getContext());
        titleTV.setText(htitle);
        titleTV.setGravity(Gravity.CENTER);
        titleTV.setTextSize(22);

        builder.setCustomTitle(titleTV);

   		return builder.create();
    }

    /**
     * Called from onPostExecute on the UI thread once mlA has been built.
     */
    public void handleAyncPost() {
    	listView.setAdapter(mlA);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
 		// cancel(false) returns false when the task has already finished or cannot be cancelled,
 		// and then the database is closed here. Any exception from cancelling or closing is
 		// swallowed so destruction goes on.
 		try {
 			// a help load still running is stopped, and closes the gwsDB once it ends
 			if (gwsDB != null && (wst == null || !wst.cancel(false))) gwsDB.close();
		} catch (Exception e) { }
    }

    /**
     * With no help rows, a single placeholder HelpData with id 1 and one blank child line keeps
     * the list from being empty. Otherwise topics are added in order, with child lines keyed by
     * getHtid. A repeated id keeps both headers, but the map holds only the last child list.
     */
    private void SetHelpData(int psid) {
        ArrayList<HelpData> listData = null;
        listDataHeader = new ArrayList<HelpData>();
        listDataChild = new HashMap<Integer, List<String>>();

        listData = gwsDB.helpDetailsTable.GetHelpWithTopicForScreen(psid);


        if (listData == null) {
        	List<String> al = new ArrayList<String>();
        	al.add(" ");
        	HelpData hData = new HelpData(1, 1, "Help", "Help not Found", al);
            listDataHeader.add(hData);
            listDataChild.put(Integer.valueOf("1"), al);
        } else {

            // Adding child data
            Iterator<HelpData> li = listData.iterator();
            while (li.hasNext()) {
            	HelpData tData = li.next();
                listDataHeader.add(tData);
                listDataChild.put(tData.getHtid(), tData.gethTData());
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the progress
     * bar is touched only there.
     */
    private class HLPAsyncCall extends AsyncTask<String, Integer, String> {
    	private static final String TAG="HLPAsyncCall";

    	private Context mContext = null;
    	private int hid = 0;

    	private ProgressBar pBar = null;
    	private View dView;

        public HLPAsyncCall(Context mContext, int hid, View dView) {
            this.mContext = mContext;
            this.hid = hid;
            this.dView = dView;
        }

        /**
         * Finds the progress bar inside the dialog view and raises it above the list while
         * loading; onPostExecute hides it with GONE.
         */
        private void showProgressDialog() {
        	pBar = (ProgressBar) dView.findViewById(R.id.HLPProgressBar);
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

    	   // Fills the fragment's lists and builds the adapter off the UI thread; the empty result
    	   // string carries nothing.
    	   SetHelpData(hid);
    	   mlA = new HelpDialogMListAdapter(mContext, listDataHeader, listDataChild);
           return result;
       }

       @Override
       protected void onPostExecute(final String response) {
            handleAyncPost();
    	   	pBar.setVisibility(View.GONE);
       }

       /**
        * After a successful cancel(false) from onDestroy, this runs instead of onPostExecute once
        * doInBackground returns, so the database is closed only after the read ends.
        */
       @Override
       protected void onCancelled() {
           gwsDB.close();
       }
   }
}
