/*
 * Add-or-edit screen for one treatment. onCreate reads the launch extras and opens the treatment
 * table. It then either loads the row for tid into the fields ("modify") or starts a blank record
 * dated today. tfsavebc checks the name, copies the fields into tData, and updates or inserts it.
 * Every exit path (save, cancel, back and the up arrow) goes through ReturnToList, which hands the
 * caller's list state back and finishes. The adapter opened in onCreate stays open until
 * onDestroy.
 */
package com.lormetor.getwellsoon.treatment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.utils.HelpFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TreatmentForm extends AppCompatActivity implements HelpFragment.HelpDialogListener {

    EditText edName = null;
    EditText edStartDate = null;
    EditText edEndDate = null;
    EditText edDesc = null;
    /**
     * Used both to write and to parse the date fields, so text set by the picker reads back
     * correctly. The month name follows the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    GWSDBAdapter gwsDB;
    TreatmentData tData = null;
    DialogFragment helpDialog = new HelpFragment();

    // Screen Options.
    private String formFlag = "add";
    private int tid = 0;
    private int tladdmodgrouppos = 0;
    private int tlsearchFlag = 0;
    private String tlsearchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treatment_form);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colornscrimson));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras, or params is null. Missing int keys read as 0
        // and missing string keys as null. The three list values are only passed back later by
        // ReturnToList.
        Bundle params = this.getIntent().getExtras();
        formFlag = params.getString("TreatmentFormFlag");
        tid = params.getInt("TreatmentFormID");
        tladdmodgrouppos = params.getInt("TreatmentFormPos");
        tlsearchFlag = params.getInt("TreatmentFormSearchFlag");
        tlsearchText = params.getString("TreatmentFormSearchText");

        edName = (EditText) findViewById(R.id.tfname);
        edStartDate = (EditText) findViewById(R.id.tfstartdate);
        edEndDate = (EditText) findViewById(R.id.tfenddate);
        edDesc = (EditText) findViewById(R.id.tfdesc);
        SetDatePicker(edStartDate);
        SetDatePicker(edEndDate);

        openDB();
        // Any flag other than "modify", including a missing one, opens the form in add mode.
        if ("modify".equals(formFlag)) {
            setTitle("Edit Treatment");
            tData = gwsDB.treatmentTable.GetRow(tid);
            edName.setText(tData.getName());
            edStartDate.setText(tData.getSdate());
            edEndDate.setText(tData.getEdate());
            edDesc.setText(tData.getDesc());
        } else {
            setTitle("Add Treatment");
            tData = new TreatmentData();
            // In add mode only the start date is filled, with today; the end date starts empty.
            edStartDate.setText(dateFormat.format(new Date()));
        }
    }

    // Date fields are set only through a DatePickerDialog.
    private void SetDatePicker(final EditText edDate) {
        edDate.setInputType(InputType.TYPE_NULL);
        edDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The picker opens on the field's date. Empty or unreadable text, such as a
                // cleared end date, makes parse throw, and c stays at today.
                try {
                    c.setTime(dateFormat.parse(edDate.getText().toString()));
                } catch (Exception e) {

                }
                new DatePickerDialog(TreatmentForm.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // The picker's month is zero-based, like Calendar's: year Y, month 2, day
                        // 5 becomes "05-Mar-Y" in an English locale.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        edDate.setText(dateFormat.format(newDate.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the toolbar up arrow enabled in onCreate. Sending it through ReturnToList hands
        // the list state back instead of leaving through the default handling.
        if (item.getItemId() == android.R.id.home) {
            ReturnToList(RESULT_CANCELED);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the setResult and finish in ReturnToList are what close the
        // screen.
        ReturnToList(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDB();
    }

    private void openDB() {
        gwsDB = new GWSDBAdapter(this);
        gwsDB.open();
        gwsDB.OpenTreatment();
    }

    private void closeDB() {
        gwsDB.close();
    }

    public void tfsavebc(View v) {
        // Whitespace-only names are rejected, but the saved name is the untrimmed text: "  Flu "
        // passes and is stored with its spaces.
        if (edName.getText().toString().trim().length() <= 0) {
            Toast t1 = Toast.makeText(this, "Please enter Treatment Name", Toast.LENGTH_LONG);
            t1.setGravity(Gravity.CENTER, 0, 0);
            t1.show();
            return;
        }
        tData.setName(edName.getText().toString());
        tData.setSdate(edStartDate.getText().toString());
        tData.setEdate(edEndDate.getText().toString());
        tData.setDesc(edDesc.getText().toString());
        // In modify mode tData is the row loaded in onCreate, so its tid and created are kept.
        // Only new rows get created set to the current time in millis.
        if ("modify".equals(formFlag)) {
            gwsDB.treatmentTable.UpdateRow(tData);
        } else {
            tData.setCreated(new Date().getTime());
            gwsDB.treatmentTable.Insert(tData);
        }
        ReturnToList(RESULT_OK);
    }

    // The red "X": the End Date is cleared.
    public void tfedbc(View v) {
        edEndDate.setText("");
    }

    public void tfcancelbc(View v) {
        ReturnToList(RESULT_CANCELED);
    }

    private void ReturnToList(int resultCode) {
        // The same three values go both into TreatmentList's static fields and into the result
        // intent, before finish.
        TreatmentList.s_addmodgrouppos = tladdmodgrouppos;
        TreatmentList.s_searchFlag = tlsearchFlag;
        TreatmentList.s_searchText = tlsearchText;
        Intent data = new Intent();
        data.putExtra("addmodgrouppos", tladdmodgrouppos);
        data.putExtra("TreatmentFormSearchFlag", tlsearchFlag);
        data.putExtra("TreatmentFormSearchText", tlsearchText);
        setResult(resultCode, data);
        finish();
    }

    //Help
    public void TFHelpB(View v) {
        if (helpDialog == null) {
            helpDialog = new HelpFragment();
        }
        Bundle args = new Bundle();
        args.putString("helpId", "2");
        args.putString("helpTitle", "Treatment Form");
        helpDialog.setArguments(args);
        helpDialog.show(getSupportFragmentManager(), "HelpFragment");
    }

    @Override
    public void onHelpDialogPositiveClick() {

    }
}
