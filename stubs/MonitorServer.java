// Stand-in for the monitoring server that MainActivity posts to (the real one can't be had).
// It answers the app's "<name>.do" calls on 127.0.0.1, keeps its state in memory and loads its seed
// (accounts and roles) from stubs/seed.json. Every answer is computed from the request and that state.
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
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorServer {
    private final JSONObject seed;
    private final JSONArray users;
    private final Map<String, JSONObject> keys = new HashMap<>();
    /** The addresses that a password reset mail went to. */
    public final List<String> outbox = new ArrayList<>();
    private final HttpServer http;

    /** Serves on 127.0.0.1 at port (0: any free one). */
    public MonitorServer(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), UTF_8));
        users = seed.getJSONArray("users");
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
            default: return null;
        }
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
        for (JSONObject user : objects(users)) {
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

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject success() {
        return new JSONObject(Map.of("success", true));
    }

    private static JSONObject failure() {
        return new JSONObject(Map.of("success", false));
    }
}
