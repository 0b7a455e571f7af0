/*
 * Helper methods for an Android messaging client: sending text or picture messages to a single
 * number kept in default shared preferences, recording and formatting the current time, small
 * string and stack manipulations, a version number, and an HTML-titled dialog. sendSMS and sendMMS
 * both read the target number through getPhoneNumber, and failures in either show a toast rather
 * than propagating. The string helpers operate on space- and newline-separated text and several
 * assume their input already has the expected separators.
 */
package dk.mivemex.client;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;

public class Utilities {
	
	
	protected void sendSMS(String message, Context context) {
		// An unset preference yields an empty number, which is still passed to the SMS manager.
		String phoneNumber = getPhoneNumber(context);
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(phoneNumber, null, message, null, null);
		}
		catch(Exception ex) {
			Toast.makeText(context, "Sending SMS failed. ", Toast.LENGTH_LONG).show();
			ex.printStackTrace();		
		}
	}

	protected void sendMMS(Context context, String message) {
		String phoneNumber = getPhoneNumber(context);
		// Always attaches the fixed file photo.jpg from the public Pictures directory, exposed
		// through the FileProvider authority in Constants.FILE_PROVIDER.
		File imagePath = new File(Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), "photo.jpg");
		try {
			Intent mmsIntent = new Intent(Intent.ACTION_SEND);
			mmsIntent.putExtra("address", phoneNumber);
			mmsIntent.putExtra("sms_body", message);
			mmsIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Constants.FILE_PROVIDER, imagePath));
			mmsIntent.setType("image/jpg");
			// The read-permission flag lets the receiving app open the content URI, and NEW_TASK
			// allows starting from a non-activity context.
			mmsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(mmsIntent);
		}
		catch (Exception e) {
			Toast.makeText(context, "Sending MMS failed. ", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	private String getPhoneNumber(Context context)  {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("phoneNumber", "");		
	}

	protected void readSmsInbox(Context context) {
	}
	
	protected void setCurrentDate(Context context) {
		AppSharedPreferences appSharedPreferences = new AppSharedPreferences();
		long timestamp = (new Date()).getTime();
		// Stored as epoch milliseconds under the key "lastDate".
		appSharedPreferences.setLong(context, "lastDate", timestamp);
	}

	protected String getCurrentTime() {
		Date date = new Date();
		// Yields 12 digits in the default time zone, e.g. 2:05 pm on 7 March 2024 becomes
		// "202403071405".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");	    
		return sdf.format(date);
	}

	protected String removeLastLine(String text) {
		// A newline at index 0 is kept, so "\nabc" is returned unchanged, while "a\nb" becomes
		// "a".
		if (text.lastIndexOf("\n") > 0)
			text = text.substring(0, text.lastIndexOf("\n"));
		return text;
	}
	
	protected String joinArray(String[] text, String delimiter) {
		// Uses only the first two elements and needs at least two.
		return text[0] + delimiter + text[1];
	}

	protected String getFirstWord(String text) {
		String ret = "";
		if (text.contains(" ")) {
			// Without a space the result is "", so a single word yields nothing; "hi there" yields
			// "hi".
			ret =  text.substring(0, text.indexOf(" "));
		}
		return ret;
	}
	
	protected String removeLastWord(String text) {
		text = text.trim();
		// After trimming there must be a space, otherwise substring(0, -1) throws.
		text = text.substring(0, text.lastIndexOf(" "));
		return text;
	}
	
	protected String convertStackToString(Stack<String> stack, String delimiter) {
		String ret = "";
		// Iterates bottom to top and appends the delimiter after every item, so ["a","b"] with ","
		// gives "a,b,".
		for (String item : stack) {
			ret +=  item + delimiter;
		}
		return ret;
	}

	protected String replaceWords(String text, String delimiter) {
		String ret = "";
		if (text.length() > 0) {	
			StringTokenizer st = new StringTokenizer(text);
			// countTokens stays constant since no token is consumed, so "a b c" with "*" yields "*
			// * * ".
			for (int i = 0; i < st.countTokens(); i++) {
				ret += delimiter + " ";
			}
		}
		return ret;		
	}
		
	protected int getVersion() {
		String versionName = "1.3.5";
		String versionCode = null;
		if (versionName == null || versionName.isEmpty()) {
			versionCode = "40";
		}
		else {
			// "1.3.5" becomes "135", then the "11" prefix makes 11135.
			versionCode = versionName.replace(".", "");
		}
		versionCode = "11" + versionCode;
		return Integer.parseInt(versionCode);		
	}
	
    @SuppressWarnings("deprecation")
	public static Spanned fromHtml(String htmlText) {
    	Spanned result = null;
    	
    	// API 24 and later require a mode flag; legacy mode matches the older single-argument
    	// parsing.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    		result = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
    	} else {
    		result = Html.fromHtml(htmlText);
    	}
    	
        return result;
    }
	
	protected void showDialog(Context context, String html) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(fromHtml(html));
	    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
	 	   @Override
	 	   public void onClick(DialogInterface dialog, int which) {
	 		   dialog.cancel();
	 	   }
	    });  
	    builder.show();	

	}

	protected Stack<String> fillStack(ArrayList<String> array, int top) {
		Stack<String> ret = new Stack<String>();
		// at least top + 1 items must exist
		if (top >= array.size())
			return ret;
		// Pushes indices 0 to top-1, so size 5 with top 3 pushes three items, the item at index 2
		// ending on top.
		for (int i = 0; i < top; i++) {
			ret.push(array.get(i));
		}
		return ret;
	}

	
}
