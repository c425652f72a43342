// Stand-in for the app's server (a replacement written for local runs and tests): one handler per
// "method=" value the app calls, each computing its answer from the Store and the request.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.Store.*;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Store.HOUR;
import static server.Store.MIN;
import static server.Store.hhmm;

final class Api {
    /** Methods answered in the old envelope (RESULT/MSG/DATA); the rest use result/message/data. */
    static final Set<String> OLD = Set.of("getToConnectStatus", "doLogin", "doLogout", "changePassword",
            "getShareLocation", "getParkingMapObjectData", "getParkingViolationObjectData");

    /** A refused request: answered with the failure envelope and this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String message) { super(message, null, false, false); }
    }

    /** Request fields, from a form body or a JSON body alike. */
    static final class Req {
        final JsonObject p;
        Req(JsonObject p) { this.p = p; }
        boolean has(String k) { return p.has(k) && !p.get(k).isJsonNull() && !s(k).isEmpty(); }
        String s(String k) {
            JsonElement e = p.get(k);
            if (e == null || e.isJsonNull()) return "";
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        long l(String k) {
            try { return new BigDecimal(s(k).trim()).longValue(); }
            catch (NumberFormatException e) { throw new Fail("Invalid " + k); }
        }
        int i(String k) { return (int) l(k); }
        /** A comma list of ids; null means all ("0", "" or "null"). */
        List<Integer> ids(String k) {
            List<Integer> out = new ArrayList<>();
            for (String x : s(k).split(",")) {
                x = x.trim();
                if (x.isEmpty() || x.equals("null")) continue;
                try { out.add(Integer.parseInt(x)); } catch (NumberFormatException e) { throw new Fail("Invalid " + k); }
            }
            return out.isEmpty() || out.contains(0) ? null : out;
        }
    }

    private final Store st;
    private final Gson gson = new Gson();
    private String lngCode;
    private long now;

    Api(Store st) { this.st = st; }

    /** Answers one call; self is the base URL the request came in on. */
    synchronized JsonObject call(String method, JsonObject params, String self) {
        lngCode = null;
        now = System.currentTimeMillis();
        try {
            JsonObject env = envelope(method, dispatch(method, new Req(params), self), "");
            if (lngCode != null) env.addProperty("LNGCODE", lngCode);
            return env;
        } catch (Fail f) {
            return envelope(method, null, f.getMessage());
        }
    }

    /** Success when data is given, else failure with the message, in the method's envelope. */
    static JsonObject envelope(String method, JsonElement data, String message) {
        boolean old = OLD.contains(method);
        JsonObject env = new JsonObject();
        if (old) env.addProperty("RESULT", data != null ? "SUCCESS" : "FAIL"); else env.addProperty("result", data != null ? 1 : 0);
        env.addProperty(old ? "MSG" : "message", message);
        if (data != null) env.add(old ? "DATA" : "data", data);
        return env;
    }

    private JsonElement dispatch(String m, Req r, String self) {
        return switch (m) {
            case "getToConnectStatus" -> connect(r, self);
            case "doLogin" -> login(r);
            case "doLogout" -> logout(r);
            case "changePassword" -> changePassword(r);
            case "getLogytrackLiveTrackingData" -> live(r);
            case "getLogytrackTooltipData" -> tooltip(r);
            case "checkLogytrackShareLocationConfiguration" -> shareConfig(r);
            case "getShareLocation" -> share(r);
            case "getLogytrackPlaybackTrip" -> playbackTrips(r);
            case "getLogytrackPlayBackData" -> playback(r);
            case "getLogytrackTripSummary" -> tripSummary(r);
            case "getLogytrackTripDetail" -> tripDetail(r);
            case "getLogytrackTransporterSummary" -> transporterSummary(r);
            case "getLogytrackVehicleTripSummary" -> vehicleTripSummary(r);
            case "getLogytrackVehicleTripDetail" -> vehicleTripDetail(r);
            case "getLogytrackViolationSummary" -> violationSummary(r);
            case "getLogytrackViolationDetail" -> violationDetail(r);
            case "getFilterDataForLogyTrak" -> filterData(r);
            case "getLogytrakInvoiceData" -> invoiceData(r);
            case "setLogytrakInvoiceData" -> saveInvoice(r);
            case "getLogyTrakObjectStatusReport" -> objectStatus(r);
            case "getParkingMapObjectData" -> parkingMap(r);
            case "getParkingViolationObjectData" -> parkingViolation(r);
            default -> throw new Fail("Unknown method: " + m);
        };
    }

    // ---- helpers

    private JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return j;
    }

    private static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static void need(boolean ok, String message) {
        if (!ok) throw new Fail(message);
    }

    private User user(Req r, String key) {
        User u = r.has(key) ? st.user(r.i(key)) : null;
        need(u != null, "Unknown user, please login again");
        return u;
    }

    private Vehicle vehicle(User u, int id) {
        Vehicle v = st.vehicle(id);
        need(v != null && st.scope(u).contains(v), "Vehicle not found");
        return v;
    }

