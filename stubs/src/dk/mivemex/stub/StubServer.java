/*
 * Stand-in for the MiveMex API server, which cannot be had here: a small HTTPS server on loopback
 * (the JDK's HttpsServer) with only the calls the app makes. It keeps what it is sent in memory
 * and answers from that and from the catalog file stubs/catalog.json. The document approval code
 * that the real server sends as an SMS is printed to this server's log instead (a stand-in for an
 * SMS gateway).
 */
package dk.mivemex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    public static final List<JSONObject> regs = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static final List<JSONObject> devices = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The SMS messages "customerNumber code" that the approval calls would have sent. */
    public static final List<String> sms = Collections.synchronizedList(new ArrayList<String>());
    // smsID -> {code, personNumber}
    private static final Map<String, String[]> approvals = new HashMap<>();
    private static final Set<String> approvedPersons = new HashSet<>();
    private static final String[] REG_NAMES = {"Opgave", "Fravær", "Ind", "Ud", "Bemærkning"};
    private static final int[] REG_TYPES = {0, 30, 40, 50, 60};
    private static HttpsServer server;

    public static synchronized void start(int port) throws Exception {
        if (server != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/android/stub.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        // Under Robolectric, Conscrypt comes first and the JDK's own TLS engine cannot start there
        SSLContext sslContext = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/api/", StubServer::handle);
        server.start();
    }

    /** Forgets everything that was sent. */
    public static synchronized void clear() {
        regs.clear();
        devices.clear();
        sms.clear();
        approvals.clear();
        approvedPersons.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer = "";
        try {
            String path = exchange.getRequestURI().getPath().toLowerCase();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            boolean post = exchange.getRequestMethod().equals("POST");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (StubServer.class) {
                if (post && path.equals("/api/regs")) {
                    JSONObject reg = new JSONObject(body);
                    // registrations of a company that the server does not know are refused
                    if (company(reg.getString("Companynumber")) == null) status = 404;
                    else answer = addReg(reg).toString();
                } else if (post && path.equals("/api/device")) {
                    devices.add(new JSONObject(body));
                } else if (path.equals("/api/refs")) {
                    answer = refs(query.get("companynumber"), query.get("personnumber")).toString();
                } else if (path.equals("/api/report/getreportnames")) {
                    answer = reportNames(query.get("companynumber")).toString();
                } else if (path.equals("/api/report")) {
                    answer = report(query.get("companynumber"), query.get("personnumber"),
                            Integer.parseInt(query.get("reporttype"))).toString();
                } else if (post && path.startsWith("/api/report/")) {
                    status = edit(path.substring("/api/report/".length()), new JSONObject(body));
                } else if (!post && path.equals("/api/documentapproval")) {
                    answer = sendCode(query.get("personnumber"), query.get("customernumber")).toString();
                } else if (post && path.equals("/api/documentapproval")) {
                    answer = approve(new JSONObject(body)).toString();
                } else {
                    status = 404;
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0].toLowerCase(), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static JSONObject addReg(JSONObject reg) throws JSONException {
        reg.put("id", regs.size() + 1);
        reg.put("request", false);
        // tasks are approved by the customer (11), absence is an application (1), the rest may
        // be flagged for deletion (0)
        int type = reg.getInt("Type");
        reg.put("requestType", type == 0 ? 11 : type == 30 ? 1 : 0);
        regs.add(reg);
        return new JSONObject().put("id", reg.getInt("id"));
    }

    private static JSONObject company(String companyNumber) throws IOException, JSONException {
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), StandardCharsets.UTF_8));
        return companyNumber == null ? null : catalog.optJSONObject(companyNumber);
    }

    private static JSONArray refs(String companyNumber, String personNumber) throws IOException, JSONException {
        JSONArray refs = new JSONArray();
        JSONObject company = company(companyNumber);
        if (company == null) return refs;
        JSONArray stored = company.getJSONArray("refs");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject ref = new JSONObject(stored.getJSONObject(i).toString());
            ref.put("Companynumber", companyNumber);
            ref.put("Personnumber", personNumber);
            refs.put(ref);
        }
        return refs;
    }

    private static JSONArray reportNames(String companyNumber) throws IOException, JSONException {
        JSONArray names = new JSONArray();
        if (company(companyNumber) == null) return names;
        names.put(new JSONObject().put("reportType", 1).put("reportName", "Firma"));
        names.put(new JSONObject().put("reportType", 0).put("reportName", "Person"));
        return names;
    }

    private static JSONObject row(int rowType, int id, boolean request, int requestType, String... cols) throws JSONException {
        JSONObject row = new JSONObject().put("rowType", rowType).put("id", id)
                .put("request", request).put("requestType", requestType);
        for (int i = 0; i < cols.length; i++) {
            row.put(i == 0 ? "col_0" : "col_0" + i, cols[i]);
        }
        return row;
    }

    /**
     * Report 1 lists the company's registrations, report 0 the person's; a subtotal row closes
     * each day.
     */
    private static JSONArray report(String companyNumber, String personNumber, int reportType) throws IOException, JSONException {
        JSONArray rows = new JSONArray();
        JSONObject company = company(companyNumber);
        // a company's column alignments and request types come from its catalog entry
        rows.put(row(1, 0, false, 0, "Person", "Type", "Dato", "Tid", "Tekst")
                .put("flags", company == null ? null : company.optString("reportFlags", null)));
        TreeMap<String, List<JSONObject>> days = new TreeMap<>();
        for (JSONObject reg : regs) {
            if (!reg.getString("Companynumber").equals(companyNumber)) continue;
            if (reportType == 0 && !reg.getString("Personnumber").equals(personNumber)) continue;
            String start = reg.getString("Starttime");
            days.computeIfAbsent(start.substring(0, 8), k -> new ArrayList<>()).add(reg);
        }
        for (Map.Entry<String, List<JSONObject>> day : days.entrySet()) {
            String date = day.getKey().substring(6, 8) + "/" + day.getKey().substring(4, 6) + "/" + day.getKey().substring(0, 4);
            for (JSONObject reg : day.getValue()) {
                String start = reg.getString("Starttime");
                String text = reg.optString("Comment", "");
                for (int i = 2; i < 19 && text.isEmpty(); i++) {
                    text = reg.optString("RefNo_" + i, "");
                }
                rows.put(row(0, reg.getInt("id"), reg.getBoolean("request"), reg.getInt("requestType"),
                        reg.getString("Personnumber"), regName(reg.getInt("Type")), date,
                        start.substring(8, 10) + ":" + start.substring(10, 12), text)
                        .put("personId", reg.getString("Personnumber")));
            }
            rows.put(row(2, 0, false, 0, "I alt", day.getValue().size() + " reg.", date));
        }
        JSONArray requestTypes = company == null ? null : company.optJSONArray("requestTypes");
        if (requestTypes != null) {
            String[] names = new String[requestTypes.length()];
            for (int i = 0; i < names.length; i++) names[i] = requestTypes.getString(i);
            rows.put(row(99, 0, false, 0, names));
        }
        JSONObject info = row(100, 1, approvedPersons.contains(personNumber), 0, "Kunder");
        JSONArray responsibles = company == null ? new JSONArray() : company.getJSONArray("responsibles");
        for (int i = 0; i < responsibles.length(); i++) {
            info.put("col_0" + (i + 1), responsibles.getString(i));
        }
        rows.put(info);
        return rows;
    }

    private static String regName(int type) {
        for (int i = 0; i < REG_TYPES.length; i++) {
            if (REG_TYPES[i] == type) return REG_NAMES[i];
        }
        return Integer.toString(type);
    }

    private static int edit(String operation, JSONObject edit) throws JSONException {
        int id = edit.getInt("id");
        if (id < 1 || id > regs.size()) return 404;
        JSONObject reg = regs.get(id - 1);
        if (operation.equals("setrequestflag")) {
            reg.put("request", true);
        } else if (operation.equals("resetrequestflag")) {
            reg.put("request", false);
        } else if (operation.equals("setrequesttype")) {
            reg.put("requestType", edit.getInt("requestType"));
        } else {
            return 404;
        }
        return 200;
    }

    private static JSONObject sendCode(String personNumber, String customerNumber) throws JSONException {
        String smsId = UUID.randomUUID().toString();
        String code = String.format("%04d", new SecureRandom().nextInt(10000));
        approvals.put(smsId, new String[]{code, personNumber});
        sms.add(customerNumber + " " + code);
        System.out.println("StubServer SMS to " + customerNumber + ": " + code);
        return new JSONObject().put("smsID", smsId);
    }

    private static JSONArray approve(JSONObject approval) throws JSONException {
        String[] sent = approvals.get(approval.getString("smsID"));
        boolean approved = sent != null && sent[0].equals(approval.getString("approvalCode"));
        if (approved) approvedPersons.add(sent[1]);
        return new JSONArray().put(new JSONObject().put("isApproved", approved));
    }
}
