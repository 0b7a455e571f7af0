/*
 * Drives the report screens end to end against the stub server. Each test stores settings, posts
 * registrations the way the buttons do, opens the report from the main menu and reads the cells of
 * the resulting table. The helpers must run in order: post sends each registration before the
 * report is fetched, so the report includes it. The tests then check state shared across screens:
 * the static DataLayer fields (columnAlignment, requestText, reportType, personId) and the regs
 * and sms lists that StubServer records.
 */
package dk.mivemex.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dk.mivemex.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppTest {

    /** Posts a registration of the type as the app's buttons do. */
    private void post(int type) {
        Reg reg = new Reg();
        reg.type = type;
        reg.startTime = new Util().getCurrentTime();
        reg.taskDate = new Util().getTaskDate();
        // The post is queued on the thread pool, and runTasks lets it finish before the caller
        // goes on, so each registration reaches the stub server before the next one is built.
        new HttpPost(context, reg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        runTasks();
    }

    private ReportTableLayout openReport(int... types) {
        return openReport(COMPANY, types);
    }

    /**
     * Every type becomes one registration before MainActivity starts. The first runTasks finishes
     * the work started by the report menu click. The second finishes the work the new
     * ReportActivity starts, and only then is the table looked up.
     */
    private ReportTableLayout openReport(String company, int... types) {
        settings(company, PERSON, SERVER);
        for (int type : types) post(type);
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_report);
        runTasks();
        ReportActivity report = next(main, ReportActivity.class);
        runTasks();
        return find(report.getWindow().getDecorView(), ReportTableLayout.class);
    }

    private TextView cell(ReportTableLayout table, int row, int column) {
        // Rows index bodyTable only; the header lives in the separate headerTable, and subtotal
        // rows count as body rows.
        return (TextView) ((TableRow) table.bodyTable.getChildAt(row)).getChildAt(column);
    }

    private TextView editButton(ReportTableLayout table, int row) {
        TableRow tableRow = (TableRow) table.bodyTable.getChildAt(row);
        // The edit button is read as the row's last child, so this keeps working whatever the
        // number of data columns.
        return (TextView) tableRow.getChildAt(tableRow.getChildCount() - 1);
    }

    @Test
    public void reportShowsHeaderRowsAndSubtotal() {
        // Two registrations give three body rows: "Ind" at row 0, "Ud" at row 1 and a subtotal row
        // "2 reg." at row 2, which has its own background colour.
        ReportTableLayout table = openReport(40, 50);
        TableRow header = (TableRow) table.headerTable.getChildAt(0);
        assertEquals("Person", ((TextView) header.getChildAt(0)).getText().toString());
        assertEquals("Tid", ((TextView) header.getChildAt(3)).getText().toString());
        assertEquals(3, table.bodyTable.getChildCount());
        assertEquals(PERSON, cell(table, 0, 0).getText().toString());
        assertEquals("Ind", cell(table, 0, 1).getText().toString());
        assertEquals("Ud", cell(table, 1, 1).getText().toString());
        assertEquals("2 reg.", cell(table, 2, 1).getText().toString());
        assertEquals(Color.parseColor("#cecee7"), color(cell(table, 2, 0)));
    }

    @Test
    public void companyWithoutReportSettingsKeepsNothingFromTheLastReport() {
        // The first report, for COMPANY, sets column 3 to alignment 1. The second company must
        // reset that value to 0, leave requestText empty and show a blank edit button, not keep
        // the previous report's values.
        openReport(30);
        assertEquals(Integer.valueOf(1), DataLayer.columnAlignment.get(3));
        // no column alignments and no request types
        ReportTableLayout table = openReport("87654321", 30);
        assertEquals("Fravær", cell(table, 0, 1).getText().toString());
        assertEquals(Integer.valueOf(0), DataLayer.columnAlignment.get(3));
        assertTrue(DataLayer.requestText.isEmpty());
        assertEquals("", editButton(table, 0).getText().toString());
    }

    @Test
    public void startFromReportOpensTheReport() {
        settings(COMPANY, PERSON, SERVER);
        // commit writes synchronously, so the flag is already stored when MainActivity reads it at
        // launch; with it set, the launch goes straight to a ReportActivity with reportType 1.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("startAppFromReport", true).commit();
        MainActivity main = launch(MainActivity.class);
        runTasks();
        next(main, ReportActivity.class);
        assertEquals(1, DataLayer.reportType);
    }

    @Test
    public void reportWithoutRowsOrNumbers() {
        // With no types nothing is posted, so the report has no rows and only a toast is shown.
        openReport();
        assertEquals("Ingen rapport data", ShadowToast.getTextOfLatestToast());

        // Empty company and person numbers make the report request end in an error dialog rather
        // than the empty-data toast.
        settings("", "", SERVER);
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_report);
        runTasks();
        assertEquals("Error getting data", text(dialog(), androidx.appcompat.R.id.alertTitle));
    }

    @Test
    public void anotherReportAndAPersonsReportOpen() {
        ReportTableLayout table = openReport(40);
        ReportActivity report = (ReportActivity) table.getContext();
        // The report menu lists the report names; picking item 1, "Person", sets reportType to 0
        // and opens a new ReportActivity.
        shadowOf(report).clickMenuItem(R.id.menu_item_report);
        ListView names = dialog().findViewById(R.id.report_list_view);
        assertEquals("Person", names.getAdapter().getItem(1));
        pick(names, 1);
        assertEquals(0, DataLayer.reportType);
        next(report, ReportActivity.class);
        runTasks();

        // Column 2 of the first table is still clickable after the switch; clicking it stores that
        // row's person in DataLayer.personId and opens that person's report.
        cell(table, 0, 2).performClick();
        assertEquals(PERSON, DataLayer.personId);
        ReportActivity person = next(report, ReportActivity.class);
        runTasks();
        ReportTableLayout personTable = find(person.getWindow().getDecorView(), ReportTableLayout.class);
        assertEquals("Ind", cell(personTable, 0, 1).getText().toString());
    }

    @Test
    public void editButtonFlagsForDeletionAndSetsRequestType() throws Exception {
        // Type 40 fills row 0 and type 30 fills row 1. The first click on row 0 sets the server's
        // request flag, changes the label and colours the row; the second click clears the flag
        // again.
        ReportTableLayout table = openReport(40, 30);
        editButton(table, 0).performClick();
        runTasks();
        assertEquals("Fortryd", editButton(table, 0).getText().toString());
        assertTrue(StubServer.regs.get(0).getBoolean("request"));
        assertEquals(Color.parseColor("#e3dec9"), color(cell(table, 0, 0)));
        editButton(table, 0).performClick();
        runTasks();
        assertEquals(false, StubServer.regs.get(0).getBoolean("request"));

        assertEquals("Ferie", editButton(table, 1).getText().toString());
        editButton(table, 1).performClick();
        ListView requests = dialog().findViewById(R.id.request_list_view);
        assertEquals(3, requests.getAdapter().getCount());
        // The row-1 dialog offers three request types; picking position 2 stores requestType 3 on
        // the server and relabels the button to that type's text.
        pick(requests, 2);
        runTasks();
        assertEquals(3, StubServer.regs.get(1).getInt("requestType"));
        assertEquals("Ret tid", editButton(table, 1).getText().toString());
    }

    private void approve(ReportTableLayout table, boolean rightCode) {
        editButton(table, 0).performClick();
        ListView customers = dialog().findViewById(R.id.request_list_view);
        assertEquals("004520304050", customers.getAdapter().getItem(0));
        pick(customers, 0);
        runTasks();
        // The last SMS the stub recorded is "<number> <code>"; the customer entry "004520304050"
        // goes out as "+4520304050".
        String[] sms = StubServer.sms.get(StubServer.sms.size() - 1).split(" ");
        assertEquals("+4520304050", sms[0]);
        // A wrong code is the sent code plus one, wrapped to four digits, so it always differs:
        // "0417" becomes "0418" and "9999" becomes "0000".
        String code = rightCode ? sms[1] : String.format("%04d", (Integer.parseInt(sms[1]) + 1) % 10000);
        Dialog codeDialog = dialog();
        assertEquals("Indtast 4-cifret nummer", text(codeDialog, androidx.appcompat.R.id.alertTitle));
        answer(codeDialog, code, DialogInterface.BUTTON_POSITIVE);
        runTasks();
    }

    @Test
    public void documentIsApprovedWithTheCodeSentToTheCustomer() {
        // A type-0 row offers approval. A wrong code first shows the retry dialog; the right code
        // then shows the confirmation.
        ReportTableLayout table = openReport(0);
        ReportActivity report = (ReportActivity) table.getContext();
        assertEquals("Godkend", editButton(table, 0).getText().toString());
        approve(table, false);
        assertEquals("Dokumentet blev ikke godkendt, prøv igen", text(dialog(), androidx.appcompat.R.id.alertTitle));

        approve(table, true);
        Dialog confirm = dialog();
        assertEquals("Dokumentet er godkendt", text(confirm, androidx.appcompat.R.id.alertTitle));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirmation's OK button, which
        // reopens the report; the new table shows the row as approved.
        shadowOf(getMainLooper()).idle();
        ReportActivity again = next(report, ReportActivity.class);
        ReportTableLayout approved = find(again.getWindow().getDecorView(), ReportTableLayout.class);
        assertEquals("Godkendt", editButton(approved, 0).getText().toString());
    }
}
