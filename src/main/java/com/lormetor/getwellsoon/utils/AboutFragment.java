package com.lormetor.getwellsoon.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lormetor.getwellsoon.R;

public class AboutFragment extends DialogFragment {

	public interface AboutDialogListener {
        public void onAboutDialogPositiveClick();
    }

    // Use this instance of the interface to deliver action events
    AboutDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the AboutDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the AboutDialogListener so we can send events to the host
            mListener = (AboutDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AboutDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dView = inflater.inflate(R.layout.dialog_about, null);

        builder.setView(dView)
               // Add action buttons
               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Send the positive button event back to the host activity
                       mListener.onAboutDialogPositiveClick();
                   }
               });

    	TextView titleTV = new TextView(getContext());
    	titleTV.setText("About Get Well Soon.....");
    	titleTV.setGravity(Gravity.CENTER);
    	titleTV.setTextSize(22);

        builder.setCustomTitle(titleTV);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
