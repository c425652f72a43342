// Stand-in for the app's server (a replacement written for local runs and tests): the data it
// keeps, loaded from seed.json, and what it derives from it (fixes, status, trip figures).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

final class Store {
    static final long MIN = 60_000L;
    static final long HOUR = 60 * MIN;

    static final class Activation { String key, name, serverKey, senderId; }

    static final class User {
        int id, resellerId, userGroupId;
        String username, password, timeZone, timeFormat, dateFormat, langCode, userType;
        List<Integer> companies;
        boolean emailShare, smsShare;
        Map<String, Boolean> screens;
        JsonObject rights;
    }

    static final class Company { int id; String name; boolean lastHourNotification; }

    static final class Transporter { int id, companyId; String name; }

    static final class Vehicle {
        int id, transporterId;
        String number, type, imei, brand, model, driver, driverPhone;
        boolean deployed;
        /** Waypoints [minutes before start, lat, lon, ignition 0/1, power 0/1 (optional)]. */
        double[][] track;
        transient List<Fix> fixes = new ArrayList<>();
    }

    /** One position report. */
    static final class Fix { long ts; double lat, lon; int speed; float angle; boolean ign, pwr; }

    static final class Geofence {
        int id, companyId, type;
        String name, role, sap, areaCode;
        double radius;
        double[][] points;
    }

    static final class Product { int id, companyId; String name, code; }

    static final class StoppageType { int companyId, value; String text; }

    static final class Trip {
        int id, vehicleId, type, invoiceId, fromId, toId, status, planned;
        double start;
        Double end;
        transient long startMs, endMs;
    }

    static final class Invoice {
        int id, companyId, transporterId, vehicleId, productId, sourceId, destinationId, quantity, lastHourNotify;
        String number, challan, unit, routeCode;
        boolean sameStartEnd;
        double dispatch;
        Double expected;
        List<InvoiceStop> stoppages = new ArrayList<>();
        transient long dispatchMs, expectedMs;
    }

    static final class InvoiceStop {
        int id, type, geofenceId, haltMinutes;
        double arrival;
        transient long arrivalMs;
    }

    static final class ViolationType { int id; String name; }

    static final class Violation {
        int id, typeId, vehicleId, maxSpeed, duration, allocated, flag;
        double at, lat, lon, distance;
        double[] end;
        transient long ts;
    }

    static final class Device { int userId; String imei, fcmKey, version; }

    static final class Share { int id, userId, vehicleId; String token, imei, location, email, mobile; long expires; }

    List<Activation> activation;
    List<User> users;
    List<Company> companies;
    List<Transporter> transporters;
    List<Vehicle> vehicles;
    List<Geofence> geofences;
    List<Product> products;
    List<StoppageType> stoppageTypes;
    List<Trip> trips;
    List<Invoice> invoices;
    List<ViolationType> violationTypes;
    List<Violation> violations;
    final transient List<Device> devices = new ArrayList<>();
    final transient List<Share> shares = new ArrayList<>();
    transient long base;