    private String name(int geofenceId) {
        Geofence g = st.geofence(geofenceId);
        return g == null ? "" : g.name;
    }

    private static String km1(double km) { return String.format(Locale.ROOT, "%.1f", km); }

    private static String hmm(long ms) {
        long m = Math.max(0, ms) / MIN;
        return String.format(Locale.ROOT, "%d:%02d", m / 60, m % 60);
    }

    private static String statusName(int status) {
        return switch (status) { case 0 -> "Stop"; case 1 -> "Running"; case 2 -> "Inactive"; default -> "No Data"; };
    }

    /** Trips of the user's vehicles (or of the given ones) that start in [from, to]. */
    private List<Trip> trips(List<Vehicle> vs, long from, long to) {
        List<Trip> out = new ArrayList<>();
        for (Trip t : st.trips)
            if (t.startMs >= from && t.startMs <= to && vs.contains(st.vehicle(t.vehicleId))) out.add(t);
        out.sort(Comparator.comparingLong(t -> t.startMs));
        return out;
    }

    // ---- activation, login, account

    private JsonElement connect(Req r, String self) {
        for (Activation a : st.activation) {
            if (a.key.equals(r.s("activationkey"))) {
                return arr(List.of(o("IPADDRESS", URI.create(self).getHost(), "SERVERNAME", a.name,
                        "SERVERURL", self, "SERVERKEY", a.serverKey, "SENDERID", a.senderId)));
            }
        }
        throw new Fail("Invalid activation key");
    }

    private JsonElement login(Req r) {
        User u = st.userByName(r.s("UserName"));
        need(u != null && u.password.equals(r.s("Password")), "Invalid user name or password");
        String imei = r.s("MobileIMEI");
        st.devices.removeIf(d -> d.imei.equals(imei));
        Device d = new Device();
        d.userId = u.id; d.imei = imei; d.version = r.s("version");
        d.fcmKey = r.s("insert_fcm").equals("false") ? "" : r.s("FCMKEY");
        st.devices.add(d);
        JsonArray rights = new JsonArray();
        u.screens.forEach((id, view) -> rights.add(o("screen_id", Integer.parseInt(id), "screenId", Integer.parseInt(id),
                "is_view", view, "isView", view)));
        lngCode = u.langCode;
        return arr(List.of(o("USERID", u.id, "USERNAME", u.username, "TIME_ZONE", u.timeZone,
                "TIMEFORMAT", u.timeFormat, "date_format", u.dateFormat, "SERVER_TIME", now,
                "RESELLERID", u.resellerId, "USERGROUPID", u.userGroupId, "USERTYPE", u.userType,
                "USERRIGHTS", u.rights, "screen_rights", rights)));
    }

    private JsonElement logout(Req r) {
        String imei = r.s("MobileIMEI"), fcm = r.s("FCMKEY");
        st.devices.removeIf(d -> (!imei.isEmpty() && imei.equals(d.imei)) || (!fcm.isEmpty() && fcm.equals(d.fcmKey)));
        return new JsonObject();
    }

    private JsonElement changePassword(Req r) {
        User u = user(r, "user_id");
        need(!r.has("user_name") || r.s("user_name").equalsIgnoreCase(u.username), "Unknown user");
        need(u.password.equals(r.s("old_password")), "Old password is incorrect");
        need(!r.s("new_password").isEmpty(), "New password is empty");
        u.password = r.s("new_password");
        return new JsonObject();
    }

    // ---- live tracking and vehicle detail

    private JsonElement live(Req r) {
        User u = user(r, "UserId");
        int wanted = r.has("VehicleStatusAt") ? r.i("VehicleStatusAt") : -1;
        JsonArray out = new JsonArray();
        for (Vehicle v : st.scope(u)) {
            int at = st.statusAt(v, now);
            if (wanted != -1 && at != wanted) continue;
            Fix f = Store.last(v, now);
            out.add(o("vehicle_id", v.id, "vehicle_no", v.number,
                    "lat", f == null ? 0.0 : f.lat, "lon", f == null ? 0.0 : f.lon, "angle", f == null ? 0f : f.angle,
                    "trip_status", st.runningTrip(v, now) != null ? 1 : 0, "vehicle_status", Store.status(v, now),
                    "vehicle_status_at", at, "vehicle_type", v.type,
                    "location", f == null ? "" : st.address(f.lat, f.lon),
                    "received_date", f == null ? "" : Store.fmt(u, u.dateFormat, f.ts),
                    "received_time", f == null ? "" : Store.fmt(u, Store.timePattern(u), f.ts),
                    "duration", hhmm(now - Store.statusSince(v, now))));
        }
        return out;
    }

