// Stand-in for the app's server (DDP over a WebSocket, plus HTTP pages beside it); see the class comment.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the delivery business's backend: a Meteor (DDP) server behind UrlOfApi, plus the
 * payment pages beside it. DDP over a WebSocket at /websocket and plain HTTP on free loopback ports,
 * state in memory, the rules the app's callers rely on; each reply has the form its caller parses.
 */
public class StandInServer {

    static final String UNAUTHORISED = "Unauthorised request";
    static final String PROCESSED = "Sorry, order already processed.";
    static final String LOW_BALANCE = "Insufficient Delivery Balance";
    static final double PACKAGE_CHARGE = 20;

    static class Store {
        String id, secretKey = "", password = "", regId = "";
        double balance;
        JSONObject profile = new JSONObject();
        List<JSONObject> recharges = new ArrayList<JSONObject>();
    }

    static class Order {
        String id, storeId;
        double charge, pickLat, pickLng;
        JSONObject pkg;   // the package as sent, plus the computed fields (fetchAllPackagesMethod)
        JSONObject doc;   // the store_orders document
    }

    static class Sub {
        WebSocket conn;
        String id, name, storeId;
    }

    /** Thrown by a method to answer with a DDP error instead of a result. */
    static class DdpError extends RuntimeException {
        final String error, reason;
        DdpError(String error, String reason, String details) {
            super(details);
            this.error = error;
            this.reason = reason;
        }
    }

    final Map<String, Store> stores = new LinkedHashMap<String, Store>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final Map<String, String> otps = new HashMap<String, String>();      // phone -> OTP not yet used
    final Map<String, String> lastOtps = new HashMap<String, String>();  // phone -> OTP last sent
    final Map<String, Double> payments = new HashMap<String, Double>();
    final java.util.Set<String> usedPayments = new java.util.HashSet<String>();
    final Map<String, String> options = new LinkedHashMap<String, String>();
    final List<Sub> subs = new ArrayList<Sub>();
    final Random random = new Random();
    final byte[] billKey = new byte[16];
    int nextStore = 1, nextOrder = 1001, nextPayment = 1, nextBill = 1, nextRunner = 1;
    boolean paid, systemOff;
    public Consumer<String> onPush;

    private WebSocketServer ddp;
    private HttpServer http;
    private final java.util.Timer flusher = new java.util.Timer("stand-in flush", true);

    public StandInServer() {
        options.put("intercity_allowed", "1");
        options.put("payment_gateway", "RazorPay");
        random.nextBytes(billKey);
    }

    // ---------------------------------------------------------------- start / stop

