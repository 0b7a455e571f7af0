/*
 * Builds a report table whose header row stays fixed while the body scrolls. The header table sits
 * in a horizontal scroll view, and below it the body table sits in a horizontal scroll view inside
 * a vertical one; the two horizontal scrollers mirror each other's position. The constructor fills
 * both tables from the static lists imported from DataLayer, measures every cell and gives each
 * column one common minimum width. Each non-subtotal body row ends with a button. The button
 * toggles a delete flag, sets a request type, or runs a document approval: pick a customer number,
 * fetch an SMS id, enter a four-character code, then post it. The background tasks change the
 * shared DataLayer state and then recolor the rows.
 */
package dk.mivemex.client;

import static dk.mivemex.client.DataLayer.*;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportTableLayout extends RelativeLayout {
	
	/**
	 * Tags set on the three scroll views; MyHorizontalScrollView reads its own tag to decide which
	 * partner to scroll.
	 */
	public final String HEADER_HORIZONTAL_SCROLL = "headerHorizontalScroll";
	public final String BODY_HORIZONTAL_SCROLL = "bodyHorizontalScroll";
	public final String BODY_SCROLL = "bodyScroll";	
	
	/**
	 * Row and button colours as hex strings, turned into colour ints with Color.parseColor
	 * wherever they are applied.
	 */
	public final String BEIGE = "#e3dec9";
	public final String LIGHT_VIOLET = "#cecee7";
	public final String LIGHT_GRAY = "#f2f2f2";
	public final String WHITE = "#ffffff";
	public final String BLUE = "#007AFF";
	
	/**
	 * Operation names passed as the first PostEdit parameter. PostEdit compares them by reference,
	 * so callers must pass these exact fields rather than equal strings.
	 */
	public final String SET_FLAG = "setFlag";
	public final String RESET_FLAG = "resetFlag";
	public final String SET_REPORT_TYPE = "setReportType"; 
	
	HorizontalScrollView headerHorizontalScroll;  
	ScrollView bodyScroll;
	HorizontalScrollView bodyHorizontalScroll;  
	TableLayout headerTable;
	TableLayout bodyTable;	
	Context context;		
	
	/**
	 * Both arrays are sized from header.size() when the object is created, so the header list must
	 * already be loaded. They have one slot more than there are visible columns, because header
	 * entry 0 is never shown.
	 */
	int[] headerCellsWidth = new int[header.size()];
	int[] maxCellsWidth = new int[header.size()];
	
	/**
	 * The order of steps matters. Ids must be set before addComponentToMainLayout uses the header
	 * id for the BELOW rule. The header row must exist before populateBodyTable, which reads its
	 * cell count. Both tables must be filled before any measuring. Column stretching is switched
	 * on only after the minimum widths are fixed.
	 */
	public ReportTableLayout(Context context) {
		super(context);
		this.context = context;
		initComponents();
		setComponentsId();
		setScrollViewAndHorizontalScrollViewTag(); 
		headerHorizontalScroll.addView(headerTable);
		bodyScroll.addView(bodyHorizontalScroll);
		bodyHorizontalScroll.addView(bodyTable);
		addComponentToMainLayout();
		setBackgroundColor(Color.WHITE);	
		populateHeaderTable();
		populateBodyTable();	
		getMaxCellsWidth();
		resizeHeaderCellsWidth();
		headerTable.setStretchAllColumns(true);
		bodyTable.setStretchAllColumns(true);
	}
	/**
	 * Both horizontal scrollers and the vertical scroller are subclasses that override
	 * onScrollChanged to keep the header and body in step.
	 */
	private void initComponents() {
		headerTable = new TableLayout(context);
		bodyTable = new TableLayout(context);
		headerHorizontalScroll = new MyHorizontalScrollView(context);
		bodyHorizontalScroll = new MyHorizontalScrollView(context);
		bodyScroll = new MyScrollView(context);
		headerHorizontalScroll.setBackgroundColor( Color.LTGRAY );
	}
	private void setComponentsId() {
		headerHorizontalScroll.setId(R.id.header_horizontal_scroll);
		bodyScroll.setId(R.id.body_scroll);
	}
	private void setScrollViewAndHorizontalScrollViewTag() {
		headerHorizontalScroll.setTag(HEADER_HORIZONTAL_SCROLL);  
		bodyHorizontalScroll.setTag(BODY_HORIZONTAL_SCROLL);
		bodyScroll.setTag(BODY_SCROLL);
	}
	/**
	 * The header scroller sits at the top and the body scroller is anchored BELOW it by id, so the
	 * header stays in view while the body scrolls vertically.
	 */
	private void addComponentToMainLayout() {
		LayoutParams headerHorizontalScrollParam = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LayoutParams bodyScrollParam = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		bodyScrollParam.addRule(RelativeLayout.BELOW , headerHorizontalScroll.getId());
		this.addView(headerHorizontalScroll,headerHorizontalScrollParam);
		this.addView(bodyScroll,bodyScrollParam);		
	}
	private void populateHeaderTable() {		
	    headerTable.addView(populateHeaderRow());
	}	
	/**
	 * Starts at index 1, so header entry 0 gets no column and column i shows header entry i+1. For
	 * example, a header of size 5 gives four cells, from header[1] to header[4]. The alignment
	 * index passed is i-1, matching the alignment index used for body cells.
	 */
	TableRow populateHeaderRow() {
		TableRow headerRow = new TableRow(context);
		int headerSize = header.size();		
		TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		tableRowParams.setMargins(0, 0, 0, 0);
    	TextView columnName;
		for (int i = 1; i < headerSize; i++) {
			columnName = headerTextView(header.get(i), i - 1);
			columnName.setLayoutParams(tableRowParams);
			headerRow.addView(columnName);
		}
		return headerRow;
	}
    /**
     * Picks the colour by precedence, and the last assignment wins. Even rows are light gray and
     * odd rows white, a row in rowsToDelete becomes beige, and a subtotal row becomes violet even
     * if it is also flagged. For example, row 2 in both sets ends up violet. ctr is the body
     * index, which later lookups rely on.
     */
    private void populateBodyTable() {
    	int ctr = 0;    	
    	for (List<String> row : body) {
    		TableRow tableRow;
        	if(ctr % 2 == 0) {
        		tableRow = populateBodyRow(row, LIGHT_GRAY, ctr);
        	}
        	else {
        		tableRow = populateBodyRow(row, WHITE, ctr);
        	}
			if(rowsToDelete.contains(ctr)) {
				tableRow = populateBodyRow(row, BEIGE,ctr);
			}
			if(subtotalRows.contains(ctr)) {
				tableRow = populateBodyRow(row, LIGHT_VIOLET, ctr);
			}
			bodyTable.addView(tableRow);
        	ctr++;
        }
    }
    /**
     * Reads the cell values from row index 1 up to the header cell count. For a subtotal row,
     * every position holds text. For any other row, the last position holds the edit button
     * instead of the last value. Either way the row has as many cells as the header, which the
     * width code relies on.
     */
    private TableRow populateBodyRow(List<String> row, String backgroundColor, int rowNumber) {
		TableRow tableRow = new TableRow(context);
    	TextView columnData;		
		int headerColumnCount = ((TableRow) headerTable.getChildAt(0)).getChildCount();
		String personId = getPersonId(rowNumber); 
    	for (int columnIndex = 1; columnIndex <= headerColumnCount; columnIndex++) {
    		TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
    		tableRowParams.setMargins(0, 0, 0, 0);
  			
    		// the last column of a non-subtotal row holds the edit button
    		if (columnIndex == headerColumnCount && !subtotalRows.contains(rowNumber)) {
    			// The button label normally comes from requestMap for the row's request type.
    			// "Fortryd" replaces it when the row is flagged for deletion. Request type 11
    			// shows one of two approval labels, depending on isApproved.
    			String requestMapValue = requestMap.get(requestTypes.get(rowNumber));
    			if(rowsToDelete.contains(rowNumber)) requestMapValue = "Fortryd";
    			else if(requestTypes.get(rowNumber) == 11) requestMapValue = isApproved ? "Godkendt" : "Godkend";
    	    	tableRow.addView(editButton(backgroundColor, requestMapValue, rowNumber), tableRowParams);
    	    	// The button is always the final cell, so the loop stops here.
    	    	break;
	    	}
    	    // Subtotal rows get a fixed height of 75 pixels for every cell.
    	    if(subtotalRows.contains(rowNumber)) tableRowParams.height = 75;
    	    columnData = bodyTextView(row.get(columnIndex), backgroundColor, columnIndex - 1, personId);
    	    tableRow.addView(columnData, tableRowParams);
    	}
    	return tableRow;
    }
	/**
	 * For each column, the narrower side is widened to the wider one. If the widest body cell is
	 * narrower than the header cell, every body cell in that column gets the header width as its
	 * minimum. Otherwise the header cell gets the body maximum. For example, a header of 120 over
	 * a body maximum of 80 sets all body cells to at least 120. getMaxCellsWidth must already have
	 * run.
	 */
	private void resizeHeaderCellsWidth() {		
		getHeaderCellsWidth();
		// With no body rows there is nothing to align against, and row 0 is needed for the column
		// count.
		if(bodyTable.getChildCount() == 0) return;
		int columnCount = ((TableRow) bodyTable.getChildAt(0)).getChildCount();
		for (int i = 0; i < columnCount; i++) {
			if(maxCellsWidth[i] < headerCellsWidth[i]) {
				resizeBodyColumn(i, headerCellsWidth[i]);
			} else {
				((TableRow) headerTable.getChildAt(0)).getChildAt(i).setMinimumWidth(maxCellsWidth[i]);
			}
		}		
	}
	private void resizeBodyColumn(int columnIndex, int width) {
		int rowCount = bodyTable.getChildCount();
		for (int i = 0; i < rowCount; i++) {
			((TableRow) bodyTable.getChildAt(i)).getChildAt(columnIndex).setMinimumWidth(width);
		}
	}
	/**
	 * Stores the largest natural width found in each column, measured down every body row. With no
	 * rows it returns early and leaves the array at zeros.
	 */
	private void getMaxCellsWidth() {
		int rowCount = bodyTable.getChildCount();
		if(rowCount == 0) return;
		int cellCount = ((TableRow) bodyTable.getChildAt(0)).getChildCount();
		int cellWidth;
		for (int columnIndex = 0; columnIndex < cellCount; columnIndex++) {
	    	ArrayList<Integer> array = new ArrayList<Integer>();
			for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
	    			cellWidth = viewWidth(((TableRow) bodyTable.getChildAt(rowIndex)).getChildAt(columnIndex));
		    		array.add(cellWidth);
			}
	    	maxCellsWidth[columnIndex] = Collections.max(array);
		}
	}
	/**
	 * Cells of a row with an empty person id get no click handler, so only rows with a person open
	 * the person report.
	 */
	TextView bodyTextView(String textValue, String backgroundColor, int columnIndex, String personId) {
		TextView tv = new TextView(context);
		tv.setBackgroundColor(Color.parseColor(backgroundColor));
		tv.setText(textValue);
		tv.setGravity(getColumnAlignment(columnAlignment.get(columnIndex)) | Gravity.CENTER_VERTICAL);
		tv.setPadding(5, 5, 15, 5);
		if(!personId.isEmpty()) {
			onCellClick(tv, personId);
		}
		return tv;
	}
	TextView headerTextView(String textValue, int columnIndex) {
		TextView tv = new TextView(context);
		tv.setBackgroundColor(Color.WHITE);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setText(textValue);	
		tv.setGravity(getColumnAlignment(columnAlignment.get(columnIndex)) | Gravity.CENTER_VERTICAL);
		tv.setPadding(5, 5, 5, 5);
		return tv;
	}
	/**
	 * Clicks are routed by the request type recorded for the row when the button was built. Type 0
	 * toggles the delete flag on the server. Type 11 starts the approval flow, unless the document
	 * is already approved. Any other type opens the request type picker. The row index comes from
	 * the row's position in bodyTable, which matches the body list index because the rows were
	 * added in body order.
	 */
	Button editButton(String backgroundColor, String buttonText, int rowNumber) {
		final Button button = new Button(context);				
		button.setTextColor(Color.parseColor(BLUE));		
		if(isApproved) button.setTextColor(Color.DKGRAY);
		button.setText(buttonText);
		button.setTextSize(14);
		button.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		button.setBackgroundColor(Color.parseColor(backgroundColor));
		button.setGravity(Gravity.RIGHT|Gravity.CENTER);
		button.setTransformationMethod(null);
		button.setPadding(0, 0, 10, 0);
		final int requestRow = rowNumber;
		button.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				TableRow row = ((TableRow) v.getParent());
				int rowIndex = bodyTable.indexOfChild(row);
				// Column 0 of a body row holds the id that is sent to the server, and it is never
				// displayed.
				String personId = body.get(rowIndex).get(0);
				int requestTypeId = requestTypes.get(requestRow); 
				if (requestTypeId == 0) {
					if (rowsToDelete.contains(rowIndex)) {
						new PostEdit(rowIndex, button).execute(RESET_FLAG, personId);
					}
					else {
						new PostEdit(rowIndex, button).execute(SET_FLAG, personId);
					}
				} else if(requestTypeId == 11) {
					if(isApproved) {
						button.setTextColor(Color.DKGRAY);
					} else {
						showResponsiblesDialog();
					}
				} else {
					showRequestDialog(rowIndex, button, personId);
					Log.i("....", requestTypes.get(requestRow) + "");
				}
			}
		});
		return button;
	}
	
	/**
	 * Applies the same colour precedence as populateBodyTable to every existing cell after the
	 * shared sets change, rather than rebuilding the rows. Each cell is cast to TextView, which
	 * also covers the edit button, since Button extends TextView. Row 0's cell count is used for
	 * every row, which assumes at least one row.
	 */
	void rowColoring() {
		int rowCount = bodyTable.getChildCount();
		int cellCount = ((TableRow) bodyTable.getChildAt(0)).getChildCount();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			TableRow row = ((TableRow) bodyTable.getChildAt(rowIndex));
			for(int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
				TextView tv = ((TextView) (row.getChildAt(cellIndex)));
				String color = (rowIndex % 2 == 0) ? LIGHT_GRAY : WHITE;
				if(rowsToDelete.contains(rowIndex)) color = BEIGE;
				if(subtotalRows.contains(rowIndex)) color = LIGHT_VIOLET;				
				tv.setBackgroundColor(Color.parseColor(color));				
			}
		}
	}	
	/**
	 * Before the report screen opens, the click sets reportType to 0, stores this person in
	 * DataLayer.personId and clears Global.reportLoaded.
	 */
	void onCellClick(TextView textView, final String personId) {		
		textView.setClickable(true);
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("person id", personId);
				reportType = 0; DataLayer.personId = personId;
				Global.reportLoaded = false;
				Intent nextScreen = new Intent(context, ReportActivity.class);
				context.startActivity(nextScreen);
			}
		});		
	}
	/**
	 * The person id of a body row, or "" when the row has none.
	 */
	private String getPersonId(int rowNumber) {
		String personId = rowNumber < personIds.size() ? personIds.get(rowNumber) : null;
		return personId == null ? "" : personId;
	}
	private void getHeaderCellsWidth() {
		int columnCount = ((TableRow) headerTable.getChildAt(0)).getChildCount();
		for (int i = 0; i < columnCount; i++) {
			headerCellsWidth[i] = viewWidth(((TableRow) headerTable.getChildAt(0)).getChildAt(i));
		}
	}
	/**
	 * Measures with an unspecified spec on both axes, so the result is the view's natural content
	 * width, not limited by its parent.
	 */
	private int viewWidth(View v) {
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return v.getMeasuredWidth();
	}
	/**
	 * List positions start at 0 but the request type id sent is position + 1. For example, tapping
	 * the third entry sends "3". That id is stored in requestTypes once the post succeeds.
	 */
	protected void showRequestDialog(final int rowIndex, final Button button, final String personId) {
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(context);
		final List<String> list = requestText;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.request_list, null);
		alert.setView(view);
		final ListView listView = view.findViewById(R.id.request_list_view);
		populateList(view, list);
		final AlertDialog dialog = alert.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long itemId) {
				String id = Integer.toString(position + 1);
				new PostEdit(rowIndex, button).execute(SET_REPORT_TYPE, personId, id);
				dialog.dismiss();
			}
			
		});
	}
	/**
	 * The chosen list entry is used as the customer number for the credentials request, which in
	 * turn opens the approval code dialog when it finishes.
	 */
	protected void showResponsiblesDialog() {
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(context);	
		TextView title = new TextView(context);
		title.setTextColor(ContextCompat.getColor(context, android.R.color.black));
		title.setTextSize(18);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		title.setPadding(0, 30, 0, 50);
		title.setLayoutParams(params);
		title.setText("Vælg kundenummer");
		title.setGravity(Gravity.CENTER);
		alert.setCustomTitle(title);
		final List<String> list = responsibles;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.request_list, null);
		alert.setView(view);
		final ListView listView = view.findViewById(R.id.request_list_view);
		listView.setPadding(20, 0, 20, 0);
		populateList(view, list);
		final AlertDialog dialog = alert.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
				String customerNumber = list.get(position);
				new GetDocumentCredentials().execute(customerNumber);
				dialog.dismiss();
			}
		});
	}
	/**
	 * The length filter caps the input at four characters, but the input type is plain text, so
	 * the characters are not limited to digits.
	 */
	protected void showApprovalCodeDialog() {
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(context);
		alert.setTitle("Indtast 4-cifret nummer");	
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		input.setHint("4 cifre");
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        String value = input.getText().toString();
		        new SetDocumentApproval().execute(value);
		    }
		});
		alert.setNegativeButton("Annuller", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});	
		// The dialog is created before the focus listener is attached, because the listener needs
		// its window to force the soft keyboard open.
		final AlertDialog dialog = alert.create();
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			    if(hasFocus) { 
			        dialog.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);    
			    }				
			}
		});
		dialog.show();
	}
	/**
	 * Both dialogs inflate the same layout, so the list view is looked up again inside the
	 * inflated view.
	 */
	private void populateList(View view, List<String> list) {
		ListView listView = view.findViewById(R.id.request_list_view);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, list);
		listView.setAdapter(adapter);
	}
	/**
	 * Sends one edit for a single body row. params[0] picks the endpoint, params[1] is the person
	 * id, and params[2] is the request type id, needed only for SET_REPORT_TYPE. On success,
	 * onPostExecute updates the shared row state and the button label, then recolors every row.
	 */
	class PostEdit extends AsyncTask<String, String, String> {
		
		private Button editButton;
		private ProgressDialog progressDialog;
		private SharedPreferences settings;
		private Util util;
		private int rowNumber;
		private int requestType; 
		private String operation = "";
		/**
		 * Stays 0 when no request is sent or the request fails before a response arrives, and 0
		 * then leads to the error dialog.
		 */
		private int statusCode = 0;
		
		public PostEdit(int rowNumber, Button editButton) {
			this.rowNumber = rowNumber;
			this.editButton = editButton;
			progressDialog = new ProgressDialog(context);
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			util = new Util(); 
		}
		
		@Override
		protected String doInBackground(String... params) {
	        try {
	        	// A blank "ipUri" preference falls back to a built-in host, and every URL is https
	        	// on that host.
	        	String ipUri = settings.getString("ipUri", "");
	        	if(ipUri.isEmpty() || ipUri.trim().isEmpty()) {
	        		ipUri = "www.report-api.example";	
	        	}
	        	String url = "";
	    		if(params[0] == SET_FLAG) {
	    			operation = SET_FLAG;
	    			url = "https://" + ipUri + "/" + "api/Report/setRequestFlag";
	    		}
	    		else if(params[0] == RESET_FLAG){
	    			operation = RESET_FLAG;
	    			url = "https://" + ipUri + "/" + "api/Report/resetRequestFlag";
	    		}
	    		else {
	    			operation = SET_REPORT_TYPE;
	    			requestType = Integer.parseInt(params[2]);
	    			url = "https://" + ipUri + "/" + "api/Report/setRequestType";
	    		}	        	
	            URL requestUrl = new URL(url);
	            HttpsURLConnection con = (HttpsURLConnection) requestUrl.openConnection();
	            con.setDoOutput(true);
	            con.setDoInput(true);
	            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
	            con.setRequestMethod("POST");
	            
	            String mobilePhoneNumber = settings.getString("mobilePhoneNumber", "");
				String companyNumber = settings.getString("phoneNumber", "");
				// The body is only written when both phone preferences are non-blank. Otherwise
				// the connection is left unsent, statusCode stays 0, and the user sees the error
				// dialog.
				if (!mobilePhoneNumber.isEmpty() && !mobilePhoneNumber.trim().isEmpty() && !companyNumber.isEmpty() && !companyNumber.trim().isEmpty()) {
		            JSONObject json = new JSONObject();
		            json.put("id", params[1]);
		            // The JSON body holds the id, plus requestType only for the type change
		            // operation.
		            if(operation == SET_REPORT_TYPE) json.put("requestType", params[2]);
					String post = json.toString();
					DataOutputStream os = new DataOutputStream(con.getOutputStream());
					os.writeBytes(post);
					os.flush();
					os.close();
					statusCode = con.getResponseCode();
					Log.i("Http status code: ", String.valueOf(statusCode));
				}
	        } catch (Exception e) {
	            Log.v("POST Error: ", e.toString());
	        }
	        return "";
		}	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any 2xx status counts as success. The flag set, the flag removal and the type change
			// each update the shared state that the button label and row colours are computed
			// from.
			if(operation == SET_FLAG) {
				if (statusCode >= 200 && statusCode < 300) {
					rowsToDelete.add(rowNumber);
					editButton.setText("Fortryd");
		        }
		        else {
		        	util.showDialog(context, "Http post error");
		        }
			}
			else if(operation == RESET_FLAG){
				if (statusCode >= 200 && statusCode < 300) {
					// Boxing the row number removes the entry equal to that number rather than,
					// for a list, the entry at that position.
					rowsToDelete.remove(new Integer(rowNumber));
					// Restores the label from requestMap, the same lookup used when the button was
					// built.
					editButton.setText(requestMap.get(requestTypes.get(rowNumber)));
		        }
		        else {
		        	util.showDialog(context, "Http post error");
		        }
			}
			else {
				if (statusCode >= 200 && statusCode < 300) {
					requestTypes.set(rowNumber, requestType);
					editButton.setText(requestMap.get(requestType));
		        }
		        else {
		        	util.showDialog(context, "Http post error");
		        }
			}
			
			// Runs after every outcome, so a newly flagged or unflagged row shows beige or its
			// normal colour straight away.
			rowColoring();
			
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Sending Data");
			progressDialog.show();
		}	
	}
	/**
	 * Fetches the SMS id for the approval flow with a GET request; params[0] is the customer
	 * number from the responsibles dialog. onPostExecute always opens the approval code dialog
	 * afterwards, even after an error, so the later approval post may go out without an SMS id.
	 */
	private class GetDocumentCredentials extends AsyncTask<String, String, String> {
	    String serverResponse;
	    int statusCode;
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    ProgressDialog progressDialog = new ProgressDialog(context);
	    Util util = new Util();
	    
	    public GetDocumentCredentials() {
		}
	    
	    @Override
	    protected String doInBackground(String... params) {	    	
	        URL url;
	        HttpsURLConnection connection = null;
	        try {
	        	String ipUri = settings.getString("ipUri", "");
	        	if(ipUri.isEmpty() || ipUri.trim().isEmpty()) {
	        		ipUri = "www.report-api.example";	
	        	}
	        	String mobilePhoneNumber = settings.getString("mobilePhoneNumber", "");
				String companyNumber = settings.getString("phoneNumber", "");
				// With either phone preference blank, it returns before any request, leaving
				// statusCode 0 and serverResponse null.
				if (mobilePhoneNumber.isEmpty() || mobilePhoneNumber.trim().isEmpty() || companyNumber.isEmpty() || companyNumber.trim().isEmpty()) {
				    return "";
				}
				// A pending DataLayer.personId replaces the person number from the settings and is
				// cleared here, so it is used for only one request.
				if(!personId.isEmpty()) {
					mobilePhoneNumber = personId;
					personId = "";
				} 
				String companyNo = URLEncoder.encode(companyNumber,"utf-8");
				String personNo = URLEncoder.encode(mobilePhoneNumber,"utf-8");
				// The customer number is reformatted by Util.formatPhoneNumber before URL
				// encoding, and each of the three query values is encoded separately.
				String customerNumber = util.formatPhoneNumber(params[0]);
				customerNumber = URLEncoder.encode(customerNumber,"utf-8");
				String path = "api/DocumentApproval?companyNumber=" + companyNo + "&personNumber=" + personNo+ "&customerNumber=" + customerNumber;
                url = new URL("https://" + ipUri + "/" + path);
				Log.i("GetReport url", url +"");
	            connection = (HttpsURLConnection) url.openConnection();
	            statusCode = connection.getResponseCode();
	            // The body is read only on status 200. Any other status leaves serverResponse
	            // null, so parseJSON does nothing.
	            if (statusCode == 200) {
	                InputStream response = connection.getInputStream();
	                serverResponse = readStream(response);
	            }
	        } catch (MalformedURLException error) {
	            error.printStackTrace();
	            return null;
	        } catch (IOException error) {
	            error.printStackTrace();
	            return null;
	        } finally {
	            if (connection != null) {
    	            connection.disconnect();
    	        }
	        }
	        // The result is always null. Success is passed on through statusCode and
	        // serverResponse, not through the return value.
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
	    	parseJSON();
	        if(statusCode == 200) {
	        	Toast.makeText(context, "Received data, status code: " + statusCode, Toast.LENGTH_LONG).show();
	        }
	        else {
	        	util.showDialog(context, "Error getting data, status code: " + statusCode);
	        }
	        showApprovalCodeDialog();
            Log.i("HttpGet Post Execute", "???????????????????????????");
            if (progressDialog.isShowing())
        		progressDialog.dismiss();
	    }
	    
	    /**
	     * Joins the lines without separators. If reading fails partway, it returns whatever had
	     * been read by then.
	     */
	    private String readStream(InputStream is) {
	        StringBuffer buffer = new StringBuffer();
	        BufferedReader reader = null;

	        try {
	            reader = new BufferedReader(new InputStreamReader(is));
	            String line;
	            
	            while ((line = reader.readLine()) != null) {
	                buffer.append(line);
	            }
	        } catch (IOException error) { 
	            error.printStackTrace();
	        } finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException error) {
	                    error.printStackTrace();
	                }
	            }
	        }
	        return buffer.toString();
	    }
	    
	    /**
	     * Returns null both when the key is missing and when it holds JSON null. The caller stores
	     * that null directly.
	     */
	    String checkStringNull(JSONObject jsonObject, String name) {
	    	String value = null;
	    	try {
	    		if(!jsonObject.isNull(name)) {
	    			value = jsonObject.getString(name);
	    		}	    		
	    	} catch(JSONException error) {
	            error.printStackTrace();
	    	}
	    	return value;
	    }
	    
	    /**
	     * Expects a JSON object and stores its "smsID" value in the shared smsId, which
	     * SetDocumentApproval then sends. Malformed JSON is only printed, leaving smsId unchanged.
	     */
	    void parseJSON() {
	    	if(serverResponse == null) return;
	        final String SMS_ID = "smsID";
	        try {	            
		        JSONObject jsonObjectHeader = new JSONObject(serverResponse);
	            smsId = checkStringNull(jsonObjectHeader, SMS_ID);
		    } catch (JSONException error) {
		        error.printStackTrace();
		    }
	    }    
	}
	
	/**
	 * Posts the SMS id, the entered code and infoRowId, then reads the approval result from the
	 * response. On success it shows a message based on the resulting isApproved and offers to
	 * reopen the report.
	 */
	class SetDocumentApproval extends AsyncTask<String, String, String> {
		
		private ProgressDialog progressDialog;
		private SharedPreferences settings;
		private Util util;
		private int statusCode = 0;
		private String serverResponse;
		
		public SetDocumentApproval() {
			progressDialog = new ProgressDialog(context);
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			util = new Util();
		}
		
		@Override
		protected String doInBackground(String... params) {
	        try {
	        	String ipUri = settings.getString("ipUri", "");
	        	if(ipUri.isEmpty() || ipUri.trim().isEmpty()) {
	        		ipUri = "www.report-api.example";	
	        	}
	        	String url = "https://" + ipUri + "/" + "api/DocumentApproval";
	            URL requestUrl = new URL(url);
	            HttpsURLConnection con = (HttpsURLConnection) requestUrl.openConnection();
	            con.setDoOutput(true);
	            con.setDoInput(true);
	            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
	            con.setRequestMethod("POST");	            

	            JSONObject json = new JSONObject();
	            json.put("smsID", smsId);
	            json.put("approvalCode", params[0]);
	            json.put("reportRequestId", infoRowId);
				// The shared smsId and infoRowId are reset to "" and -1 right after the body is
				// serialized, so each pair is used in only one post, whatever the outcome.
				String post = json.toString(); smsId = ""; infoRowId = -1;
				DataOutputStream os = new DataOutputStream(con.getOutputStream());
				os.writeBytes(post);
				os.flush();
				os.close();
				statusCode = con.getResponseCode();
				Log.i("Http status code: ", String.valueOf(statusCode));
	            // isApproved is updated only on exactly 200. Any other 2xx still shows the confirm
	            // dialog, but with the previous isApproved value.
	            if (statusCode == 200) {
	                InputStream response = con.getInputStream();
	                serverResponse = readStream(response);
	                parseJSON();
	            }
	        } catch (Exception e) {
	            Log.e("POST Error: ", e.toString());
	        }
	        return "";
		}	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(statusCode >= 200 && statusCode < 300) {
				String message = !isApproved ? "Dokumentet blev ikke godkendt, prøv igen" : "Dokumentet er godkendt";
				showConfirmDialog(message);
		    }
		    else {
		    	util.showDialog(context, "Http post error");
		    }
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Sending Data");
			progressDialog.show();
		}

		private String readStream(InputStream is) {
	        StringBuffer buffer = new StringBuffer();
	        BufferedReader reader = null;

	        try {
	            reader = new BufferedReader(new InputStreamReader(is));
	            String line;
	            
	            while ((line = reader.readLine()) != null) {
	                buffer.append(line);
	            }
	        } catch (IOException error) { 
	            error.printStackTrace();
	        } finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException error) {
	                    error.printStackTrace();
	                }
	            }
	        }
	        return buffer.toString();
	    }
	    
	    /**
	     * Expects a JSON array and reads "isApproved" from its first element. An empty array or a
	     * missing key throws JSONException, which is only printed, so isApproved keeps its old
	     * value.
	     */
	    void parseJSON() {
	    	if(serverResponse == null) return;
	    	try {
				JSONArray jsonArray = new JSONArray(serverResponse);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				isApproved = jsonObject.getBoolean("isApproved");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}
	/**
	 * Pressing Close starts ReportActivity again, so the report is shown with the updated approval
	 * state.
	 */
	private void showConfirmDialog(String message) {
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(context);
		alert.setTitle(message);		
		alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
				Intent nextScreen = new Intent(context, ReportActivity.class);
		    	context.startActivity(nextScreen);
		        dialog.cancel();
		    }
		});
		alert.show();
	}
	/**
	 * Maps a DataLayer alignment code to a Gravity value: 0 is left, 1 is right, 2 is centre, and
	 * any other value is also left.
	 */
	private int getColumnAlignment(int alignValue) {
		int gravity = Gravity.LEFT;
		switch(alignValue) {
			case 0:
				gravity = Gravity.LEFT;
				break;
			case 1:
				gravity = Gravity.RIGHT;
				break;
			case 2:
				gravity = Gravity.CENTER;
				break;	
		}
		return gravity;
	}
	/**
	 * Both horizontal scrollers share this class. The one tagged as the header scrolls the body,
	 * and the other scrolls the header. The partner's own onScrollChanged then scrolls back to the
	 * same x position. The loop stops there, because scrolling to the current position reports no
	 * change.
	 */
	class MyHorizontalScrollView extends HorizontalScrollView{  
        public MyHorizontalScrollView(Context context) {
			super(context);
		}
		// keeps header and body scrolled to the same horizontal position
		@Override  
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {  
            if(((String)getTag()).equalsIgnoreCase(HEADER_HORIZONTAL_SCROLL)){  
            	bodyHorizontalScroll.scrollTo(l, 0);  
            }else{  
                headerHorizontalScroll.scrollTo(l, 0);  
            }  
        }  
    }
	/**
	 * Reads its tag as a String, so the tag must be set before any scroll event arrives, which the
	 * constructor does.
	 */
	class MyScrollView extends ScrollView{  
        public MyScrollView(Context context) {  
			super(context);
		}
		@Override  
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {  
            if(((String)getTag()).equalsIgnoreCase("scroll view c")){
            	bodyScroll.scrollTo(0, t);  
            }
        }  
    }
}
