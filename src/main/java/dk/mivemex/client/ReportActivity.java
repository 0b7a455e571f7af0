/*
 * Fetches a server-built report and shows it as a table. When Global.reportLoaded is set, onCreate
 * reuses the report data already parsed into DataLayer's static fields. Otherwise it runs
 * GetReport, which downloads /api/report for the stored company and person numbers and
 * DataLayer.reportType. GetReport sorts each JSON row by rowType into DataLayer (body, header,
 * alignment, subtotal and deletable row indices, person ids, request types, request texts,
 * responsibles) and then sets a ReportTableLayout as content. The options menu lists
 * DataLayer.reportNames; a choice clears the flag, sets reportType and starts a new instance,
 * which fetches again. Back returns to MainActivity.
 */
package dk.mivemex.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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

public class ReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plain layout is shown first and stays while GetReport runs; it is replaced by the
        // table once data exists.
        setContentView(R.layout.activity_report);
        // The flag is set only after a 200 response, so a true value means DataLayer still holds a
        // parsed report, possibly with an empty body.
        if (Global.reportLoaded) {
            ReportTableLayout reportTableLayout = new ReportTableLayout(this);
            setContentView(reportTableLayout);
        } else {
            new GetReport(this, this).execute();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_report) {
            showReportListDialog(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * reportType is static, so the new instance's GetReport picks it up when it builds the request
     * URL.
     */
    public void onReportClick(int reportType) {
        DataLayer.reportType = reportType;
        Intent intent = new Intent(this, ReportActivity.class);
        startActivity(intent);
    }

    /**
     * Starts at 1 to skip the id, so keys 1 to 10 hold col_0 to col_09 of the absence row; for
     * ["7", "Sick", "Holiday", ...] it puts 1 to Sick and 2 to Holiday.
     */
    private void populateMap(List<String> list) {
        for (int i = 1; i < list.size(); i++) {
            DataLayer.requestMap.put(i, list.get(i));
        }
    }

    private void getAlignment(String curAlignment) {
        // Each character maps to its digit ("0120000000" gives 0,1,2,0,…), and a non-digit maps
        // to -1. Columns past the end of shorter or null flags get 0. columnAlignment must already
        // have 10 elements.
        for (int i = 0; i < 10; i++) {
            DataLayer.columnAlignment.set(i, curAlignment != null && i < curAlignment.length() ? Character.getNumericValue(curAlignment.charAt(i)) : 0);
        }
    }

    /**
     * Reads keys 1 to 10 in order and keeps only non-empty texts, so blank columns drop out and
     * the rest stay in column order: {1: Sick, 2: "", 3: Holiday} gives [Sick, Holiday]. With no
     * absence row the map is empty and nothing is added.
     */
    private void populateRequestText() {
        for (int i = 1; i < 11; i++) {
            String currT = DataLayer.requestMap.get(i);
            if (currT != null && !currT.isEmpty()) {
                DataLayer.requestText.add(currT);
            }
        }
    }

    /**
     * Starts at index 2, skipping the id and col_0, so only col_01 to col_09 of the info row can
     * become responsibles; null and empty columns are skipped.
     */
    private void populateResponsiblesNumbers(List<String> list) {

        for (int i = 2; i < list.size(); i++) {
            if (list.get(i) != null && !list.get(i).isEmpty()) {
                String number = list.get(i);
                DataLayer.responsibles.add(number);
            }

        }

    }

    /**
     * Titles come from reportNames in order, so the clicked position i indexes the same entry in
     * reportNames.
     */
    protected void showReportListDialog(Context context) {


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        final List<String> list = getReportTitles();

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.report_list, null);
        dialogBuilder.setView(dialogView);

        ListView reportListView = dialogView.findViewById(R.id.report_list_view);

        populateList(context, dialogView, list);

        final AlertDialog dialog = dialogBuilder.show();

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Global.reportLoaded = false;
                // Index 0 of the entry must hold an integer string; anything else throws
                // NumberFormatException here, and nothing catches it.
                int type = Integer.parseInt(DataLayer.reportNames.get(i).get(0));
                onReportClick(type);

                dialog.dismiss();
            }
        });
    }

    private void populateList(Context context, View dialogView, List<String> list) {
        ListView reportListView = dialogView.findViewById(R.id.report_list_view);

        ArrayAdapter<String> arrayAdapter;
        arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list);
        reportListView.setAdapter(arrayAdapter);
    }

    private List<String> getReportTitles() {

        List<String> list = new ArrayList<>();

        for (List<String> myList : DataLayer.reportNames) {
            list.add(myList.get(1));
        }
        return list;
    }

    /**
     * statusCode and serverResponse carry the result from the worker thread to onPostExecute;
     * statusCode stays 0 when no request completes, and serverResponse stays null unless the reply
     * was 200.
     */
    private class GetReport extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private SharedPreferences settings;
        int statusCode;
        String serverResponse;
        Context context;
        Activity activity;
        Util util;

        public GetReport(Context context, Activity currActivity) {
            super();
            settings = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;
            activity = currActivity;
            progressDialog = new ProgressDialog(activity);
            util = new Util();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpsURLConnection conn = null;
            try {
                String savedIp = settings.getString(Keys.IP_URI, "");
                String apiEndPoint = "www.api-host.example";

                // Uses the saved host only when it has non-whitespace content.
                if (!(savedIp.isEmpty() || savedIp.trim().isEmpty())) {
                    apiEndPoint = savedIp;
                }


                String personNumber = settings.getString(Keys.MOBILE_PHONE_NUMBER, "");
                String companyNumber = settings.getString(Keys.PHONE_NUMBER, "");
                // Leaves statusCode at 0 and serverResponse null, so onPostExecute shows the error
                // dialog.
                if (personNumber.isEmpty() || personNumber.trim().isEmpty() || companyNumber.isEmpty() || companyNumber.trim().isEmpty()) {
                    return "";
                }

                // A non-empty DataLayer.personId overrides the stored number for this one request
                // and is then cleared, so the next fetch uses the stored number again.
                if (!DataLayer.personId.isEmpty()) {
                    personNumber = DataLayer.personId;
                    DataLayer.personId = "";
                }

                // Encoding keeps characters such as + or spaces from breaking the query; "+45 12"
                // becomes "%2B45+12".
                String personNumber_url = URLEncoder.encode(personNumber, "utf-8");
                String companyNumber_url = URLEncoder.encode(companyNumber, "utf-8");

                URL url = new URL("https://" + apiEndPoint + "/api/report" + "?"
                        + "companynumber=" + companyNumber_url + "&personnumber=" + personNumber_url + "&reportType=" + DataLayer.reportType);

                Log.i("GetReport url", "" + url);

                conn = (HttpsURLConnection) url.openConnection();

                // getResponseCode sends the GET and waits; any code other than 200 leaves
                // serverResponse null.
                statusCode = conn.getResponseCode();

                if (statusCode == 200) {
                    serverResponse = readStream(conn.getInputStream());

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after readStream has consumed the body, and also after exceptions.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The return value is unused; results reach onPostExecute through the fields.
            return null;
        }

        @Override
        protected void onPreExecute() {
            Log.i("HttpGet Pre Execute", "???????????????????????????");
            progressDialog.setMessage("Downloading Data");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Parsing comes before the status check because a JSONException resets statusCode to 0
            // and sends this call to the error dialog.
            parseJSON();
            if (statusCode == 200) {
                // Set even when the body turns out empty, so a later onCreate builds the table
                // from that empty data instead of fetching.
                Global.reportLoaded = true;

                if (DataLayer.body.size() > 0) {

                    ReportTableLayout reportTableLayout = new ReportTableLayout(context);

                    setContentView(reportTableLayout);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Ingen rapport data", Toast.LENGTH_LONG).show();
                }


            } else {
                util.showDialog(context, "Error getting data");
            }
            Log.i("HttpGet Post Execute", "???????????????????????????");
            // The progress dialog is dismissed on every outcome.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

        /**
         * Lines are joined with no separator, so a reply spread over several lines comes back as
         * one string, which parses the same as JSON; an IOException partway through returns
         * whatever was read.
         */
        private String readStream(InputStream is) {
            StringBuffer sb = new StringBuffer();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                String read;
                while ((read = br.readLine()) != null) {
                    sb.append(read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        }

        /**
         * Returns null when the key is missing or holds JSON null; other values, numbers included,
         * come back as strings.
         */
        String checkStringNull(JSONObject jsonObject, String name) {
            String value = null;
            try {
                if (!jsonObject.isNull(name)) {
                    value = jsonObject.getString(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return value;
        }

        void parseJSON() {
            try {
                if (serverResponse == null) {
                    return;
                }
                // The lists are cleared only after the response parses as an array. A
                // JSONException partway through the rows leaves them partly filled, but then
                // onPostExecute shows the error instead.
                JSONArray jsonArray = new JSONArray(serverResponse);

                DataLayer.body.clear();
                DataLayer.rowsToDelete.clear();
                DataLayer.subtotalRows.clear();
                DataLayer.requestTypes.clear();
                DataLayer.requestText.clear();
                DataLayer.requestMap.clear();
                DataLayer.personIds.clear();
                DataLayer.responsibles.clear();

                DataLayer.smsId = "";

                // j counts only body rows (types 0 and 2), so rowsToDelete and subtotalRows hold
                // body indices; rows of types 1, 0, 2, 0 fill body positions 0, 1, 2, with a
                // subtotal at 1.
                int j = 0;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    List<String> list = new ArrayList<>();

                    // rowType, requestType, request and id are required; a missing one throws
                    // JSONException, which stops parsing and leads to the error dialog.
                    int rowType = jsonObject.getInt("rowType");
                    int requestType = jsonObject.getInt("requestType");
                    boolean isRequest = jsonObject.getBoolean("request");
                    String flags = checkStringNull(jsonObject, "flags");

                    int id = jsonObject.getInt("id");

                    String col0 = checkStringNull(jsonObject, "col_0");
                    String col1 = checkStringNull(jsonObject, "col_01");
                    String col2 = checkStringNull(jsonObject, "col_02");
                    String col3 = checkStringNull(jsonObject, "col_03");
                    String col4 = checkStringNull(jsonObject, "col_04");
                    String col5 = checkStringNull(jsonObject, "col_05");
                    String col6 = checkStringNull(jsonObject, "col_06");
                    String col7 = checkStringNull(jsonObject, "col_07");
                    String col8 = checkStringNull(jsonObject, "col_08");
                    String col9 = checkStringNull(jsonObject, "col_09");

                    String personId = "";

                    // Each row list holds the id at index 0 and col_0 to col_09 at indices 1 to
                    // 10.
                    list.add(String.valueOf(id));
                    list.add(col0);
                    list.add(col1);
                    list.add(col2);
                    list.add(col3);
                    list.add(col4);
                    list.add(col5);
                    list.add(col6);
                    list.add(col7);
                    list.add(col8);
                    list.add(col9);

                    if (rowType == 0) {
                        // Body and header rows get a twelfth, empty entry; absence and info rows
                        // do not.
                        list.add("");
                        DataLayer.body.add(list);

                        // Null when the row has no personId.
                        personId = checkStringNull(jsonObject, "personId");
                        DataLayer.personIds.add(personId);

                        // Mark request rows of type 0 for deletion
                        if (isRequest) {
                            if (requestType == 0) {
                                DataLayer.rowsToDelete.add(j);
                            }
                        }
                        j++;
                        // personIds and requestTypes get one entry per body row, so body indices
                        // read them.
                        DataLayer.requestTypes.add(requestType);
                    } else if (rowType == 1) {
                        list.add("");
                        // A later header row replaces an earlier one, alignment included.
                        DataLayer.header = list;
                        getAlignment(flags);
                    } else if (rowType == 2) {
                        list.add("");
                        DataLayer.body.add(list);
                        DataLayer.subtotalRows.add(j);
                        // Subtotal rows add an empty person id and their request type, so both
                        // lists stay indexed like body.
                        DataLayer.personIds.add("");
                        DataLayer.requestTypes.add(requestType);
                        j++;
                    } else if (rowType == 99) {
                        DataLayer.absenceList = list;
                        populateMap(list);

                    } else if (rowType == 100) {
                        // For the info row the request flag means approval, and its columns from
                        // col_01 on list the responsibles.
                        DataLayer.isApproved = isRequest;
                        DataLayer.infoRowId = jsonObject.getInt("id");

                        populateResponsiblesNumbers(list);
                    }
                }
                // Runs once after the loop so the absence map is complete; rows with any other
                // rowType value are ignored.
                populateRequestText();


            } catch (JSONException e) {
                e.printStackTrace();
                // an unreadable body is shown as an error, not as the report
                statusCode = 0;
            }
        }
    }

    protected void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Tracking the first press lets onKeyUp recognise the matching release; repeats from
            // holding the key go to the default handling.
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking()
                && !event.isCanceled()) {

            // A completed back press opens MainActivity and consumes the event, so the default
            // finish does not run.
            goToMain();

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