    private JsonElement tooltip(Req r) {
        User u = user(r, "UserId");
        Vehicle v = vehicle(u, r.i("VehicleId"));
        Fix f = Store.last(v, now);
        need(f != null, "No data found for " + v.number);
        int status = Store.status(v, now);
        Trip t = st.runningTrip(v, now);
        Invoice inv = t == null ? null : st.invoice(t.invoiceId);
        // distance of the latest running stretch
        int j = v.fixes.indexOf(f);
        while (j > 0 && v.fixes.get(j - 1).speed <= 3) j--;
        double runKm = 0;
        for (; j > 0 && v.fixes.get(j - 1).speed > 3; j--) {
            Fix a = v.fixes.get(j - 1), b = v.fixes.get(j);
            runKm += Store.km(a.lat, a.lon, b.lat, b.lon);
        }
        JsonArray timeline = new JsonArray();
        String customer = null;
        if (t != null) {
            for (JsonObject s : stoppages(t, Store.fixes(v, t.startMs, now))) {
                long ts = s.get("date_time").getAsLong();
                if (ts > 0) timeline.add(o("event_location", s.get("title"), "event_time", ts, "event_type", s.get("category")));
            }
            Geofence to = st.geofence(t.toId);
            if (to.role.equals("customer")) customer = to.name;
        }
        JsonArray ports = arr(List.of(o("port_name", "ignition", "port_status", f.ign ? 1 : 0),
                o("port_name", "power", "port_status", f.pwr ? 1 : 0),
                o("port_name", "gps", "port_status", now - f.ts <= HOUR ? 1 : 0)));
        return o("angel", f.angle, "data_received_time", f.ts,
                "delay", t == null ? "00:00" : hhmm(st.metrics(t, now).delayMs), "distance_unit", "km",
                "speed", status <= 1 ? f.speed : 0, "speed_unit", "km/h",
                "driver_contact_number", v.driverPhone, "driver_name", v.driver,
                "est_arrival_time", t == null ? 0L : inv != null && inv.expectedMs > 0 ? inv.expectedMs : t.startMs + t.planned * MIN,
                "invoice_number", inv == null ? "" : inv.number, "last_running_distance", Store.round(runKm, 1),
                "since_duration", hhmm(now - Store.statusSince(v, now)), "lat", f.lat,
                "location_address", st.address(f.lat, f.lon), "lon", f.lon, "port_info", ports,
                "tooltip_timeline", timeline, "trip_status", t == null ? 0 : 1, "vehicle_id", v.id,
                "vehicle_no", v.number, "customer_address", customer,
                "source_address", t == null ? null : name(t.fromId), "destination_address", t == null ? null : name(t.toId),
                "vehicle_status", status, "vehicle_status_at", st.statusAt(v, now), "vehicle_type", v.type);
    }

    private JsonElement shareConfig(Req r) {
        User u = user(r, "UserId");
        return o("is_email_configure", u.emailShare, "is_mobile_configure", u.smsShare);
    }

    private JsonElement share(Req r) {
        User u = user(r, "userId");
        Vehicle v = vehicle(u, r.i("vehicleId"));
        String email = r.s("email").trim(), mobile = r.s("mobile").trim();
        need(!email.isEmpty() || !mobile.isEmpty(), "Enter an email or a mobile number");
        need(email.isEmpty() || u.emailShare, "Sharing by email is not configured");
        need(mobile.isEmpty() || u.smsShare, "Sharing by SMS is not configured");
        long validity = HOUR;
        Matcher m = Pattern.compile("(\\d+)\\s*([A-Za-z]*)").matcher(r.s("validity"));
        if (m.find()) {
            long n = Long.parseLong(m.group(1));
            String unit = m.group(2).toLowerCase(Locale.ROOT);
            validity = unit.startsWith("m") ? n * MIN : unit.startsWith("d") ? n * 24 * HOUR
                    : unit.startsWith("w") ? n * 7 * 24 * HOUR : n * HOUR;
        }
        Share s = new Share();
        s.id = st.shares.size() + 1;
        s.token = UUID.randomUUID().toString().substring(0, 8);
        s.userId = u.id; s.vehicleId = v.id; s.imei = r.s("imei"); s.location = r.s("location");
        s.email = email; s.mobile = mobile; s.expires = now + validity;
        st.shares.add(s);
        String text = "Location of " + v.number + " (" + s.location + ") shared, valid till " + Store.dateTime(u, s.expires);
        return o("EMAIL", email.isEmpty() ? "" : text + ", sent to " + email,
                "SMS", mobile.isEmpty() ? "" : text + ", sent to " + mobile);
    }

    // ---- playback

    private JsonElement playbackTrips(Req r) {
        User u = user(r, "UserId");
        Vehicle v = vehicle(u, r.i("VehicleId"));
        long from = r.l("FromDate"), to = r.l("ToDate");
        List<Trip> ts = new ArrayList<>();
        for (Trip t : st.trips) if (t.vehicleId == v.id && t.startMs <= to && Store.tripEnd(t, now) >= from) ts.add(t);
        ts.sort(Comparator.comparingLong((Trip t) -> t.startMs).reversed());
        JsonArray out = new JsonArray();
        for (Trip t : ts)
            out.add(o("trip_id", t.id, "trip_start_location", name(t.fromId), "trip_start_time", t.startMs,
                    "trip_end_location", name(t.toId), "trip_end_time", t.endMs, "trip_status", t.status));
        return out;
    }

