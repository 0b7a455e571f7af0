/*
 * Shared helpers for sending SMS and MMS to the phone number kept in default preferences, for
 * moving dates between three text formats, for small string edits and for a simple dialog. Task
 * dates use "HH:mm:ss dd/MM/yyyy", which getTaskDate writes and convertStringToDate and checkDate
 * read; registration and message dates use "yyyy-MM-dd HH:mm:ss.SSS"; "yyyyMMddHHmm" is the
 * compact form. The parsing methods catch ParseException and fall back to "", false or the current
 * time instead of throwing.
 */
package dk.mivemex.client;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;

public class Util
{
    /**
     * Sends one text to the stored number; any exception is caught and shown as a toast instead of
     * being thrown.
     */
    protected void sendSMS(String message, Context context) {
        String phoneNumber = getPhoneNumber(context);
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        } catch (Exception e) {
            Toast.makeText(context, "Sending SMS failed. ", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    protected void sendMMS(Context context, String message) {
        String phoneNumber = getPhoneNumber(context);
        // Always attaches photo.jpg from the public Pictures directory, through the FileProvider
        // since Android 7 refuses file addresses in intents. A failure shows a toast.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.jpg");
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra("address", phoneNumber);
            sendIntent.putExtra("sms_body", message);
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Constants.FILE_PROVIDER, file));
            sendIntent.setType("image/jpg");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(sendIntent);
        } catch(Exception e) {
            Toast.makeText(context, "Sending MMS failed. ", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when no number has been saved under "phoneNumber".
     */
    private String getPhoneNumber(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("phoneNumber", "");
    }

    protected void setCurrentDate(Context context) {
        AppSharedPreferences asp = new AppSharedPreferences();
        // Stores the current time as epoch milliseconds under "lastDate".
        asp.setLong(context, "lastDate", new Date().getTime());
    }

    protected String getCurrentTime() {
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        return dateFormat.format(date);
    }

    /**
     * Writes dates in the same pattern that convertStringToDate and TaskHistory sorting parse.
     */
    protected String getTaskDate() {
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
        return dateFormat.format(date);
    }

    protected void setLastRegTime(Context context) {
        AppSharedPreferences asp = new AppSharedPreferences();
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String dateString = dateFormat.format(date);
        asp.setString(context, "lastRegDate", dateString);
    }

    /**
     * Cuts from the last newline on, e.g. "a\nb" gives "a"; text with no newline, or whose only
     * one is at index 0, comes back unchanged.
     */
    protected String removeLastLine(String stringToChange) {
        if (stringToChange.lastIndexOf("\n") > 0) {
            return stringToChange.substring(0, stringToChange.lastIndexOf("\n"));
        }
        return stringToChange;
    }

    /**
     * Uses only the first two elements, so the array needs at least two, e.g. {"a", "b"} with ","
     * gives "a,b".
     */
    protected String joinArray(String[] array, String delimiter) {
        return array[0] + delimiter + array[1];
    }

    /**
     * Returns the text before the first space, e.g. "go now" gives "go", and "" when there is no
     * space.
     */
    protected String getFirstWord(String text) {
        if (text.contains(" ")) {
            int index = text.indexOf(" ");
            return text.substring(0, index);
        }
        return "";
    }

    /**
     * Trims first, then cuts at the last space, e.g. "a b c " gives "a b".
     */
    protected String removeLastWord(String text) {
        text = text.trim();
        return text.substring(0, text.lastIndexOf(" "));
    }

    /**
     * Joins the stack from bottom to top, adding the delimiter after every item including the
     * last, e.g. ["a", "b"] with "," gives "a,b,".
     */
    protected String convertStackToString(Stack<String> stack, String delimiter) {
        String matchString = "";
        Stack<String> tmpStack = new Stack<>();
        tmpStack.addAll(stack);
        for (String tmp : tmpStack) {
            matchString += tmp + delimiter;
        }
        return matchString;
    }

    /**
     * countTokens stays the same because no token is consumed, so the loop runs once per word,
     * e.g. "hello world" with "*" gives "* * ".
     */
    protected String replaceWords(String text, String replacement) {
        String result = "";
        if (text.length() > 0) {
            StringTokenizer tokenizer = new StringTokenizer(text);
            for (int i = 0; i < tokenizer.countTokens(); i++) {
                result += replacement + " ";
            }
        }
        return result;
    }

    /**
     * "1.5.6" loses its dots to give "156", and prefixing "11" gives 11156.
     */
    protected int getVersion() {
        String versionName = "1.5.6";
        String patch = versionName.isEmpty() ? "62" : versionName.replace(".", "");
        String versionString = "11" + patch;
        return Integer.parseInt(versionString);
    }

    /**
     * From Android N on the legacy mode flag is passed; older versions use the one-argument form.
     */
    public static Spanned fromHtml(String html){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    protected void showDialog(Context context, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Pushes the first matches items, so item matches - 1 ends on top, e.g. 3 over a 5 item list
     * pushes items 0, 1 and 2. When matches is equal to or larger than the list size the stack
     * comes back empty.
     */
    protected Stack<String> fillStack(ArrayList<String> taskList, int matches) {
        Stack<String> tmpStack = new Stack<>();
        if (matches >= taskList.size()) return tmpStack;
        for (int i = 0; i < matches; i++) {
            tmpStack.push(taskList.get(i));
        }
        return tmpStack;
    }

    /**
     * True when the message date is later than the newest task date (index 0, since getArray sorts
     * newest first) or when there is no history. A parse failure in either date leaves false.
     */
    protected boolean checkDate(String messageDateString, Context context) {
        Log.i("messageDateString", messageDateString);
        boolean check = false;
        TaskHistory taskHistory = new TaskHistory();
        try {
            ArrayList<TaskHistoryObject> taskList = taskHistory.getArray(context);
            if (taskList.size() > 0) {
                String taskDate = taskList.get(0).date;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
                Date messageDateDate = format.parse(messageDateString);
                Date taskDateDate = format1.parse(taskDate);
                if (messageDateDate.compareTo(taskDateDate) > 0) {
                    check = true;
                }
            } else {
                check = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Converts a registration date to task format, e.g. "2020-02-01 12:34:56.789" gives "12:34:56
     * 01/02/2020"; a parse failure gives "".
     */
    protected String formatDate(String dateString) {
        String sendText = "";
        try {
            // Parse it
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = format.parse(dateString);

            format.applyPattern("HH:mm:ss dd/MM/yyyy");
            sendText = format.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sendText;
    }

    /**
     * Same input format, compact output, e.g. "2020-02-01 12:34:56.789" gives "202002011234"; a
     * parse failure gives "".
     */
    protected String mivemexDateFormat(String date) {
        String sendText = "";
        try {
            // Parse it
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date tmp = format.parse(date);
            format.applyPattern("yyyyMMddHHmm");
            sendText = format.format(tmp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sendText;
    }

    /**
     * Text that does not parse gives the current time.
     */
    protected Date convertStringToDate(String date) {
        Date tmp = new Date();
        try {
            // Parse it
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
            tmp = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * A leading "00" becomes "+", e.g. "004512" gives "+4512"; "00" alone is unchanged since more
     * than two characters are needed.
     */
    protected String formatPhoneNumber(String phone) {
        if (phone.length() > 2 && phone.substring(0, 2).equals("00")) {
            return "+" + phone.substring(2);
        }
        return phone;
    }

    /**
     * In multiline mode this strips whitespace at each line start (blank lines with it), drops
     * each space or tab followed by another, strips trailing spaces or tabs and trailing
     * whitespace at the end, e.g. "  a  b \n\n c" gives "a b\nc".
     */
    protected String removeWhiteSpaceMultiLine(String text) {
        return text.replaceAll("(?m)(^\\s+|[\\t\\f ](?=[\\t\\f ])|[\\t\\f ]$|\\s+\\z)", "");
    }

    /**
     * Null text or prefix, or text not starting with the prefix, returns text as passed.
     */
    protected String removePrefix(String text, String prefix) {
        if (text != null && prefix != null && text.startsWith(prefix)) {
            return text.substring(prefix.length());
        }
        return text;
    }
}
