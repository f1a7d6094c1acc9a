/*
 * Turns a fired alarm into either a user reminder or a background content refresh. onHandleIntent
 * copies the alarm extras into a TreeMap, opens a database adapter, and branches on the "altype"
 * extra. Quote and story alarms fetch from the server on this thread through WebServiceCall, whose
 * onPostExecute routes to the error handler or a response handler that reschedules the same alarm
 * through AlarmMgr. Medicine and therapy alarms are checked against their end date and have their
 * message rebuilt from current rows before sendNotification posts it. The alarm row's status
 * records the outcome, and completeWakefulIntent runs last so the device stays awake until the
 * work is done.
 */
package com.lormetor.getwellsoon.alarms;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lormetor.getwellsoon.GWSDB.GWSDBAdapter;
import com.lormetor.getwellsoon.R;
import com.lormetor.getwellsoon.medicine.MedicineData;
import com.lormetor.getwellsoon.story.StoryData;
import com.lormetor.getwellsoon.therapy.TherapyData;
import com.lormetor.getwellsoon.utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

	/**
	this service waits for intent, once it is received, it processes the intent data,
	sends a notification and calls AlarmReceiver.completeWakefulIntent(intent) to signal
	AlarmReceiver to release the thread.
	Quote and story alarms refresh their data from the web service instead.
	 *
	 */
	public class AlarmNotificationService extends IntentService {
		private NotificationManager mNotificationManager;
		NotificationCompat.Builder builder;
		

		public AlarmNotificationService() {
			super("AlarmNotificationService");
		}

		public AlarmNotificationService(String name) {
			super(name);
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			

			//get the values stored in Intent object
			String noteid = intent.getStringExtra("gws_noteid");
			// Collects the extras under the same keys that sendNotification later copies onto the
			// activity intent. Values are null when an extra is absent, and some entries are
			// overwritten below before posting.
			TreeMap pVals = new TreeMap();
			pVals.put("pid",noteid);
			pVals.put("altypeid", intent.getStringExtra("altypeid"));
			pVals.put("alstypeid", intent.getStringExtra("alstypeid"));
			pVals.put("almedname", intent.getStringExtra("almedname"));
			pVals.put("altreatmentname", intent.getStringExtra("altreatmentname"));
			pVals.put("altype", intent.getStringExtra("altype"));
			pVals.put("altitle", intent.getStringExtra("altitle"));
			pVals.put("almessage", intent.getStringExtra("almessage"));
			// Stays true unless a medicine or therapy end date has passed. It decides both whether
			// a notification is posted and whether status 1 or 3 is written to the alarm row.
			boolean sendNotificationFlag = true;
			
			// The tables are opened before any branch uses them. The response handlers reached
			// later open adapters of their own, so this one is closed only after every branch
			// returns.
			GWSDBAdapter gwsDB = new GWSDBAdapter(this);
			gwsDB.open();
			gwsDB.OpenAlarms();
			gwsDB.OpenAlarmMaster();
			gwsDB.OpenQuotes();
			gwsDB.OpenStory();
			gwsDB.OpenStoryPara();

			
			// Requires the "altype" extra to be present, since toString is called on it directly.
			// The comparison ignores case.
			if (intent.getStringExtra("altype").toString().equalsIgnoreCase("quoteapi"))
			{
				// noteid is the alarm master id and must parse as a long. It is passed on so the
				// handlers can reschedule the same alarm row.
				RefreshQuote(Long.parseLong(noteid), gwsDB);
			}
			else if (intent.getStringExtra("altype").toString().equalsIgnoreCase("storyapi"))
			{
				RefreshStory(Long.parseLong(noteid), gwsDB);
			}
			else
			{

					///// 
					//if medicine, update the notification details from the DB //// 

					if (intent.getStringExtra("altype").toString().equalsIgnoreCase("medicine"))
					{
						gwsDB.OpenMedicines();
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						MedicineData medData = new MedicineData();
						// GetRow fills medData from the row whose id is the "altypeid" extra. It
						// returns the string that is compared with the altreatmentname extra and
						// shown after "For:".
						String tName = gwsDB.medicineTable.GetRow(Long.parseLong(pVals.get("altypeid").toString()), medData);

						// The end date is stored as day, short month name and year. setTime gives
						// midnight of that day, and hour and minute are then moved to 23:59 so
						// reminders continue through the whole final day. For example, an alarm
						// firing at 22:00 on the end day leaves currC before noteC and the flag
						// true. A firing the next morning compares as 1 and stops the reminder.
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
						Calendar currC = Calendar.getInstance();
						Calendar noteC = Calendar.getInstance();
						if (medData.getEndDate() != null && medData.getEndDate().trim().length()>0)
						{
							try{
							noteC.setTime(sdf.parse(medData.getEndDate()));
							noteC.set(Calendar.HOUR_OF_DAY, 23);
							noteC.set(Calendar.MINUTE,59);
							if (currC.compareTo(noteC)==1)
							{
								// Past the end date, the medicine is marked inactive with
								// UpdateIsActive(..., 0) and a completion entry of type "M" is
								// logged. The alarm then receives status 3 below instead of a
								// notification. A date that fails to parse lands in the empty
								// catch and leaves the flag true.
								sendNotificationFlag = false;
								gwsDB.medicineTable.UpdateIsActive(medData.getMid(), 0);
								gwsDB.OpenMedicineTherapyLogs();
								Utility.WriteMTLog(gwsDB, medData.getMid(), medData.getTid(), "M", " ", "C", "Completed: End Date Reached", medData.getMedName());
							}
							}
							catch (Exception e)
							{
								
							}
						}
						
						if(sendNotificationFlag)
						{
							// The message is rebuilt only when at least one name preference is on
							// (both default to true) and a name carried by the intent differs from
							// the current row. If both name extras are null, the intent's message
							// is kept.
							if ((sharedPref.getBoolean("prefAlarmMedName", true) || sharedPref.getBoolean("prefAlarmTreatmentName", true)) 
									&& ((pVals.get("almedname")!= null && !pVals.get("almedname").toString().equals(medData.getMedName())) 
											|| (pVals.get("altreatmentname")!= null && !pVals.get("altreatmentname").toString().equals(tName)))) {
								AlarmData alData = gwsDB.alarmsTable.GetRowForMasterId(Long.parseLong(noteid));
								pVals.put("almedname", medData.getMedName());
								pVals.put("altreatmentname", tName);
								// Builds the date and time from the alarm row, then optional
								// "Medicine:" and "For:" lines per preference, then the notes.
								// "For:" appears only for a positive treatment id. Notes whose
								// trimmed length exceeds 50 are cut to their first 49 characters
								// plus "...".
								pVals.put("almessage", "Date: "+alData.getActualaldate()+"     Time: "+alData.getActualaltime() + 
								(sharedPref.getBoolean("prefAlarmMedName", true)? "\nMedicine: " + medData.getMedName():"") + 
								(medData.getTid()>0 && sharedPref.getBoolean("prefAlarmTreatmentName", true)? "\nFor: " + tName:"")+"\n" + (medData.getNotes() != null && medData.getNotes().trim().length()>0? (medData.getNotes().trim().length()>50? medData.getNotes().substring(0, 49) + "...": medData.getNotes()): ""));
							}
						}
					}
					///// if therapy, update the notification details from the DB //// 
					else if (intent.getStringExtra("altype").toString().equalsIgnoreCase("therapy"))
					{
						// Follows the medicine branch against the therapy table, with the same
						// end-of-day rule and a completion log entry of type "T".
						gwsDB.OpenTherapy();
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						TherapyData medData = new TherapyData();
						String tName = gwsDB.therapyTable.GetRow(Long.parseLong(pVals.get("altypeid").toString()), medData);
						

						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
						Calendar currC = Calendar.getInstance();
						Calendar noteC = Calendar.getInstance();
						if (medData.getEndDate() != null && medData.getEndDate().trim().length()>0)
						{
							try{
							noteC.setTime(sdf.parse(medData.getEndDate()));
							noteC.set(Calendar.HOUR_OF_DAY, 23);
							noteC.set(Calendar.MINUTE,59);
							if (currC.compareTo(noteC)==1)
							{
								sendNotificationFlag = false;
								gwsDB.therapyTable.UpdateIsActive(medData.getMid(), 0);
								gwsDB.OpenMedicineTherapyLogs();
								Utility.WriteMTLog(gwsDB, medData.getMid(), medData.getTid(), "T", " ", "C", "Completed: End Date Reached", medData.getMedName());
							}
							}
							catch (Exception e)
							{
								
							}
						}
						
						if(sendNotificationFlag)
						{
							if ((sharedPref.getBoolean("prefAlarmMedName", true) || sharedPref.getBoolean("prefAlarmTreatmentName", true)) 
									&& ((pVals.get("almedname")!= null && !pVals.get("almedname").toString().equals(medData.getMedName())) 
											|| (pVals.get("altreatmentname")!= null && !pVals.get("altreatmentname").toString().equals(tName)))) {
								AlarmData alData = gwsDB.alarmsTable.GetRowForMasterId(Long.parseLong(noteid));
								pVals.put("almedname", medData.getMedName());
								pVals.put("altreatmentname", tName);
								// Uses the same layout as the medicine message, with the
								// "Therapy:" line gated by the prefAlarmTheName preference.
								pVals.put("almessage", "Date: "+alData.getActualaldate()+"     Time: "+alData.getActualaltime() + 
								(sharedPref.getBoolean("prefAlarmTheName", true)? "\nTherapy: " + medData.getMedName():"") + 
								(medData.getTid()>0 && sharedPref.getBoolean("prefAlarmTreatmentName", true)? "\nFor: " + tName:"")+"\n" + (medData.getNotes() != null && medData.getNotes().trim().length()>0? (medData.getNotes().trim().length()>50? medData.getNotes().substring(0, 49) + "...": medData.getNotes()): ""));
							}
						}

					}
										////// send the notification /////////////////////// 

					if (sendNotificationFlag)
					{
						// Status 1 is written only after notify returns. The row is fetched again
						// by master id because alData above exists only inside the rebuild branch.
						sendNotification(pVals); 
						AlarmData aData = gwsDB.alarmsTable.GetRowForMasterId(Long.parseLong(noteid));
						aData.setAlstatus(1);
						gwsDB.alarmsTable.UpdateStatus(aData);
					}
					else
					{
						// Status 3 marks an alarm whose medicine or therapy reached its end date;
						// no notification is posted for it.
						AlarmData aData = gwsDB.alarmsTable.GetRowForMasterId(Long.parseLong(noteid));
						aData.setAlstatus(3);
						gwsDB.alarmsTable.UpdateStatus(aData);
					}
			}
			gwsDB.close();
			
			//call this to tell the associated AlarmReceiver class to release the thread
			AlarmReceiver.completeWakefulIntent(intent);

		}

		// Post the alarm notification.
		@SuppressWarnings({ "unchecked"})
		private void sendNotification(TreeMap pVals) {
			
			// pid must be a numeric string within int range, because it becomes both the
			// notification id and the PendingIntent request code below.
			String pid = (String) pVals.get("pid");
			String ptitle = (String) pVals.get("altitle");
			String pmsg = (String) pVals.get("almessage");
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			int npid = Integer.parseInt(pid);

			Intent nintent = new Intent(this, ShowNotificationActivity.class);
			
			//add the extras
			nintent.putExtra("gws_noteid", pid);
			nintent.putExtra("altypeid", (String) pVals.get("altypeid"));
			nintent.putExtra("alstypeid", (String) pVals.get("alstypeid"));
			nintent.putExtra("almedname", (String) pVals.get("almedname"));
			nintent.putExtra("altreatmentname", (String) pVals.get("altreatmentname"));
			nintent.putExtra("altype", (String) pVals.get("altype"));
			nintent.putExtra("altitle", (String) pVals.get("altitle"));
			nintent.putExtra("almessage", (String) pVals.get("almessage"));

			// Using the alarm id as request code gives each alarm its own PendingIntent.
			// FLAG_CANCEL_CURRENT drops any earlier one for the same id, so the activity receives
			// the newest extras.
			PendingIntent contentIntent = PendingIntent.getActivity(this, npid, nintent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			PowerManager pm = (PowerManager)  getSystemService(Context.POWER_SERVICE);
			// A screen-dim lock with ACQUIRE_CAUSES_WAKEUP turns the screen on while the reminder
			// is posted. It is acquired once and released right after notify, which brings the
			// reference count back to zero.
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP, 
					"com.lormetor.getwellsoon.alarms.AlarmNotificationService");
			wl.setReferenceCounted(true);
			wl.acquire();


			// Maximum priority and the big-text style show the full multi-line message. setOngoing
			// stops the user from swiping the notification away.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.gubluni)
					.setContentTitle(ptitle)
					.setPriority(Notification.PRIORITY_MAX)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(pmsg))
					.setOngoing(true);

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

			if (sharedPref.getBoolean("prefAlarmSound", true))
			{
				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				mBuilder.setSound(alarmSound);
			}
			if (sharedPref.getBoolean("prefAlarmVibrate", true))
			{
				// Durations alternate off and on in milliseconds: a 500 ms wait, two 100 ms
				// buzzes, a 1000 ms pause, then two more buzzes.
				mBuilder.setVibrate(new long[]{500, 100, 100, 100, 1000, 100, 100, 100});
			}
			if (sharedPref.getBoolean("prefAlarmLight", true))
			{
				// The green LED is on for 700 ms and off for 3000 ms on devices that have one.
				mBuilder.setLights(Color.GREEN, 700, 3000);
			}
			
			mBuilder.setContentIntent(contentIntent);
			// Reusing npid means a later firing of the same alarm replaces its earlier
			// notification instead of adding a second one.
			mNotificationManager.notify(npid, mBuilder.build());
			wl.release();
			
		}

		private void RefreshQuote(long pAlId, GWSDBAdapter gwsDB)
		{
			// Falls back to quote number 1 when the quotes table cannot supply a number. The
			// number is appended to the quotes path of the server URI.
			long qId = 1;
			try{
				qId = gwsDB.quotesTable.GetQuoteNum();
			} catch(Exception e){}
			
	        // runs on this worker thread, so the service (and the wake lock) last until the answer is handled
	        WebServiceCall wst = new WebServiceCall(WebServiceCall.GET_TASK,this,1, pAlId);
	        // The result string goes straight to onPostExecute, which picks the quote handler from
	        // callFlag 1.
	        wst.onPostExecute(wst.doInBackground(Utility.SERVERURI + "quotes/" + qId));

		}

		private void RefreshStory(long pAlId, GWSDBAdapter gwsDB)
		{
			StoryData sData = null;
			try{
				sData = gwsDB.storyTable.GetStoryDetails();
			} catch(Exception e){}

			// If no story details are stored, no request is made and this alarm is not rescheduled
			// here.
			if (sData != null)
			{
				WebServiceCall wst = new WebServiceCall(WebServiceCall.GET_TASK,this,2, pAlId);
				wst.onPostExecute(wst.doInBackground(Utility.SERVERURI + "story/" + sData.getStoryNum() + "/" + sData.getPageNum()));
			}
		}
		
		

		
		/**
		 * Wraps one HTTP GET or POST with fixed timeouts. errorFlag is set while the request runs
		 * and decides in onPostExecute whether the error handler or a response handler receives
		 * the result. callFlag chooses the handler (1 quote, 2 story), and alid is the alarm row
		 * they reschedule.
		 */
		private class WebServiceCall extends AsyncTask<String, Integer, String>
		{
			public static final int POST_TASK = 1;
			public static final int GET_TASK = 2;
			private boolean errorFlag = false;
			private static final String TAG = "WebServiceCall";

			/**
			 * Both limits are 10000 ms: one for establishing the connection and one for each wait
			 * on socket data.
			 */
			private static final int CONN_TIMEOUT = 10000;
			private static final int SOCKET_TIMEOUT = 10000;
			private int taskType = GET_TASK;
			private Context mContext =null;
			private int callFlag = 0;
			private long alid = 0;
			private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			public WebServiceCall(int taskType, Context mContext, int callFlag, long alid){
				this.taskType = taskType;
				this.mContext = mContext;
				this.callFlag = callFlag;	
				this.alid = alid;			
			}
			public void addNameValuePair(String name, String value){
				params.add(new BasicNameValuePair(name, value));
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... urls) {

				// Only the first URL is used. A null response yields an empty string, and a body
				// that cannot be read also leaves the result empty, with the error only logged.
				String url = urls[0];
				String result = "";
				HttpResponse response = doResponse(url);

				if(response==null){
					result = "";
				} else {

					try {
						result = inputStreamToString(response.getEntity().getContent());

					} catch (IllegalStateException e) {
						Log.e("GWS", e.getLocalizedMessage(), e);

					} catch (IOException e) {
						Log.e("GWS", e.getLocalizedMessage(), e);
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				// errorFlag is checked first, so an exception or a non-200 status always
				// reschedules through handleAPICallError, whatever the body holds.
				if (errorFlag)
				{
					handleAPICallError(alid, callFlag);
				}
				else
				{
					if (callFlag ==1)
					{
						handleQuoteAPICallResponse(response, alid);
					}
					else if (callFlag ==2)
					{
						handleStoryAPICallResponse(response, alid);
					}
				}
			}

			private HttpParams getHttpParams() {

				HttpParams htpp = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(htpp, CONN_TIMEOUT);
				HttpConnectionParams.setSoTimeout(htpp, SOCKET_TIMEOUT);

				return htpp;
			}

			/**
			 * POST sends the pairs gathered by addNameValuePair as a form-encoded body, while GET
			 * sends none. Any exception leaves response null and sets errorFlag.
			 */
			private HttpResponse doResponse(String url) {
				HttpClient httpclient = new DefaultHttpClient(getHttpParams());
				HttpResponse response = null;

				try {
					switch(taskType){
					case POST_TASK:
						HttpPost httppost = new HttpPost(url);
						// Add parameters
						httppost.setEntity(new UrlEncodedFormEntity(params));
						response = httpclient.execute(httppost);
						break;
					case GET_TASK:
						HttpGet httpget = new HttpGet(url);
						response = httpclient.execute(httpget);
						break;
					}
				} catch (Exception e) {
					// We got an error from web call. Set error flag on and the post exec will handle.
					errorFlag = true;
					if(e.getClass().getSimpleName().equalsIgnoreCase("ConnectTimeoutException")){

					}
				}
				
				// A response with a status other than 200 is still returned and its body read, but
				// the flag sends it down the error path.
				if (response!= null && response.getStatusLine().getStatusCode() !=200)
				{
					errorFlag = true;
				}
				return response;
			}

			private String inputStreamToString(InputStream is) {

				String line = "";
				StringBuilder total = new StringBuilder();

				// Wrap a BufferedReader around the InputStream
				BufferedReader rd = new BufferedReader(new InputStreamReader(is));

				// Read response until the end
				try {
					// Lines are joined without separators, which is enough for a single JSON
					// document.
					while ((line = rd.readLine()) != null) {
						total.append(line); 
					}
				} catch (IOException e) {
					Log.e("GWS", e.getLocalizedMessage(), e);
				}

				// Return full string
				return total.toString();
			}
		}

		/**
		 * Reschedules a failed quote or story fetch through AlarmMgr using its own adapter. Any
		 * exception is swallowed, and the adapter is still closed in finally.
		 */
		public void handleAPICallError(long alid, int aFlag)
		{
			GWSDBAdapter gwsDB = new GWSDBAdapter(this);
			gwsDB.open();
			gwsDB.OpenAlarms();
			gwsDB.OpenAlarmMaster();
			
			try{

				AlarmData alData = gwsDB.alarmsTable.GetRowForMasterId(alid);
				Calendar c1 = Calendar.getInstance(); 

				//retry after a random delay while the snooze counter is at most 3, otherwise reset it and move to the next regular slot
				if (alData.getAlsnoozectr()<=3)
				{
					// The snooze counter tracks consecutive failures. Values 0 to 3 each allow one
					// more retry, a random 1 to 60 minutes later from Utility.GetRandom. The fifth
					// failure in a row sees 4 and falls to the reset branch.
					alData.setAlsnoozectr(alData.getAlsnoozectr() + 1);

					c1.add(Calendar.MINUTE, Utility.GetRandom(1, 60));

				}
				else
				{
					alData.setAlsnoozectr(0);
					if (aFlag == 1)
					{
						// Once retries are used up, a quote alarm waits for 01:00 three days ahead
						// and a story alarm for 02:00 the next day, the same slots SetAPINextAlarm
						// uses. For example, a quote failure at 15:20 moves to 01:00 three
						// calendar days later.
						c1.add(Calendar.DATE, 3);
						c1.set(Calendar.HOUR_OF_DAY, 1);
						c1.set(Calendar.MINUTE, 0);
					}
					else
					{
						c1.add(Calendar.DATE, 1);
						c1.set(Calendar.HOUR_OF_DAY, 2);
						c1.set(Calendar.MINUTE, 0);
					}
					
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
				SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

				// Scheduled and actual date and time fields get identical values, and the status
				// is reset to 0.
				alData.setAldate(dateFormat.format(c1.getTime()));
				alData.setAltime(timeFormat.format(c1.getTime()));
				alData.setAldatetime(c1.getTimeInMillis());
				alData.setActualaldate(dateFormat.format(c1.getTime()));
				alData.setActualaltime(timeFormat.format(c1.getTime()));
				alData.setAlstatus(0);
				
				// Here altypeid holds the alarm id as a Long, unlike the String extras read in
				// onHandleIntent.
				TreeMap pVals = new TreeMap();
				pVals.put("aldata", alData);
				pVals.put("altypeid",alid);
				pVals.put("altype", (aFlag==1?"quoteapi":"storyapi"));
				pVals.put("almedname","");
				pVals.put("altreatmentname","");
				pVals.put("altitle","");
				pVals.put("almessage","");

				// AlarmMgr receives the updated row under the "aldata" key of pVals before
				// resetAlarm runs.
				AlarmMgr am1 = new AlarmMgr(gwsDB, getApplicationContext(), null, false, pVals);
				am1.resetAlarm();

			} catch (Exception e){}
			finally{
				gwsDB.close();
			}
			
		}
		
		/**
		 * Status 100 stores the returned quote through UpdateRow. Status 10 reschedules via
		 * handleAPICallError and suppresses the normal next alarm. Any other code, or a body that
		 * fails to parse, changes nothing but still schedules the regular next fetch in finally.
		 */
		public void handleQuoteAPICallResponse(String response, long alid)
		{
			GWSDBAdapter gwsDB = new GWSDBAdapter(this);
			gwsDB.open();
			gwsDB.OpenAlarms();
			gwsDB.OpenAlarmMaster();
			gwsDB.OpenQuotes();
			boolean errorFlag = false;
			try{
				JSONObject jso = new JSONObject(response);
				

				int statusC = jso.getInt("statusCode");
				switch(statusC)
				{
				case (100):
					String qText = jso.getString("qText");
					String qBy = jso.getString("qBy");
					long qId = jso.getLong("qId");
					
					try {
						gwsDB.quotesTable.UpdateRow(qId, qText, qBy);
					} catch (Exception e){}
					
					break;
				case (10): //other error - reschedule through the error handler
					errorFlag = true;
					handleAPICallError(alid, 1);
					break;

					}


				} catch (Exception e) {
					Log.e("GWS", e.getLocalizedMessage(), e);
				}
			finally{
				if (!errorFlag)
				{
					try {
						SetAPINextAlarm(gwsDB, alid, 1);
					} catch (Exception e){
						
					}
				}
			}

				// Closing happens after finally, so SetAPINextAlarm still uses this adapter while
				// it is open.
				gwsDB.close();
		}
		
		/**
		 * Applies a story response to the local story and paragraph tables, then schedules the
		 * next daily fetch unless the server returned status 10.
		 */
		public void handleStoryAPICallResponse(String response, long alid)
		{
			GWSDBAdapter gwsDB = new GWSDBAdapter(this);
			gwsDB.open();
			gwsDB.OpenAlarms();
			gwsDB.OpenAlarmMaster();
			gwsDB.OpenStory();
			gwsDB.OpenStoryPara();
			boolean errorFlag = false;
			try{
				JSONObject jso = new JSONObject(response);
				

				int statusC = jso.getInt("statusCode");
				switch(statusC)
				{
				case (100): //success, all data refreshed
					// Status 100 replaces everything. Both tables are emptied before parsing, so a
					// malformed payload caught below leaves them empty or partly filled until the
					// next fetch.
					gwsDB.storyParaTable.DeleteAll();
					gwsDB.storyTable.DeleteAll();
					
					try{
						JSONObject jStoryData = jso.getJSONObject("storyData");
						JSONObject jPageData = jso.getJSONObject("pageData");

						// A single story row holds the name, story id and current page id.
						// Paragraphs are inserted in array order, keyed by each page's own pageId.
						gwsDB.storyTable.Insert(jStoryData.getString("storyName"), "", jStoryData.getLong("storyId"), jPageData.getInt("pageId"), 0);

						JSONArray jPages = jStoryData.getJSONArray("pages");
						for (int pi = 0; pi < jPages.length(); pi++) {
							JSONObject jPage = jPages.getJSONObject(pi);
							JSONArray jParas = jPage.getJSONArray("paras");

							for (int pri = 0; pri < jParas.length(); pri++) {
								gwsDB.storyParaTable.Insert(jPage.getInt("pageId"), jParas.getString(pri));

							}
						}

					}
					catch (Exception e)
					{
						
					}
					break;

				// Status 61 keeps the story row but replaces all paragraphs with the supplied
				// pages and moves the current page to pageData's pageId.
				case (61): //success. new story pages added
					gwsDB.storyParaTable.DeleteAll();
					try{
				
						
						JSONObject jStoryData = jso.getJSONObject("storyData");
						JSONObject jPageData = jso.getJSONObject("pageData");

						JSONArray jPages = jStoryData.getJSONArray("pages");
						for (int pi = 0; pi < jPages.length(); pi++) {
							JSONObject jPage = jPages.getJSONObject(pi);
							JSONArray jParas = jPage.getJSONArray("paras");

							for (int pri = 0; pri < jParas.length(); pri++) {
								gwsDB.storyParaTable.Insert(jPage.getInt("pageId"), jParas.getString(pri));

							}
						}

						gwsDB.storyTable.UpdateRow(jPageData.getInt("pageId"));
					}
					catch (Exception e){}
					break;

					
				// Status 21 adds only pageData's paragraphs without clearing the table first, so
				// paragraphs already stored remain alongside the new ones.
				case (21): //success. No data refresh needed
					try {
						JSONObject jPageData = jso.getJSONObject("pageData");

						JSONArray jParas = jPageData.getJSONArray("paras");

						for (int pri = 0; pri < jParas.length(); pri++) {
							gwsDB.storyParaTable.Insert(jPageData.getInt("pageId"), jParas.getString(pri));

						}

						gwsDB.storyTable.UpdateRow(jPageData.getInt("pageId"));

					}
					catch (Exception e){}
					break;
					
				case (10): //other error - reschedule through the error handler
					errorFlag = true;
					handleAPICallError(alid, 2);
					break;

					}


				} catch (Exception e) {
					Log.e("GWS", e.getLocalizedMessage(), e);
				}
			finally{
				// As in the quote handler, only a status-10 reply skips the regular next fetch,
				// because handleAPICallError has already rescheduled the alarm.
				if (!errorFlag)
				{
					try {
						SetAPINextAlarm(gwsDB, alid, 2);
					}catch (Exception e){
						
					}
				}
			}

				gwsDB.close();
		}
		
		/**
		 * Sets the next regular fetch for a quote (aFlag 1) or story alarm and clears the snooze
		 * counter, so a later failure starts a fresh round of retries.
		 */
		private void SetAPINextAlarm(GWSDBAdapter gwsDB, long alid, int aFlag)
		{
			try
			{
				//Set next API Alarms
				Calendar c1 = Calendar.getInstance();
				// For example, a story alarm handled at 14:00 is next due at 02:00 the following
				// day, while a quote alarm handled on any day D is next due at 01:00 on day D+3.
				// Seconds and milliseconds keep their current values.
				c1.add(Calendar.DATE, (aFlag==1?3:1));
				c1.set(Calendar.HOUR_OF_DAY, (aFlag==1?1:2));
				c1.set(Calendar.MINUTE, 0);

				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
				SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

				AlarmData alData = gwsDB.alarmsTable.GetRowForMasterId(alid);
				alData.setAldate(dateFormat.format(c1.getTime()));
				alData.setAltime(timeFormat.format(c1.getTime()));
				alData.setAldatetime(c1.getTimeInMillis());
				alData.setActualaldate(dateFormat.format(c1.getTime()));
				alData.setActualaltime(timeFormat.format(c1.getTime()));
				alData.setAlstatus(0);
				alData.setAlsnoozectr(0);

				TreeMap pVals = new TreeMap();
				pVals.put("aldata", alData);
				pVals.put("altypeid",alid);
				pVals.put("altype", (aFlag==1?"quoteapi":"storyapi"));
				pVals.put("almedname","");
				pVals.put("altreatmentname","");
				pVals.put("altitle","");
				pVals.put("almessage","");

				AlarmMgr am1 = new AlarmMgr(gwsDB, getApplicationContext(), null, false, pVals);
				am1.resetAlarm();

			}
			catch (Exception e){
				
			}
		}
		public void testfromwebapi() { }
}