    private JsonElement playback(Req r) {
        User u = user(r, "UserId");
        Vehicle v = vehicle(u, r.i("VehicleId"));
        Trip t = st.trip(r.i("TripId"));
        need(t != null && t.vehicleId == v.id, "Trip not found");
        List<Fix> fx = Store.fixes(v, t.startMs, Store.tripEnd(t, now));
        need(!fx.isEmpty(), "No data found");
        JsonArray path = new JsonArray();
        for (Fix f : fx)
            path.add(o("lat", f.lat, "lng", f.lon, "angle", (double) f.angle, "speed", f.speed,
                    "vehicle_status", f.speed > 3 ? 1 : 0, "date_time", f.ts));
        List<Geofence> gs = new ArrayList<>(List.of(st.geofence(t.fromId), st.geofence(t.toId)));
        Invoice inv = st.invoice(t.invoiceId);
        if (inv != null) for (InvoiceStop s : inv.stoppages) gs.add(st.geofence(s.geofenceId));
        JsonArray fences = new JsonArray();
        for (Geofence g : gs.stream().distinct().toList()) {
            JsonArray pts = new JsonArray();
            for (double[] p : g.points) pts.add(o("lat", p[0], "lng", p[1]));
            fences.add(o("geofence_id", g.id, "name", g.name, "type", g.type, "region", g.radius,
                    "tolerence", g.radius, "area_type", g.role, "points", pts));
        }
        return o("vehicle_name", v.number, "vehicle_type", v.type, "trip_id", t.id, "driver_name", v.driver,
                "driver_number", v.driverPhone, "trip_status", t.status, "trip_delay", hhmm(st.metrics(t, now).delayMs),
                "stoppage", arr(stoppages(t, fx)), "path", path, "geofences", fences);
    }

    /**
     * Trip events in time order: 0 start, 1 planned stop, 2 unauthorised halt, 3 destination,
     * 4 end, 5 violation. Planned ones get 0 visited, 1 upcoming, 2 missed or 3 overstay.
     */
    private List<JsonObject> stoppages(Trip t, List<Fix> fx) {
        List<Map.Entry<Long, JsonObject>> ev = new ArrayList<>();
        Fix first = fx.get(0), last = fx.get(fx.size() - 1);
        ev.add(Map.entry(first.ts, stop(0, 0, name(t.fromId), first.ts, "0:00", "", first.lat, first.lon)));
        Invoice inv = st.invoice(t.invoiceId);
        if (inv != null)
            for (InvoiceStop s : inv.stoppages)
                ev.add(byTime(planned(1, st.geofence(s.geofenceId), s.arrivalMs, s.haltMinutes, t, fx), s.arrivalMs));
        for (long[] h : Store.halts(fx, 5 * MIN)) {
            Fix a = fx.get((int) h[0]);
            if (h[2] == 0 || st.geofenceAt(a.lat, a.lon) != null) continue;
            long end = fx.get((int) h[1] + 1).ts;
            ev.add(Map.entry(a.ts, stop(2, 0, st.address(a.lat, a.lon), a.ts, hmm(end - a.ts), "", a.lat, a.lon)));
        }
        long expected = inv != null && inv.expectedMs > 0 ? inv.expectedMs : t.startMs + t.planned * MIN;
        ev.add(byTime(planned(3, st.geofence(t.toId), expected, 0, t, fx), expected));
        if (t.endMs > 0) ev.add(Map.entry(last.ts, stop(4, 0, st.address(last.lat, last.lon), last.ts, "0:00", "", last.lat, last.lon)));
        for (Violation x : st.violations(st.vehicle(t.vehicleId), t.startMs, Store.tripEnd(t, now)))
            ev.add(Map.entry(x.ts, stop(5, 0, st.violationName(x.typeId) + ": " + st.address(x.lat, x.lon), x.ts,
                    hmm(x.duration * MIN), "", x.lat, x.lon)));
        ev.sort(Map.Entry.comparingByKey());
        return ev.stream().map(Map.Entry::getValue).toList();
    }

    /** Sorted by arrival, or by the expected time while there is none. */
    private static Map.Entry<Long, JsonObject> byTime(JsonObject stop, long expected) {
        long ts = stop.get("date_time").getAsLong();
        return Map.entry(ts > 0 ? ts : expected, stop);
    }

    private JsonObject planned(int cat, Geofence g, long expected, int haltMin, Trip t, List<Fix> fx) {
        int a = -1, b = -1;
        for (int i = 0; i < fx.size(); i++) {
            boolean in = Store.inside(g, fx.get(i).lat, fx.get(i).lon) && fx.get(i).ts > t.startMs;
            if (in) { if (a < 0) a = i; b = i; } else if (a >= 0) break;
        }
        double[] c = Store.center(g);
        if (a < 0) {
            int sub = t.endMs > 0 || now > expected ? 2 : 1;
            return stop(cat, sub, g.name, 0, "0:00", "", c[0], c[1]);
        }
        long arrival = fx.get(a).ts, left = b + 1 < fx.size() ? fx.get(b + 1).ts : fx.get(b).ts;
        int sub = haltMin > 0 && left - arrival > haltMin * MIN ? 3 : 0;
        return stop(cat, sub, g.name, arrival, hmm(left - arrival), arrival > expected ? hhmm(arrival - expected) : "", c[0], c[1]);
    }

