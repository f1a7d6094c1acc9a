/*
 * Shows a reminder screen for an alarm that fired (an appointment, a medicine dose, a therapy
 * session or a timed activity) and records what the user does with it. onCreate reads the alarm's
 * identifiers from the launching intent's extras, loads the alarm row and its source record
 * through one shared database adapter, and shows only the views that type uses. The OK, Skip and
 * Snooze handlers then update the alarm row and write logs or measurements. For medicine and
 * therapy they also work out and schedule the next dose. The actionflag field links these handlers
 * to onDestroy: if the user leaves without acting, the notification is posted again.
 */
package com.lormetor.getwellsoon.alarms;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.appointments.AppointmentData;
import com.lormetor.getwellsoon.measurement.MeasurementData;
import com.lormetor.getwellsoon.medicine.MedicineData;
import com.lormetor.getwellsoon.medicine.MedicineFreqData;
import com.lormetor.getwellsoon.therapy.TherapyData;
import com.lormetor.getwellsoon.therapy.TherapyFreqData;
import com.lormetor.getwellsoon.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Every view starts hidden in onCreate and is made visible per alarm type, so a view added to the
 * layout must be hidden and shown in the same way.
 */
public class ShowNotificationActivity extends AppCompatActivity {
	TextView appDate, appName, doctorp, doctor, treatmentp, treatment,
    appDosep, appDose, appNotesp, appNotes,
    doseNotesp, headtitle;
	EditText doseNotes;
	ImageView sniv;
		
	/**
	 * Skip and Snooze start hidden. Skip appears for medicine and therapy. Snooze appears for
	 * medicine while the snooze counter allows it, and for timed activities, where it acts as
	 * Pause/Resume.
	 */
	private Button skipB, snoozeB, okB;
	RelativeLayout rcontent;
	
	/**
	 * Set only in sendNotification. onCreate cancels through a local variable of the same name.
	 */
	private NotificationManager mNotificationManager;
	
	/**
	 * Opened in onCreate and closed in onDestroy. Every handler reads from it and writes to it, so
	 * it must stay open for the life of the activity.
	 */
	private GWSDBAdapter gwsDB = null;

	/**
	 * Used as the notification id to cancel and re-post, and as the alarm master id that looks up
	 * the alarm row. It stays 0 when the gws_noteid extra is missing or empty.
	 */
	private int noteId = 0;
	/**
	 * Copied from the intent extras in onCreate. SetNextAlarm and sendNotification pass them on
	 * again, so the next alarm or re-posted notification carries the same identifiers.
	 */
	private String notetypeid="", notetypesid="", notemedname="", notetype="",
	notetreatmentname="", notetitle="", notemessage="";
	
