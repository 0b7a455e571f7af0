/*
 * Fetches the reference catalog from the API host over HTTPS, turns the JSON array into Ref
 * objects, hands them to JsonData and then opens MainActivity. onPreExecute shows the overlay.
 * doInBackground builds the request from the saved settings, stores the body in serverResponse and
 * calls parseJSON, which fills refs on the background thread. onPostExecute hides the overlay and
 * navigates whatever the outcome, so a blank phone number, a non-200 reply or a parse error still
 * leads to MainActivity, just without new ref data saved.
 */
package dk.mivemex.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCatalog extends AsyncTask<String,String,String> {

	String serverResponse;
	Context context;
	Ref[] refs;
	Util util;
	LoadingOverlay 	loadingOverLay;
	SharedPreferences settings ;
	JsonData jsonData;

	
	public GetCatalog(Context ctx) {
		super();
		context = ctx;
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		jsonData = new JsonData();

		loadingOverLay = new LoadingOverlay(context, "Opdater...");
		util = new Util();
	}
	
	@Override
	protected void onPreExecute() {

		Log.i("GetCatalog Pre Execute", "##########################");
		
		loadingOverLay.show();

		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		HttpsURLConnection con = null ;
		// The person number is the fixed catalog constant, not a saved setting; only the company
		// number comes from preferences.
		String mobilePhoneNumber = Constants.CATALOG_NO;

		try {

			String ip = settings.getString("ipUri", "");
			// A blank or whitespace-only host setting falls back to the public API host.
			if (ip.isEmpty() || ip.trim().isEmpty()){
				ip = "www.mivemex-api.dk";
			}

			String phone = settings.getString("phoneNumber", "");

			// Returning here skips the request and parseJSON, but onPostExecute still opens
			// MainActivity.
			if (phone.isEmpty() || phone.trim().isEmpty()){
				return "";
			}

		     String phoneNumberEncoded = URLEncoder.encode(phone, "utf-8");
		     String mobilePhoneNumberEncoded = URLEncoder.encode(mobilePhoneNumber, "utf-8");

			URL url = new URL("https://" + ip + "/api/refs?companynumber=" + phoneNumberEncoded +"&personnumber=" + mobilePhoneNumberEncoded  );

			Log.i("ip",""+url);
			con = (HttpsURLConnection) url.openConnection() ;
			// On any other status serverResponse stays null, so parseJSON below does nothing and
			// no ref data is stored.
			if(con.getResponseCode() == 200){
				serverResponse = readStream(con.getInputStream());
			}
			Log.i("start process", "##########################");
			parseJSON();

		}
		catch(MalformedURLException malUrl){
			malUrl.printStackTrace();
		}

		catch(IOException io){
			io.printStackTrace() ;
		}
		catch(ArrayIndexOutOfBoundsException arr){
			arr.printStackTrace();
		}
		finally{
			if(con != null)
				con.disconnect();
		}

		return null;

	}

	@Override
	protected void onPostExecute(String result) {
		try {
			Log.i("GetCatalog Post Execute", "##########################");
			loadingOverLay.hide();
			goToMain();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goToMain() {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Lines are appended without separators, which is harmless for JSON. On a read error the text
	 * gathered so far is returned.
	 */
	private String readStream(InputStream is) {
		StringBuffer sb  = null;
		BufferedReader reader = null ;
		try {
			sb = new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = "";


			while((line = reader.readLine()) != null)
				sb.append(line);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return sb.toString();
	}
	
	// checks if doubleValues from JSON is null or not
		Double checkDoubleNull(JSONObject task, String name){
			Double value = null;
			try {
				 if (!task.isNull(name)) {
				        value = task.getDouble(name);
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return value;
		}
	
	// checks if IntegerValues from JSON is null or not
		Integer checkIntNull(JSONObject task, String name){
			Integer value = null;
			try {
				 if (!task.isNull(name)) {
				        value = task.getInt(name);
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return value;
		}

		// checks if string values from JSON is null or not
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


	/**
	 * The four getString keys are required: if one is missing the JSONException aborts the whole
	 * loop and setRefData is never called, so a single bad entry drops the entire catalog. The
	 * nullable keys go through the check helpers instead. With a three-entry array, refs gets
	 * length 3 and is saved only after all three parse.
	 */
	void parseJSON(){
		JSONArray ja;

		try{
			if (serverResponse != null){

				ja = new JSONArray(serverResponse);
				refs = new Ref[ja.length()] ;

				for(int i = 0 ; i < ja.length(); i++){

					Ref rf = new Ref();
					JSONObject jo = ja.getJSONObject(i);

					rf.version = checkIntNull(jo, "Version");
					rf.type = checkIntNull(jo, "Type");
					rf.no = jo.getString("No");
					rf.flags = jo.getString("Flags");
					rf.companyNumber = jo.getString("Companynumber");
					rf.personNumber = jo.getString("Personnumber");

					rf.t[0] = checkStringNull(jo, "Text_0");
					rf.t[1] = checkStringNull(jo, "Text_1");
					rf.t[2] = checkStringNull(jo, "Text_2");
					rf.t[3] = checkStringNull(jo, "Text_3");
					rf.t[4] = checkStringNull(jo, "Text_4");
					rf.t[5] = checkStringNull(jo, "Text_5");
					rf.t[6] = checkStringNull(jo, "Text_6");
					rf.t[7] = checkStringNull(jo, "Text_7");
					rf.t[8] = checkStringNull(jo, "Text_8");
					rf.t[9] = checkStringNull(jo, "Text_9");

					rf.d[0] = checkDoubleNull(jo, "Value_0");
					rf.d[1] = checkDoubleNull(jo, "Value_1");
					rf.d[2] = checkDoubleNull(jo, "Value_2");
					rf.d[3] = checkDoubleNull(jo, "Value_3");
					rf.d[4] = checkDoubleNull(jo, "Value_4");
					rf.d[5] = checkDoubleNull(jo, "Value_5");
					rf.d[6] = checkDoubleNull(jo, "Value_6");
					rf.d[7] = checkDoubleNull(jo, "Value_7");
					rf.d[8] = checkDoubleNull(jo, "Value_8");
					rf.d[9] = checkDoubleNull(jo, "Value_9");



					refs[i] = rf;
				}
			Log.i("Refs length",Integer.toString(refs.length));
			jsonData.setRefData(context, refs);
			}
		} catch(JSONException e){
				e.printStackTrace();
		}


	}
	

}