    private JsonObject stop(int cat, int sub, String title, long ts, String duration, String delay, double lat, double lng) {
        return o("category", cat, "sub_category", sub, "title", title, "date_time", ts, "duration", duration,
                "delay", delay, "lat", lat, "lng", lng);
    }

    // ---- reports

    private JsonElement tripSummary(Req r) {
        User u = user(r, "UserId");
        Map<String, List<Trip>> groups = new LinkedHashMap<>();
        for (Trip t : trips(st.scope(u), r.l("FromDate"), r.l("ToDate")))
            groups.computeIfAbsent(t.fromId + "/" + t.toId + "/" + t.type, k -> new ArrayList<>()).add(t);
        JsonArray out = new JsonArray();
        for (List<Trip> g : groups.values()) {
            Trip t0 = g.get(0);
            Metrics m = st.total(g, now);
            out.add(o("trip_id", t0.id, "start_location_id", t0.fromId, "end_location_id", t0.toId,
                    "start_location", name(t0.fromId), "end_location", name(t0.toId), "no_of_trip", g.size(),
                    "running_duration", hhmm(m.runMs), "delay", hhmm(m.delayMs), "violation", String.valueOf(m.violations),
                    "distance", km1(m.km), "trip_type", t0.type, "distance_unit", "km"));
        }
        return out;
    }

    private JsonElement tripDetail(Req r) {
        User u = user(r, "UserId");
        int from = r.i("StartLocationId"), to = r.i("EndLocationId"), type = r.i("tripType");
        JsonArray out = new JsonArray();
        for (Trip t : trips(st.scope(u), r.l("FromDate"), r.l("ToDate"))) {
            if (t.fromId != from || t.toId != to || ((type == 1 || type == 2) && t.type != type)) continue;
            Vehicle v = st.vehicle(t.vehicleId);
            Invoice inv = st.invoice(t.invoiceId);
            Product p = inv == null ? null : st.product(inv.productId);
            Metrics m = st.metrics(t, now);
            out.add(o("vehicle_no", v.number, "trip_start_date_time", t.startMs, "trip_end_date_time", t.endMs,
                    "invoice_no", inv == null ? "" : inv.number, "driver_name", v.driver,
                    "product_name", p == null ? "" : p.name, "running_duration", hhmm(m.runMs), "delay", hhmm(m.delayMs),
                    "violation", String.valueOf(m.violations), "stop_duration", hhmm(m.stopMs),
                    "distance", km1(m.km), "distance_unit", "km", "trip_status", t.status,
                    "transporter_name", st.transporter(v.transporterId).name));
        }
        return out;
    }

    private JsonElement transporterSummary(Req r) {
        User u = user(r, "UserId");
        long from = r.l("FromDate"), to = r.l("ToDate");
        JsonArray out = new JsonArray();
        for (Transporter tr : st.transporters) {
            if (!u.companies.contains(tr.companyId)) continue;
            List<Vehicle> vs = st.scope(u).stream().filter(v -> v.transporterId == tr.id).toList();
            List<Trip> ts = trips(vs, from, to);
            Metrics m = st.total(ts, now);
            out.add(o("transporter_id", tr.id, "transporter_name", tr.name, "total_vehicle", vs.size(),
                    "total_trips", ts.size(), "distance", km1(m.km), "distance_unit", "km", "running", hhmm(m.runMs),
                    "violation", m.violations));
        }
        return out;
    }

    private JsonElement vehicleTripSummary(Req r) {
        User u = user(r, "UserId");
        Transporter tr = st.transporter(r.i("TransporterId"));
        need(tr != null && u.companies.contains(tr.companyId), "Transporter not found");
        long from = r.l("FromDate"), to = r.l("ToDate");
        JsonArray out = new JsonArray();
        for (Vehicle v : st.scope(u)) {
            if (v.transporterId != tr.id) continue;
            List<Trip> ts = trips(List.of(v), from, to);
            Metrics m = st.total(ts, now);
            out.add(o("vehicle_id", v.id, "vehicle_no", v.number, "trips", ts.size(), "distance", km1(m.km),
                    "distance_unit", "km", "running", hhmm(m.runMs), "stops", m.stops, "delay", hhmm(m.delayMs),
                    "violation", m.violations));
        }
        return out;
    }

    private JsonElement vehicleTripDetail(Req r) {
        User u = user(r, "UserId");
        Vehicle v = vehicle(u, r.i("VehicleId"));
        JsonArray out = new JsonArray();
        for (Trip t : trips(List.of(v), r.l("FromDate"), r.l("ToDate"))) {
            Invoice inv = st.invoice(t.invoiceId);
            Geofence a = st.geofence(t.fromId), b = st.geofence(t.toId);
            Metrics m = st.metrics(t, now);
            out.add(o("invoice_no", inv == null ? "" : inv.number, "trip_status", t.status,
                    "from_address", a.name, "start_sap_code", a.sap, "from_date_time", t.startMs,
                    "to_address", b.name, "end_sap_code", b.sap, "to_date_time", t.endMs,
                    "distance", Store.round(m.km, 1), "distance_unit", "km", "running", hhmm(m.runMs),
                    "delay", hhmm(m.delayMs), "stops", m.stops, "violation", m.violations));
        }
        return out;
    }