	/**
	 * Set to true once the user has acted on the alarm, which stops onDestroy from re-posting the
	 * notification. The Pause/Resume path of a timed activity leaves it false, so that
	 * notification is re-posted with the updated title.
	 */
	private boolean actionflag = false;
	private AppointmentData appData = null;
	/**
	 * Loaded for every alarm type in onCreate. GetNextAlarm overwrites its actual date and time
	 * with the next dose's time, and the handlers then read those values back.
	 */
	private AlarmData alarmData = null;
	private MedicineData medData = null;
	private MedicineFreqData medFreqData = null;
	private TherapyData theData = null;
	private TherapyFreqData theFreqData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_show_notification);
		
		try {
			// The whole setup runs inside one try block whose catch does nothing. Any exception
			// ends setup at that point, and the screen keeps whatever visibility and text were
			// already applied.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Checks that the id is present and non-empty before parsing, so a missing id
				// leaves noteId at 0 rather than throwing.
				if (extras.getString("gws_noteid") != null && extras.getString("gws_noteid").toString().length() > 0) {
				noteId = Integer.parseInt(extras.getString("gws_noteid").toString());
				NotificationManager mNotificationManager = (NotificationManager) 
	                   getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes the posted notification for this alarm while its screen is open.
				// onDestroy posts it again if the user leaves without acting.
				mNotificationManager.cancel(noteId);
				}
				notetypeid = extras.getString("altypeid");
				notetypesid = extras.getString("alstypeid");
				notemedname = extras.getString("almedname");
				notetreatmentname = extras.getString("altreatmentname");
				notetype = extras.getString("altype");				
				notetitle = extras.getString("altitle");				
				notemessage = extras.getString("almessage");

			}
			
			skipB = (Button)findViewById(R.id.snotificationskipbutton); skipB.setVisibility(View.GONE);
			snoozeB = (Button)findViewById(R.id.snotificationsnoozebutton); 
			snoozeB.setVisibility(View.GONE);
			okB = (Button)findViewById(R.id.snotificationokbutton);
			gwsDB = new GWSDBAdapter(this); gwsDB.open();
			gwsDB.OpenAlarms();
			gwsDB.OpenAlarmMaster();
			// Loaded before the type branches, because the medicine, therapy and activity branches
			// all read it.
			alarmData = gwsDB.alarmsTable.GetRowForMasterId(noteId);
						
			rcontent = (RelativeLayout)findViewById(R.id.snotificationappcontent);
			headtitle = (TextView)findViewById(R.id.ashownotificagtionheadtitle);			
			appDate = (TextView)findViewById(R.id.snotificationappdate);			
			appName = (TextView)findViewById(R.id.snotificationname);			
			treatmentp = (TextView)findViewById(R.id.snotificationtreatmentp);			
			treatment = (TextView)findViewById(R.id.snotificationtreatment);			
			doctorp = (TextView)findViewById(R.id.snotificationdoctorp);			
			doctor = (TextView)findViewById(R.id.snotificationdoctor);			
			appDosep = (TextView)findViewById(R.id.snotificationdosep);			
			appDose = (TextView)findViewById(R.id.snotificationdose);			
			appNotesp = (TextView)findViewById(R.id.snotificationappnotesp);			
			appNotes = (TextView)findViewById(R.id.snotificationappnotes);			
			doseNotesp = (TextView)findViewById(R.id.snotificationdosenotesp);			
			doseNotes = (EditText)findViewById(R.id.snotificationdosenotes);
			sniv = (ImageView)findViewById(R.id.snotificationbodyimg);
			
			// Hides every optional view first, so each branch below only has to make visible the
			// views its type needs.
			appName.setVisibility(View.GONE);
			treatmentp.setVisibility(View.GONE); treatment.setVisibility(View.GONE);
			doctorp.setVisibility(View.GONE); doctor.setVisibility(View.GONE);
			treatment.setVisibility(View.GONE); appDosep.setVisibility(View.GONE);
			appDose.setVisibility(View.GONE); appNotesp.setVisibility(View.GONE);
			appNotes.setVisibility(View.GONE);
			doseNotesp.setVisibility(View.GONE); doseNotes.setVisibility(View.GONE);

			
			if (notetype.equalsIgnoreCase("appointment")){
				headtitle.setText("Appointment Reminder");
				rcontent.setVisibility(View.VISIBLE);
				appName.setVisibility(View.VISIBLE); 
				doseNotesp.setVisibility(View.VISIBLE); doseNotes.setVisibility(View.VISIBLE);
				snoozeB.setVisibility(View.GONE);
				sniv.setImageResource(R.drawable.ic_appointment);
				doseNotesp.setText("Notes: ");
			
				gwsDB.OpenAppointments();
				// notetypeid holds the appointment's row id as a decimal string. Long.parseLong
				// throws on an empty or non-numeric value, which ends setup through the catch.
				appData = gwsDB.appointmentsTable.GetRow(Long.parseLong(notetypeid));
				if (appData != null){
					appDate.setText(appData.getAppDate() + " - " + appData.getAppTime());
					appName.setText(appData.getdName());					
					// The notes box is filled with the saved appointment notes. On OK, its text
					// replaces those notes only if it is non-blank.
					doseNotes.setText(appData.getAppNotes());
					// Treatment Details
					if (notetreatmentname != null && notetreatmentname.trim().length() > 0) {
						treatmentp.setVisibility(View.VISIBLE); treatment.setVisibility(View.VISIBLE);
						treatment.setText(notetreatmentname);
					}
					
				} 
			} else if (notetype.equalsIgnoreCase("medicine")){
				// Snooze is offered while the counter is 0, 1 or 2. Each snooze adds 1 in
				// ShNoSnooze, so after three snoozes the button stays hidden.
				if (alarmData.getAlsnoozectr() <= 2) {
					snoozeB.setVisibility(View.VISIBLE);
				}
				
				headtitle.setText("Medicine Reminder");
				rcontent.setVisibility(View.VISIBLE); skipB.setVisibility(View.VISIBLE);	
				appName.setVisibility(View.VISIBLE); 
				appDosep.setVisibility(View.VISIBLE); appDose.setVisibility(View.VISIBLE);
				appNotesp.setVisibility(View.VISIBLE); appNotes.setVisibility(View.VISIBLE);
				doseNotesp.setVisibility(View.VISIBLE); doseNotes.setVisibility(View.VISIBLE);
				
				doseNotesp.setText("Dose Notes: ");
				sniv.setImageResource(R.drawable.ic_medicine);
				gwsDB.OpenMedicines(); 
				gwsDB.OpenMedicineFreq();
				gwsDB.OpenMedicineTherapyLogs();
				medData = gwsDB.medicineTable.GetRow(Long.parseLong(notetypeid));
				medFreqData = gwsDB.medicineFreqTable.GetRow(Long.parseLong(notetypesid));
				if (medData != null) {
					// For Daily and Weekly schedules, the time shown is the fixed time from the
					// frequency row. For any other schedule it is the alarm's own actual time,
					// which GetNextAlarm works out from the interval.
					if (medData.getIntakeFreq().equalsIgnoreCase("Weekly")||medData.getIntakeFreq().equalsIgnoreCase("Daily")){
						appDate.setText(alarmData.getActualaldate() + " - " +
								medFreqData.getMtime());
					} else {
						appDate.setText(alarmData.getActualaldate() + " - " + 
					alarmData.getActualaltime());
					}
						
					appName.setText(medData.getMedName());
					appNotes.setText(medData.getNotes());
					// The dose line joins the frequency row's dose and the medicine's unit name,
					// e.g. "2 tablets".
					appDose.setText(medFreqData.getDose() + " " + medData.getMedUnitName());
					
					// Treatment Details
					if (notetreatmentname != null && notetreatmentname.trim().length() > 0) {
						treatmentp.setVisibility(View.VISIBLE); treatment.setVisibility(View.VISIBLE);
						treatment.setText(notetreatmentname);
					}
				}
				
			} else if (notetype.equalsIgnoreCase("therapy")){
				// Therapy alarms never offer snooze.
				snoozeB.setVisibility(View.GONE);
				
				headtitle.setText("Therapy Reminder");
				rcontent.setVisibility(View.VISIBLE); skipB.setVisibility(View.VISIBLE);	
				appName.setVisibility(View.VISIBLE); doctorp.setVisibility(View.VISIBLE);
				doctor.setVisibility(View.VISIBLE);
				appDosep.setVisibility(View.VISIBLE); appDose.setVisibility(View.VISIBLE);
				appNotesp.setVisibility(View.VISIBLE); appNotes.setVisibility(View.VISIBLE);
				doseNotesp.setVisibility(View.VISIBLE); doseNotes.setVisibility(View.VISIBLE);
				
				doseNotesp.setText("Additional Notes: ");
				doseNotes.setHint("Additional Notes");
				appDosep.setText("Therapy Time: ");
				sniv.setImageResource(R.drawable.ic_therapy);
				gwsDB.OpenTherapy(); 
				gwsDB.OpenTherapyFreq();
				gwsDB.OpenMedicineTherapyLogs();
				theData = gwsDB.therapyTable.GetRow(Long.parseLong(notetypeid));
				theFreqData = gwsDB.therapyFreqTable.GetRow(Long.parseLong(notetypesid));
				if (theData != null) {
					if (theData.getIntakeFreq().equalsIgnoreCase("Weekly")||theData.getIntakeFreq().equalsIgnoreCase("Daily")){
						appDate.setText(alarmData.getActualaldate() + " - " +
								theFreqData.getMtime());
					} else {
						appDate.setText(alarmData.getActualaldate() + " - " + 
					alarmData.getActualaltime());
					}
						
					appName.setText(theData.getMedName());
					appNotes.setText(theData.getNotes());
					doctor.setText(theData.getDocname());
					// A unit id of 1 means the therapy duration is in minutes. Any other id is
					// shown as hours, e.g. dose "30" with unit 1 gives "30 Minutes".
					appDose.setText(theFreqData.getDose() + (theData.getMedUnitId() == 1 ? 
							" Minutes" : " Hour(s)"));
					
					// Treatment Details
					if (notetreatmentname != null && notetreatmentname.trim().length() > 0) {
						treatmentp.setVisibility(View.VISIBLE); treatment.setVisibility(View.VISIBLE);
						treatment.setText(notetreatmentname);
					}
				}
				
			} else if (notetype.equalsIgnoreCase("measurementauto")){			
				gwsDB.OpenMeasurements();
				
				// The first key of the returned map is used as the activity's name, both in the
				// title and to choose the icon. Names other than the five listed keep the layout's
				// default image.
				TreeMap<String, String> tempMap = gwsDB.alarmsTable.GetMTypeTName(alarmData.getAlpkid());
				if (tempMap != null && tempMap.size() > 0) {
					// A snooze flag of "N" means the activity is running, so the button offers
					// Pause. "Y" means it is paused, so the button offers Resume.
					if (alarmData.getAlsnoozeflag().equalsIgnoreCase("N")){						
					headtitle.setText("Activity: " + tempMap.firstKey().toString());
					snoozeB.setText("Pause");
					} else {
						headtitle.setText("Paused Activity: " + tempMap.firstKey().toString());
						snoozeB.setText("Resume");
					}
					
					if (tempMap.firstKey().toString().equalsIgnoreCase("Walking")) {
						sniv.setImageResource(R.drawable.ic_walk);
					} else if (tempMap.firstKey().toString().equalsIgnoreCase("Running")) {
						sniv.setImageResource(R.drawable.ic_running);
					} else if (tempMap.firstKey().toString().equalsIgnoreCase("Cycling")) {
						sniv.setImageResource(R.drawable.ic_cycling);
					} else if (tempMap.firstKey().toString().equalsIgnoreCase("Swimming")) {
						sniv.setImageResource(R.drawable.ic_swimming);
					} else if (tempMap.firstKey().toString().equalsIgnoreCase("Exercise")) {
						sniv.setImageResource(R.drawable.ic_exercise);
					}
				}
				
				// For timed activities, OK ends the session, and OkButtonFunc records it as a
				// measurement.
				okB.setText("Stop");
				
				rcontent.setVisibility(View.VISIBLE);
				treatmentp.setVisibility(View.VISIBLE); treatment.setVisibility(View.VISIBLE);
				doctorp.setVisibility(View.VISIBLE); doctor.setVisibility(View.VISIBLE);
				doseNotesp.setVisibility(View.VISIBLE); doseNotes.setVisibility(View.VISIBLE);
				appNotesp.setVisibility(View.GONE); appNotes.setVisibility(View.GONE);
				
				doseNotes.setHint("Notes");
				snoozeB.setVisibility(View.VISIBLE);
				
				treatmentp.setText("Pause Time: ");
				doctorp.setText("Total Time: ");
				doseNotesp.setText("Notes: ");
				
				// The actual date and time hold the session's original start. The alarm date and
				// time hold the start of the current running stretch, and the snooze counter holds
				// the minutes already run before it.
				long totTimeMins=0, totPauseTime=0;
				
				if (alarmData.getAlsnoozeflag().equalsIgnoreCase("Y")) {					
					// While paused, the counter already holds the total running minutes. Pause
					// time is the time since the original start minus those minutes.
					totTimeMins = alarmData.getAlsnoozectr();
					totPauseTime = CalculateTotalTime(alarmData.getActualaldate(), alarmData.getActualaltime());
					
					totPauseTime -= alarmData.getAlsnoozectr();
				} else {
					// While running, total = minutes since the current stretch began plus earlier
					// stretches. Example: start 10:00, paused 10:20 (counter 20), resumed 10:30,
					// now 10:45 gives 15 + 20 = 35 running and 45 − 35 = 10 paused.
					totTimeMins = CalculateTotalTime(alarmData.getAldate(), alarmData.getAltime());
					totTimeMins += alarmData.getAlsnoozectr();
					totPauseTime = CalculateTotalTime(alarmData.getActualaldate(), alarmData.getActualaltime());
					
					totPauseTime -= totTimeMins;
				}
				
				appDate.setText(alarmData.getActualaldate() + " - " + alarmData.getActualaltime());				
				treatment.setText(totPauseTime + " Minutes");				
				// Totals above 60 minutes add an hour breakdown, e.g. 135 gives "135 Minutes (2
				// Hours, 15 Minutes)". Exactly 60 gets no breakdown.
				doctor.setText(totTimeMins + " Minutes" + (totTimeMins > 60 ? " ("+ 
				totTimeMins/60+ " Hours, " + totTimeMins%60 + " Minutes)" : ""));
				if (notetreatmentname != null && notetreatmentname.trim().length() > 0) {
					appName.setVisibility(View.VISIBLE); 
					appName.setText("For: " + notetreatmentname);
				}
				
			}
			
			// Moves focus to OK so the notes box does not take focus first.
			doseNotesp.clearFocus(); okB.requestFocus();
			
		} catch (Exception e) {
			
		}
	}

	/**
	 * Click handler wired from the layout. Passing 1 records the dose or session as taken ("T").
	 */
	public void ShNoOk(View v) {
		OkButtonFunc(1);
	}
	/**
	 * Click handler wired from the layout. Passing 0 records the dose or session as skipped ("S").
	 */
	public void ShNoSkip(View v) {
		OkButtonFunc(0);
	}
	
	/**
	 * Ends the current alarm for each type and writes its record. When a therapy conflict is
	 * found, finishing is left to the conflict dialog's OK button.
	 */
	private void OkButtonFunc(int pFlag) {
		actionflag = true;
		
		int conflictFlag=0;
		// These patterns match the date and time strings stored in the alarm rows, so formatted
		// values can be parsed again elsewhere in this class.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
		SimpleDateFormat hourFormat = new SimpleDateFormat("H");
		
		if (notetype.equalsIgnoreCase("appointment")){		
			// This short AlarmData carries only the master id and status 2, which UpdateStatus
			// applies to this alarm. The same form is used wherever a reminder ends.
			AlarmData aData = new AlarmData(0, noteId, "", "", 0, 2, "", "", "N", 0);
			gwsDB.alarmsTable.UpdateStatus(aData);
			
				// Typed notes replace the stored notes only when they are non-blank. Otherwise the
				// existing notes are kept, and the appointment's status is set to "1".
				gwsDB.appointmentsTable.UpdateNotesStatus(appData.getAppid(), ((doseNotes.getText() != null && 
						doseNotes.getText().toString().trim().length() > 0) ? 
						doseNotes.getText().toString() : appData.getAppNotes()), "1");
		} else if (notetype.equalsIgnoreCase("medicine")){
			// The next frequency row (dose time) after the current one. GetNextAlarm compares the
			// two ids to decide whether the schedule wraps to a later day.
			MedicineFreqData nextMedFreqData = gwsDB.medicineFreqTable.GetNextDose(
					medFreqData.getMfid()); 
			long alarmDateTime;				
			
			// GetNextAlarm also rewrites alarmData's actual date and time with the next dose time,
			// so it must run before the AlarmData below is built from them.
			alarmDateTime = GetNextAlarm(medData, medFreqData, nextMedFreqData, alarmData);
			// -1 means no next alarm: the medicine is inactive, or the next dose falls after its
			// end date.
			if (alarmDateTime == -1 ){
				// Completed
				AlarmData aData = new AlarmData(0, noteId, "", "", 0, 2, "", "", "N", 0);
				gwsDB.alarmsTable.UpdateStatus(aData);
				// Two log entries are written: the taken or skipped dose, then a "C" entry marking
				// the course complete. The medicine is then marked inactive.
				Utility.WriteMTLog(gwsDB, medData.getMid(), medData.getTid(), "M", 
						medFreqData.getDose() + " " + medData.getMedUnitName(), 
						(pFlag == 1 ? "T" : "S"), doseNotes.getText().toString(), medData.getMedName());
				Utility.WriteMTLog(gwsDB, medData.getMid(), medData.getTid(), "M",
						" ", "C", "Completed: End Date Reached", 
						medData.getMedName());
				gwsDB.medicineTable.UpdateIsActive(medData.getMid(), 0);
				Toast t1 = Toast.makeText(this, "Completed", Toast.LENGTH_LONG);
				t1.setGravity(Gravity.CENTER, 0, 0); t1.show();
			} else {					
				// The new alarm points at the next frequency row, uses the reminder-adjusted time
				// as its fire time, and resets the snooze counter to 0.
				AlarmData aData = new AlarmData(alarmData.getAlpkid(), alarmData.getAlid(), 
						nextMedFreqData.getMfid(), dateFormat.format(new Date(alarmDateTime)), 
						timeFormat.format(new Date(alarmDateTime)), alarmDateTime, 
						0, alarmData.getActualaldate(), alarmData.getActualaltime(), "Y", 0); 
				// The frequency row passed is the next one, so the rebuilt message shows the next
				// dose's scheduled time.
				SetNextAlarm(aData, nextMedFreqData, null);
				
				if (pFlag == 1) {
				Utility.WriteMTLog(gwsDB, medData.getMid(), medData.getTid(), "M", 
					medFreqData.getDose() + " " + medData.getMedUnitName(), "T", 
					doseNotes.getText().toString(), medData.getMedName());
				} else {
					Utility.WriteMTLog(gwsDB, medData.getMid(), medData.getTid(), "M", 
							medFreqData.getDose() + " " + medData.getMedUnitName(), "S", 
							doseNotes.getText().toString(), medData.getMedName());
				}
			}

		} else if (notetype.equalsIgnoreCase("therapy")){
			TherapyFreqData nextMedFreqData = gwsDB.therapyFreqTable.GetNextDose(
					theFreqData.getMfid()); 
			long alarmDateTime;				
			
			// Same steps as the medicine path. The therapy overload of GetNextAlarm uses the
			// therapy's own reminder time instead of a fixed value.
			alarmDateTime = GetNextAlarm(theData, theFreqData, nextMedFreqData, alarmData);
			if (alarmDateTime == -1 ){
				// Completed
				AlarmData aData = new AlarmData(0, noteId, "", "", 0, 2, "", "", "N", 0);
				gwsDB.alarmsTable.UpdateStatus(aData);
				Utility.WriteMTLog(gwsDB, theData.getMid(), theData.getTid(), "T", 
						theFreqData.getDose() + " " + (theData.getMedUnitId() == 1 ? "Minutes" : "Hours"), 
						(pFlag == 1 ? "T" : "S"), doseNotes.getText().toString(), theData.getMedName());
				Utility.WriteMTLog(gwsDB, theData.getMid(), theData.getTid(), "T",
						" ", "C", "Completed: End Date Reached", 
						theData.getMedName());
				gwsDB.therapyTable.UpdateIsActive(theData.getMid(), 0);
				Toast t1 = Toast.makeText(this, "Completed", Toast.LENGTH_LONG);
				t1.setGravity(Gravity.CENTER, 0, 0); t1.show();
			} else {					
				AlarmData aData = new AlarmData(alarmData.getAlpkid(), alarmData.getAlid(), 
						nextMedFreqData.getMfid(), dateFormat.format(new Date(alarmDateTime)), 
						timeFormat.format(new Date(alarmDateTime)), alarmDateTime, 
						0, alarmData.getActualaldate(), alarmData.getActualaltime(), "Y", 0); 
				SetNextAlarm(aData, null, nextMedFreqData);
				
				if (pFlag == 1) {
				Utility.WriteMTLog(gwsDB, theData.getMid(), theData.getTid(), "T", 
					theFreqData.getDose() + " " + (theData.getMedUnitId() == 1 ? "Minutes" : "Hours"), 
					"T", doseNotes.getText().toString(), theData.getMedName());
				} else {
					Utility.WriteMTLog(gwsDB, theData.getMid(), theData.getTid(), "T", 
							theFreqData.getDose() + " " + (theData.getMedUnitId() == 1 ? "Minutes" : "Hours"), 
							"S", doseNotes.getText().toString(), theData.getMedName());
				}
				
				// A conflict opens a dialog, and the activity stays open until the user dismisses
				// it, because finish() below runs only when no conflict was found.
				conflictFlag = CheckConflict(aData);
			}

		} else if (notetype.equalsIgnoreCase("measurementauto")){
			
			// Status 3 is written with UpdateRow, which ends the timed activity's alarm.
			AlarmData aData = new AlarmData(alarmData.getAlpkid(), noteId, "", "", 
					0, 3, "", "", "N", 0);
			gwsDB.alarmsTable.UpdateRow(aData);
			
			long totTimeMins=0;
			
			// Computes the total the same way as onCreate. A running session adds the current
			// stretch to the counter, while a paused one has its total in the counter alone.
			if (alarmData.getAlsnoozeflag().equalsIgnoreCase("N")) {
				totTimeMins = CalculateTotalTime(alarmData.getAldate(), alarmData.getAltime());
				totTimeMins += alarmData.getAlsnoozectr();
			} else {
				totTimeMins = alarmData.getAlsnoozectr();
			}

			// The total minutes become the measurement value, stamped with the current hour, date,
			// time and epoch milliseconds. notetypeid and notetypesid must parse as ints here.
			MeasurementData tmd1 = new MeasurementData(-1, Integer.parseInt(notetypeid), 
					Integer.parseInt(notetypesid), String.valueOf(totTimeMins), "", "", 
					doseNotes.getText().toString(), hourFormat.format(new Date()), dateFormat.format(new Date()), 
					timeFormat.format(new Date()), new Date().getTime());
	    	gwsDB.measurementTable.Insert(tmd1);
	    }
		
		if (conflictFlag == 0) {
		finish(); 
		}
	}
	
	/**
	 * For medicine, postpones the dose by five minutes. For timed activities, this same button
	 * toggles Pause and Resume, and both paths finish the activity.
	 */
	public void ShNoSnooze(View v) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

		if (notetype.equalsIgnoreCase("medicine")){	
			// An inactive medicine is not snoozed. Its alarm is ended with status 2 instead.
			if (medData.getIsActive() == 1){
				long alarmDateTime;				
				alarmDateTime = GetSnoozeAlarm(alarmData);
				
				// Keeps the same frequency row and actual time, so the dose keeps its scheduled
				// time and only the fire time moves. The snooze counter grows by 1.
				AlarmData aData = new AlarmData(alarmData.getAlpkid(), alarmData.getAlid(), 
						alarmData.getAlSid(), dateFormat.format(new Date(alarmDateTime)), 
						timeFormat.format(new Date(alarmDateTime)), alarmDateTime, 
						0, alarmData.getActualaldate(), alarmData.getActualaltime(), "Y", 
						alarmData.getAlsnoozectr() + 1); 
				SetNextAlarm(aData, medFreqData, null);
			} else {
				// Completed
				AlarmData aData = new AlarmData(0, noteId, "", "", 0, 2, "", "", "N", 0);
				gwsDB.alarmsTable.UpdateStatus(aData);
			}
			actionflag = true;

		} else if (notetype.equalsIgnoreCase("measurementauto")){	
			long alarmDateTime;
			// Both the pause and resume stamps use the current moment as the new alarm date and
			// time.
			alarmDateTime = Calendar.getInstance().getTimeInMillis();
			
			AlarmData aData;
			if (alarmData.getAlsnoozeflag().equalsIgnoreCase("N")) {
				// Pausing stores the running minutes so far in the counter. Example: a stretch
				// from 10:00 to 10:20 with counter 0 stores 20.
				long totTimeMins = CalculateTotalTime(alarmData.getAldate(), alarmData.getAltime());
				totTimeMins += alarmData.getAlsnoozectr();
				aData = new AlarmData(alarmData.getAlpkid(), alarmData.getAlid(), 
						alarmData.getAlSid(), dateFormat.format(new Date(alarmDateTime)), 
						timeFormat.format(new Date(alarmDateTime)), alarmDateTime, 
						1, alarmData.getActualaldate(), alarmData.getActualaltime(), "Y", 
						(int)totTimeMins);
				
				// The flag is also flipped on the in-memory alarm, so the notification re-posted
				// from onDestroy reads "Paused Activity" or "Activity" to match.
				alarmData.setAlsnoozeflag("Y");
			} else {
				// Resuming keeps the counter and sets the alarm date and time to now, which
				// becomes the start of the next running stretch.
				aData = new AlarmData(alarmData.getAlpkid(), alarmData.getAlid(), 
						alarmData.getAlSid(), dateFormat.format(new Date(alarmDateTime)), 
						timeFormat.format(new Date(alarmDateTime)), alarmDateTime, 
						1, alarmData.getActualaldate(), alarmData.getActualaltime(), "N", 
						alarmData.getAlsnoozectr());
				alarmData.setAlsnoozeflag("N");
			}					
			gwsDB.alarmsTable.UpdateRow(aData);
			
	    }
		finish(); 
	}

	/**
	 * Ignores its argument. The snooze delay is always the 5 passed to Utility.AddSnooze.
	 */
	private long GetSnoozeAlarm(AlarmData pAlarmData){
		return Utility.AddSnooze(5);
	}

	/**
	 * Returns the epoch milliseconds at which the next alarm for this medicine should fire, or -1
	 * when the medicine is inactive or the next dose falls after its end date.
	 */
	private long GetNextAlarm(MedicineData pMedData, MedicineFreqData pCurrMedFreqData, 
			MedicineFreqData pNextMedFreqData, AlarmData pAlarmData){
		long alarmDateTime = -1;
		String alarmDate = pAlarmData.getActualaldate(), alarmTime = pAlarmData.getAltime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		SimpleDateFormat timeFormat1 = new SimpleDateFormat("hh:mm a");
		
		if (pMedData.getIsActive() == 1){
			// Get Date with frequency 
			int daysToAdd = 0;
			// Daily: a next row whose id is not greater than the current one means the list has
			// wrapped, so the dose moves to the next day. Example: current 12 at 08:00 PM, next 11
			// at 08:00 AM gives 1 day.
			if (pMedData.getIntakeFreq().equalsIgnoreCase("Daily")){						
				if ((pNextMedFreqData.getMfid() < pCurrMedFreqData.getMfid()) 
						|| (pNextMedFreqData.getMfid() == pCurrMedFreqData.getMfid())){
					daysToAdd = 1;
				}
			} else if (pMedData.getIntakeFreq().equalsIgnoreCase("Weekly")){							
				// Weekly with different days: the gap is counted forward and wraps past the week's
				// end. Example: current day 5, next day 2 gives 7 − 5 + 2 = 4.
				if (pCurrMedFreqData.getDow() != pNextMedFreqData.getDow()){
					if (pNextMedFreqData.getDow() > pCurrMedFreqData.getDow()) {
						daysToAdd = pNextMedFreqData.getDow() - pCurrMedFreqData.getDow();
					}
					if (pNextMedFreqData.getDow() < pCurrMedFreqData.getDow()) {
						daysToAdd = 7 - pCurrMedFreqData.getDow() + pNextMedFreqData.getDow();
					}
				} else {
					// Weekly on the same day: the next dose is a week later only if the schedule
					// wrapped back to the same or an earlier row.
					if (pNextMedFreqData.getMfid() <= pCurrMedFreqData.getMfid()){								
						daysToAdd = 7;
					}
				}
			} else {
				// Any other frequency adds the next row's repeat amount and unit to the current
				// actual date and time.
				alarmDateTime = Utility.AddIntervalValues(pAlarmData.getActualaldate() + " " + 
						pAlarmData.getActualaltime(), pNextMedFreqData.getRepeatUnit(), 
						Integer.parseInt(pNextMedFreqData.getRepeatFreqv()));							
			}
			
			// Add Reminder
			try {
				if (pMedData.getIntakeFreq().equalsIgnoreCase("Daily")||
						pMedData.getIntakeFreq().equalsIgnoreCase("Weekly")){
					SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
					Calendar tempd1 = Calendar.getInstance();
					// Starts from the current actual date at the next row's time, then shifts by
					// the day offset worked out above.
					tempd1.setTime(sdf1.parse(alarmDate + " " + pNextMedFreqData.getMtime()));
					tempd1.add(Calendar.DATE, daysToAdd);
					// Midnight parsed on the current date is the start of that day, which is
					// already past, so one more day moves it to the coming midnight.
					if (pNextMedFreqData.getMtime().equals("12:00 AM")) {
						tempd1.add(Calendar.DATE, 1);
					}
					// The actual date and time keep the dose time itself. The returned value is
					// that time after Utility.AddReminder with 6.
					alarmData.setActualaldate(dateFormat.format(new Date(tempd1.getTimeInMillis())));
					alarmData.setActualaltime(timeFormat1.format(new Date(tempd1.getTimeInMillis())));						
					alarmDateTime = Utility.AddReminder(tempd1.getTimeInMillis(), 6);
				} else {
					alarmData.setActualaldate(dateFormat.format(new Date(alarmDateTime)));
					alarmData.setActualaltime(timeFormat1.format(new Date(alarmDateTime)));						
					alarmDateTime = Utility.AddReminder(alarmDateTime, 6);
				}
				
			} catch (Exception e) {}

			// Check with Med End Date.
			if (medData.getEndDate() != null && medData.getEndDate().trim().length() > 0) {
				try {
					Date tEndDate = dateFormat.parse(medData.getEndDate());

					Date nextDate = dateFormat.parse(dateFormat.format(
							new Date(alarmDateTime)));

					if (nextDate.compareTo(tEndDate) > 0){
						alarmDateTime = -1;
					}

				} catch (Exception e){

				}
			}

		}
		
		return alarmDateTime;
	}

