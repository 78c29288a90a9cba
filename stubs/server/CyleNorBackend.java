// Stand-in for the app's backend (CyleNorService), which cannot be had; started on 127.0.0.1 for runs and tests.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * In-memory backend: seeded from seed.json, every reply is computed from the request and the store.
 * Replies use the app's envelope {"code":0,"msg":"ok","data":...}; failures carry a non-zero code.
 */
public class CyleNorBackend {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Object NOT_FOUND = new Object();

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private int seq = 1000;

    // ---- store, filled from seed.json by Gson (field names = seed keys) ----

    static class Store {
        List<Card> cards = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Meal> meals = new ArrayList<>();
        List<RechargeOption> rechargeOptions = new ArrayList<>();
        List<PayMethod> payMethods = new ArrayList<>();
        List<H5> h5 = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        JsonObject company = new JsonObject();
        Version version = new Version();
        String chatLink = "h5/kefu.html";
        List<Order> orders = new ArrayList<>();
        List<WorkOrder> workOrders = new ArrayList<>();
    }

    static class Card {
        String id = "", iccidMark = "", vcode = "", newIccid = "", gnum = "", phone = "", name = "", idCard = "";
        String category = "", accountId = "", accountName = "", agentName = "", agentThreeName = "";
        int type, cardStatus, realNameType;
        String bindPhone = "", createDateStr = "";
        boolean alreadyRealName, haszdy;
        String realNameContent = "", realNameUrl = "", realnameCopy = "", toktip;
        double totalFlowMB, usedFlowMB;
        String expireDate = "", expireDateEx;
        List<Life> lives = new ArrayList<>();
        double walletBalance;
        List<Coupon> coupons = new ArrayList<>();
    }

    static class Life { String mealId = "", mealName = "", flowSize = "", startDate, expireDate; }
    static class Coupon { String id = "", cfgEndDate = ""; double cfgCouponAmount, cfgCanUseAmount; int couponStatus; }
    static class User { String id = "", phone = "", username = "", headimgurl = "", createDateStr = ""; }
    static class Meal { String mealId = "", mealName = "", flowSize = "", money = "0.00"; double flowMB; int days = 30; }
    static class RechargeOption { String id = "", name = "", rechargeMoney = ""; }
    static class PayMethod { String paySource = "", payMethod = "", showName = "", showIconUrl = ""; }
    static class H5 { String id = "", ltypeStr = "", name = "", title = ""; int ltype, sort; }
    static class Notice { String id = "", title = "", createDateStr = "", htmltxt = ""; }
    static class Version { String code = "1", version = "100000", tips = ""; boolean force; }

    static class Order { String orderNumber, iccidMark, money, mealId, mealName, payMethod, couponId, createTime; int payStatus; }

    /** Serialized as is: exactly the WorkOrderBean fields, all non-null. */
    static class WorkOrder {
        String content = ""; long createDate; String createDateStr = "", handleDate = "", handleDateStr = "";
        String handleUserId = "", handleUserName = "", id = "", jsonUpdateFlag = ""; int mybatisRecordCount;
        String openid = "", orderNo = "", remark = "", reply = "", userName = "", userPhone = "", workerNo = "";
        int wstatus; String wstatusStr = "待处理";
    }