    private List<Violation> violations(User u, long from, long to, Integer type) {
        List<Violation> out = new ArrayList<>();
        for (Vehicle v : st.scope(u))
            for (Violation x : st.violations(v, from, to)) if (type == null || x.typeId == type) out.add(x);
        out.sort(Comparator.comparingLong(x -> x.ts));
        return out;
    }

    private JsonElement violationSummary(Req r) {
        User u = user(r, "UserId");
        List<Violation> all = violations(u, r.l("FromDate"), r.l("ToDate"), null);
        JsonArray out = new JsonArray();
        for (ViolationType vt : st.violationTypes) {
            long n = all.stream().filter(x -> x.typeId == vt.id).count();
            if (n > 0) out.add(o("violation_id", vt.id, "violation_name", vt.name, "count", n));
        }
        return out;
    }

    private JsonElement violationDetail(Req r) {
        User u = user(r, "UserId");
        JsonArray out = new JsonArray();
        for (Violation x : violations(u, r.l("FromDate"), r.l("ToDate"), r.i("ViolationId"))) {
            Vehicle v = st.vehicle(x.vehicleId);
            Trip t = st.tripAt(v.id, x.ts, now);
            Invoice inv = t == null ? null : st.invoice(t.invoiceId);
            String start = st.address(x.lat, x.lon), end = x.end == null ? start : st.address(x.end[0], x.end[1]);
            long duration = x.duration * MIN, allocated = x.allocated * MIN;
            double km = x.distance;
            if (x.typeId == -5 && t != null) { // trip delay: figures of the trip itself
                start = name(t.fromId); end = name(t.toId);
                duration = Store.tripEnd(t, now) - t.startMs; allocated = t.planned * MIN;
                km = Store.round(st.metrics(t, now).km, 1);
            }
            out.add(o("vehicle_no", v.number, "date", Store.fmt(u, u.dateFormat, x.ts),
                    "time", Store.fmt(u, Store.timePattern(u), x.ts), "start_location", start, "end_location", end,
                    "max_speed", x.maxSpeed, "speed_unit", "km/h", "duration", hhmm(duration),
                    "allocated_duration", hhmm(allocated), "invoice_no", inv == null ? "" : inv.number,
                    "driver_name", v.driver, "contact_no", v.driverPhone,
                    "transporter_name", st.transporter(v.transporterId).name, "flag_type", x.flag,
                    "distance", km, "distance_unit", "km"));
        }
        return out;
    }

    // ---- invoices

    private JsonElement filterData(Req r) {
        User u = user(r, "user_id");
        JsonArray out = new JsonArray();
        for (Company c : st.companies) {
            if (!u.companies.contains(c.id)) continue;
            JsonArray trs = new JsonArray(), prods = new JsonArray(), src = new JsonArray(), dst = new JsonArray(),
                    types = new JsonArray();
            for (Transporter tr : st.transporters) {
                if (tr.companyId != c.id) continue;
                JsonArray vs = new JsonArray();
                for (Vehicle v : st.vehicles) if (v.transporterId == tr.id) vs.add(o("id", v.id, "name", v.number));
                trs.add(o("id", tr.id, "name", tr.name, "vehicle", vs));
            }
            for (Product p : st.products) if (p.companyId == c.id) prods.add(o("id", p.id, "name", p.name, "code", p.code));
            for (Geofence g : st.geofences) {
                if (g.companyId != c.id) continue;
                JsonObject item = o("id", g.id, "name", g.name, "sap", g.sap, "area_code", g.areaCode);
                (g.role.equals("plant") || g.role.equals("yard") ? src : dst).add(item);
            }
            for (StoppageType s : st.stoppageTypes) if (s.companyId == c.id) types.add(o("text", s.text, "value", s.value));
            out.add(o("company_id", c.id, "company", c.name, "is_last_hour_delivery_notification", c.lastHourNotification,
                    "transporter", trs, "product", prods, "source", src, "destination", dst,
                    "stoppage_type", types));
        }
        need(out.size() > 0, "No company is assigned to this user");
        return out;
    }

    private JsonElement invoiceData(Req r) {
        User u = user(r, "user_id");
        List<Integer> cs = r.ids("company_id"), ts = r.ids("transporter_id"), vs = r.ids("vehicle_id"),
                ss = r.ids("source_id"), ds = r.ids("destination_id");
        int id = r.has("invoice_id") ? r.i("invoice_id") : 0;
        long from = r.has("from_date_time") ? r.l("from_date_time") : Long.MIN_VALUE;
        long to = r.has("to_date_time") ? r.l("to_date_time") : Long.MAX_VALUE;
        List<Invoice> found = new ArrayList<>();
        for (Invoice i : st.invoices) {
            if (!u.companies.contains(i.companyId)) continue;
            if (id != 0 ? i.id != id : i.dispatchMs < from || i.dispatchMs > to) continue;
            if ((cs != null && !cs.contains(i.companyId)) || (ts != null && !ts.contains(i.transporterId))
                    || (vs != null && !vs.contains(i.vehicleId)) || (ss != null && !ss.contains(i.sourceId))
                    || (ds != null && !ds.contains(i.destinationId))) continue;
            found.add(i);
        }
        found.sort(Comparator.comparingLong((Invoice i) -> i.dispatchMs).reversed());
        JsonArray out = new JsonArray();
        for (Invoice i : found) out.add(invoiceItem(u, i));
        return out;
    }

