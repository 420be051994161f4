/*
 * Stand-in for the server script app.php that the app posts to (see README). Not the real server:
 * a small replacement that answers the app's request types from the plain data file app-data.txt
 * beside it, computes every figure from that data and keeps the changes of types 10 and 41 in memory.
 * Run it alone with `java stubs/AppStub.java [port]` from the project's root; tests call start(0).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppStub {
    public static final String DATA = "stubs/app-data.txt";

    // each record is one line of the data file split at '|'; its first field names its kind
    private final Map<String, List<String[]>> records = new HashMap<>();

    public AppStub(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] r = line.split("\\|", -1);
            records.computeIfAbsent(r[0], k -> new ArrayList<>()).add(r);
        }
    }

    /** Starts the stub on 127.0.0.1 (port 0: a free one); the app's address is then url(server). */
    public static HttpServer start(int port) throws IOException {
        AppStub stub = new AppStub(DATA);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = stub.answer(form(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/newint/apk_php/app.php";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + url(server));
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    synchronized String answer(Map<String, String> form) {
        Map<String, String> out = new LinkedHashMap<>();
        String[] account = null;
        for (String[] a : list("account")) {
            if (a[1].equals(form.get("login")) && a[2].equals(form.get("password"))) account = a;
        }
        if (account == null) return json(out);
        List<String[]> terminals = new ArrayList<>();
        for (String[] t : list("terminal")) {
            if (t[1].equals(account[1])) terminals.add(t);
        }
        String from = day(form.get("date1")), to = day(form.get("date2"));
        int n = 0;
        switch (String.valueOf(form.get("type"))) {
            case "0":
                for (String[] r : list("news")) {
                    out.put("topic" + n, r[1]);
                    out.put("body" + n, r[2]);
                    out.put("newsdate" + n++, r[3]);
                }
                break;
            case "1":
                out.put("balance", account[3]);
                for (String[] t : terminals) {
                    long[] sums = daily(t[2], null, null);
                    String[] keys = {"hasp_id", "hasp_address", "hasp_version", "hasp_list_number", "hasp_disp_port",
                            "hasp_billac_port", "hasp_nominal", "hasp_phone", "hasp_math_type", "hasp_maxwin",
                            "hasp_date", "hasp_disp", "hasp_billac", "hasp_status"};
                    for (int k = 0; k < keys.length; k++) out.put(keys[k] + n, t[k + 2]);
                    out.put("hasp_in_" + t[2], String.valueOf(sums[0]));
                    out.put("hasp_out_" + t[2], String.valueOf(sums[1]));
                    n++;
                }
                break;
            case "2":
                for (String[] t : terminals) {
                    if (!hasDaily(t[2], from, to)) continue;
                    long[] sums = daily(t[2], from, to);
                    out.put("hasp_report_id" + n, t[2]);
                    out.put("hasp_report_billin" + n, String.valueOf(sums[0]));
                    out.put("hasp_report_billout" + n, String.valueOf(sums[1]));
                    out.put("hasp_report_summa" + n++, String.valueOf(sums[0] - sums[1]));
                }
                break;
            case "3":
                for (String[] c : list("inc")) {
                    if (!owned(terminals, c[1]) || !within(c[2], from, to)) continue;
                    out.put("hasp_incs_id" + n, c[1]);
                    out.put("hasp_incs_summa" + n, c[3]);
                    out.put("hasp_incs_dispense" + n, c[5]);
                    out.put("hasp_incs_date" + n, c[2]);
                    out.put("hasp_incs_count500" + n++, c[4]);
                }
                break;
            case "4":
                String text = form.containsKey("text") ? form.get("text") : "";
                for (String[] s : list("sms")) {
                    if (!owned(terminals, s[2]) || !within(s[3], from, to)) continue;
                    if (!s[4].contains(text) && !s[2].contains(text)) continue;
                    out.put("hasp_sms_date" + n, s[3]);
                    out.put("hasp_sms_phone" + n, s[4]);
                    out.put("hasp_sms_summa" + n, s[5]);
                    out.put("hasp_sms_hasp" + n, s[2]);
                    out.put("hasp_sms_id" + n, s[1]);
                    out.put("hasp_sms_viplata" + n++, s[6]);
                }
                break;
            case "41":
                for (String[] s : list("sms")) {
                    if (s[1].equals(form.get("viplata")) && owned(terminals, s[2])) s[6] = "1";
                }
                out.put("viplata", form.get("viplata"));
                break;
            case "101":
                String id = form.get("hasp_id");
                if (!owned(terminals, id)) break;
                for (String[] d : list("daily")) {
                    if (!d[1].equals(id)) continue;
                    out.put("row_date_termstats" + n, d[2]);
                    out.put("row_in_termstats" + n, d[3]);
                    out.put("row_out_termstats" + n++, d[4]);
                }
                out.put("termstats", String.valueOf(n));
                n = 0;
                for (String[] c : list("inc")) {
                    if (!c[1].equals(id)) continue;
                    out.put("row_date_incs" + n, c[2]);
                    out.put("row_suminc_incs" + n, c[3]);
                    out.put("row_count_incs" + n++, c[4]);
                }
                out.put("incs", String.valueOf(n));
                n = 0;
                for (String[] s : list("sms")) {
                    if (!s[2].equals(id)) continue;
                    out.put("row_date_smski" + n, s[3]);
                    out.put("row_summa_smski" + n, s[5]);
                    out.put("row_phone_smski" + n++, s[4]);
                }
                out.put("smski", String.valueOf(n));
                break;
            case "10":
                for (String[] t : terminals) {
                    if (!t[2].equals(form.get("hasp_id"))) continue;
                    t[3] = form.get("hasp_address");
                    t[5] = form.get("hasp_list_number");
                    t[8] = form.get("hasp_nominal");
                    t[9] = form.get("hasp_phone");
                    t[10] = form.get("hasp_math_type");
                    t[11] = form.get("hasp_maxwin");
                    out.put("hasp_id", t[2]);
                }
                break;
            case "112233":
                long in = 0, outSum = 0;
                for (String[] t : terminals) {
                    long[] sums = daily(t[2], null, null);
                    in += sums[0];
                    outSum += sums[1];
                }
                out.put("hasp_balance", account[3]);
                out.put("hasp_in", String.valueOf(in));
                out.put("hasp_out", String.valueOf(outSum));
                out.put("hasp_income", String.valueOf(in - outSum));
                out.put("hasp_intname", account[4]);
                break;
        }
        return json(out);
    }

    private List<String[]> list(String kind) {
        return records.getOrDefault(kind, new ArrayList<>());
    }

    private static boolean owned(List<String[]> terminals, String id) {
        for (String[] t : terminals) {
            if (t[2].equals(id)) return true;
        }
        return false;
    }

    private boolean hasDaily(String id, String from, String to) {
        for (String[] d : list("daily")) {
            if (d[1].equals(id) && within(d[2], from, to)) return true;
        }
        return false;
    }

    /** Sums of a terminal's daily in and out, within from..to where they are given. */
    private long[] daily(String id, String from, String to) {
        long[] sums = new long[2];
        for (String[] d : list("daily")) {
            if (!d[1].equals(id) || (from != null && !within(d[2], from, to))) continue;
            sums[0] += Long.parseLong(d[3]);
            sums[1] += Long.parseLong(d[4]);
        }
        return sums;
    }

    /** "dd.MM.yyyy[ HH:mm]" as yyyyMMdd, so that days compare as text; null for none. */
    private static String day(String date) {
        if (date == null || date.length() < 10) return null;
        return date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2);
    }

    private static boolean within(String date, String from, String to) {
        String d = day(date);
        return from != null && to != null && d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
    }

    private static String json(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