    static Store load(Path seed) throws IOException {
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(in, Store.class);
            s.init(System.currentTimeMillis());
            return s;
        }
    }

    /** Turns the seed's "minutes before start" into instants and expands the tracks. */
    private void init(long now) {
        base = now;
        for (Vehicle v : vehicles) v.fixes = expand(v.track);
        for (Trip t : trips) {
            t.startMs = at(t.start);
            t.endMs = t.end == null ? 0 : at(t.end);
        }
        for (Invoice i : invoices) {
            i.dispatchMs = at(i.dispatch);
            i.expectedMs = i.expected == null ? 0 : at(i.expected);
            for (InvoiceStop s : i.stoppages) s.arrivalMs = at(s.arrival);
        }
        for (Violation v : violations) v.ts = at(v.at);
    }

    long at(double minutesBefore) { return base - Math.round(minutesBefore * MIN); }

    /** Fixes every 2 min while moving between waypoints, every 30 min while standing. */
    private List<Fix> expand(double[][] wp) {
        List<Fix> out = new ArrayList<>();
        float angle = 0;
        int speed = 0;
        for (int i = 0; i + 1 < wp.length; i++) {
            double[] a = wp[i], b = wp[i + 1];
            long t0 = at(a[0]), t1 = at(b[0]);
            double km = km(a[1], a[2], b[1], b[2]);
            boolean moving = km > 0.05;
            speed = moving ? (int) Math.round(km / ((t1 - t0) / (double) HOUR)) : 0;
            if (moving) angle = bearing(a[1], a[2], b[1], b[2]);
            long step = moving ? 2 * MIN : 30 * MIN;
            for (long t = t0; t < t1; t += step) {
                double f = (t - t0) / (double) (t1 - t0);
                out.add(fix(t, a[1] + (b[1] - a[1]) * f, a[2] + (b[2] - a[2]) * f, speed, angle,
                        moving || a[3] > 0, a.length < 5 || a[4] > 0));
            }
        }
        double[] l = wp[wp.length - 1];
        out.add(fix(at(l[0]), l[1], l[2], speed, angle, speed > 0 || l[3] > 0, l.length < 5 || l[4] > 0));
        return out;
    }

    private static Fix fix(long ts, double lat, double lon, int speed, float angle, boolean ign, boolean pwr) {
        Fix f = new Fix();
        f.ts = ts; f.lat = lat; f.lon = lon; f.speed = speed; f.angle = angle; f.ign = ign; f.pwr = pwr;
        return f;
    }

    // ---- geometry

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    static float bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    static double[] center(Geofence g) {
        if (g.type != 3) return g.points[0];
        double lat = 0, lon = 0;
        for (double[] p : g.points) { lat += p[0]; lon += p[1]; }
        return new double[]{lat / g.points.length, lon / g.points.length};
    }

    static boolean inside(Geofence g, double lat, double lon) {
        double[] c = g.points[0];
        if (g.type == 1) return km(c[0], c[1], lat, lon) <= g.radius;
        if (g.type == 2) {
            double half = g.radius * Math.sqrt(0.5);
            return km(c[0], c[1], lat, c[1]) <= half && km(lat, c[1], lat, lon) <= half;
        }
        boolean in = false;
        double[][] p = g.points;
        for (int i = 0, j = p.length - 1; i < p.length; j = i++) {
            if ((p[i][0] > lat) != (p[j][0] > lat)
                    && lon < (p[j][1] - p[i][1]) * (lat - p[i][0]) / (p[j][0] - p[i][0]) + p[i][1]) in = !in;
        }
        return in;
    }

    Geofence geofenceAt(double lat, double lon) { return find(geofences, g -> inside(g, lat, lon)); }

    /** Address text: the geofence the point lies in, else the distance to the nearest one. */
    String address(double lat, double lon) {
        Geofence in = geofenceAt(lat, lon);
        if (in != null) return in.name;
        Geofence near = null;
        double best = Double.MAX_VALUE;
        for (Geofence g : geofences) {
            double[] c = center(g);
            double d = km(c[0], c[1], lat, lon);
            if (d < best) { best = d; near = g; }
        }
        return near == null ? String.format(Locale.ROOT, "%.4f, %.4f", lat, lon)
                : String.format(Locale.ROOT, "%.1f km from %s", best, near.name);
    }

    // ---- look-ups

    private static <T> T find(List<T> list, Predicate<T> test) {
        for (T x : list) if (test.test(x)) return x;
        return null;
    }

    User user(int id) { return find(users, u -> u.id == id); }
    User userByName(String n) { return find(users, u -> u.username.equalsIgnoreCase(n)); }
    Company company(int id) { return find(companies, c -> c.id == id); }
    Transporter transporter(int id) { return find(transporters, t -> t.id == id); }
    Vehicle vehicle(int id) { return find(vehicles, v -> v.id == id); }
    Geofence geofence(int id) { return find(geofences, g -> g.id == id); }
    Product product(int id) { return find(products, p -> p.id == id); }
    Invoice invoice(int id) { return find(invoices, i -> i.id == id); }
    Trip trip(int id) { return find(trips, t -> t.id == id); }
    String violationName(int id) { for (ViolationType t : violationTypes) if (t.id == id) return t.name; return "Violation " + id; }

    int companyOf(Vehicle v) { return transporter(v.transporterId).companyId; }

    /** The vehicles whose transporter belongs to one of the user's companies. */
    List<Vehicle> scope(User u) {
        List<Vehicle> out = new ArrayList<>();
        for (Vehicle v : vehicles) if (u.companies.contains(companyOf(v))) out.add(v);
        return out;
    }

    // ---- derived vehicle state

    static Fix last(Vehicle v, long now) {
        Fix f = null;
        for (Fix x : v.fixes) if (x.ts <= now) f = x;
        return f;
    }

    static List<Fix> fixes(Vehicle v, long from, long to) {
        List<Fix> out = new ArrayList<>();
        for (Fix f : v.fixes) if (f.ts >= from && f.ts <= to) out.add(f);
        return out;
    }

    /** 0 stop, 1 running, 2 inactive (no fix for an hour), 3 no data (none for a day). */
    static int status(Vehicle v, long now) {
        Fix f = last(v, now);
        if (f == null || now - f.ts > 24 * HOUR) return 3;
        if (now - f.ts > HOUR) return 2;
        return f.speed > 3 ? 1 : 0;
    }

    /** When the current status began. */
    static long statusSince(Vehicle v, long now) {
        Fix f = last(v, now);
        if (f == null) return now;
        int st = status(v, now);
        if (st >= 2) return f.ts;
        long since = f.ts;
        for (int i = v.fixes.indexOf(f); i >= 0 && (v.fixes.get(i).speed > 3) == (st == 1); i--) since = v.fixes.get(i).ts;
        return since;
    }

    Trip runningTrip(Vehicle v, long now) { return find(trips, t -> t.vehicleId == v.id && t.endMs == 0 && t.startMs <= now); }

    Trip tripAt(int vehicleId, long ts, long now) {
        return find(trips, t -> t.vehicleId == vehicleId && t.startMs <= ts && ts <= tripEnd(t, now));
    }

    static long tripEnd(Trip t, long now) { return t.endMs == 0 ? now : t.endMs; }

    /** 0 undeployed, 1 others, 2 no data, 3 at customer, 4 at plant, 5 at yard, 6 in transit, 7 back to plant. */
    int statusAt(Vehicle v, long now) {
        if (status(v, now) == 3) return 2;
        if (!v.deployed) return 0;
        Fix f = last(v, now);
        Geofence g = geofenceAt(f.lat, f.lon);
        if (g != null && g.role.equals("customer")) return 3;
        if (g != null && g.role.equals("plant")) return 4;
        if (g != null && g.role.equals("yard")) return 5;
        Trip t = runningTrip(v, now);
        if (t == null) return 1;
        Geofence to = geofence(t.toId);
        for (Fix x : fixes(v, t.startMs, now)) if (inside(to, x.lat, x.lon)) return 7;
        return 6;
    }

    /** Figures of a trip, from the fixes between its start and its end (or now). */
    static final class Metrics { double km; long runMs, stopMs, delayMs; int stops, violations; }

    Metrics metrics(Trip t, long now) {
        Metrics m = new Metrics();
        long end = tripEnd(t, now);
        List<Fix> fx = fixes(vehicle(t.vehicleId), t.startMs, end);
        for (int i = 0; i + 1 < fx.size(); i++) {
            Fix a = fx.get(i), b = fx.get(i + 1);
            m.km += km(a.lat, a.lon, b.lat, b.lon);
            if (a.speed > 3) m.runMs += b.ts - a.ts; else m.stopMs += b.ts - a.ts;
        }
        for (long[] h : halts(fx, 5 * MIN)) if (h[2] == 1) m.stops++;
        m.delayMs = Math.max(0, end - (t.startMs + t.planned * MIN));
        m.violations = violations(vehicle(t.vehicleId), t.startMs, end).size();
        return m;
    }

    /** The figures of several trips added up. */
    Metrics total(List<Trip> ts, long now) {
        Metrics sum = new Metrics();
        for (Trip t : ts) {
            Metrics m = metrics(t, now);
            sum.km += m.km; sum.runMs += m.runMs; sum.stopMs += m.stopMs; sum.delayMs += m.delayMs;
            sum.stops += m.stops; sum.violations += m.violations;
        }
        return sum;
    }

    /** Runs of standing fixes lasting at least min: [from index, to index, 1 if moving before and after]. */
    static List<long[]> halts(List<Fix> fx, long min) {
        List<long[]> out = new ArrayList<>();
        int i = 0;
        while (i < fx.size()) {
            if (fx.get(i).speed > 3) { i++; continue; }
            int j = i;
            while (j + 1 < fx.size() && fx.get(j + 1).speed <= 3) j++;
            long end = j + 1 < fx.size() ? fx.get(j + 1).ts : fx.get(j).ts;
            if (end - fx.get(i).ts >= min) out.add(new long[]{i, j, i > 0 && j + 1 < fx.size() ? 1 : 0});
            i = j + 1;
        }
        return out;
    }

    List<Violation> violations(Vehicle v, long from, long to) {
        List<Violation> out = new ArrayList<>();
        for (Violation x : violations) if (x.vehicleId == v.id && x.ts >= from && x.ts <= to) out.add(x);
        return out;
    }

    // ---- formatting in the user's zone and formats

    static String fmt(User u, String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone(u.timeZone));
        return f.format(new Date(ms));
    }

    static String timePattern(User u) { return "12".equals(u.timeFormat) ? "hh:mm a" : "HH:mm"; }

    static String dateTime(User u, long ms) { return ms <= 0 ? "" : fmt(u, u.dateFormat + " " + timePattern(u), ms); }

    static String hhmm(long ms) {
        long m = Math.max(0, ms) / MIN;
        return String.format(Locale.ROOT, "%02d:%02d", m / 60, m % 60);
    }

    static double round(double v, int places) {
        double p = Math.pow(10, places);
        return Math.round(v * p) / p;
    }

    static Path seedPath() {
        String p = System.getProperty("stub.seed");
        return Path.of(p != null && !p.isEmpty() ? p : "stubs/server/seed.json");
    }
}