    private JsonObject invoiceItem(User u, Invoice i) {
        Geofence s = st.geofence(i.sourceId), d = st.geofence(i.destinationId);
        Product p = st.product(i.productId);
        JsonArray stops = new JsonArray();
        for (InvoiceStop sp : i.stoppages) {
            String text = "";
            for (StoppageType t : st.stoppageTypes) if (t.companyId == i.companyId && t.value == sp.type) text = t.text;
            stops.add(o("consignment_invoice_iframe_id", sp.id, "stoppage_type", sp.type, "stoppage_name", text,
                    "geofence_data_id", sp.geofenceId, "geofence_name", name(sp.geofenceId),
                    "expected_arrival_time", Store.dateTime(u, sp.arrivalMs), "expected_arrival_time_millis", sp.arrivalMs,
                    "halt_duration", hhmm(sp.haltMinutes * MIN), "halt_duration_millis", sp.haltMinutes * MIN));
        }
        return o("challan_number", i.challan, "company", st.company(i.companyId).name, "company_id", i.companyId,
                "destination", d.name, "destination_area_code", d.areaCode, "destination_id", d.id,
                "destination_sap", d.sap, "dispatch_time", Store.dateTime(u, i.dispatchMs),
                "dispatch_time_millis", i.dispatchMs, "expected_delivery", Store.dateTime(u, i.expectedMs),
                "expected_delivery_millis", i.expectedMs, "invoice_id", i.id, "invoice_number", i.number,
                "product_id", i.productId, "product_code", p == null ? "" : p.code, "quantity", i.quantity,
                "route_code", i.routeCode, "source", s.name, "source_area_code", s.areaCode, "source_id", s.id,
                "source_sap", s.sap, "stoppages", stops, "transporter", st.transporter(i.transporterId).name,
                "transporter_id", i.transporterId, "trip_start_and_end_point_same", i.sameStartEnd, "unit", i.unit,
                "vehicle", st.vehicle(i.vehicleId).number, "vehicle_id", i.vehicleId,
                "last_hour_delivery_notification_hour", i.lastHourNotify);
    }

