// Stand-in for the monitoring server that MainActivity posts to (the real one can't be had).
// It answers the app's "<name>.do" calls on 127.0.0.1, keeps its state in memory and loads its seed
// (accounts and roles, stations, time zones, areas, the weather service's answers, equipment types,
// brands and models, the equipment, and the inverters' readings, which stand in for the devices) from
// stubs/seed.json. Every answer is computed from the
// request and that state. As the seed's readings don't move with the clock, "today" is the latest day
// that has readings.
package monitor.app.com.lepv;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorServer {
    private final JSONObject seed;
    private final JSONArray users, stations, equipment, readings;
    private final Map<String, JSONObject> keys = new HashMap<>();
    /** The addresses that a password reset mail went to. */
    public final List<String> outbox = new ArrayList<>();
    private final HttpServer http;

    /** Serves on 127.0.0.1 at port (0: any free one). */
    public MonitorServer(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), UTF_8));
        users = seed.getJSONArray("users");
        stations = seed.getJSONArray("stations");
        equipment = seed.getJSONArray("equipment");
        readings = seed.getJSONArray("readings");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
        JSONObject answer;
        try {
            answer = answer(name, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        } catch (JSONException | RuntimeException e) {
            answer = failure();
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String name, JSONObject q) throws JSONException {
        switch (name) {
            case "login": return login(q.optString("loginName"), q.optString("password"));
            case "signup": return signup(new JSONObject(q.getString("user")));
            case "sendForgetPwdEmail": return sendForgetPwdEmail(q.optString("email"));
            default:
        }
        JSONObject me = q.has("api_key") ? keys.get(q.optString("api_key")) : user(q.optString("email"));
        if (me == null) {
            return failure();
        }
        switch (name) {
            case "userInfo": return success().put("name", me.get("name")).put("email", me.get("email"))
                    .put("roleName", role(me)).put("type", me.get("type"));
            case "addStation": return addStation(me, q);
            case "stationList": return stationList(me, q);
            case "timezone": return page(where(seed.getJSONArray("timezones")), q);
            case "address": return page(where(seed.getJSONArray("areas"), "parentid", q.optString("areaid")), q);
            case "equipType": return page(where(seed.getJSONArray("equipTypes")), q);
            case "equipBrand":
                return page(where(seed.getJSONArray("brands"), "equip_type_id", q.optString("equip_type_id")), q);
            case "equipModel": return page(where(seed.getJSONArray("models"),
                    "equip_type_id", q.optString("equip_type_id"), "factory_id", q.optString("factory_id")), q);
            case "equipMistake": return faults(me, q);
            case "equipDetail":
            case "equipDetailChart":
                JSONObject item = item(me, q.optString("SN"));
                if (item == null) {
                    return failure();
                }
                return name.equals("equipDetail") ? detail(item).put("success", true)
                        : chart(List.of(item.getString("SN")), q.optInt("timeType"), q.optString("time"), q.optInt("type"));
            default:
        }
        JSONObject station = station(me, q.optInt("id"));
        if (station == null) {
            return failure();
        }
        List<String> sns = sns(station);
        switch (name) {
            case "stationDetail": return copy(station).put("success", true);
            case "overview_1": return overview(station, sns);
            case "overview_2": return chart(sns, q.optInt("chartType"), q.optString("time"), 1);
            case "overview_3": return chart(sns, q.optInt("chartType"), q.optString("time"), q.optInt("type"));
            case "weather":
                for (JSONObject weather : where(seed.getJSONArray("weather"), "areaid", station.optString("areaid"))) {
                    return copy(weather).put("success", true);
                }
                return failure();
            case "addEquip":
                if (!where(equipment, "SN", q.optString("SN")).isEmpty()) {
                    return failure();
                }
                JSONObject added = copy(q);
                added.remove("api_key");
                equipment.put(added);
                return success();
            case "equipList": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject listed : where(equipment, "id", station.optString("id"), "type", q.optString("equType"))) {
                    rows.add(detail(listed));
                }
                return page(rows, q);
            }
            case "equipChart":
                if (!sns.contains(q.optString("SN"))) {
                    return failure();
                }
                return chart(List.of(q.getString("SN")), q.optInt("timeType"), q.optString("time"), q.optInt("type"));
            default: return null;
        }
    }

    /** The readings with a fault code of the caller's SNs at or after beginTime, paged. */
    private JSONObject faults(JSONObject me, JSONObject q) throws JSONException {
        JSONArray asked = q.getJSONArray("SN");
        List<String> sns = new ArrayList<>();
        for (int i = 0; i < asked.length(); i++) {
            if (item(me, asked.getString(i)) == null) {
                return failure();
            }
            sns.add(asked.getString(i));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONArray reading : readings(sns)) {
            if (!reading.getString(4).isEmpty() && reading.getString(1).compareTo(q.optString("beginTime")) >= 0) {
                rows.add(new JSONObject().put("SN", reading.get(0)).put("time", reading.get(1))
                        .put("power", reading.get(2)).put("energy", reading.get(3)).put("fault", reading.get(4)));
            }
        }
        return page(rows, q);
    }

    /** The equipment with its latest power, today's energy and status. */
    private JSONObject detail(JSONObject item) throws JSONException {
        JSONArray latest = latest(item.getString("SN"));
        List<String> sn = List.of(item.getString("SN"));
        return copy(item).put("power", latest == null ? 0 : latest.getDouble(2)).put("dayEnergy", dayEnergy(sn))
                .put("status", status(sn));
    }

    /** The caller's equipment with that SN, or null. */
    private JSONObject item(JSONObject me, String sn) throws JSONException {
        for (JSONObject item : where(equipment, "SN", sn)) {
            if (station(me, item.optInt("id")) != null) {
                return item;
            }
        }
        return null;
    }

    private JSONObject addStation(JSONObject me, JSONObject fields) throws JSONException {
        if (fields.optString("stationName").isEmpty()) {
            return failure();
        }
        int id = 0;
        for (JSONObject station : where(stations)) {
            id = Math.max(id, station.getInt("id"));
        }
        JSONObject station = copy(fields).put("id", id + 1).put("email", me.get("email"));
        station.remove("api_key");
        stations.put(station);
        return success().put("id", id + 1);
    }

    private JSONObject stationList(JSONObject me, JSONObject q) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject station : where(stations, "email", me.getString("email"))) {
            List<String> sns = sns(station);
            JSONObject row = copy(station).put("dayPower", dayEnergy(sns)).put("status", status(sns));
            if (station.optString("stationName").contains(q.optString("stationName"))
                    && (!q.has("equipSn") || sns.contains(q.getString("equipSn")))
                    && (!q.has("station_status") || row.getString("status").equals(q.getString("station_status")))) {
                rows.add(row);
            }
        }
        return page(rows, q);
    }

    private JSONObject overview(JSONObject station, List<String> sns) throws JSONException {
        double capacity = 0, power = 0, totalEnergy = 0;
        for (JSONObject item : where(equipment, "id", station.optString("id"))) {
            capacity += item.optDouble("size", 0);
            totalEnergy += item.optDouble("initPower", 0);
            JSONArray latest = latest(item.getString("SN"));
            power += latest == null ? 0 : latest.getDouble(2);
        }
        for (JSONArray reading : readings(sns)) {
            totalEnergy += reading.getDouble(3);
        }
        return success().put("capacity", capacity).put("power", power).put("dayEnergy", dayEnergy(sns))
                .put("totalEnergy", totalEnergy).put("equipCount", sns.size());
    }

    /**
     * The readings of sns within time, summed per hour when chartType is 1 (time a day), per day when 2
     * (a month), per month when 3 (a year); chartType 0 or no time: the latest day. type 1 is power, 2 energy.
     */
    private JSONObject chart(List<String> sns, int chartType, String time, int type) throws JSONException {
        if (chartType == 0 || time.isEmpty()) {
            chartType = 1;
            time = lastDay(sns);
        }
        int keyLength = new int[] {13, 10, 7}[chartType - 1];
        Map<String, Double> sums = new TreeMap<>();
        for (JSONArray reading : readings(sns)) {
            if (reading.getString(1).startsWith(time)) {
                sums.merge(reading.getString(1).substring(0, keyLength), reading.getDouble(type == 1 ? 2 : 3), Double::sum);
            }
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Double> sum : sums.entrySet()) {
            rows.put(new JSONObject().put("time", sum.getKey()).put("value", sum.getValue()));
        }
        return success().put("rows", rows);
    }

    /** The caller's station with that id, or null. */
    private JSONObject station(JSONObject me, int id) throws JSONException {
        for (JSONObject station : where(stations, "email", me.getString("email"))) {
            if (station.optInt("id") == id) {
                return station;
            }
        }
        return null;
    }

    /** The SNs of the station's equipment. */
    private List<String> sns(JSONObject station) throws JSONException {
        List<String> sns = new ArrayList<>();
        for (JSONObject item : where(equipment, "id", station.optString("id"))) {
            sns.add(item.getString("SN"));
        }
        return sns;
    }

    /** Readings are [SN, time yyyy-MM-dd HH:mm, power W, energy kWh, fault code or ""]. */
    private List<JSONArray> readings(List<String> sns) throws JSONException {
        List<JSONArray> list = new ArrayList<>();
        for (int i = 0; i < readings.length(); i++) {
            if (sns.contains(readings.getJSONArray(i).getString(0))) {
                list.add(readings.getJSONArray(i));
            }
        }
        return list;
    }

    private JSONArray latest(String sn) throws JSONException {
        JSONArray latest = null;
        for (JSONArray reading : readings(List.of(sn))) {
            if (latest == null || reading.getString(1).compareTo(latest.getString(1)) > 0) {
                latest = reading;
            }
        }
        return latest;
    }

    private String lastDay(List<String> sns) throws JSONException {
        String day = "";
        for (JSONArray reading : readings(sns)) {
            String readingDay = reading.getString(1).substring(0, 10);
            day = readingDay.compareTo(day) > 0 ? readingDay : day;
        }
        return day;
    }

    /** The energy of sns on the latest day that has readings. */
    private double dayEnergy(List<String> sns) throws JSONException {
        String day = lastDay(sns);
        double energy = 0;
        for (JSONArray reading : readings(sns)) {
            energy += reading.getString(1).startsWith(day) ? reading.getDouble(3) : 0;
        }
        return energy;
    }

    /** 0 when none of sns has readings, 2 when a latest reading has a fault code, 1 otherwise. */
    private int status(List<String> sns) throws JSONException {
        int status = 0;
        for (String sn : sns) {
            JSONArray latest = latest(sn);
            if (latest != null && !latest.getString(4).isEmpty()) {
                return 2;
            }
            status = latest == null ? status : 1;
        }
        return status;
    }

    /** A list answer: total before paging, rows after offset and rows, when the request gives them. */
    private static JSONObject page(List<JSONObject> rows, JSONObject q) throws JSONException {
        int offset = Math.min(q.optInt("offset", 0), rows.size());
        int end = Math.min(rows.size(), offset + q.optInt("rows", rows.size()));
        return success().put("total", rows.size()).put("rows", new JSONArray(rows.subList(offset, end)));
    }

    /** The objects of array whose fields equal the values, given as field, value, field, value… */
    private static List<JSONObject> where(JSONArray array, String... fieldsAndValues) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            boolean match = true;
            for (int f = 0; f < fieldsAndValues.length; f += 2) {
                match &= fieldsAndValues[f + 1].equals(array.getJSONObject(i).optString(fieldsAndValues[f]));
            }
            if (match) {
                list.add(array.getJSONObject(i));
            }
        }
        return list;
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    private JSONObject login(String loginName, String password) throws JSONException {
        JSONObject user = user(loginName);
        if (user == null) {
            return failure().put("messageCode", "200101");
        }
        if (!user.getString("userPwd").equals(password)) {
            return failure().put("messageCode", "200106");
        }
        return success().put("api_key", newKey(user)).put("email", user.get("email")).put("roleName", role(user));
    }

    private JSONObject signup(JSONObject user) throws JSONException {
        if (user(user.optString("email")) != null) {
            return failure().put("messageCode", "200102");
        }
        if (user(user.optString("name")) != null) {
            return failure().put("messageCode", "200109");
        }
        users.put(user);
        return success().put("apiKey", newKey(user)).put("email", user.get("email")).put("roleName", role(user));
    }

    private JSONObject sendForgetPwdEmail(String email) throws JSONException {
        JSONObject user = user(email);
        if (user == null) {
            return failure().put("messageCode", "200101");
        }
        outbox.add(email);
        System.out.println("Stand-in outbox: a password reset mail to " + email);
        return success();
    }

    /** The user whose email or name is nameOrEmail, or null. */
    private JSONObject user(String nameOrEmail) throws JSONException {
        for (JSONObject user : where(users)) {
            if (!nameOrEmail.isEmpty()
                    && (nameOrEmail.equals(user.optString("email")) || nameOrEmail.equals(user.optString("name")))) {
                return user;
            }
        }
        return null;
    }

    private String role(JSONObject user) throws JSONException {
        return seed.getJSONObject("roles").optString(user.optString("type"));
    }

    private String newKey(JSONObject user) {
        String key = UUID.randomUUID().toString();
        keys.put(key, user);
        return key;
    }

    private static JSONObject success() {
        return new JSONObject(Map.of("success", true));
    }

    private static JSONObject failure() {
        return new JSONObject(Map.of("success", false));
    }
}
