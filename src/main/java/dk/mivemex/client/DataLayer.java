package dk.mivemex.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The report state shared by GetReportNames, ReportActivity and ReportTableLayout. Values live in
 * memory for the life of the process.
 */
public class DataLayer {
    // [reportType, reportName] pairs from GetReportNames
    public static List<List<String>> reportNames = new ArrayList<>();
    public static int reportType = 0;
    // a person chosen by a cell click; used for one request, then cleared
    public static String personId = "";
    public static String smsId = "";

    public static List<String> header = new ArrayList<>();
    public static List<List<String>> body = new ArrayList<>();
    // one alignment per header column: the header row shows header.size() - 1 = 11 columns
    public static List<Integer> columnAlignment = new ArrayList<>(Collections.nCopies(11, 0));
    public static Map<Integer, String> requestMap = new HashMap<>();
    public static List<String> requestText = new ArrayList<>();
    public static List<String> responsibles = new ArrayList<>();
    public static List<String> personIds = new ArrayList<>();
    public static List<String> absenceList = new ArrayList<>();
    public static List<Integer> rowsToDelete = new ArrayList<>();
    public static List<Integer> subtotalRows = new ArrayList<>();
    public static List<Integer> requestTypes = new ArrayList<>();
    public static boolean isApproved = false;
    public static int infoRowId = -1;
}
