/*
 * Stand-in for the app's own dispatch backend, which does not exist here: a small working
 * replacement that serves the socket protocol (NetworkModule) and payt.php over HTTP
 * (Network.WebProc) on this machine. Every answer is worked out from state loaded from a plain
 * data file (stubs/backend/data.txt, or another file given to a run); nothing is canned.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DispatchServer {
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern REL = Pattern.compile("(today|now|month)([+-]\\d+)?( \\d\\d:\\d\\d)?");
    private static final String[] PAY = {"현금", "카드", "선결제"};

    /** Section name -> column names (from the section's first comment line) and its records. */
    private final Map<String, List<String>> cols = new HashMap<>();
    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    private final Map<String, Integer> tranNos = new HashMap<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private ServerSocket server;
    private HttpServer http;
    private String failCommand;

    public DispatchServer(String dataFile) throws IOException {
        this(Files.newBufferedReader(Path.of(dataFile != null ? dataFile : "stubs/backend/data.txt"), StandardCharsets.UTF_8));
    }

    public DispatchServer(Reader data) throws IOException {
        String sec = null;
        try (BufferedReader in = new BufferedReader(data)) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.startsWith("[")) {
                    sec = line.substring(1, line.indexOf(']'));
                    db.put(sec, new ArrayList<>());
                } else if (line.startsWith("#")) {
                    if (sec != null && !cols.containsKey(sec))
                        cols.put(sec, Arrays.asList(line.substring(1).strip().split("\\s*\\|\\s*")));
                } else if (!line.isEmpty() && sec != null) {
                    add(sec, line);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        DispatchServer s = new DispatchServer(args.length > 3 ? args[3] : null);
        s.start(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("socket " + s.getSocketPort() + ", http " + s.getHttpPort());
        Thread.currentThread().join();
    }

    /** Binds both servers to a loopback host; port 0 takes any free port. */
    public void start(String host, int socketPort, int httpPort) throws IOException {
        InetAddress addr = InetAddress.getByName(host);
        if (!addr.isLoopbackAddress())
            throw new IllegalArgumentException("listens on this machine only: " + host);
        server = new ServerSocket();
        server.bind(new InetSocketAddress(addr, socketPort));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    Thread c = new Thread(() -> serve(s));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        t.setDaemon(true);
        t.start();
        http = HttpServer.create(new InetSocketAddress(addr, httpPort), 0);
        http.createContext("/", ex -> {
            if (!ex.getRequestURI().getPath().endsWith("payt.php")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            Map<String, String> form = new HashMap<>();
            for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    form.put(kv.substring(0, i), kv.substring(i + 1));
            }
            int uno = (int) Long.parseLong(form.getOrDefault("uno", "0"), 16);
            byte[] res = crypt(uno, web(form.get("gbn"), uno, form.get("msg")));
            ex.sendResponseHeaders(200, res.length);
            ex.getResponseBody().write(res);
            ex.close();
        });
        http.start();
    }

    public int getSocketPort() {
        return server.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        try {
            server.close();
            for (Socket s : clients)
                s.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
    }

    /** The next socket request of this command fails as a database error would (others pass). */
    public synchronized void failNext(String command) {
        failCommand = command;
    }

    /** Adds one record, a data-file line of that section (e.g. a forced dispatch to "forced"). */
    public synchronized void add(String section, String line) {
        String[] v = line.split("\\|", -1);
        Map<String, String> r = new HashMap<>();
        List<String> c = cols.get(section);
        for (int i = 0; i < c.size(); i++)
            r.put(c.get(i), i < v.length ? when(v[i].strip()) : "null");
        db.get(section).add(r);
    }

    /** A call's status: waiting, requested, assigned, picked or completed (null if unknown). */
    public synchronized String callStatus(String callNo) {
        Map<String, String> c = find("calls", "no", callNo);
        return c == null ? null : c.get("status");
    }

    // ---- socket protocol ----

    private void serve(Socket s) {
        try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                ByteArrayOutputStream q = new ByteArrayOutputStream();
                q.write(buf, 0, n);
                while (in.available() > 0 && (n = in.read(buf)) > 0)
                    q.write(buf, 0, n);
                out.write(frame(answer(q.toString(StandardCharsets.UTF_8).split("\\}~", -1))));
                out.flush();
            }
        } catch (IOException e) {
            // the app went away
        } finally {
            clients.remove(s);
        }
    }

    /** LEN]~ rows joined by ###, fields by }~; LEN counts the whole reply in bytes. */
    static byte[] frame(List<String[]> rows) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            if (sb.length() > 0)
                sb.append("###");
            for (int i = 0; i < r.length; i++) {
                String v = r[i] == null || r[i].isEmpty() ? "null" : r[i];
                sb.append(i > 0 ? "}~" : "").append(v.replace("}~", "}").replace("]~", "]").replace("###", "#"));
            }
        }
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
        int len = body.length + 3;
        while (String.valueOf(len).length() + body.length + 2 != len)
            len++;
        byte[] head = (len + "]~").getBytes(StandardCharsets.UTF_8);
        byte[] all = Arrays.copyOf(head, len);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }

    synchronized List<String[]> answer(String[] q) {
        if (q[0].equals(failCommand)) {
            failCommand = null;
            return out("1000", q[0]);
        }
        try {
            return command(q);
        } catch (RuntimeException e) {
            return out("1000", q[0]);
        }
    }

    private List<String[]> command(String[] q) {
        Map<String, String> d = q.length > 1 ? find("drivers", "code", q[1]) : null;
        List<String[]> o;
        switch (q[0]) {
            case "1": // member check by phone number
                d = null;
                for (Map<String, String> r : all("drivers"))
                    if (phone(r.get("phone")).equals(phone(q[1])))
                        d = r;
                if (d == null)
                    return out("1", "0");
                o = out("1", "1");
                o.add(new String[]{d.get("code"), d.get("name"), workingDay(d), d.get("working"), d.get("balance"),
                        d.get("touch"), d.get("workType"), d.get("status"), d.get("subtractType")});
                for (Map<String, String> n : notices("0"))
                    if (!read(d, n))
                        o.add(new String[]{n.get("no"), n.get("title"), n.get("content"), n.get("date")});
                return o;
            case "2": // start ("0") or end ("1") of work
                if (d == null)
                    return fail("2", "등록되지 않은 기사입니다.");
                if (q[3].equals("0")) {
                    if (d.get("status").equals("휴무"))
                        return fail("2", "휴무일에는 출근할 수 없습니다.");
                    d.put("workingDay", q[2]);
                    d.put("working", "1");
                } else {
                    for (Map<String, String> c : all("calls"))
                        if (d.get("code").equals(c.get("driver")) && is(c, "assigned", "picked"))
                            return fail("2", "진행 중인 배차가 있어 퇴근할 수 없습니다.");
                    d.put("working", "0");
                }
                return out("2", "1");
            case "4":
                return orders(d, q);
            case "5":
                return proc(q[1], find("drivers", "code", q[2]), q[4]);
            case "6":
                Map<String, String> c6 = find("calls", "no", q[2]);
                if (c6 == null)
                    return out("6", "0");
                o = out("6", "1");
                o.add(content(c6));
                return o;
            case "7": // penalty choice
                Map<String, String> opt = null;
                for (Map<String, String> p : pending("penalties", q[1]))
                    if (p.get("no").equals(q[3]) && p.get("code").equals(q[4]))
                        opt = p;
                if (opt == null)
                    return fail("7", "처리할 위약 내역이 없습니다.");
                if (opt.get("code").equals("30"))
                    money(d, "3", opt.get("cause") + " 위약금", -num(opt.get("value")), 0, "0");
                else
                    d.put("waitUntil", LocalDateTime.now().plusMinutes(num(opt.get("value"))).format(DT));
                all("penalties").removeIf(p -> p.get("driver").equals(q[1]) && p.get("no").equals(q[3]));
                return out("7", "1");
            case "1008": // dispatched calls, "0" mine, "100" all (when the driver may see all)
                boolean everyone = q[2].equals("100") && d.get("viewAll").equals("1");
                o = out("1008", d.get("viewAll"));
                List<Map<String, String>> live = new ArrayList<>();
                for (Map<String, String> c : all("calls"))
                    if (is(c, "assigned", "picked") && (everyone || q[1].equals(c.get("driver"))))
                        live.add(c);
                live.sort(Comparator.comparing(c -> c.get("assignTime")));
                for (Map<String, String> c : live)
                    o.add(dispatched(c, d));
                return o;
            case "10":
                return completed(q);
            case "11":
                return ledger(d, q);
            case "13": // my info
                o = out("13", "1");
                o.add(new String[]{d.get("code"), d.get("name"), d.get("tel1"), d.get("tel2"), d.get("balance"),
                        d.get("workType"), d.get("status"), d.get("penalty"), d.get("cyberCode"),
                        d.get("subtractType"), d.get("working"), d.get("code")});
                return o;
            case "14": // notices, page q[3] of q[4] rows
                List<Map<String, String>> ns = notices(q[2]);
                int size = num(q[4]), from = (num(q[3]) - 1) * size;
                o = out("14", String.valueOf(ns.size()));
                for (Map<String, String> n : ns.subList(Math.min(from, ns.size()), Math.min(from + size, ns.size())))
                    o.add(new String[]{n.get("no"), n.get("title"), n.get("content"), n.get("date"), n.get("type"),
                            read(d, n) ? "1" : "0"});
                return o;
            case "16": // agency
                Map<String, String> a = agency();
                o = out("16", "1");
                o.add(new String[]{a.get("owner"), a.get("name"), a.get("tel"), a.get("address")});
                return o;
            case "17": // who is off on a day
                o = out("17", "1");
                for (Map<String, String> s : all("schedules"))
                    if (covers(s, LocalDate.parse(q[2])))
                        o.add(new String[]{find("drivers", "code", s.get("driver")).get("name"), s.get("content")});
                return o;
            case "18": // relaxation: "1" start, "0" end
                if (d.get("status").equals("휴무"))
                    return fail("18", "휴무일에는 휴식을 설정할 수 없습니다.");
                d.put("status", q[2].equals("1") ? "휴식" : "정상");
                return out("18", "1");
            case "20": // latest version
                for (Map<String, String> v : all("version"))
                    if (v.get("platform").equals(q[1]))
                        return out("20", v.get("version"));
                return out("20", "0");
            case "21": // notice read mark
                if (find("notices", "no", q[2]) == null)
                    return out("21", "0");
                if (!read(d, find("notices", "no", q[2])))
                    add("reads", q[1] + "|" + q[2]);
                return out("21", "1");
            case "22": // new schedule
                LocalDate s0 = LocalDate.parse(q[3]), s1 = LocalDate.parse(q[4]);
                if (s1.isBefore(s0))
                    return out("22", "-1", "종료일이 시작일보다 빠릅니다.");
                if (s0.isBefore(LocalDate.now()))
                    return out("22", "-1", "지난 날짜는 등록할 수 없습니다.");
                for (Map<String, String> s : all("schedules"))
                    if (s.get("driver").equals(q[1]) && !LocalDate.parse(s.get("start")).isAfter(s1)
                            && !LocalDate.parse(s.get("end")).isBefore(s0))
                        return out("22", "-1", "이미 등록된 일정과 겹칩니다.");
                add("schedules", q[1] + "|" + s0 + "|" + s1 + "|" + q[2].replace("|", "/"));
                return out("22", "1");
            case "23": // days of the month with schedules
                LocalDate m = LocalDate.parse(q[2]).withDayOfMonth(1);
                o = out("23", "1");
                for (LocalDate day = m; day.getMonth() == m.getMonth(); day = day.plusDays(1))
                    for (Map<String, String> s : all("schedules"))
                        if (covers(s, day)) {
                            o.add(new String[]{day.toString(), String.valueOf(day.getDayOfMonth())});
                            break;
                        }
                return o;
            case "24": // card terminal and the call's latest approval
                Map<String, String> c24 = find("calls", "no", q[2]), ag = agency(), ap = null;
                for (Map<String, String> r : all("approvals"))
                    if (r.get("callNo").equals(q[2]))
                        ap = r;
                String[] r24 = {q[2], q[3], ag.get("regNo"), ag.get("vanKind"), "null", c24.get("price"), "0", "null", "0",
                        ag.get("vanCode"), ag.get("catId")};
                if (ap != null) {
                    r24[4] = ap.get("approvalNo");
                    r24[5] = ap.get("amount");
                    r24[6] = ap.get("months");
                    r24[7] = ap.get("time");
                    r24[8] = ap.get("status");
                }
                o = out("24", "1");
                o.add(r24);
                return o;
            case "25": // approval ("1") or cancel ("2") result from the payment app
                if (find("calls", "no", q[2]) == null)
                    return out("25", "0");
                add("approvals", String.join("|", q[2], q[4], q[5], q[6], q[7].replace("|", "/"), now(), q[8]));
                return out("25", "1");
            case "26": // totals for a date range
                int count = 0;
                int[] sums = new int[6];
                for (Map<String, String> c : all("calls"))
                    if (q[3].equals(c.get("driver")) && is(c, "completed") && within(c.get("completeTime"), q[1], q[2]))
                        count++;
                for (Map<String, String> r : all("ledger"))
                    if (r.get("driver").equals(q[3]) && within(r.get("time"), q[1], q[2]))
                        sums[num(r.get("kind"))] -= num(r.get("amount"));
                o = out("26", "1");
                o.add(new String[]{String.valueOf(count), String.valueOf(sums[2]), String.valueOf(sums[1]), String.valueOf(sums[3])});
                return o;
            case "28": // pushes read up to this number
                all("pushes").removeIf(p -> p.get("driver").equals(q[1]) && num(p.get("no")) <= num(q[2]));
                return out("28", "1");
            case "29": // pay type change
                Map<String, String> c29 = find("calls", "no", q[2]);
                if (c29 == null || is(c29, "completed"))
                    return out("29", "-1");
                add("paychanges", String.join("|", q[2], "D", now(),
                        PAY[num(c29.get("payType"))] + " → " + PAY[num(q[3])]));
                c29.put("payType", q[3]);
                return out("29", "1");
            case "32": // memo (a completed call's too)
            case "34": // delay message
                Map<String, String> c3 = find("calls", "no", q[2]);
                if (c3 == null || q[0].equals("34") && is(c3, "completed"))
                    return out(q[0], "0");
                c3.put(q[0].equals("32") ? "note" : "delay", q[3]);
                return out(q[0], "1");
            case "33": // card transaction number
                int n = tranNos.merge(q[1] + "/" + q[2], 1, Integer::sum);
                return out("33", q[2].replace("-", "") + String.format("%04d", n));
            case "35": // withdrawal limits
                d = find("drivers", "code", q[2]);
                Map<String, String> a35 = agency();
                return out("35", d.get("balance"), a35.get("withdrawFee"), a35.get("withdrawDays"), a35.get("withdrawMax"),
                        d.get("bank"), d.get("holder"), d.get("account"), String.valueOf(withdrawable(d)), "급여/" + d.get("salary"));
            case "36": // tax rows of a year
                o = out("36", "1");
                for (Map<String, String> t : all("tax"))
                    if (t.get("driver").equals(q[1]) && t.get("month").startsWith(q[2])) {
                        int income = num(t.get("income")), it = income * 3 / 100, lt = it / 10;
                        o.add(new String[]{t.get("month"), t.get("paidDate"), String.valueOf(income), String.valueOf(it + lt),
                                String.valueOf(it), String.valueOf(lt), String.valueOf(income - it - lt)});
                    }
                return o;
            default:
                return fail(q[0], "지원하지 않는 요청입니다.");
        }
    }

    /** Command 4: a forced dispatch, penalty or push waiting for the driver, else the waiting calls nearby. */
    private List<String[]> orders(Map<String, String> d, String[] q) {
        List<String[]> o;
        if (d == null)
            return refuse("등록되지 않은 기사입니다.");
        expireHolds();
        for (Map<String, String> f : new ArrayList<>(pending("forced", q[1]))) {
            List<Map<String, String>> g = group(find("calls", "no", f.get("callNo")), d);
            if (g.isEmpty()) {
                all("forced").remove(f);
                continue;
            }
            o = out("4", "1");
            for (Map<String, String> c : g)
                o.add(detail(c, f.get("label")));
            return o;
        }
        List<Map<String, String>> pen = pending("penalties", q[1]);
        if (!pen.isEmpty()) {
            o = out("4", "2");
            for (Map<String, String> p : pen)
                if (p.get("no").equals(pen.get(0).get("no")))
                    o.add(new String[]{p.get("day"), p.get("no"), q[1], "null", p.get("code"), p.get("label"),
                            p.get("value"), "null", p.get("cause"), p.get("unit")});
            return o;
        }
        List<Map<String, String>> push = pending("pushes", q[1]);
        if (!push.isEmpty()) {
            o = out("4", "3");
            for (Map<String, String> p : push)
                o.add(new String[]{p.get("no"), p.get("status"), p.get("status").equals("200") ? p.get("title") : p.get("text"),
                        p.get("text"), p.get("noticeNo")});
            return o;
        }
        if (!d.get("working").equals("1"))
            return refuse("출근 후 이용할 수 있습니다.");
        o = out("4", "0");
        if (d.get("status").equals("휴식") || d.containsKey("waitUntil") && d.get("waitUntil").compareTo(now()) > 0)
            return o;
        int radius = num(q[2]);
        for (Map<String, String> c : all("calls")) {
            if (!is(c, "waiting") || reserved(c, null))
                continue;
            if (radius > 0 && (c.get("startLat").equals("null")
                    || meters(Double.parseDouble(q[5]), Double.parseDouble(q[6]), dbl(c.get("startLat")), dbl(c.get("startLng"))) > radius))
                continue;
            o.add(new String[]{c.get("category"), c.get("no"), c.get("store"), c.get("regTime"), c.get("store"), c.get("endArea"),
                    c.get("amount"), c.get("minutes"), c.get("group"), c.get("price"), c.get("endDetail"), c.get("endJibun"),
                    c.get("endRoad"), c.get("share"), c.get("payType"), c.get("startLng"), c.get("startLat"), c.get("endLng"),
                    c.get("endLat"), c.get("autoCall")});
        }
        return o;
    }

    /** Command 5: 1 hold, 2 agree to a forced dispatch, 3 release, 4 refuse it, 6 assign, 11 pickup, 5 complete. */
    private List<String[]> proc(String step, Map<String, String> d, String callNo) {
        Map<String, String> c = find("calls", "no", callNo);
        expireHolds();
        if (d == null || c == null)
            return fail5(step, "배차 정보를 찾을 수 없습니다.");
        String me = d.get("code");
        List<String[]> o;
        switch (step) {
            case "1":
                if (!d.get("working").equals("1"))
                    return fail5(step, "출근 후 배차를 받을 수 있습니다.");
                List<Map<String, String>> g = group(c, d);
                if (g.isEmpty() || reserved(c, null))
                    return out("5", "1");
                o = out("5", "1");
                for (Map<String, String> x : g) {
                    set(x, "requested", me, "holdTime");
                    o.add(detail(x, "일반배차"));
                }
                return o;
            case "2":
                Map<String, String> f = null;
                for (Map<String, String> x : pending("forced", me))
                    if (x.get("callNo").equals(callNo))
                        f = x;
                all("forced").remove(f);
                o = out("5", "2");
                if (f != null)
                    for (Map<String, String> x : group(c, d)) {
                        set(x, "assigned", me, "assignTime");
                        x.put("label", f.get("label"));
                        o.add(detail(x, f.get("label")));
                    }
                return o;
            case "4":
                all("forced").removeIf(x -> x.get("driver").equals(me) && x.get("callNo").equals(callNo));
                return ok5(step, "강제배차를 거절했습니다.");
            case "3":
                if (is(c, "picked", "completed") || !is(c, "waiting") && !me.equals(c.get("driver")))
                    return fail5(step, "취소할 수 없는 배차입니다.");
                for (Map<String, String> x : group(c, null))
                    if (me.equals(x.get("driver")) && is(x, "requested", "assigned"))
                        set(x, "waiting", "null", null);
                return ok5(step, "배차가 취소되었습니다.");
            case "6":
                if (!is(c, "waiting", "requested", "assigned") || !is(c, "waiting") && !me.equals(c.get("driver"))
                        || reserved(c, d))
                    return fail5(step, "이미 다른 기사에게 배차된 콜입니다.");
                for (Map<String, String> x : group(c, d))
                    set(x, "assigned", me, "assignTime");
                return ok5(step, "배차되었습니다.");
            case "11":
                if (!is(c, "assigned") || !me.equals(c.get("driver")))
                    return fail5(step, "픽업할 수 없는 배차입니다.");
                set(c, "picked", me, "pickupTime");
                return ok5(step, "픽업 처리되었습니다.");
            case "5":
                if (!is(c, "picked") || !me.equals(c.get("driver")))
                    return fail5(step, "픽업 후에 완료할 수 있습니다.");
                set(c, "completed", me, "completeTime");
                int fee = num(agency().get("callFee"));
                if (!d.get("subtractType").equals("20") && fee > 0)
                    money(d, "1", "콜 수수료 (No." + callNo + ")", -fee, num(c.get("amount")), "0");
                return ok5(step, "완료 처리되었습니다.");
            default:
                return fail5(step, "지원하지 않는 처리입니다.");
        }
    }

    /** Command 10: the driver's completed calls in a date range matching a keyword, one page. */
    private List<String[]> completed(String[] q) {
        List<Map<String, String>> hit = new ArrayList<>();
        int total = 0;
        for (Map<String, String> c : all("calls"))
            if (q[1].equals(c.get("driver")) && is(c, "completed") && within(c.get("completeTime"), q[2], q[3])
                    && (q[6].equals("null") || (c.get("no") + c.get("store") + c.get("startArea") + c.get("endArea")
                    + c.get("endDetail")).contains(q[6]))) {
                hit.add(c);
                total += num(c.get("amount"));
            }
        hit.sort(Comparator.comparing((Map<String, String> c) -> c.get("completeTime")).reversed());
        int size = num(q[5]), from = (num(q[4]) - 1) * size;
        List<String[]> o = out("10", String.valueOf(hit.size()), String.valueOf(total));
        for (Map<String, String> c : hit.subList(Math.min(from, hit.size()), Math.min(from + size, hit.size())))
            o.add(new String[]{c.get("category"), c.get("regTime"), c.get("no"), "null", c.get("completeTime"), c.get("store"),
                    c.get("endArea"), c.get("amount"), c.get("group"), c.get("price"), c.get("endDetail"), c.get("endJibun"),
                    c.get("endRoad"), String.valueOf(changes(c)), "0"});
        return o;
    }

    /** Command 11: money ledger rows in a date range, newest first; gbn "1" = deposits only. */
    private List<String[]> ledger(Map<String, String> d, String[] q) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : all("ledger"))
            if (r.get("driver").equals(q[1]))
                rows.add(r);
        rows.sort(Comparator.comparing(r -> r.get("time")));
        int total = num(d.get("balance"));
        String canWithdraw = withdrawable(d) > 0 ? "1" : "0";
        List<String[]> o = out("11", "1");
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, String> r = rows.get(i);
            String kind = r.get("kind");
            boolean wd = kind.equals("4") || kind.equals("5");
            if (within(r.get("time"), q[2], q[3]) && (q[4].equals("0") || kind.equals("0")))
                o.add(new String[]{r.get("time"), kind, r.get("message"), q[1], "null", r.get("time"), "null", r.get("amount"),
                        String.valueOf(total), wd ? r.get("no") : "0", wd ? r.get("check") : kind.equals("0") ? canWithdraw : "0",
                        r.get("income")});
            total -= num(r.get("amount"));
        }
        return o;
    }

    // ---- payt.php ----

    synchronized String web(String gbn, int uno, String msg) {
        try {
            Cipher ci = Cipher.getInstance("AES/CFB/NoPadding");
            ci.init(Cipher.DECRYPT_MODE, key(uno), iv());
            byte[] hex = new byte[msg.length() / 2];
            for (int i = 0; i < hex.length; i++)
                hex[i] = (byte) Integer.parseInt(msg.substring(2 * i, 2 * i + 2), 16);
            String[] p = new String(ci.doFinal(hex), StandardCharsets.UTF_8).trim().split("\\|");
            Map<String, String> d = find("drivers", "code", p[0]);
            if (d == null || num(p[0]) != uno)
                return "ER:인증에 실패했습니다.";
            if ("CHCK".equals(gbn)) { // body: driver|yyyy/MM/dd|no|phone
                Map<String, String> r = find("ledger", "no", p[2]);
                if (r == null || !r.get("driver").equals(p[0]) || !r.get("kind").matches("[45]"))
                    return "EA:출금 내역을 찾을 수 없습니다.";
                if (!r.get("check").equals("1"))
                    return "EA:이미 처리된 출금입니다.";
                r.put("check", "0");
                return "OK:출금이 완료되었습니다.";
            }
            if (!"PAYT".equals(gbn))
                return "ER:알 수 없는 요청입니다.";
            if (p.length > 2 && p[2].equals("Pay:req_mm")) { // salary, paid apart from the balance
                int salary = num(d.get("salary"));
                if (salary <= 0)
                    return "ER:출금할 급여가 없습니다.";
                money(d, "5", "급여 출금 요청 (" + salary + "원)", 0, salary, "1");
                d.put("salary", "0");
                return "OK:급여 출금 요청이 접수되었습니다.";
            }
            int amt = Integer.parseInt(p[1]), fee = num(agency().get("withdrawFee")), max = withdrawable(d);
            if (max < 0)
                return "ER:출금 요청을 할 수 없습니다.";
            if (amt < 1000)
                return "ER:출금액을 확인해 주세요.";
            if (amt > Math.min(max, num(agency().get("withdrawMax"))))
                return "ER:한도액을 초과하였습니다.";
            money(d, "4", "출금 요청 (수수료 " + fee + "원)", -(amt + fee), 0, "1");
            return "OK:출금 요청이 접수되었습니다.";
        } catch (Exception e) {
            return "ER:요청을 처리하지 못했습니다.";
        }
    }

    /** AES-128-CBC without padding over the answer padded with spaces, as Network.Decrypt reads it. */
    static byte[] crypt(int uno, String answer) {
        try {
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            byte[] p = Arrays.copyOf(b, (b.length + 15) / 16 * 16);
            Arrays.fill(p, b.length, p.length, (byte) ' ');
            Cipher ci = Cipher.getInstance("AES/CBC/NoPadding");
            ci.init(Cipher.ENCRYPT_MODE, key(uno), iv());
            return ci.doFinal(p);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key(int uno) {
        return new SecretKeySpec(String.format("-DEV%08xWEB#", uno).getBytes(StandardCharsets.UTF_8), "AES");
    }

    private static IvParameterSpec iv() {
        return new IvParameterSpec("0A12B3C45D6E78F9".getBytes(StandardCharsets.UTF_8));
    }

    // ---- rows ----

    /** The call row of a hold, forced dispatch or agreement (CallModule, CallContentGroupActivity). */
    private String[] detail(Map<String, String> c, String label) {
        return new String[]{c.get("category"), "null", c.get("no"), c.get("store"), c.get("regTime"), c.get("startArea"),
                c.get("startDetail"), c.get("note"), "null", c.get("startLat"), c.get("startLng"), c.get("payType"), c.get("endArea"),
                c.get("minutes"), c.get("amount"), c.get("runType"), c.get("fastUse"), c.get("startTel"), c.get("endLat"),
                c.get("endLng"), label, c.get("group"), c.get("share"), c.get("endDetail"), c.get("endTel"), c.get("reqName"),
                c.get("reqTel"), c.get("storeNo"), c.get("price"), c.get("endRoad"), c.get("endJibun"), c.get("endRoad")};
    }

    /** Command 6: the 41 columns CallContentActivity reads. */
    private String[] content(Map<String, String> c) {
        Map<String, String> drv = find("drivers", "code", c.get("driver"));
        StringBuilder hist = new StringBuilder();
        for (Map<String, String> h : all("paychanges"))
            if (h.get("callNo").equals(c.get("no")))
                hist.append(hist.length() > 0 ? "]" : "").append(h.get("who")).append('|').append(h.get("time"))
                        .append('|').append(h.get("note").replace("]", ")").replace("|", "/"));
        return new String[]{c.get("category"), c.get("regTime"), c.get("no"), c.get("store"), c.get("regTime"),
                c.get("startArea"), c.get("startDetail"), c.get("note"), "null", c.get("startLat"), c.get("startLng"),
                c.get("payType"), c.get("endArea"), c.get("minutes"), c.get("amount"), c.get("runType"), c.get("fastUse"),
                c.get("startTel"), c.get("endLat"), c.get("endLng"), c.getOrDefault("label", "일반배차"), ms(c.get("assignTime")),
                ms(c.get("completeTime")), c.get("endDetail"), c.get("endTel"), c.get("reqName"), c.get("reqTel"), c.get("group"),
                c.get("storeNo"), c.get("price"), c.get("pickupTime"), c.get("endJibun"), c.get("endRoad"), code(c), "null",
                c.get("share"), c.get("driver"), drv == null ? "null" : drv.get("name"), drv == null ? "null" : drv.get("tel1"),
                hist.toString(), agency().get("code")};
    }

    /** Command 1008: the 27 columns CallModule and the map screens read. */
    private String[] dispatched(Map<String, String> c, Map<String, String> me) {
        Map<String, String> drv = find("drivers", "code", c.get("driver"));
        return new String[]{c.get("category"), c.get("no"), c.get("store"), c.get("regTime"), c.get("store"), c.get("endArea"),
                c.get("minutes"), c.get("amount"), c.get("regTime"), c.get("group"), c.get("price"), c.get("endDetail"),
                c.get("endJibun"), c.get("endRoad"), c.get("share"), me.get("viewAll"),
                drv == me ? "null" : drv.get("name"), c.get("startLat"), c.get("startLng"), c.get("endLat"), c.get("endLng"),
                code(c), is(c, "picked") ? "픽업" : "배차", String.valueOf(changes(c)), "0", c.get("payType"), c.get("autoCall")};
    }

    // ---- helpers ----

    private static List<String[]> out(String... header) {
        List<String[]> o = new ArrayList<>();
        o.add(header);
        return o;
    }

    private static List<String[]> fail(String cmd, String msg) {
        List<String[]> o = out(cmd, "-1");
        o.add(new String[]{msg});
        return o;
    }

    private static List<String[]> refuse(String msg) {
        List<String[]> o = out("4", "0");
        o.add(new String[]{"-1", msg});
        return o;
    }

    private static List<String[]> fail5(String step, String msg) {
        List<String[]> o = step.equals("5") ? out("5", "5") : out("5", step, "-1");
        o.add(new String[]{"-1", msg});
        return o;
    }

    private static List<String[]> ok5(String step, String msg) {
        List<String[]> o = step.equals("5") ? out("5", "5") : out("5", step, "1");
        o.add(new String[]{"1", msg});
        return o;
    }

    private List<Map<String, String>> all(String sec) {
        return db.computeIfAbsent(sec, k -> new ArrayList<>());
    }

    private Map<String, String> find(String sec, String field, String value) {
        for (Map<String, String> r : all(sec))
            if (r.get(field).equals(value))
                return r;
        return null;
    }

    private Map<String, String> agency() {
        return all("agency").get(0);
    }

    /** Records of a queue (forced, penalties, pushes) waiting for one driver. */
    private List<Map<String, String>> pending(String sec, String driver) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> r : all(sec))
            if (r.get("driver").equals(driver))
                l.add(r);
        return l;
    }

    /** The call and the calls sharing its group that driver d may take (d null: all of them). */
    private List<Map<String, String>> group(Map<String, String> c, Map<String, String> d) {
        List<Map<String, String>> g = new ArrayList<>();
        if (c == null)
            return g;
        for (Map<String, String> x : all("calls"))
            if ((x == c || !c.get("group").equals("0") && c.get("group").equals(x.get("group")))
                    && (d == null || is(x, "waiting") || is(x, "requested") && d.get("code").equals(x.get("driver"))))
                g.add(x);
        return g;
    }

    /** Whether a forced dispatch of this call or its group waits for another driver than d (d null: any). */
    private boolean reserved(Map<String, String> c, Map<String, String> d) {
        for (Map<String, String> f : all("forced")) {
            Map<String, String> fc = find("calls", "no", f.get("callNo"));
            if (fc != null && group(fc, null).contains(c) && (d == null || !f.get("driver").equals(d.get("code"))))
                return true;
        }
        return false;
    }

    private static boolean is(Map<String, String> c, String... status) {
        return Arrays.asList(status).contains(c.get("status"));
    }

    private static void set(Map<String, String> c, String status, String driver, String timeField) {
        c.put("status", status);
        c.put("driver", driver);
        if (timeField != null)
            c.put(timeField, now());
    }

    /** Holds older than a minute go back to the waiting list. */
    private void expireHolds() {
        String limit = LocalDateTime.now().minusMinutes(1).format(DT);
        for (Map<String, String> c : all("calls"))
            if (is(c, "requested") && c.getOrDefault("holdTime", "").compareTo(limit) < 0)
                set(c, "waiting", "null", null);
    }

    private static String code(Map<String, String> c) {
        return is(c, "picked") ? "42" : is(c, "completed") ? "50" : is(c, "assigned") ? "41" : "10";
    }

    private int changes(Map<String, String> c) {
        int n = 0;
        for (Map<String, String> h : all("paychanges"))
            if (h.get("callNo").equals(c.get("no")))
                n++;
        return n;
    }

    /** Moves money on the driver's balance and writes the ledger row. */
    private void money(Map<String, String> d, String kind, String message, int amount, int income, String check) {
        int no = 0;
        for (Map<String, String> r : all("ledger"))
            no = Math.max(no, num(r.get("no")));
        add("ledger", String.join("|", String.valueOf(no + 1), d.get("code"), now(), kind, message,
                String.valueOf(amount), String.valueOf(income), check));
        d.put("balance", String.valueOf(num(d.get("balance")) + amount));
    }

    /** What may be withdrawn now (balance less the fee), or -999999999 while withdrawal is blocked. */
    private int withdrawable(Map<String, String> d) {
        Map<String, String> a = agency();
        double days = Double.parseDouble(a.get("withdrawDays"));
        LocalDateTime since = days >= 1 ? LocalDateTime.now().minusDays((long) days) : LocalDate.now().atStartOfDay();
        int recent = 0;
        for (Map<String, String> r : all("ledger"))
            if (r.get("driver").equals(d.get("code")) && r.get("kind").equals("4")) {
                if (r.get("check").equals("1"))
                    return -999999999;
                if (r.get("time").compareTo(since.format(DT)) > 0)
                    recent++;
            }
        int max = num(d.get("balance")) - num(a.get("withdrawFee"));
        return max <= 0 || recent >= (days >= 1 ? 1 : Math.round(1 / days)) ? -999999999 : max;
    }

    private List<Map<String, String>> notices(String type) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> n : all("notices"))
            if (type.equals("0") || n.get("type").equals(type))
                l.add(n);
        l.sort(Comparator.comparing((Map<String, String> n) -> n.get("date")).reversed());
        return l;
    }

    private boolean read(Map<String, String> d, Map<String, String> n) {
        for (Map<String, String> r : all("reads"))
            if (r.get("driver").equals(d.get("code")) && r.get("noticeNo").equals(n.get("no")))
                return true;
        return false;
    }

    private static boolean covers(Map<String, String> s, LocalDate day) {
        return !LocalDate.parse(s.get("start")).isAfter(day) && !LocalDate.parse(s.get("end")).isBefore(day);
    }

    private static String workingDay(Map<String, String> d) {
        return d.get("working").equals("1") ? d.get("workingDay") : LocalDate.now().toString();
    }

    /** Phone digits, a leading 82 read as 0. */
    private static String phone(String p) {
        String s = p.replaceAll("\\D", "");
        return s.startsWith("82") ? (s.startsWith("820") ? "" : "0") + s.substring(2) : s;
    }

    /** Whether a "yyyy-MM-dd ..." time falls on a day from..to (dates as yy-MM-dd, yyyy-MM-dd or yyyyMMdd). */
    private static boolean within(String time, String from, String to) {
        if (time == null || time.equals("null"))
            return false;
        LocalDate t = LocalDate.parse(time.substring(0, 10));
        return !t.isBefore(day(from)) && !t.isAfter(day(to));
    }

    private static LocalDate day(String s) {
        s = s.replace("-", "").strip();
        return LocalDate.parse((s.length() == 6 ? "20" + s : s).substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static String now() {
        return LocalDateTime.now().format(DT);
    }

    private static String ms(String t) {
        return t == null || t.equals("null") ? "null" : t + ".000";
    }

    private static int num(String s) {
        return s == null || s.equals("null") || s.isEmpty() ? 0 : Integer.parseInt(s.strip());
    }

    private static double dbl(String s) {
        return Double.parseDouble(s);
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.toRadians(lat2 - lat1), l = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(p / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(l / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Relative dates of the data file: today[+-N][ HH:mm], now[+-N minutes], month[+-N] (yyyyMM). */
    static String when(String v) {
        Matcher m = REL.matcher(v);
        if (!m.matches())
            return v.isEmpty() ? "null" : v;
        int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        switch (m.group(1)) {
            case "now":
                return LocalDateTime.now().withSecond(0).plusMinutes(n).format(DT);
            case "month":
                return LocalDate.now().plusMonths(n).format(DateTimeFormatter.ofPattern("yyyyMM"));
            default:
                LocalDate d = LocalDate.now().plusDays(n);
                return m.group(3) == null ? d.toString() : d + m.group(3) + ":00";
        }
    }
}
