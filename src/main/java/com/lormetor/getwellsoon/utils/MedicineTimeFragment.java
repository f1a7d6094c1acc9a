/*
 * Shows a dialog for editing one medicine's dose time and amount. onCreateDialog fills a time
 * field, a dose field and its unit from the arguments, and shows a copy-to-all box only when the
 * list count argument exceeds 2. The time field takes no typing: focus or a tap hides the keyboard
 * and opens a TimePickerDialog preset to the passed time, and the picked time is written back as
 * 12-hour text. Ok checks that the dose is a positive number before handing time, dose and copy
 * flag to the host activity, which must implement MedicineDialogListener; Cancel only tells the
 * host.
 */
package com.lormetor.getwellsoon.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lormetor.getwellsoon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MedicineTimeFragment extends DialogFragment {
    /**
     * The fragment that will show the Medicine Info
     */
    private TimePickerDialog appDateTimePicker;

    public interface MedicineDialogListener {
        /**
         * copyToAll is 1 when the copy box was checked and 0 otherwise; time and dose are the raw
         * field text.
         */
        public void onDialogPositiveClick(DialogFragment dialog, String time, String dose, int copyToAll);
        public void onDialogNegativeClick(DialogFragment dialog);
    }
    MedicineTimeFragment.MedicineDialogListener mListener;
    /**
     * Uses a 12-hour clock with an AM/PM marker, so in an English locale 20:30 is written as
     * "08:30 PM"; the same shape is expected in the passed time.
     */
    SimpleDateFormat appTimeFormat=new SimpleDateFormat("hh:mm a");
    /**
     * Starts as the current time and is replaced by the passed time when that parses.
     */
    Calendar appDateCalendar = null;

    /**
     * Override the Fragment.onAttach() method to instantiate the MedicineDialogListener
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the MedicineDialogListener so we can send events to the host
            mListener = (MedicineTimeFragment.MedicineDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement MedicineDialogListener");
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
        View dView =  inflater.inflate(R.layout.dialog_medicinetime, null);
        final EditText vTime = (EditText)dView.findViewById(R.id.diagmedtime);
        final EditText vDose = (EditText)dView.findViewById(R.id.diagmeddose);
        final CheckBox vCopy = (CheckBox)dView.findViewById(R.id.diagmedcopytoall);
        TextView vUnit = (TextView)dView.findViewById(R.id.diagmeddoseunits);

        // Get arguments passed in
        Bundle args = getArguments();
        String bTime = args.getString("bdiagmedtime");
        vTime.setText(bTime);
        vDose.setText(args.getString("bdiagmeddose"));
        vUnit.setText(args.getString("bdiagmedunits"));

        try{
            // Bundle.getInt yields 0 for a missing count, which keeps the box hidden.
            if(args.getInt("bdiagmedlistcount") > 2){
                vCopy.setVisibility(View.VISIBLE);
            }else{
                vCopy.setVisibility(View.GONE);
            }
        }catch(Exception ex){

        }

        // Holds the time shown in the time picker
        appDateCalendar = Calendar.getInstance();

        // With no input type the soft keyboard does not edit the text, so the picker is the way to
        // change it.
        vTime.setInputType(InputType.TYPE_NULL);
        // Both focus and click open the picker: the first tap on an unfocused field only gives it
        // focus, and later taps on the already focused field only click.
        vTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    HideKeyboard();
                    appDateTimePicker.show();
                }
            }
        });

        vTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard();
                appDateTimePicker.show();
            }
        });

        // Built after the listeners that show it, which only fire once the dialog is on screen;
        // the final false selects 12-hour mode. A pick takes today's date with the chosen hour and
        // minute, and only the time is formatted.
        appDateTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newDate.set(Calendar.MINUTE, minute);

                vTime.setText(appTimeFormat.format(newDate.getTime()));
            }
        }, appDateCalendar.get(Calendar.HOUR_OF_DAY),
                appDateCalendar.get(Calendar.MINUTE), false);

        //This is used to set the time to TimePicker with
        // previously selected time
        SimpleDateFormat sdf1=new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        Date parsedAppDate=null;
        try {
            // A fixed date is prefixed so the text fits the full pattern, e.g. "08:30 PM" parses
            // to 20:30; unparseable or null text leaves the current time in place.
            parsedAppDate = sdf1.parse("01-01-2016 " + bTime);
        } catch (Exception ex) {
        }
        if (parsedAppDate != null) appDateCalendar.setTimeInMillis(parsedAppDate.getTime());

        // Update the time picker
        appDateTimePicker.updateTime(appDateCalendar.get(Calendar.HOUR_OF_DAY), appDateCalendar.get(Calendar.MINUTE));

        builder.setView(dView)
                // Add action buttons
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Starts true and is cleared only for a number above 0: "2.5" passes,
                        // while "", "0", "-1" and "abc" (NumberFormatException) all show the toast
                        // and the host is not called.
                        boolean isErr = true;
                        String dV = vDose.getText().toString();
                        if(dV != null) {
                            if (dV.trim().length() > 0) {
                                try {
                                    double dVd = Double.parseDouble(dV);
                                    if (dVd > 0) {
                                        isErr = false;
                                    }
                                } catch (NumberFormatException ex) {
                                    // Not a number: reported as an invalid dose below
                                }
                            }
                        }
                        if(isErr){
                            Toast t1 = Toast.makeText(getContext(), "Dose value cannot be blank or 0", Toast.LENGTH_LONG);
                            t1.setGravity(Gravity.CENTER, 0, 0);
                            t1.show();
                        }else {
                            mListener.onDialogPositiveClick(MedicineTimeFragment.this, vTime.getText().toString(), vDose.getText().toString(), (vCopy.isChecked()) ? 1 : 0);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(MedicineTimeFragment.this);
                    }
                });
        return builder.create();
    }

    // Hide the keyboard
    public void HideKeyboard(){
        // Hides the keyboard for whichever view in the dialog has focus; with no focused view
        // there is nothing to hide.
        View viewH = getDialog().getCurrentFocus();
        if (viewH != null) {
            InputMethodManager imm =
                    (InputMethodManager)getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(viewH.getWindowToken(), 0);
        }
    }

}