    public static StandInServer start() {
        final StandInServer s = new StandInServer();
        final CountDownLatch started = new CountDownLatch(1);
        s.ddp = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                if (!"/websocket".equals(handshake.getResourceDescriptor())) conn.close(1008, "Not found");
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                synchronized (s) {
                    for (int i = s.subs.size() - 1; i >= 0; i--) if (s.subs.get(i).conn == conn) s.subs.remove(i);
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                s.onDdp(conn, message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        s.ddp.setReuseAddr(true);
        s.ddp.start();
        // Java-WebSocket's selector thread sets a connection back to read-only right after it found the queue empty;
        // a reply queued by a worker in between waits for the next event. Ask for the write again while data waits.
        s.flusher.schedule(new java.util.TimerTask() {
            public void run() {
                for (WebSocket conn : s.ddp.getConnections()) if (conn.hasBufferedData()) s.ddp.onWriteDemand(conn);
            }
        }, 50, 50);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
                public void handle(HttpExchange ex) throws java.io.IOException {
                    s.onHttp(ex);
                }
            });
            s.http.start();
            if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("WebSocket server did not start");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    public String webSocketUrl() {
        return "ws://127.0.0.1:" + ddp.getPort() + "/websocket";
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        flusher.cancel();
        try {
            ddp.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http.stop(0);
    }

    // ---------------------------------------------------------------- DDP

    void onDdp(WebSocket conn, String text) {
        try {
            JSONObject m = new JSONObject(text);
            String msg = m.optString("msg");
            // Any connect message gets "connected" here, whatever its version and support fields
            // say. A Meteor server checks the requested DDP version and answers "failed", naming a
            // version it supports, when it cannot serve the one asked for.
            if (msg.equals("connect")) {
                conn.send(new JSONObject().put("msg", "connected").put("session", Long.toHexString(random.nextLong())).toString());
            } else if (msg.equals("ping")) {
                JSONObject pong = new JSONObject().put("msg", "pong");
                if (m.has("id")) pong.put("id", m.get("id"));
                conn.send(pong.toString());
            } else if (msg.equals("method")) {
                JSONObject reply = new JSONObject().put("msg", "result").put("id", m.getString("id"));
                try {
                    reply.put("result", call(m.getString("method"), m.optJSONArray("params") == null ? new JSONArray() : m.getJSONArray("params")));
                } catch (DdpError e) {
                    reply.put("error", new JSONObject().put("error", e.error).put("reason", e.reason).put("details", e.getMessage()));
                } catch (RuntimeException | JSONException e) {
                    reply.put("error", new JSONObject().put("error", "500").put("reason", "Internal server error").put("details", String.valueOf(e.getMessage())));
                }
                conn.send(reply.toString());
                conn.send(new JSONObject().put("msg", "updated").put("methods", new JSONArray().put(m.getString("id"))).toString());
            } else if (msg.equals("sub")) {
                // A msg value other than connect, ping, method, sub or unsub falls through this
                // chain and gets no reply. A Meteor server answers an unknown msg with an error
                // message whose reason is "Bad request".
                subscribe(conn, m.getString("id"), m.getString("name"), m.optJSONArray("params") == null ? new JSONArray() : m.getJSONArray("params"));
            } else if (msg.equals("unsub")) {
                synchronized (this) {
                    for (int i = subs.size() - 1; i >= 0; i--)
                        if (subs.get(i).conn == conn && subs.get(i).id.equals(m.getString("id"))) subs.remove(i);
                }
                conn.send(new JSONObject().put("msg", "nosub").put("id", m.getString("id")).toString());
            }
        } catch (JSONException e) {
            conn.send("{\"msg\":\"error\",\"reason\":\"Bad request\"}");
        }
    }

    synchronized void subscribe(WebSocket conn, String id, String name, JSONArray params) throws JSONException {
        Sub sub = new Sub();
        sub.conn = conn;
        sub.id = id;
        sub.name = name;
        if (name.equals("store_orders")) {
            Store s = auth(params.optString(0), params.optString(1));
            if (s == null) {
                conn.send(new JSONObject().put("msg", "nosub").put("id", id).put("error",
                        new JSONObject().put("error", "403").put("reason", UNAUTHORISED).put("details", name)).toString());
                return;
            }
            sub.storeId = s.id;
            // Each store_orders sub sends an "added" for every order of the store, even when the
            // same connection already holds that document through another sub. Meteor's merge box
            // sends one "added" per document per connection.
            for (Order o : orders.values()) if (o.storeId.equals(s.id)) conn.send(data("added", "orders", o.id, o.doc));
        } else if (name.equals("business_options")) {
            for (String key : options.keySet()) conn.send(data("added", "manageOptions", key, option(key)));
        } else {
            conn.send(new JSONObject().put("msg", "nosub").put("id", id).put("error",
                    new JSONObject().put("error", "404").put("reason", "Subscription not found").put("details", name)).toString());
            return;
        }
        subs.add(sub);
        conn.send(new JSONObject().put("msg", "ready").put("subs", new JSONArray().put(id)).toString());
    }

    JSONObject option(String key) throws JSONException {
        return new JSONObject().put("key", key).put("value", options.get(key));
    }

    static String data(String msg, String collection, String id, JSONObject fields) throws JSONException {
        return new JSONObject().put("msg", msg).put("collection", collection).put("id", id).put("fields", fields).toString();
    }

    /** Sends an order's document as `msg` (added/changed) to the store's store_orders subscribers. */
    void publish(String msg, Order o) throws JSONException {
        // Each push carries the order's whole document as fields, for both "added" and "changed".
        // A Meteor server's "changed" holds only the fields that changed and lists removed fields
        // under "cleared".
        for (Sub sub : subs)
            if ("store_orders".equals(sub.name) && o.storeId.equals(sub.storeId) && sub.conn.isOpen())
                sub.conn.send(data(msg, "orders", o.id, o.doc));
    }

    // ---------------------------------------------------------------- methods

    /** Runs one DDP method; the result is a JSONObject/JSONArray (object reply) or a String (a JSON string reply). */
    public synchronized Object call(String method, JSONArray p) throws JSONException {
        if (method.equals("registerStoreMethod")) return registerStore(json(p));
        if (method.equals("otpVerifyStoreMethod")) return sendOtp(json(p).optString("phone"));
        if (method.equals("verifyAccountMethod")) return verifyAccount(json(p));
        if (method.equals("storeAppVersionMethod")) {
            JSONObject r = json(p);
            Store s = auth(r.optString("store_id"), r.optString("secret_key"));
            if (s == null) return fail("Invalid Session");
            return ok(null).put("store_status", s.profile.getString("store_status")).put("delivery_amount", num(s.balance));
        }
        if (method.equals("requestEstimateMethod")) return estimate(json(p));
        if (method.equals("fetchAllPackagesMethod")) return fetchPackages(json(p));
        if (method.equals("updateRegIdMethod")) {
            JSONObject r = json(p);
            Store s = auth(r.optString("store_id"), r.optString("secret_key"));
            if (s == null) return fail(UNAUTHORISED);
            s.regId = r.optString("regid");
            System.out.println("Push token for " + s.profile.optString("phone") + ": " + s.regId);
            return ok("Registration id updated");
        }

        // The remaining methods take [store_id, secret_key, ...], except razorAuthenticate: [store_id, payment_id, amount, secret_key, flag].
        boolean razor = method.equals("razorAuthenticate");
        Store s = auth(p.optString(0), p.optString(razor ? 3 : 1));
        boolean strReply = razor || method.equals("createB2BOrderDetailsMethod") || method.equals("cancelB2BOrder")
                || method.equals("unsubscribeFromSms");
        boolean known = strReply || method.equals("editOrderPackageMethod") || method.equals("rechargeHistoryMethod")
                || method.equals("updateStoreEmailMethod") || method.equals("updateStoreLocationMethod")
                || method.equals("changePasswordMethod") || method.equals("rateDeliveryMethod");
        if (!known) throw new DdpError("404", "Method not found", method);
        if (s == null) return strReply ? fail(UNAUTHORISED).toString() : fail(UNAUTHORISED);
        if (razor) return razorAuthenticate(s, p.optString(1)).toString();
        boolean ordering = method.equals("createB2BOrderDetailsMethod") || method.equals("editOrderPackageMethod");
        if (ordering && systemOff) return method.equals("editOrderPackageMethod") ? fail("Quickli system off") : fail("Quickli system off").toString();
        if (method.equals("createB2BOrderDetailsMethod")) return createOrders(s, p).toString();
        if (method.equals("cancelB2BOrder")) return cancel(s, p.optString(2)).toString();
        if (method.equals("unsubscribeFromSms")) {
            s.profile.put("unsubscribed_sms_transaction", String.valueOf(p.optString(2).equals("1")));
            s.profile.put("unsubscribed_sms_marketing", String.valueOf(p.optString(3).equals("1")));
            s.profile.put("unsubscribed_sms_alert", String.valueOf(p.optString(4).equals("1")));
            return ok("Preferences updated").toString();
        }
        if (method.equals("editOrderPackageMethod")) return editOrders(s, p);
        if (method.equals("rechargeHistoryMethod")) {
            JSONArray list = new JSONArray();
            for (int i = s.recharges.size() - 1; i >= 0; i--) list.put(s.recharges.get(i));
            return list;
        }
        if (method.equals("updateStoreEmailMethod")) {
            String email = p.optString(2).trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Invalid email");
            s.profile.put("email", email);
            return ok("Email updated").put("email", email);
        }
        if (method.equals("updateStoreLocationMethod")) {
            try {
                Double.parseDouble(p.optString(2));
                Double.parseDouble(p.optString(3));
            } catch (NumberFormatException e) {
                return fail("Invalid location");
            }
            s.profile.put("latitude", p.optString(2)).put("longitude", p.optString(3));
            return ok("Location updated");
        }
        if (method.equals("changePasswordMethod")) {
            String phone = s.profile.getString("phone"), otp = otps.get(phone);
            if (!phone.equals(p.optString(2)) || otp == null || !otp.equals(p.optString(3))) return fail("Invalid OTP");
            if (p.optString(4).length() < 6) return fail("Password too short");
            otps.remove(phone);
            s.password = p.optString(4);
            return ok("Password changed");
        }
        // rateDeliveryMethod
        Order o = orders.get(p.optString(2));
        if (o == null || !o.storeId.equals(s.id)) return fail("Order not found");
        if (!o.doc.getString("order_status").equals("Delivered")) return fail("Order not delivered yet");
        o.doc.put("stars", Integer.parseInt(p.optString(3))).put("comment", p.optString(4));
        publish("changed", o);
        return ok("Thanks for your feedback");
    }

    static JSONObject json(JSONArray p) throws JSONException {
        Object o = p.opt(0);
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject(String.valueOf(o));
    }

    static JSONObject ok(String message) throws JSONException {
        JSONObject r = new JSONObject().put("status", "Success");
        return message == null ? r : r.put("Message", message);
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", "Fail").put("Message", message);
    }

    Store auth(String storeId, String secretKey) {
        Store s = stores.get(storeId);
        return s != null && !s.secretKey.equals("") && s.secretKey.equals(secretKey) ? s : null;
    }

    Store byPhone(String phone) {
        for (Store s : stores.values()) if (s.profile.optString("phone").equals(phone)) return s;
        return null;
    }

    JSONObject registerStore(JSONObject r) throws JSONException {
        String[] keys = {"store_name", "email", "phone", "company_name"};
        for (String k : keys) if (r.optString(k).trim().isEmpty()) return fail("Kindly fill all the fields");
        if (byPhone(r.getString("phone").trim()) != null) return fail("Phone number already registered");
        Store s = new Store();
        s.id = "S" + nextStore++;
        s.profile.put("store_id", s.id).put("store_name", r.getString("store_name").trim()).put("company_name", r.getString("company_name").trim())
                .put("email", r.getString("email").trim()).put("phone", r.getString("phone").trim()).put("phone1", r.getString("phone").trim())
                .put("phone2", "").put("phone3", "").put("phone4", "").put("address", "undefined").put("area", "undefined")
                .put("city", "Gurugram").put("state", "Haryana").put("latitude", "28.4595").put("longitude", "77.0266")
                .put("price_per_km", "10").put("price_per_kg", "0").put("random_pickup", "No").put("store_status", "Active")
                .put("unsubscribed_sms_transaction", "false").put("unsubscribed_sms_marketing", "false").put("unsubscribed_sms_alert", "false");
        stores.put(s.id, s);
        return ok("Store registered");
    }

    JSONObject sendOtp(String phone) throws JSONException {
        if (byPhone(phone) == null) return fail("Store not registered");
        String otp = String.format(Locale.US, "%04d", random.nextInt(10000));
        otps.put(phone, otp);
        lastOtps.put(phone, otp);
        System.out.println("OTP for " + phone + ": " + otp);
        return ok("OTP sent");
    }

    JSONObject verifyAccount(JSONObject r) throws JSONException {
        Store s = byPhone(r.optString("phone"));
        String otp = otps.get(r.optString("phone"));
        if (s == null || otp == null || !otp.equals(r.optString("otp"))) return fail("Invalid OTP");
        otps.remove(r.optString("phone"));
        s.regId = r.optString("regid");
        return signIn(s);
    }

    /** A new secret key (older sign-ins become unauthorised) and the profile the app stores. */
    JSONObject signIn(Store s) throws JSONException {
        s.secretKey = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        JSONObject r = ok(null);
        for (java.util.Iterator<String> it = s.profile.keys(); it.hasNext(); ) {
            String k = it.next();
            r.put(k, s.profile.get(k));
        }
        return r.put("secret_key", s.secretKey).put("delivery_amount", num(s.balance));
    }

    // ---- charges

    /** Great-circle distance in km. */
    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Fills distance, store_delivery_charge, store_distance_charge of pkg for a pickup point; returns the charge. */
    static double price(Store s, JSONObject pkg, double pickLat, double pickLng) throws JSONException {
        double km = Math.round(haversine(pickLat, pickLng, Double.parseDouble(pkg.optString("destination_ltd")),
                Double.parseDouble(pkg.optString("destination_lng"))) * 10) / 10.0;
        double distanceCharge = Math.round(km * Double.parseDouble(s.profile.getString("price_per_km")));
        pkg.put("distance", num(km)).put("store_delivery_charge", num(PACKAGE_CHARGE)).put("store_distance_charge", num(distanceCharge));
        return PACKAGE_CHARGE + distanceCharge;
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** Pickup point: the given one when picking up elsewhere, else the store's. */
    static double[] pickup(Store s, boolean elsewhere, String lat, String lng) throws JSONException {
        if (elsewhere) return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        return new double[]{Double.parseDouble(s.profile.getString("latitude")), Double.parseDouble(s.profile.getString("longitude"))};
    }

    Object estimate(JSONObject r) throws JSONException {
        Store s = auth(r.optString("store_id"), r.optString("secret_key"));
        if (s == null) return fail(UNAUTHORISED).toString();
        double[] from = pickup(s, r.optString("pickup_from_store").equalsIgnoreCase("No"), r.optString("pick_ltd"), r.optString("pick_lng"));
        JSONArray all = r.getJSONArray("allPackages"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject pkg = new JSONObject(all.getJSONObject(i).toString());
            price(s, pkg, from[0], from[1]);
            out.put(new JSONObject().put("distance", pkg.get("distance")).put("store_delivery_charge", pkg.get("store_delivery_charge"))
                    .put("store_distance_charge", pkg.get("store_distance_charge")));
        }
        return out;
    }

    JSONObject createOrders(Store s, JSONArray p) throws JSONException {
        boolean elsewhere = p.optString(3).equals("true");
        double[] from = pickup(s, elsewhere, p.optString(8), p.optString(9));
        JSONArray all = new JSONArray(p.optString(2));
        if (all.length() == 0) return fail("No packages");
        List<JSONObject> pkgs = new ArrayList<JSONObject>();
        double total = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject pkg = new JSONObject(all.getJSONObject(i).toString());
            total += price(s, pkg, from[0], from[1]);
            pkgs.add(pkg);
        }
        if (total > s.balance) return fail(LOW_BALANCE);
        s.balance -= total;
        String parent = null;
        for (int i = 0; i < pkgs.size(); i++) {
            JSONObject pkg = pkgs.get(i);
            pkg.put("pickup_phone", p.optString(5)).put("pickup_address", elsewhere ? p.optString(6) : s.profile.getString("address"))
                    .put("random_pickup", elsewhere ? "true" : "false").put("pick_city", p.optString(10));
            Order o = newOrder(s, pkg, from, parent == null ? "" : parent, pkgs.size() > 1, i + 1);
            if (parent == null) parent = o.id;
            publish("added", o);
        }
        return ok("Order placed").put("order_id", parent).put("delivery_amount", num(s.balance));
    }

    Order newOrder(Store s, JSONObject pkg, double[] from, String parent, boolean multiple, int sequence) throws JSONException {
        Order o = new Order();
        o.id = String.valueOf(nextOrder++);
        o.storeId = s.id;
        o.pickLat = from[0];
        o.pickLng = from[1];
        o.pkg = pkg;
        o.charge = Double.parseDouble(pkg.getString("store_delivery_charge")) + Double.parseDouble(pkg.getString("store_distance_charge"));
        Date now = new Date();
        pkg.put("delivery_id", o.id).put("order_id", o.id).put("parent_id", parent).put("package_sequence", String.valueOf(sequence));
        o.doc = new JSONObject().put("order_id", o.id).put("unique_id", o.id).put("order_status", "Processing")
                .put("is_multiple", String.valueOf(multiple)).put("parent_id", parent)
                .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)).put("time", new SimpleDateFormat("HH:mm", Locale.US).format(now))
                .put("accepted_date", "").put("accepted_time", "").put("picked_date", "").put("picked_time", "")
                .put("delivered_date", "").put("delivered_time", "").put("cancelled_date", "").put("cancelled_time", "")
                .put("db_name", "").put("db_number", "").put("db_accepted", "0")
                .put("from_lat", s.profile.getString("latitude")).put("from_long", s.profile.getString("longitude"))
                .put("suggested_route", rootUrl() + "/route?order_id=" + o.id).put("is_pending", "0").put("stars", 0).put("comment", "")
                .put("store_shift_price_per_km", s.profile.getString("price_per_km")).put("store_shift_package_charges", num(PACKAGE_CHARGE))
                .put("order_source", "B2B app").put("prev_id", "");
        fillDoc(o);
        orders.put(o.id, o);
        return o;
    }

