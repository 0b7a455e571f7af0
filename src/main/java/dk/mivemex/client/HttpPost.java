package dk.mivemex.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import dk.mivemex.client.location.AppLocation;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Posts one registration. Any exception or non-2xx reply stores it in the local database. A 2xx
 * reply deletes the stored rows loaded just before and re-posts them.
 */
public class HttpPost extends AsyncTask<Reg, String, String> {
 	private Context context;
 	private Util util;
 	private DBHelper dbHelper;
 	JSONObject regJson;
 	private JsonData jsonData;
 	 private int statusCode;
 	 private AppSharedPreferences appPref;
	 private String latitude, longitude, taskDate;
	private SharedPreferences settings ;
	Reg reg ;
	AppLocation appLocation;
	TaskHistory taskHistory;
	private final String TAG = "HttpPost";

	public HttpPost(Context context, Reg reg) {
		this.context = context;
		jsonData = new JsonData();
		util = new Util();
		appPref = new AppSharedPreferences();
		
		settings = PreferenceManager.getDefaultSharedPreferences(context);

 		statusCode = 0;
 		dbHelper = new DBHelper(context);
 		latitude = "";
 		longitude = "";
 		taskDate = "";
 		appLocation = new AppLocation(context);
		taskHistory = new TaskHistory();

		//create JSON object for registration
 		regJson = jsonData.constructRegJson(reg);
		this.reg = reg;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				appLocation.getLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
 	protected String doInBackground(Reg... regs) {

 		try {
				taskDate = regJson.getString("TaskDate");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int i = 0;
					try {
						// Without permission or enabled location, latitude and longitude are sent
						// as empty strings.
						if (appLocation.checkPermissions() && appLocation.isLocationEnabled()) {
							// wait up to ten seconds for a location fix
							while (appLocation.mLocation == null && i < 10) {
								Thread.sleep(1000);
								Dlog.d(TAG, "i = " + i);
								i++;
							}
							if (appLocation.mLocation != null) {
								latitude = appLocation.mLocation.getLatitude() + "";
								longitude = appLocation.mLocation.getLongitude() + "";
							}
						}
						// Updates are stopped even when no fix arrived, so the request started in
						// onPreExecute does not keep running.
						if (appLocation != null) {
							appLocation.stopLocationUpdates();
						}
					} catch (InterruptedException e) {
						Log.e(TAG, e.toString());
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}

			String ip    = getIp();
			String strUrl = "https://" + ip + "/api/regs";

			URL url = new URL(strUrl);

			Log.i(TAG, "IP, URL: " + strUrl);

			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			
			con.setConnectTimeout(60000);

			//accept and send data in JSON format

			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			con.setRequestMethod("POST");
			String mobilePhoneNumber = settings.getString("mobilePhoneNumber", "");
			String phone = settings.getString("phoneNumber", "");

			if (mobilePhoneNumber.isEmpty() || mobilePhoneNumber.trim().isEmpty()
					|| phone.isEmpty() || phone.trim().isEmpty()) {
				// Returns after the connection is opened but before anything is written.
				// statusCode stays 0 and the registration is neither sent nor stored.
				return "";
			}

			regJson.put("Companynumber", phone);
			regJson.put("Personnumber", mobilePhoneNumber);
			regJson.put("RefNo_1", mobilePhoneNumber);
			regJson.put("Latitude",latitude);
			regJson.put("Longitude",longitude);

			String data = regJson.toString();

			// Saved before the write, so "lastReg" holds the payload even if sending fails.
			appPref.setString(context, "lastReg", data);

			// store the current time as last reg time
				 util.setLastRegTime(context);

			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.write(data.getBytes("UTF-8"));
			wr.flush();
			wr.close();

			// A non-2xx reply is thrown, so the catch below stores it in the database.
			statusCode = con.getResponseCode();
			
			Log.i(TAG, "status code: " + statusCode);
			if (statusCode < 200 || statusCode >= 300) throw new IOException("status code: " + statusCode);


			return "";

		} catch (Exception e) {
			if(regJson!=null)
			dbHelper.insertRegistration(regJson); 
			Log.i(TAG, "inserting unsent reg");
			Log.e(TAG, "POST Error: " + e.toString());
			// keep the registration that failed to send
			Global.lastReg =  reg;
			return ""; 
		}finally{
			dbHelper.close();
		}
 		
 	}


	protected void onPostExecute(String result) {
 		super.onPostExecute(result);


        try {

			Log.i(TAG, "unsetRegistrations = " + dbHelper.numberOfRows());
        	
        	// store the contents from database into Reg buffer
        	if (dbHelper.numberOfRows() > 0) {
        		    // Loaded before the delete, so the rows survive it in memory and are re-posted
        		    // below.
        		    Global.regBuffer = dbHelper.getAllRegistrations();
        	}

        	// reg successfully sent to server
           if (statusCode >= 200 && statusCode < 300) {

							cleanInfoText();

							// remove the text recipt from task history
							taskHistory.removeUnsentText(taskDate,context);

			   sendMessage("reg successfully sent");

        	   Log.i(TAG, "Task date: " + taskDate);

			   Log.i(TAG, "Before delete: " + dbHelper.numberOfRows());

               	// Only the loaded rows go: one that a failed resend stores meanwhile stays.
               	for (Reg stored : Global.regBuffer) dbHelper.deleteRegistration(stored.id);
				Log.i(TAG, "After delete: " + dbHelper.numberOfRows());

				Log.i(TAG, "unsent reg size: " + Global.regBuffer.size());


               	 
               	// send the contents of Reg buffer again
               	while (Global.regBuffer.size() > 0) {
					// Each resend is its own task on the thread pool, so they run in parallel. One
					// that fails is written back to the database by its own catch.
					new HttpPost(context,Global.regBuffer.remove(0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
               		
            }

        } catch (Exception e) {
			e.printStackTrace();
		}
 	}
	

	protected void onProgressUpdate(String... path) {
		super.onProgressUpdate(path);

	}

	private void sendMessage(String message) {
		Intent intent = new Intent(context, ListenerService.class);
		intent.putExtra("message", message);
		context.startService(intent);
	}

		private void cleanInfoText(){
			String text = appPref.getString(context, "infoText");

			// Removes the marker from the stored info text only after a successful send.
			if (text.contains(Constants.UNSENT_MESSAGE)){
				text = text.replace(Constants.UNSENT_MESSAGE,"").trim();
				}
			appPref.setString(context,"infoText",text);
		}

	private String getIp() {

		// get IP
		String ip = settings.getString("ipUri", "");
		if (ip.isEmpty() || ip.trim().isEmpty()){
			ip = "www.mivemex-api.dk";
		}
		return ip;
	}
}