    /** Thrown by a handler to answer with an error envelope. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    record Upload(String fileName, byte[] bytes) { }

    // ---- public API ----

    /** Binds 127.0.0.1 on a free port, loads the seed (system property cylenor.seed or stubs/server/seed.json). */
    public static CyleNorBackend start() {
        try {
            return new CyleNorBackend(Path.of(System.getProperty("cylenor.seed", "stubs/server/seed.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private CyleNorBackend(Path seed) throws IOException {
        store = gson.fromJson(Files.readString(seed, UTF_8), Store.class);
        byte[] apk = new byte[64 * 1024];
        new Random(101093).nextBytes(apk);
        files.put("app-release.apk", apk);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "cylenor-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String lastSmsCode(String phone) {
        synchronized (store) { return smsCodes.get(phone); }
    }

    /** Completes a third-party (WeChat / Alipay) payment, as the billing callback would. */
    public void markPaid(String orderNumber) {
        synchronized (store) {
            Order o = store.orders.stream().filter(x -> x.orderNumber.equals(orderNumber)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("unknown order " + orderNumber));
            if (o.payStatus == 0) applyPaid(o);
        }
    }

    public void setVersion(String version, boolean force) {
        synchronized (store) {
            store.version.version = version;
            store.version.force = force;
        }
    }

    public double walletBalance(String iccidMark) {
        synchronized (store) { return knownCard(iccidMark).walletBalance; }
    }

    public List<String> workOrderContents() {
        synchronized (store) { return store.workOrders.stream().map(w -> w.content).toList(); }
    }

    /** The phone the card is bound to, "" when unbound. */
    public String bindPhoneOf(String iccidMark) {
        synchronized (store) { return knownCard(iccidMark).bindPhone; }
    }

    /** The user's name, null when no such user. */
    public String usernameOf(String phone) {
        synchronized (store) {
            User u = user(phone);
            return u == null ? null : u.username;
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("files/")) {
                byte[] bytes;
                synchronized (store) { bytes = files.get(path.substring(6)); }
                if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(ex, 200, contentType(path), bytes);
                return;
            }
            if (path.startsWith("h5/")) {
                String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.html$", "").replaceAll("[<>&\"]", "");
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                        + "<body><h1>" + name + "</h1><p>CyleNor stand-in page</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
                return;
            }
            Map<String, Object> reply;
            try {
                Object data;
                synchronized (store) { data = route(path, ex, q); }
                if (data == NOT_FOUND) {
                    send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(UTF_8));
                    return;
                }
                reply = map("code", 0, "msg", "ok", "data", data);
            } catch (Fail f) {
                reply = map("code", f.code, "msg", f.getMessage(), "data", null);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private Object route(String path, HttpExchange ex, Map<String, String> q) throws IOException {
        return switch (path) {
            case "api/appnew/sendSms.do" -> sendSms(q);
            case "api/appnew/addAppUser.do" -> "POST".equals(ex.getRequestMethod()) ? updateUser(ex, q) : register(q);
            case "api/appnew/login.do" -> saveCard(q);
            case "api/app/findCardByPhone.do" -> userCards(q);
            case "api/appnew/getCardInfo.do" -> cardInfo(card(q));
            case "api/appnew/getPackage.do" -> store.meals.stream()
                    .map(m -> map("mealId", m.mealId, "mealName", m.mealName, "flowSize", m.flowSize, "money", m.money)).toList();
            case "api/appnew/diagnose.do" -> diagnose(card(q));
            case "api/appnew/getPayMethod.do" -> payList(q);
            case "api/appnew/getPayInfo.do" -> payLink(q);
            case "api/appnew/getOrderById.do" -> orderState(q);
            case "api/appnew/getOrderList.do" -> rechargeBean(card(q));
            case "api/app/getOrderList.do" -> ordersOf(card(q)).stream().map(this::orderRecord).toList();
            case "api/appnew/getWalletPage.do" -> walletBean(card(q));
            case "api/appnew/getCardWallet.do" -> cardWallet(card(q));
            case "api/appnew/getCoupon.do" -> map("link", baseUrl() + "h5/coupon?iccid=" + card(q).iccidMark);
            case "api/appnew/getAppKefuLink.do" -> {
                card(q);
                yield map("link", link(store.chatLink));
            }
            case "api/appnew/getAppH5.do" -> store.h5.stream().map(this::urlBean).toList();
            case "appnotice/getAppNotice.do" -> store.notices;
            case "appcompany/getAppCompany.do" -> store.company;
            case "api/appnew/getUpVer.do" -> versionBean();
            case "api/appnew/appWorkerOrder.do" -> addWorkOrder(q);
            case "api/appnew/getWorkerOrder.do" -> workOrders(q);
            default -> NOT_FOUND;
        };
    }

    /** A JSON object from key/value pairs, in order; values may be null. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return q;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** Finds the "upfile" part of a multipart/form-data body. */
    private static Upload upload(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) return null;
        byte[] delim = ("--" + m.group(1)).getBytes(ISO_8859_1);
        byte[] partEnd = ("\r\n--" + m.group(1)).getBytes(ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, blank, headStart);
            if (headEnd < 0) return null;
            int next = indexOf(body, partEnd, headEnd + 4);
            if (next < 0) return null;
            String head = new String(body, headStart, headEnd - headStart, UTF_8);
            if (head.contains("name=\"upfile\"")) {
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                // a plain (empty) "upfile" field carries no file
                return f.find() ? new Upload(f.group(1), Arrays.copyOfRange(body, headEnd + 4, next)) : null;
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- small helpers ----

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static long millis(String time) {
        if (time == null || time.isBlank()) return 0L;
        return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static double cents(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String flow(double mb) {
        return mb >= 1024 ? String.format(Locale.US, "%.2fGB", mb / 1024) : String.format(Locale.US, "%.2fMB", mb);
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private String link(String pathOrUrl) {
        return pathOrUrl.startsWith("http") ? pathOrUrl : baseUrl() + pathOrUrl;
    }

    private String phone(Map<String, String> q, String key) {
        String p = q.get(key);
        if (blank(p)) throw new Fail(1, "手机号不能为空");
        return p.trim();
    }

    private Card card(Map<String, String> q) {
        String mark = q.get("iccidMark");
        return store.cards.stream().filter(c -> c.iccidMark.equals(mark)).findFirst()
                .orElseThrow(() -> new Fail(1, "卡号不存在"));
    }

    private Card knownCard(String iccidMark) {
        return store.cards.stream().filter(c -> c.iccidMark.equals(iccidMark)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown card " + iccidMark));
    }

    private User user(String phone) {
        return store.users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    private List<Order> ordersOf(Card c) {
        List<Order> list = new ArrayList<>();
        for (int i = store.orders.size() - 1; i >= 0; i--) {   // newest first
            if (store.orders.get(i).iccidMark.equals(c.iccidMark)) list.add(store.orders.get(i));
        }
        return list;
    }

    private List<Coupon> usableCoupons(Card c) {
        return c.coupons.stream().filter(x -> x.couponStatus == 0).toList();
    }

    // ---- endpoints: user and card ----

    private Object sendSms(Map<String, String> q) {
        String phone = phone(q, "userphone");
        String code = String.valueOf(1000 + random.nextInt(9000));   // no leading zero: ucode travels as an int
        smsCodes.put(phone, code);
        System.out.println("[backend] sms code for " + phone + ": " + code);
        return null;
    }

    private Object register(Map<String, String> q) {
        String phone = phone(q, "userphone");
        String sent = smsCodes.get(phone);
        String given = q.getOrDefault("ucode", "").trim();
        boolean ok;
        try {
            ok = sent != null && Integer.parseInt(sent) == Integer.parseInt(given);
        } catch (NumberFormatException e) {
            ok = false;
        }
        if (!ok) throw new Fail(1, "验证码错误");
        User u = user(phone);
        if (u == null) {
            u = new User();
            u.id = "U" + (++seq);
            u.phone = phone;
            u.username = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            u.createDateStr = now();
            store.users.add(u);
        }
        return userBean(u);
    }

    private Object updateUser(HttpExchange ex, Map<String, String> q) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        User u = user(phone(q, "userphone"));
        if (u == null) throw new Fail(1, "用户不存在");
        if (!blank(q.get("username"))) u.username = q.get("username").trim();
        Upload up = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (up != null) {
            int dot = up.fileName().lastIndexOf('.');
            String ext = dot >= 0 ? up.fileName().substring(dot) : ".jpg";
            String name = "avatar_" + u.phone + "_" + (++seq) + ext;
            files.put(name, up.bytes());
            u.headimgurl = baseUrl() + "files/" + name;
        }
        return userBean(u);
    }

    private Map<String, Object> userBean(User u) {
        return map("createDate", millis(u.createDateStr), "createDateStr", u.createDateStr, "headimgurl", u.headimgurl,
                "id", u.id, "jsonUpdateFlag", "", "mybatisRecordCount", 0, "orderNo", "",
                "username", u.username, "userphone", u.phone);
    }

    private Object saveCard(Map<String, String> q) {
        String phone = phone(q, "userPhone");
        Card c = card(q);
        c.bindPhone = phone;
        return map("iccidMark", c.iccidMark, "vcode", c.vcode);
    }

    private Object userCards(Map<String, String> q) {
        String phone = phone(q, "userPhone");
        return store.cards.stream().filter(c -> phone.equals(c.bindPhone)).map(c -> map(
                "accountId", c.accountId, "accountName", c.accountName, "agentName", c.agentName,
                "agentThreeName", c.agentThreeName, "bindPhone", c.bindPhone, "category", c.category,
                "createDate", millis(c.createDateStr), "createDateStr", c.createDateStr, "gnum", c.gnum,
                "iccidMark", c.iccidMark, "id", c.id, "idCard", c.idCard, "jsonUpdateFlag", "",
                "mybatisRecordCount", 0, "name", c.name, "orderNo", "", "phone", c.phone,
                "status", c.cardStatus, "type", c.type, "vcode", c.vcode)).toList();
    }

    private Object cardInfo(Card c) {
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> lives = new ArrayList<>();
        boolean effective = false;
        for (Life l : c.lives) {
            lives.add(map("expireDate", l.expireDate, "flowSize", l.flowSize, "mealId", l.mealId,
                    "mealName", l.mealName, "startDate", l.startDate));
            if (!blank(l.expireDate) && LocalDateTime.parse(l.expireDate, TIME).isAfter(now)) effective = true;
        }
        return map("alreadyRealName", c.alreadyRealName, "hasEffectCardLife", effective, "cardLiftList", lives,
                "cardStatus", c.cardStatus, "current_session_user_resource_ids_index", c.id,
                "expireDate", c.expireDate, "iccid", c.iccidMark, "newIccid", c.newIccid,
                "realNameContent", c.realNameContent, "realNameType", c.realNameType,
                "realNameUrl", blank(c.realNameUrl) ? "" : link(c.realNameUrl) + "?iccid=" + c.iccidMark,
                "realnameCopy", c.realnameCopy, "remainFlow", flow(Math.max(0, c.totalFlowMB - c.usedFlowMB)),
                "totalFlow", flow(c.totalFlowMB), "usedFlow", flow(c.usedFlowMB), "toktip", c.toktip,
                "expireDateEx", blank(c.expireDateEx) ? null : c.expireDateEx, "haszdy", c.haszdy);
    }

    private Object diagnose(Card c) {
        String status = switch (c.cardStatus) {
            case 2 -> "正常";
            case 4 -> "停机";
            default -> "待激活";
        };
        double remain = Math.max(0, c.totalFlowMB - c.usedFlowMB);
        StringBuilder sb = new StringBuilder("卡状态：" + status + "；剩余流量：" + flow(remain));
        sb.append(c.alreadyRealName ? "；已实名" : "；未实名");
        if (c.cardStatus == 4) sb.append("。卡片已停机，请续费套餐后恢复使用");
        else if (c.cardStatus != 2) sb.append("。卡片待激活，请先激活");
        else if (remain <= 0) sb.append("。流量已用完，请订购套餐");
        else if (!c.alreadyRealName && c.realNameType != 0) sb.append("。请先完成实名认证");
        else sb.append("。卡片状态良好");
        return sb.toString();
    }

    // ---- endpoints: meals, payment, orders, wallet ----

    private Object payList(Map<String, String> q) {
        card(q);
        String source = q.get("paySource");
        return store.payMethods.stream().filter(p -> blank(source) || p.paySource.equals(source))
                .map(p -> map("payMethod", p.payMethod, "showName", p.showName, "showIconUrl", p.showIconUrl)).toList();
    }

    private Object payLink(Map<String, String> q) {
        Card c = card(q);
        double amount;
        try {
            amount = Double.parseDouble(q.getOrDefault("money", ""));
        } catch (NumberFormatException e) {
            throw new Fail(1, "金额错误");
        }
        if (!(amount > 0)) throw new Fail(1, "金额错误");
        String method = q.getOrDefault("payMethod", "");
        String source = q.get("paySource");
        PayMethod payMethod = store.payMethods.stream().filter(p -> p.payMethod.equals(method) && (blank(source) || p.paySource.equals(source)))
                .findFirst().orElseThrow(() -> new Fail(1, "支付方式不存在"));
        String mealId = q.get("mealId");
        Meal meal = store.meals.stream().filter(x -> x.mealId.equals(mealId)).findFirst().orElse(null);
        RechargeOption option = store.rechargeOptions.stream().filter(x -> x.id.equals(mealId)).findFirst().orElse(null);
        if (!blank(mealId) && meal == null && option == null) throw new Fail(1, "套餐不存在");
        String couponId = q.get("couponId");
        if (!blank(couponId)) {
            final double base = amount;
            Coupon cp = usableCoupons(c).stream().filter(x -> x.id.equals(couponId) && base >= x.cfgCanUseAmount)
                    .findFirst().orElseThrow(() -> new Fail(1, "优惠券不可用"));
            amount = Math.max(0, amount - cp.cfgCouponAmount);
        }
        boolean wallet = "2".equals(method);
        if (wallet && meal == null) throw new Fail(1, "余额充值不能使用余额支付");
        if (wallet && c.walletBalance + 1e-9 < amount) throw new Fail(1, "余额不足");

        Order o = new Order();
        o.orderNumber = "CN" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq);
        o.iccidMark = c.iccidMark;
        o.money = money(amount);
        o.mealId = meal == null ? "" : meal.mealId;
        o.mealName = meal != null ? meal.mealName : option != null ? option.name : "余额充值";
        o.payMethod = payMethod.showName;   // order records show the pay method's name
        o.couponId = blank(couponId) ? "" : couponId;
        o.createTime = now();
        o.payStatus = 0;
        store.orders.add(o);
        if (!wallet) throw new Fail(2, "支付未完成");   // third-party billing never completes here; see markPaid
        c.walletBalance = cents(c.walletBalance - amount);
        applyPaid(o);
        return walletBean(c);
    }

    /** Marks the order paid and applies it: a meal adds flow and a card life, a recharge adds to the wallet. */
    private void applyPaid(Order o) {
        o.payStatus = 1;
        Card c = knownCard(o.iccidMark);
        c.coupons.stream().filter(x -> x.id.equals(o.couponId)).forEach(x -> x.couponStatus = 1);
        Meal meal = store.meals.stream().filter(x -> x.mealId.equals(o.mealId)).findFirst().orElse(null);
        if (meal == null) {
            c.walletBalance = cents(c.walletBalance + Double.parseDouble(o.money));
            return;
        }
        LocalDateTime now = LocalDateTime.now();
        Life l = new Life();
        l.mealId = meal.mealId;
        l.mealName = meal.mealName;
        l.flowSize = meal.flowSize;
        l.startDate = now.format(TIME);
        l.expireDate = now.plusDays(meal.days).format(TIME);
        c.lives.add(l);
        c.totalFlowMB += meal.flowMB;
        c.expireDate = l.expireDate;
        c.expireDateEx = l.expireDate;
        if (c.cardStatus == 4) c.cardStatus = 2;   // a stopped card resumes once a meal is bought
    }

    private Object orderState(Map<String, String> q) {
        String number = q.get("orderNumber");
        Order o = store.orders.stream().filter(x -> x.orderNumber.equals(number)).findFirst()
                .orElseThrow(() -> new Fail(1, "订单不存在"));
        return map("current_session_user_resource_ids_index", o.orderNumber, "payStatus", o.payStatus);
    }

    private Map<String, Object> orderRecord(Order o) {
        return map("orderNumber", o.orderNumber, "orderMoney", o.money, "createTime", o.createTime,
                "mealName", o.mealName, "iccid", o.iccidMark, "payMethod", o.payMethod, "payStatus", o.payStatus);
    }

    private Object rechargeBean(Card c) {
        List<Order> orders = ordersOf(c);
        return map("awoList", orders.stream().map(this::orderRecord).toList(), "current_session_user_resource_ids_index", c.id,
                "cwList", orders.stream().filter(o -> o.payStatus == 1).map(this::orderRecord).toList());
    }

    private Map<String, Object> walletBean(Card c) {
        return map("walletBalance", money(c.walletBalance),
                "couponMoney", money(usableCoupons(c).stream().mapToDouble(x -> x.cfgCouponAmount).sum()),
                "list", store.rechargeOptions.stream()
                        .map(r -> map("id", r.id, "name", r.name, "rechargeMoney", r.rechargeMoney)).toList(),
                "select", false);
    }

    private Object cardWallet(Card c) {
        List<Coupon> usable = usableCoupons(c);
        double couponBalance = usable.stream().mapToDouble(x -> x.cfgCouponAmount).sum();
        return map("canUseAmount", c.walletBalance + couponBalance,
                "couponAmount", c.coupons.stream().mapToDouble(x -> x.cfgCouponAmount).sum(),
                "couponBallace", couponBalance, "couponCount", usable.size(), "walletBallace", c.walletBalance,
                "couponList", c.coupons.stream().map(x -> map("id", x.id, "cfgEndDate", x.cfgEndDate,
                        "cfgCouponAmount", money(x.cfgCouponAmount), "cfgCanUseAmount", money(x.cfgCanUseAmount),
                        "couponStatus", x.couponStatus)).toList());
    }

    // ---- endpoints: content, version, work orders ----

    private Map<String, Object> urlBean(H5 h) {
        return map("forceUpVer", false, "id", h.id, "imgUrl", "", "jsonUpdateFlag", "",
                "link", baseUrl() + "h5/" + h.name + ".html", "ltype", h.ltype, "ltypeStr", h.ltypeStr,
                "mybatisRecordCount", 0, "orderNo", "", "remark", "", "sort", h.sort, "tips", "",
                "title", h.title, "version", "");
    }

    private Object versionBean() {
        return map("code", store.version.code, "current_session_user_resource_ids_index", "",
                "version", store.version.version, "dwnlink", baseUrl() + "files/app-release.apk",
                "tips", store.version.tips, "isForceUpVer", store.version.force);
    }

    private Object addWorkOrder(Map<String, String> q) {
        String content = q.get("content");
        if (blank(content)) throw new Fail(1, "反馈内容不能为空");
        String phone = q.getOrDefault("userPhone", "");
        User u = user(phone);
        WorkOrder w = new WorkOrder();
        w.id = String.valueOf(++seq);
        w.workerNo = "W" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + w.id;
        w.content = content.trim();
        w.createDateStr = now();
        w.createDate = millis(w.createDateStr);
        w.userPhone = phone;
        w.userName = u == null ? "" : u.username;
        store.workOrders.add(w);
        return null;
    }

    private Object workOrders(Map<String, String> q) {
        String id = q.get("id"), no = q.get("workerNo"), phone = q.get("userPhone"), status = q.get("wstatus");
        Integer ws;
        try {
            ws = blank(status) ? null : Integer.valueOf(status.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误");
        }
        return store.workOrders.stream()
                .filter(w -> blank(id) || w.id.equals(id))
                .filter(w -> blank(no) || w.workerNo.equals(no))
                .filter(w -> blank(phone) || w.userPhone.equals(phone))
                .filter(w -> ws == null || w.wstatus == ws)
                .toList();
    }
}
