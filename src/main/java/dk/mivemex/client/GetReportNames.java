/*
 * Downloads the list of report types for the saved company and person numbers and opens
 * ReportActivity on the first one. doInBackground records statusCode and, on 200, the body.
 * onPostExecute then runs parseJSON on the UI thread before checking statusCode, because parseJSON
 * resets it to 0 on unreadable JSON. DataLayer.reportNames ends up holding [type, name] string
 * pairs, and DataLayer.reportType is set from the first pair. The progress dialog stays up until
 * every branch has run.
 */
package dk.mivemex.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Gets the report names of the different kind of reports
 */
public class GetReportNames extends AsyncTask<String,String,String> {
  	String serverResponse;
  	ProgressDialog progressDialog; 
  	/**
  	 * Stays 0 when the request is skipped or throws, which onPostExecute reports as an error.
  	 */
  	int statusCode;
  	SharedPreferences settings ;
  	Activity activity;
  	Context context;
  	Util util;
  	
	public GetReportNames(Context context, Activity activity) {
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
		this.activity = activity;

		progressDialog = new ProgressDialog(activity);
		util = new Util();
		}
	
	@Override
	protected String doInBackground(String... params) {
		HttpsURLConnection con = null ;

		try {
			String ip = settings.getString("ipUri", "");
			if (ip.isEmpty() || ip.trim().isEmpty()){
				ip = "www.mivemex-api.dk";
			}

			 String mobilePhoneNumber = settings.getString("mobilePhoneNumber", "");
			  String phone = settings.getString("phoneNumber", "");
			 
			if (mobilePhoneNumber.isEmpty() || mobilePhoneNumber.trim().isEmpty() || 
					phone.isEmpty() || phone.trim().isEmpty()){
				// No connection is made, so statusCode remains 0 and the user sees the error
				// dialog.
				return "";
			}

			String phoneNumberEncoded = URLEncoder.encode(phone, "utf-8");
		     String mobilePhoneNumberEncoded = URLEncoder.encode(mobilePhoneNumber, "utf-8");

			URL url = new URL("https://" + ip + "/api/report/GetReportNames?personnumber="+mobilePhoneNumberEncoded + "&companynumber="+phoneNumberEncoded );

			con = (HttpsURLConnection) url.openConnection();
			statusCode = con.getResponseCode();

			if(statusCode == 200){
				serverResponse = readStream(con.getInputStream());
			}
		}
		catch(MalformedURLException malUrl){
			malUrl.printStackTrace();
		}
		catch(IOException io){
			io.printStackTrace() ;
		}
		finally{
			if(con != null)
				con.disconnect();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		Log.i("HttpGet Pre Execute", "???????????????????????????");
		progressDialog.setMessage("Downloading Data");
		progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Must run before the statusCode check so a malformed body can turn a 200 into the error
		// branch.
		parseJSON();
		// check connection with server
		if (statusCode == 200) {
			if(DataLayer.reportNames.size()>0){
				// Index 0 of each pair is the type stored as text, so it is parsed back to an int.
				// For example, a first entry with reportType 4 sets reportType to 4.
				DataLayer.reportType = Integer.parseInt(DataLayer.reportNames.get(0).get(0));
				// redirects to report screen
				Intent intent = new Intent(context, ReportActivity.class);
				context.startActivity(intent);
			} else {
				// A 200 reply with an empty array lands here, after the list has been cleared.
				Toast.makeText(context, "Ingen rapport data", Toast.LENGTH_LONG).show();
			}
		} else {
			util.showDialog(context, "Error getting data");
		}
		
		Log.i("HttpGet", "Post Execute GetReportNames");
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Joins all lines without separators; on a read error it returns whatever was read before the
	 * failure.
	 */
	private String readStream(InputStream is) {
		StringBuffer sb  = null;
		BufferedReader reader = null ;
		try {
			sb = new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = "";
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if(reader != null)
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		return sb.toString();
	}
	
	// checks if the values from JSON is null or not
		String checkStringNull(JSONObject task, String name){
			String value = null;
			try {
				 if (!task.isNull(name)) {
				        value = task.getString(name);
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return value;
		}
	 
	void parseJSON(){
		JSONArray ja;
		try {
			// Null here means a non-200 reply or a skipped request, and the list from earlier runs
			// is left as it was.
			if(serverResponse!=null){
				ja = new JSONArray(serverResponse);
				// The list is cleared only once the body parses as an array. If a later entry
				// throws, the list keeps the entries added before it, but onPostExecute shows the
				// error instead.
				DataLayer.reportNames.clear();
				for (int i = 0; i < ja.length(); i++) {
					// A missing or non-integer reportType throws here and ends parsing through the
					// catch below.
					JSONObject jo = ja.getJSONObject(i);

					// ArrayList place holder
					List<String> listValue = new ArrayList<String>();
					
					// store report type
					String type = Integer.toString(jo.getInt("reportType"));
					
					// store report name
					String name = checkStringNull(jo,"reportName");
					// An entry with reportType 3 and no name becomes the pair ["3", "Rapport 3"].
					if(name == null || name.isEmpty()){
						// default name built from the report type
						name = "Rapport " + type;
					}

					listValue.add(type);

					// store report name
					listValue.add(name);

					DataLayer.reportNames.add(listValue);
				} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// an unreadable body is shown as an error, not as the report names
			statusCode = 0;
		}

	} 
}