    /** Copies the package's fields into its document. */
    static void fillDoc(Order o) throws JSONException {
        JSONObject k = o.pkg;
        o.doc.put("delivery_address", k.optString("destination_address")).put("delivery_area", k.optString("destination_location"))
                .put("number", k.optString("destination_phone")).put("distance", k.optString("distance")).put("weight", k.optString("weight"))
                .put("cash", k.optString("store_billing_amount")).put("delivery_amount", num(o.charge))
                .put("store_delivery_charge", Double.parseDouble(k.getString("store_delivery_charge")))
                .put("store_distance_charge", Double.parseDouble(k.getString("store_distance_charge")))
                .put("store_cod_charge", parse(k.optString("store_cod_charge"))).put("store_extra_charge", parse(k.optString("store_extra_charge")))
                .put("store_change_amount", parse(k.optString("store_change_amount")))
                .put("random_pickup", k.optString("random_pickup")).put("pick_address", k.optString("pickup_address"))
                .put("pickup_lat", num(o.pickLat)).put("pickup_long", num(o.pickLng))
                .put("destination_lat", k.optString("destination_ltd")).put("destination_long", k.optString("destination_lng"));
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean open(Order o) throws JSONException {
        String st = o.doc.getString("order_status");
        return st.equals("Processing") || st.equals("Accepted");
    }

    String parentOf(Order o) throws JSONException {
        String parent = o.doc.getString("parent_id");
        return parent.equals("") ? o.id : parent;
    }

    List<Order> group(String parent) throws JSONException {
        List<Order> g = new ArrayList<Order>();
        for (Order o : orders.values()) if (o.id.equals(parent) || o.doc.getString("parent_id").equals(parent)) g.add(o);
        return g;
    }

    JSONObject editOrders(Store s, JSONArray p) throws JSONException {
        JSONArray all = new JSONArray(p.optString(2));
        boolean elsewhere = p.optString(3).equals("true");
        String parent = null;
        double extra = 0;
        List<Object[]> changes = new ArrayList<Object[]>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject pkg = new JSONObject(all.getJSONObject(i).toString());
            String id = pkg.optString("delivery_id");
            if (id.equals("")) continue;
            Order o = orders.get(id);
            if (o == null || !o.storeId.equals(s.id)) return fail("Order not found");
            if (!open(o)) return fail(PROCESSED);
            if (parent == null) parent = parentOf(o);
            JSONObject merged = new JSONObject(o.pkg.toString());
            for (java.util.Iterator<String> it = pkg.keys(); it.hasNext(); ) {
                String key = it.next();
                merged.put(key, pkg.get(key));
            }
            extra += price(s, merged, o.pickLat, o.pickLng) - o.charge;
            changes.add(new Object[]{o, merged});
        }
        if (parent == null) return fail("Order not found");
        Order first = orders.get(parent);
        double[] from = {first.pickLat, first.pickLng};
        List<JSONObject> added = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject pkg = new JSONObject(all.getJSONObject(i).toString());
            if (!pkg.optString("delivery_id").equals("")) continue;
            extra += price(s, pkg, from[0], from[1]);
            pkg.put("pickup_phone", first.pkg.optString("pickup_phone")).put("pickup_address", first.pkg.optString("pickup_address"))
                    .put("random_pickup", first.pkg.optString("random_pickup")).put("pick_city", first.pkg.optString("pick_city"));
            added.add(pkg);
        }
        if (extra > s.balance) return fail(LOW_BALANCE);
        s.balance -= extra;
        for (Object[] c : changes) {
            Order o = (Order) c[0];
            o.pkg = (JSONObject) c[1];
            o.charge = Double.parseDouble(o.pkg.getString("store_delivery_charge")) + Double.parseDouble(o.pkg.getString("store_distance_charge"));
            fillDoc(o);
            publish("changed", o);
        }
        List<Order> g = group(parent);
        for (JSONObject pkg : added) {
            Order o = newOrder(s, pkg, from, parent, true, g.size() + 1);
            g.add(o);
            publish("added", o);
        }
        if (g.size() > 1) {
            for (Order o : g) {
                if (o.doc.getString("is_multiple").equals("false")) {
                    o.doc.put("is_multiple", "true");
                    publish("changed", o);
                }
            }
        }
        return ok("Order updated").put("delivery_amount", num(s.balance));
    }

    Object fetchPackages(JSONObject r) throws JSONException {
        Store s = auth(r.optString("store_id"), r.optString("secret_key"));
        if (s == null) return fail(UNAUTHORISED).toString();
        Order o = orders.get(r.optString("order_id"));
        if (o == null || !o.storeId.equals(s.id)) return fail("Order not found").toString();
        JSONArray out = new JSONArray();
        for (Order g : group(parentOf(o))) {
            JSONObject k = new JSONObject(g.pkg.toString());
            k.put("status", g.doc.getString("order_status")).put("is_multiple", g.doc.getString("is_multiple"))
                    .put("pickup_ltd", num(g.pickLat)).put("pickup_lng", num(g.pickLng))
                    .put("time", g.doc.getString("time")).put("accepted_time", g.doc.getString("accepted_time")).put("accepted_date", g.doc.getString("accepted_date"))
                    .put("db_number", g.doc.getString("db_number"));
            String[] keys = {"cash_to_collect", "store_billing_amount", "store_change_amount", "destination_address", "destination_location",
                    "destination_phone", "drop_city", "weight", "ordertype", "random_pickup_comment"};
            for (String key : keys) if (!k.has(key)) k.put(key, "");
            out.put(k);
        }
        return out.toString();
    }

    JSONObject cancel(Store s, String orderId) throws JSONException {
        Order o = orders.get(orderId);
        if (o == null || !o.storeId.equals(s.id)) return fail("Order not found");
        if (!open(o)) return fail(PROCESSED);
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        for (Order g : new ArrayList<Order>(orders.values())) {
            if ((g == o || g.doc.getString("parent_id").equals(o.id)) && open(g)) {
                g.doc.put("order_status", "Cancelled").put("cancelled_date", now).put("cancelled_time", time);
                s.balance += g.charge;
                publish("changed", g);
            }
        }
        return ok("Order cancelled").put("delivery_amount", num(s.balance));
    }

    JSONObject razorAuthenticate(Store s, String paymentId) throws JSONException {
        Double amount = payments.get(paymentId);
        if (amount == null) return fail("Payment not verified");
        if (!usedPayments.add(paymentId)) return fail("Payment already used");
        recharge(s, amount, "RazorPay");
        return ok("Recharge successful").put("delivery_amount", num(s.balance)).put("amount", num(amount));
    }

    void recharge(Store s, double amount, String mode) throws JSONException {
        s.balance += amount;
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        s.recharges.add(new JSONObject().put("amount", String.valueOf(amount)).put("transaction_at", f.format(new Date()))
                .put("transaction_mode", mode));
    }

    // ---------------------------------------------------------------- test / runner API

    public synchronized String lastOtp(String phone) {
        return lastOtps.get(phone);
    }

    public synchronized String createStore(String phone, String storeName, double balance) {
        try {
            registerStore(new JSONObject().put("store_name", storeName).put("email", "store" + phone + "@example.com")
                    .put("phone", phone).put("company_name", storeName));
            Store s = byPhone(phone);
            s.balance = balance;
            return s.id;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String signInStore(String phone) {
        try {
            return signIn(byPhone(phone)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void setBalance(String storeId, double amount) {
        stores.get(storeId).balance = amount;
    }

    public synchronized double balance(String storeId) {
        return stores.get(storeId).balance;
    }

    /** The push registration id the store's app last handed over. */
    public synchronized String regId(String storeId) {
        return stores.get(storeId).regId;
    }

    /** "Active", or e.g. "Inactive" for a deactivated store. */
    public synchronized void setStoreStatus(String storeId, String status) throws JSONException {
        stores.get(storeId).profile.put("store_status", status);
    }

    public synchronized List<String> orderIds(String storeId) {
        List<String> ids = new ArrayList<String>();
        for (Order o : orders.values()) if (o.storeId.equals(storeId)) ids.add(o.id);
        return ids;
    }

    public void accept(String orderId) {
        step(orderId, "Processing", "Accepted", "accepted");
    }

    public void pickUp(String orderId) {
        step(orderId, "Accepted", "Picked Up", "picked");
    }

    public void deliver(String orderId) {
        step(orderId, "Picked Up", "Delivered", "delivered");
    }

    synchronized void step(String orderId, String from, String to, String field) {
        try {
            Order o = orders.get(orderId);
            if (o == null) throw new IllegalStateException("No order " + orderId);
            if (!o.doc.getString("order_status").equals(from))
                throw new IllegalStateException("Order " + orderId + " is " + o.doc.getString("order_status") + ", not " + from);
            Date now = new Date();
            int runner = nextRunner++;
            for (Order g : orders.values()) {
                if ((g == o || g.doc.getString("parent_id").equals(o.id)) && g.doc.getString("order_status").equals(from)) {
                    g.doc.put("order_status", to).put(field + "_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now))
                            .put(field + "_time", new SimpleDateFormat("HH:mm", Locale.US).format(now));
                    if (to.equals("Accepted"))
                        g.doc.put("db_name", "Runner " + runner).put("db_number", String.format(Locale.US, "90000%05d", runner));
                    publish("changed", g);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void setOption(String key, String value) {
        try {
            options.put(key, value);
            // Every changed option goes out with both key and value as fields. A Meteor server's
            // "changed" would carry only the value field, since the key does not change.
            for (Sub sub : subs)
                if ("business_options".equals(sub.name) && sub.conn.isOpen()) sub.conn.send(data("changed", "manageOptions", key, option(key)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** While off, order creation and edits answer "Quickli system off". */
    public synchronized void setSystemOff(boolean off) {
        systemOff = off;
    }

    // ---------------------------------------------------------------- HTTP

    void onHttp(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            if (path.equals("/bill")) {
                double amount;
                try {
                    amount = Double.parseDouble(q.get("amount"));
                } catch (RuntimeException e) {
                    amount = -1;
                }
                if (amount <= 0) {
                    send(ex, 400, "application/json", new JSONObject().put("error", "Invalid amount").toString());
                    return;
                }
                String txn, value = String.format(Locale.US, "%.2f", amount);
                synchronized (this) {
                    txn = "TXN" + nextBill++;
                }
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(billKey, "HmacSHA1"));
                StringBuilder sig = new StringBuilder();
                for (byte b : mac.doFinal((txn + value).getBytes(StandardCharsets.UTF_8))) sig.append(String.format("%02x", b));
                send(ex, 200, "application/json", new JSONObject().put("merchantTxnId", txn)
                        .put("amount", new JSONObject().put("value", value).put("currency", "INR")).put("requestSignature", sig.toString()).toString());
            } else if (path.equals("/checkout")) {
                String amount = q.containsKey("amount") ? q.get("amount") : "";
                send(ex, 200, "text/html", "<html><head><title>Checkout</title></head><body><h1>Pay &#8377;" + html(amount)
                        + "</h1><a id=\"pay\" href=\"/checkout/pay?amount=" + html(amount) + "\">Pay</a></body></html>");
            } else if (path.equals("/checkout/pay")) {
                String location;
                synchronized (this) {
                    double amount = parse(q.get("amount") == null ? "" : q.get("amount"));
                    if (paid && amount > 0) {
                        String id = "pay_" + nextPayment++;
                        payments.put(id, amount);
                        location = "/checkout/done?payment_id=" + id + "&amount=" + num(amount);
                    } else {
                        location = "/checkout/done?error=Payment%20failed";
                    }
                }
                ex.getResponseHeaders().set("Location", rootUrl() + location);
                send(ex, 302, "text/plain", "");
            } else if (path.equals("/checkout/done")) {
                send(ex, 200, "text/html", "<html><body><h1>" + (q.containsKey("payment_id") ? "Payment successful" : html(q.get("error")))
                        + "</h1></body></html>");
            } else if (path.equals("/route")) {
                Order o;
                synchronized (this) {
                    o = orders.get(q.get("order_id"));
                }
                if (o == null) {
                    send(ex, 404, "text/plain", "Order not found");
                    return;
                }
                send(ex, 200, "text/html", "<html><body><h1>Route of order " + html(o.id) + "</h1><p>From " + num(o.pickLat) + ", "
                        + num(o.pickLng) + " to " + html(o.pkg.optString("destination_ltd")) + ", " + html(o.pkg.optString("destination_lng"))
                        + " (" + html(o.pkg.optString("distance")) + " km)</p></body></html>");
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int code, String type, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
        ex.close();
    }

    // ---------------------------------------------------------------- console

    public void console(InputStream in) {
        System.out.println("Stand-in server: " + webSocketUrl() + " and " + rootUrl());
        System.out.println("Commands: accept|pickup|deliver <orderId>, orders, neft <phone> <amount>, store <phone> <key> <value>, system on|off, option <key> <value>, gcm <text>, quit");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            for (String line; (line = reader.readLine()) != null && !line.trim().equals("quit"); ) {
                command(line);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** One console command; a push ("gcm") carries the text as the message of the push data. */
    public void command(String line) {
        String[] w = line.trim().split("\\s+", 3);
        try {
            if (w[0].equals("accept")) accept(w[1]);
            else if (w[0].equals("pickup")) pickUp(w[1]);
            else if (w[0].equals("deliver")) deliver(w[1]);
            else if (w[0].equals("system")) setSystemOff(w[1].equals("off"));
            else if (w[0].equals("neft")) {
                // A bank transfer to the business (PayUsing's NEFT details), credited by hand.
                synchronized (this) {
                    recharge(byPhone(w[1]), Double.parseDouble(w[2]), "NEFT");
                }
            }
            else if (w[0].equals("option")) setOption(w[1], w[2]);
            else if (w[0].equals("store")) {
                // One field of a store's profile, read by the app at sign-in and launch.
                String[] field = w[2].split("\\s+", 2);
                synchronized (this) {
                    byPhone(w[1]).profile.put(field[0], field[1]);
                }
            }
            else if (w[0].equals("gcm")) {
                String push = new JSONObject().put("message", line.trim().substring(3).trim()).toString();
                if (onPush != null) onPush.accept(push);
                else System.out.println("No app to push to: " + push);
            } else if (w[0].equals("orders")) {
                synchronized (this) {
                    for (Order o : orders.values())
                        System.out.println(o.id + "  store " + o.storeId + "  " + o.doc.getString("order_status")
                                + "  " + o.doc.getString("delivery_address"));
                }
            } else if (!w[0].isEmpty()) System.out.println("Unknown command: " + w[0]);
            else return;
            System.out.println("ok");
        } catch (RuntimeException | JSONException e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    public static void main(String[] args) {
        StandInServer s = start();
        s.console(System.in);
        s.stop();
    }
}
