/*
 * Registers this device with the server in the background. doInBackground reads the host and the
 * person and company numbers from the default SharedPreferences. It fills a Device of type 11 with
 * the token passed as the first argument, serializes it with JsonData and POSTs it to /api/Device
 * over HTTPS. The response code is stored in statusCode and logged, every path returns an empty
 * string, and the other callbacks only call super.
 */
package dk.mivemex.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.DataOutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class PostDevice extends AsyncTask<String, String, String> {
    private SharedPreferences settings;
    private int statusCode;
    private JsonData jsonData;
    public PostDevice(Context context) {

        super();
        jsonData = new JsonData();
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        statusCode = 0;

    }

    @Override
    protected String doInBackground(String... args) {

        HttpsURLConnection conn;
        try {
            String savedIp = settings.getString(Keys.IP_URI, "");
            // A blank or whitespace-only saved host, such as "  ", falls back to the fixed default
            // host.
            String ip = savedIp.isEmpty() || savedIp.trim().isEmpty() ? "www.api-host.example" : savedIp;


            URL url = new URL("https://" + ip + "/api/Device");

            Log.i("ip", "" + url);

            conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(60000);

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestMethod("POST");
            String mobileNumber = settings.getString(Keys.MOBILE_PHONE_NUMBER, "");
            String phoneNumber = settings.getString(Keys.PHONE_NUMBER, "");

            // Returns before the body is written or any request is sent, so statusCode stays 0.
            if (mobileNumber.isEmpty() || mobileNumber.trim().isEmpty() || phoneNumber.isEmpty() || phoneNumber.trim().isEmpty()) {
                return "";
            }

            Device device = new Device();
            device.type = 11;
            device.personNumber = mobileNumber;
            device.companyNumber = phoneNumber;
            // Callers must pass the token; execute() with no arguments throws here, and the catch
            // below swallows it.
            device.token = args[0];


            String jsonBody = jsonData.constructDeviceJson(device).toString();

            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(jsonBody);
            os.flush();
            os.close();

            // getResponseCode completes the request and waits for the reply.
            statusCode = conn.getResponseCode();
            Log.i("PostDevice", "status code: " + statusCode);


        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