    private JsonElement saveInvoice(Req r) {
        User u = user(r, "user_id");
        int mode = r.i("mode");
        need(mode == 0 || mode == 1, "Unknown mode " + mode);
        Company c = st.company(r.i("company_id"));
        need(c != null && u.companies.contains(c.id), "Company not found");
        Transporter tr = st.transporter(r.i("transporter_id"));
        need(tr != null && tr.companyId == c.id, "Transporter not found");
        Vehicle v = st.vehicle(r.i("vehicle_id"));
        need(v != null && v.transporterId == tr.id, "Vehicle not found");
        Product p = st.product(r.i("product_id"));
        need(p != null && p.companyId == c.id, "Product not found");
        Geofence src = st.geofence(r.i("source_id")), dst = st.geofence(r.i("destination_id"));
        need(src != null && src.companyId == c.id, "Source not found");
        need(dst != null && dst.companyId == c.id, "Destination not found");
        String number = r.s("invoice_number").trim();
        need(!number.isEmpty(), "Invoice number is required");
        Invoice inv = mode == 1 ? st.invoice(r.i("invoice_id")) : new Invoice();
        need(inv != null && (mode == 0 || u.companies.contains(inv.companyId)), "Invoice not found");
        need(mode == 0 || inv.dispatchMs > now, "Invoice " + inv.number + " is already dispatched and can no longer be changed");
        if (mode == 0) inv.id = st.invoices.stream().mapToInt(i -> i.id).max().orElse(0) + 1;
        need(st.invoices.stream().noneMatch(i -> i != inv && i.companyId == c.id && i.number.equalsIgnoreCase(number)),
                "Invoice number " + number + " already exists");
        List<InvoiceStop> stops = new ArrayList<>();
        JsonElement raw = r.p.get("stoppages");
        JsonArray posted = raw == null || raw.isJsonNull() ? new JsonArray()
                : raw.isJsonArray() ? raw.getAsJsonArray() : gson.fromJson(raw.getAsString(), JsonArray.class);
        int nextId = st.invoices.stream().flatMap(i -> i.stoppages.stream()).mapToInt(s -> s.id).max().orElse(0);
        for (JsonElement e : posted) {
            Req s = new Req(e.getAsJsonObject());
            InvoiceStop sp = new InvoiceStop();
            int oldId = s.has("consignment_invoice_iframe_id") ? s.i("consignment_invoice_iframe_id") : 0;
            sp.id = oldId > 0 && inv.stoppages.stream().anyMatch(x -> x.id == oldId) ? oldId : ++nextId;
            sp.type = s.i("stoppage_type");
            need(st.stoppageTypes.stream().anyMatch(t -> t.companyId == c.id && t.value == sp.type),
                    "Unknown stoppage type " + sp.type);
            Geofence g = st.geofence(s.i("geofence_data_id"));
            need(g != null && g.companyId == c.id, "Stoppage geofence not found");
            sp.geofenceId = g.id;
            sp.arrivalMs = s.l("expected_arrival_time");
            String[] hm = s.s("halt_duration").split(":");
            // The app lets a stoppage go without a halt duration: no halt.
            try { sp.haltMinutes = s.has("halt_duration") ? Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim()) : 0; }
            catch (RuntimeException ex) { throw new Fail("Invalid halt duration " + s.s("halt_duration")); }
            stops.add(sp);
        }
        inv.companyId = c.id; inv.transporterId = tr.id; inv.vehicleId = v.id; inv.productId = p.id;
        inv.sourceId = src.id; inv.destinationId = dst.id; inv.number = number;
        inv.challan = r.s("challan_number"); inv.unit = r.s("unit"); inv.routeCode = r.s("route_code");
        inv.quantity = r.has("quantity") ? r.i("quantity") : 0;
        inv.lastHourNotify = r.has("last_hour_delivery_notification_hour") ? r.i("last_hour_delivery_notification_hour") : 0;
        inv.sameStartEnd = Boolean.parseBoolean(r.s("trip_start_and_end_point_same"));
        inv.dispatchMs = r.l("dispatch_time");
        inv.expectedMs = r.has("expected_delivery") ? r.l("expected_delivery") : 0;
        inv.stoppages = stops;
        if (mode == 0) st.invoices.add(inv);
        return o("invoice_id", inv.id);
    }

    // ---- object status and parking

    private JsonElement objectStatus(Req r) {
        User u = user(r, "user_id");
        List<Integer> cs = r.ids("company"), ts = r.ids("transporter"), vs = r.ids("vehicle_id");
        JsonArray out = new JsonArray();
        for (Vehicle v : st.scope(u)) {
            Transporter tr = st.transporter(v.transporterId);
            if ((cs != null && !cs.contains(tr.companyId)) || (ts != null && !ts.contains(tr.id))
                    || (vs != null && !vs.contains(v.id))) continue;
            Fix f = Store.last(v, now);
            int s = Store.status(v, now);
            String state = s == 0 && f.ign ? "Idle" : statusName(s);
            out.add(o("transporter", tr.name, "object_name", v.number, "object_type", v.type, "imei_number", v.imei,
                    "device_brand", v.brand, "device_model", v.model,
                    "ign", f == null ? "--" : f.ign ? "on" : "off", "pwr", f == null ? "--" : f.pwr ? "on" : "off",
                    "gps", f == null ? "--" : now - f.ts <= HOUR ? "on" : "off",
                    "last_data_update_time", f == null ? "--" : Store.dateTime(u, f.ts),
                    "duration_of_status", hhmm(now - Store.statusSince(v, now)),
                    "trip_status", st.runningTrip(v, now) != null ? "On" : "Off", "device_object_status", state));
        }
        return out;
    }

    private JsonObject parkingItem(Vehicle v, Fix f) {
        return o("location", st.address(f.lat, f.lon), "angle", f.angle, "object_number", v.number,
                "object_type", v.type, "object_status", statusName(Store.status(v, now)), "lat", f.lat, "lon", f.lon,
                "object_id", v.id, "imei_no", v.imei);
    }

    private JsonElement parkingMap(Req r) {
        User u = user(r, "UserId");
        JsonArray out = new JsonArray();
        for (Vehicle v : st.scope(u)) {
            Fix f = Store.last(v, now);
            if (f != null) out.add(parkingItem(v, f));
        }
        return out;
    }

    /** The posted parked objects that moved more than 100 m away or are running now. */
    private JsonElement parkingViolation(Req r) {
        User u = user(r, "UserId");
        JsonArray posted;
        try { posted = gson.fromJson(r.s("Data"), JsonArray.class); }
        catch (RuntimeException e) { posted = null; }
        need(posted != null, "Invalid Data");
        List<Vehicle> scope = st.scope(u);
        JsonArray out = new JsonArray();
        for (JsonElement e : posted) {
            Req p = new Req(e.getAsJsonObject());
            Vehicle v = st.vehicle(p.i("object_id"));
            if (v == null || !scope.contains(v)) continue;
            Fix f = Store.last(v, now);
            if (f == null) continue;
            double lat, lon;
            try { lat = Double.parseDouble(p.s("lat")); lon = Double.parseDouble(p.s("lon")); }
            catch (NumberFormatException ex) { throw new Fail("Invalid position of object " + v.id); }
            if (Store.km(lat, lon, f.lat, f.lon) > 0.1 || Store.status(v, now) == 1) out.add(parkingItem(v, f));
        }
        return out;
    }
}