/**
 * Same day-offset, interval and end-date logic as the medicine overload. The reminder passed to
 * Utility.AddReminder is the therapy's reminder time plus 1.
 */
private long GetNextAlarm(TherapyData pMedData, TherapyFreqData pCurrMedFreqData, 
		TherapyFreqData pNextMedFreqData, AlarmData pAlarmData){
	long alarmDateTime = -1;
	String alarmDate = pAlarmData.getActualaldate(), alarmTime = pAlarmData.getAltime();
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
	SimpleDateFormat timeFormat1 = new SimpleDateFormat("hh:mm a");
	
	if (pMedData.getIsActive() == 1){
		// Get Date with frequency 
		int daysToAdd = 0;
		if (pMedData.getIntakeFreq().equalsIgnoreCase("Daily")){						
			if ((pNextMedFreqData.getMfid() < pCurrMedFreqData.getMfid()) 
					|| (pNextMedFreqData.getMfid() == pCurrMedFreqData.getMfid())){
				daysToAdd = 1;
			}
		} else if (pMedData.getIntakeFreq().equalsIgnoreCase("Weekly")){							
			if (pCurrMedFreqData.getDow() != pNextMedFreqData.getDow()){
				if (pNextMedFreqData.getDow() > pCurrMedFreqData.getDow()) {
					daysToAdd = pNextMedFreqData.getDow() - pCurrMedFreqData.getDow();
				}
				if (pNextMedFreqData.getDow() < pCurrMedFreqData.getDow()) {
					daysToAdd = 7 - pCurrMedFreqData.getDow() + pNextMedFreqData.getDow();
				}
			} else {
				if (pNextMedFreqData.getMfid() <= pCurrMedFreqData.getMfid()){								
					daysToAdd = 7;
				}
			}
		} else {
			// Interval therapies step forward from the current actual date and time by the next
			// row's repeat amount.
			alarmDateTime = Utility.AddIntervalValues(pAlarmData.getActualaldate() + " " + 
					pAlarmData.getActualaltime(), pNextMedFreqData.getRepeatUnit(), 
					Integer.parseInt(pNextMedFreqData.getRepeatFreqv()));							
		}
		
		// Add Reminder
		try {
			if (pMedData.getIntakeFreq().equalsIgnoreCase("Daily")||
					pMedData.getIntakeFreq().equalsIgnoreCase("Weekly")){
				SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
				Calendar tempd1 = Calendar.getInstance();
				tempd1.setTime(sdf1.parse(alarmDate + " " + pNextMedFreqData.getMtime()));
				tempd1.add(Calendar.DATE, daysToAdd);
				// Midnight is moved to the following day for the same reason as in the medicine
				// overload.
				if (pNextMedFreqData.getMtime().equals("12:00 AM")) {
					tempd1.add(Calendar.DATE, 1);
				}
				alarmData.setActualaldate(dateFormat.format(new Date(tempd1.getTimeInMillis())));
				alarmData.setActualaltime(timeFormat1.format(new Date(tempd1.getTimeInMillis())));						
				// The reminder value comes from the therapy record, not a fixed number.
				alarmDateTime = Utility.AddReminder(tempd1.getTimeInMillis(), theData.getReminderTime() + 1);
			} else {
				alarmData.setActualaldate(dateFormat.format(new Date(alarmDateTime)));
				alarmData.setActualaltime(timeFormat1.format(new Date(alarmDateTime)));						
				alarmDateTime = Utility.AddReminder(alarmDateTime, theData.getReminderTime() + 1);
			}
			
		} catch (Exception e) {}

		// Check with Med End Date.
		if (theData.getEndDate() != null && theData.getEndDate().trim().length() > 0) {
			try {
				Date tEndDate = dateFormat.parse(theData.getEndDate());

				Date nextDate = dateFormat.parse(dateFormat.format(
						new Date(alarmDateTime)));

				if (nextDate.compareTo(tEndDate) > 0){
					alarmDateTime = -1;
				}

			} catch (Exception e){

			}
		}

	}
	
	return alarmDateTime;
}

	/**
	 * Packs the alarm and the intent values into a map and hands it to AlarmMgr to schedule. The
	 * caller fills only the frequency row matching notetype.
	 */
	private void SetNextAlarm(AlarmData pAlarmData, MedicineFreqData pMedFreqData, 
			TherapyFreqData pTheFreqData){
		TreeMap pVals = new TreeMap();
		// Here the type ids are stored as Long. sendNotification stores them as String.
		pVals.put("aldata", pAlarmData); pVals.put("altypeid", Long.parseLong(notetypeid));
		pVals.put("alstypeid", Long.parseLong(notetypesid));
		pVals.put("almedname", notemedname); pVals.put("altype", notetype);
		pVals.put("altreatmentname", notetreatmentname);
		pVals.put("altitle", notetitle); 
		pVals.put("almessage", notemessage);
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		if (notetype.equalsIgnoreCase("medicine")) {
			// Rebuilds the message for the next alarm. "Intervals" schedules show the actual time,
			// others the row's fixed time. The name and treatment lines depend on preferences that
			// default to true.
			pVals.put("almessage", "Date: " + pAlarmData.getActualaldate() + 
					"     Time: " + (medData.getIntakeFreq().equalsIgnoreCase("Intervals") ? 
							pAlarmData.getActualaltime() : pMedFreqData.getMtime()) 
							+ (sharedPref.getBoolean("prefAlarmMedName", true) ? "\nMedicine: " + medData.getMedName() : "")
							+ ((medData.getTid() > 0 && sharedPref.getBoolean("prefAlarmTreatmentName", true)) ? 
									"\nFor: " + notetreatmentname : "") +
					"\n" + ((medData.getNotes() != null && medData.getNotes().trim().length() > 0) ? (medData.getNotes().trim().length() > 50 ? (medData.getNotes().substring(0, 49) + "...") : medData.getNotes()) : ""));
		} else {
			pVals.put("almessage", "Date: " + pAlarmData.getActualaldate() + 
					"     Time: " + (theData.getIntakeFreq().equalsIgnoreCase("Intervals") ? 
							pAlarmData.getActualaltime() : pTheFreqData.getMtime()) 
							+ (sharedPref.getBoolean("prefAlarmTheName", true) ? "\nTherapy: " + theData.getMedName() : "")
							+ ((theData.getTid() > 0 && sharedPref.getBoolean("prefAlarmTreatmentName", true)) ? 
									"\nFor: " + notetreatmentname : "") +
					"\n" + ((theData.getNotes() != null && theData.getNotes().trim().length() > 0) ? (theData.getNotes().trim().length() > 50 ? (theData.getNotes().substring(0, 49) + "...") : theData.getNotes()) : ""));
		}
		
		// AlarmMgr gets the map and the open database adapter, and resetAlarm does the scheduling.
		AlarmMgr am1 = new AlarmMgr(gwsDB, getApplicationContext(), this, false, pVals);
		am1.resetAlarm();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the user leaves without OK, Skip or medicine Snooze, the reminder is posted again
		// so it is not lost. The database is closed after that.
		if (!actionflag) sendNotification();
		gwsDB.close();
	}
	
	/**
	 * Posts an ongoing notification whose tap opens this activity with the same extras keys that
	 * onCreate reads, so the reminder can be reopened with the same data.
	 */
	private void sendNotification() {
		 TreeMap pVals = new TreeMap();
		 pVals.put("pid", String.valueOf(noteId));
		 pVals.put("altypeid", notetypeid);
		 pVals.put("alstypeid", notetypesid);
		 pVals.put("almedname", notemedname);
		 pVals.put("altreatmentname", notetreatmentname);
		 pVals.put("altype", notetype);
		 
		 if (notetype.equalsIgnoreCase("measurementauto")) {
		 if (alarmData.getAlsnoozeflag().equalsIgnoreCase("Y")){
		 // For timed activities, the title is built from notemedname and the current pause flag
		 // instead of the stored title.
		 pVals.put("altitle", "Paused Activity: " + notemedname);
		 } else {
			 pVals.put("altitle", "Activity: " + notemedname);
		 }
		 } else {
		 pVals.put("altitle", notetitle);
		 }
		 pVals.put("almessage", notemessage);
				
		 String pid = (String) pVals.get("pid");
		 String ptitle = (String) pVals.get("altitle");
		 String pmsg = (String) pVals.get("almessage");

		 mNotificationManager = (NotificationManager) 
		               this.getSystemService(Context.NOTIFICATION_SERVICE);
		 
		 // The alarm id is both the notification id and the pending intent's request code.
		 // FLAG_CANCEL_CURRENT replaces any earlier pending intent with that code, so the extras
		 // are current.
		 int npid = Integer.parseInt(pid);
		 Intent nintent = new Intent(this, ShowNotificationActivity.class);
		 nintent.putExtra("gws_noteid", pid);
		 nintent.putExtra("altypeid", (String) pVals.get("altypeid"));
		 nintent.putExtra("alstypeid", (String) pVals.get("alstypeid"));
		 nintent.putExtra("almedname", (String) pVals.get("almedname"));
		 nintent.putExtra("altreatmentname", (String) pVals.get("altreatmentname"));
		 nintent.putExtra("altype", (String) pVals.get("altype"));
		 nintent.putExtra("altitle", (String) pVals.get("altitle"));
		 nintent.putExtra("almessage", (String) pVals.get("almessage"));
		 
		 PendingIntent contentIntent = PendingIntent.getActivity(this, npid, nintent, 
				 PendingIntent.FLAG_CANCEL_CURRENT);
		 		 
		 PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		 // The wake lock turns the screen on while the notification is posted and is released
		 // right after notify.
		 PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | 
				 PowerManager.ACQUIRE_CAUSES_WAKEUP, 
				 "com.lormetor.getwellsoon.alarms.AlarmNotificationService");
		 wl.setReferenceCounted(true);
		 wl.acquire();
		 
		 NotificationCompat.Builder mBuilder =
		            new NotificationCompat.Builder(this)
		    .setSmallIcon(R.drawable.gubluni)
		    .setContentTitle(ptitle)
		    .setPriority(Notification.PRIORITY_MAX)
		    .setStyle(new NotificationCompat.BigTextStyle()
		    .bigText(pmsg)).setOngoing(true);
		 
		 SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		 
		 // Alarm Sound
		 if (sharedPref.getBoolean("prefAlarmSound", true)) {
			 Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		 mBuilder.setSound(alarmSound);
		 }
		 
		 // Alarm Vibrate
		 if (sharedPref.getBoolean("prefAlarmVibrate", true)) {
			 // The array is the vibration timing in milliseconds: a wait, then alternating on and
			 // off durations.
			 mBuilder.setVibrate(new long[] { 500, 100, 100, 100, 1000, 100, 100, 100 });
		 }
		 
		 // Alarm Light
		 if (sharedPref.getBoolean("prefAlarmLight", true)) {
			 // The light shows green, on for 700 ms and off for 3000 ms.
			 mBuilder.setLights(Color.GREEN, 700, 3000);
		 }
		 
		 mBuilder.setContentIntent(contentIntent);		 
		 mNotificationManager.notify(npid, mBuilder.build());
		 wl.release();
	}
	
	/**
	 * Returns the whole minutes from the given date and time until now, truncated, e.g. 10:00 to
	 * 10:45:30 gives 45. A string that fails to parse makes setTime throw, and 0 is returned.
	 */
	private long CalculateTotalTime(String pDate, String pTime){
		long retVal = 0;
		try {
			Date parsedAlarmDate = null;
			Calendar startTime = Calendar.getInstance(); // Start Time Should be in the past
			Calendar stopTime = Calendar.getInstance();
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
			try {
			parsedAlarmDate = sdf1.parse(pDate + " " + pTime);
			} catch (Exception e){
			}
			startTime.setTime(parsedAlarmDate);
			
			long dateDiff = stopTime.getTimeInMillis() - startTime.getTimeInMillis();
			retVal = TimeUnit.MINUTES.convert(dateDiff, TimeUnit.MILLISECONDS);	
		} catch (Exception e) {			
		}

		return retVal;
	}
	
	/**
	 * Returns 1 and shows a dialog when the database reports an alarm within 30 minutes of the new
	 * one. Otherwise it returns 0, and OkButtonFunc finishes at once.
	 */
	private int CheckConflict(AlarmData alData){
		int retVal = 0;
		AlarmData cAData = null;
		// Check Conflict
		ArrayList<AlarmData> cALData = gwsDB.alarmsTable.GetAlarmConflict(alData);
		if (cALData != null) {
			Calendar currAlarm = Calendar.getInstance();
			Calendar setAlarm = Calendar.getInstance();
			
			SimpleDateFormat sdf = 
					new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
			long timeDiff = 0;
			
			try {
				currAlarm.setTime(sdf.parse(
						alData.getActualaldate() + " " + alData.getActualaltime()));
				
				Iterator<AlarmData> ali = cALData.iterator(); 
				while (ali.hasNext()) {
					cAData = ali.next();
					
					// The minute gap to each candidate comes from Utility.GetDateDiff. The loop
					// stops at the first one within 30 minutes, and that one is the alarm
					// reported.
					setAlarm.setTime(sdf.parse(
							cAData.getActualaldate() + " " + cAData.getActualaltime()));				
					timeDiff = Utility.GetDateDiff(currAlarm.getTime(), setAlarm.getTime(), 
							TimeUnit.MINUTES);
					if (timeDiff <= 30) break;
				}
				
				if (timeDiff <= 30){
					// Conflict
					retVal = 1;
					
					// The label is "Appointment" when the details text contains "Appointment:",
					// and "Therapy" otherwise.
					String confS = gwsDB.alarmMasterTable.GetConflictDetails(cAData.getAlid());															
					String confT = "Therapy";
					if (confS.indexOf("Appointment:") != -1) confT = "Appointment"; 
					AlertDialog.Builder alertDB = new AlertDialog.Builder(this)        
					.setTitle("Conflict Found") 
					.setMessage("Another " + confT + " found around the same time (" + 
					alData.getActualaldate() + " " + alData.getActualaltime() + ").\n\n" +
					"DateTime: " + cAData.getActualaldate() + " " +
					cAData.getActualaltime() + "\n" + confS)  
					.setIcon(android.R.drawable.ic_dialog_alert)       
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Finishing happens here instead of in OkButtonFunc, so the activity stays
					// open until the conflict has been seen.
					finish();
					}
					});
					AlertDialog alDialog = alertDB.create();	
					alDialog.show();
					
				}
				
			} catch (Exception e) {}
		}
		return retVal;
	}
}
