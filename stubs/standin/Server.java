/*
 * Stand-in for the SDK's HTTP server (network.ApiService), on the JDK's com.sun.net.httpserver, on localhost at a
 * free port. Each server started under a name ("test", "release") has a store of its own: POST data/upload keeps
 * the records it gets, GET data/get serves them back from a time on, at most size of them; POST appCrashLog/upload
 * keeps the crash reports; GET comm/getAppFunctionConfigs serves the function configs that functionConfigs gave
 * for an app name. Every answer is the BaseResponse envelope {code, msg[, data]}; fail(name, code) makes the next
 * answer carry that code; stop(name) leaves its port unanswered. GET files/NAME serves the files that
 * file(name, size) made, for downloads. Each request is printed, and kept (requests(name)), with the headers that
 * the app adds.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Server {
    static final Map<String, Server> servers = new LinkedHashMap<>();
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static final Gson gson = new Gson();

    final String name;
    final HttpServer http;
    /** Uploaded records, each with its "time". */
    final List<JsonObject> records = new CopyOnWriteArrayList<>();
    /** Crash reports as uploaded: appName, appVersion, systemInfo, stackTrace. */
    final List<JsonObject> crashes = new CopyOnWriteArrayList<>();
    final Map<String, JsonArray> configs = new ConcurrentHashMap<>();
    /** Each request as printed: method, path, query, the headers the app adds, body. */
    final List<String> requests = new CopyOnWriteArrayList<>();
    volatile int failCode;

    Server(String name) throws IOException {
        this.name = name;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server called name on a free port, if it is not running, and gives its base URL. */
    public static synchronized String start(String name) throws IOException {
        if (!servers.containsKey(name)) servers.put(name, new Server(name));
        return url(name);
    }

    public static synchronized String url(String name) throws IOException {
        if (!servers.containsKey(name)) return start(name);
        return "http://127.0.0.1:" + servers.get(name).http.getAddress().getPort() + "/";
    }

    /** Stops the server called name: its port no longer answers. */
    public static synchronized void stop(String name) {
        Server s = servers.remove(name);
        if (s != null) s.http.stop(0);
    }

    public static synchronized void stopAll() {
        for (Server s : servers.values()) s.http.stop(0);
        servers.clear();
        files.clear();
    }

    /** The function configs (a JSON array of SportWatchAppFunctionConfigDTO) that server name gives for appName. */
    public static void functionConfigs(String name, String appName, String json) throws IOException {
        start(name);
        servers.get(name).configs.put(appName, JsonParser.parseString(json).getAsJsonArray());
    }

    /** The next answer of server name carries code instead of 200. */
    public static void fail(String name, int code) throws IOException {
        start(name);
        servers.get(name).failCode = code;
    }

    /** The crash reports that server name holds. */
    public static List<Map<String, String>> crashes(String name) throws IOException {
        start(name);
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonObject o : servers.get(name).crashes) {
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : o.keySet()) m.put(k, o.get(k).isJsonNull() ? null : o.get(k).getAsString());
            list.add(m);
        }
        return list;
    }

    /** The requests that server name got, as printed. */
    public static List<String> requests(String name) throws IOException {
        start(name);
        return new ArrayList<>(servers.get(name).requests);
    }

    /** Makes a file of size bytes that every server serves under files/NAME, and gives its URL. */
    public static String file(String fileName, int size) throws IOException {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + fileName.hashCode());
        files.put(fileName, bytes);
        return fileUrl(fileName);
    }

    /** The URL of a file, on the first server running (one called "files" is started if none is). */
    public static synchronized String fileUrl(String fileName) throws IOException {
        String first = servers.isEmpty() ? "files" : servers.keySet().iterator().next();
        return url(first) + "files/" + fileName;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String request = ex.getRequestMethod() + " " + path + (query.isEmpty() ? "" : " " + query)
                + " token=" + ex.getRequestHeaders().getFirst("token")
                + " project=" + ex.getRequestHeaders().getFirst("project")
                + " Accept-Language=" + ex.getRequestHeaders().getFirst("Accept-Language")
                + " Time-Diff=" + ex.getRequestHeaders().getFirst("Time-Diff")
                + (in.length > 0 ? " " + abbreviate(new String(in, StandardCharsets.UTF_8)) : "");
        requests.add(request);
        say(request);
        if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring("/files/".length()));
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) try (OutputStream out = ex.getResponseBody()) { out.write(file); }
            ex.close();
            return;
        }
        JsonObject answer = new JsonObject();
        int code = failCode;
        failCode = 0;
        if (code != 0) {
            answer.addProperty("code", code);
            answer.addProperty("msg", "answered " + code + " as asked");
        } else {
            answer = answer(ex.getRequestMethod(), path, query, in);
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        say("-> " + abbreviate(gson.toJson(answer)));
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
        ex.close();
    }

    JsonObject answer(String method, String path, Map<String, String> query, byte[] in) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "success");
        if (method.equals("POST") && path.endsWith("/data/upload")) {
            JsonElement body = parse(in);
            JsonArray list = body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
            if (body != null && body.isJsonObject()) list.add(body);
            int stored = 0;
            for (JsonElement e : list) {
                if (!e.isJsonObject()) continue;
                JsonObject record = e.getAsJsonObject();
                if (!record.has("time")) record.addProperty("time", System.currentTimeMillis() / 1000);
                records.add(record);
                stored++;
            }
            answer.addProperty("msg", "stored " + stored);
        } else if (method.equals("POST") && path.endsWith("/appCrashLog/upload")) {
            JsonElement body = parse(in);
            if (body != null && body.isJsonObject()) crashes.add(body.getAsJsonObject());
            else bad(answer, "a crash report is a JSON object");
        } else if (method.equals("GET") && path.endsWith("/data/get")) {
            String from = query.getOrDefault("time", "");
            int size;
            try {
                size = Integer.parseInt(query.getOrDefault("size", ""));
            } catch (NumberFormatException e) {
                bad(answer, "size is not a number");
                return answer;
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : records) if (compare(r.get("time").getAsString(), from) >= 0) found.add(r);
            found.sort((a, b) -> compare(a.get("time").getAsString(), b.get("time").getAsString()));
            JsonArray data = new JsonArray();
            for (JsonObject r : found.subList(0, Math.min(size, found.size()))) data.add(r);
            answer.add("data", data);
        } else if (method.equals("GET") && path.endsWith("/comm/getAppFunctionConfigs")) {
            JsonArray data = configs.get(query.getOrDefault("appName", ""));
            answer.add("data", data != null ? data : new JsonArray());
        } else {
            answer.addProperty("code", 404);
            answer.addProperty("msg", "no " + method + " " + path);
        }
        return answer;
    }

    static void bad(JsonObject answer, String msg) {
        answer.addProperty("code", 400);
        answer.addProperty("msg", msg);
    }

    /** Times compare as numbers when both are numbers, else as text ("2024-05-01 08:00:00"). */
    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    static JsonElement parse(byte[] in) {
        try {
            return JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String abbreviate(String s) {
        s = s.replace("\n", "\\n");
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    void say(String s) {
        System.out.println("[server " + name + " :" + http.getAddress().getPort() + "] " + s);
    }
}
