// Stand-in for the app's own back ends (config, business groups, Reos-MMS upload/download,
// card-library config, analytics events, community sign-in and board, chat registration and roster),
// which can't be had.
// A small HTTP server on 127.0.0.1 (JDK's com.sun.net.httpserver), written from the app's calls;
// it keeps in memory what is posted to it and returns it. The app's URLs come from
// src/main/assets/config.properties; the start command and the tests start it on port 8089.
package server;

import com.android.library.chatapp.utils.ChatLibConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    public static final int PORT = 8089;

    private static ReplacementServer running;

    private final HttpServer http;
    /** settings served by the config endpoint (configLib.configUrl) */
    public final JsonObject config = new JsonObject();
    /** business groups (message.commercialGroupUrl) */
    public final JsonArray groups = new JsonArray();
    /** card-library config files by name (smsCardLib.configBaseUrl) */
    public final Map<String, String> cardFiles = new HashMap<>();
    /** analytics batches posted to {httpLib.postBaseUrl}events */
    public final List<JsonObject> events = new ArrayList<>();
    /** signed-in users by phone number */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final JsonArray features = new JsonArray();
    /** chat accounts registered (username, password), and the contacts each chat user (jid) added to the roster */
    public final Map<String, JsonObject> chatAccounts = new LinkedHashMap<>();
    public final Map<String, JsonArray> rosters = new HashMap<>();
    /** Reos-MMS files by name, with their extension */
    public final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts the server on {@link #PORT} once for this process, and returns it. */
    public static synchronized ReplacementServer start() throws IOException {
        if (running == null) {
            running = new ReplacementServer(PORT);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("replacement server on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = read(exchange.getRequestBody());
            synchronized (this) {
                route(exchange, method, path, body);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path, byte[] body) throws IOException {
        boolean post = "POST".equals(method);
        String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
        if (path.startsWith("/config/")) {
            if (post) {
                for (Map.Entry<String, JsonElement> e : json(body).entrySet()) {
                    config.add(e.getKey(), e.getValue());
                }
            }
            send(exchange, 200, config);
        } else if (path.equals("/cgroups/") && !post) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.add("groups", groups);
            send(exchange, 200, answer);
        } else if (path.equals("/cgroups/group/suggestion/") && post) {
            // the groups of the category asked for, to choose the sender's group from
            String category = json(body).get("category").getAsString();
            JsonArray found = new JsonArray();
            for (JsonElement group : groups) {
                if (category.equals(group.getAsJsonObject().get("category").getAsString())) {
                    found.add(group);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.add("groups", found);
            send(exchange, 200, answer);
        } else if (path.equals("/cgroups/group/classify/") && post) {
            classify(exchange, json(body));
        } else if (path.equals("/cards/config/") && !post) {
            String file = query(exchange).get("operator");
            if (file == null || !cardFiles.containsKey(file)) {
                send(exchange, 404, error("no such file"));
            } else {
                send(exchange, 200, new JsonParser().parse(cardFiles.get(file)));
            }
        } else if (parts.length == 3 && parts[0].equals("cards") && parts[1].equals("config") && post) {
            cardFiles.put(parts[2], new String(body, StandardCharsets.UTF_8));
            send(exchange, 200, new JsonParser().parse(cardFiles.get(parts[2])));
        } else if (path.equals("/events") && post) {
            events.add(json(body));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            send(exchange, 200, answer);
        } else if (path.equals("/api/user/auth/") && post) {
            auth(exchange, json(body));
        } else if (path.equals("/api/user/register/") && post) {
            JsonObject account = json(body);
            createChatAccount(account.get("username").getAsString(), account.get("password").getAsString());
            chatAccounts.put(account.get("username").getAsString(), account);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.add("username", account.get("username"));
            send(exchange, 200, answer);
        } else if (path.equals("/api/user/roster/") && post) {
            roster(exchange, json(body));
        } else if (parts.length >= 2 && parts[0].equals("community") && parts[1].equals("features")) {
            features(exchange, post, parts, body);
        } else if (path.equals("/mms/upload/file/") && post) {
            upload(exchange, body);
        } else if (parts.length == 3 && parts[0].equals("mms") && parts[1].equals("file") && files.containsKey(parts[2])) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, files.get(parts[2]).length);
            exchange.getResponseBody().write(files.get(parts[2]));
        } else {
            send(exchange, 404, error("not found: " + method + " " + path));
        }
    }

    /** A sender put into a group: an existing one (group_id) or a new one named by the user. */
    private void classify(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject user = userById(request.get("user_id").getAsString());
        if (user == null || !user.get("password").getAsString().equals(request.get("password").getAsString())) {
            send(exchange, 401, error("not signed in"));
            return;
        }
        String groupId = request.get("group_id").getAsString();
        JsonObject group = null;
        for (JsonElement g : groups) {
            if (g.getAsJsonObject().get("id").getAsString().equals(groupId)) {
                group = g.getAsJsonObject();
            }
        }
        if (group == null) {
            String name = request.get("group_name").getAsString().trim();
            if (name.isEmpty()) {
                send(exchange, 400, error("group_name is empty"));
                return;
            }
            group = new JsonObject();
            group.addProperty("id", nextId++);
            group.addProperty("group_name", name);
            group.addProperty("category", request.get("category").getAsString());
            group.addProperty("category_id", request.get("category").getAsInt());
            group.addProperty("icon", "");
            group.addProperty("phone_number", request.get("phone_number").getAsString());
            group.add("group_codes", new JsonArray());
            groups.add(group);
        }
        group.addProperty("date", System.currentTimeMillis() / 1000);
        String code = request.get("received_code").getAsString();
        if (!group.getAsJsonArray("group_codes").contains(new JsonParser().parse("\"" + code + "\""))) {
            group.getAsJsonArray("group_codes").add(code);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.add("group", group);
        send(exchange, 200, answer);
    }

    /** Phone sign-in: an account for a phone number, created on its first sign-in; anything else is refused. */
    private void auth(HttpExchange exchange, JsonObject request) throws IOException {
        JsonElement phone = request.get("phone_number");
        JsonObject answer = new JsonObject();
        if (phone == null || !phone.getAsString().matches("\\+?[0-9]{6,15}")) {
            answer.addProperty("status", 0);
            answer.addProperty("exists", false);
            send(exchange, 200, answer);
            return;
        }
        JsonObject user = users.get(phone.getAsString());
        answer.addProperty("status", 1);
        answer.addProperty("exists", user != null);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", String.valueOf(nextId++));
            user.addProperty("password", UUID.randomUUID().toString());
            user.addProperty("phone_number", phone.getAsString());
            user.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            users.put(phone.getAsString(), user);
        }
        answer.add("details", user);
        send(exchange, 200, answer);
    }

    /** A chat account made by in-band registration on the chat server that the app's settings name (chat.host, chat.port). */
    private static void createChatAccount(String username, String password) {
        XMPPTCPConnection connection = null;
        try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
            Properties settings = new Properties();
            settings.load(in);
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(ChatLibConstants.ServerConstants.DOMAIN)
                    .setHost(settings.getProperty("chat.host")).setPort(Integer.parseInt(settings.getProperty("chat.port")))
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
            AccountManager accounts = AccountManager.getInstance(connection.connect());
            accounts.createAccount(username, password);
        } catch (Exception e) {
            throw new IllegalStateException("chat account not created: " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Contacts added to a chat user's roster: kept by the user's jid, the whole roster returned. */
    private void roster(HttpExchange exchange, JsonObject request) throws IOException {
        String jid = request.get("jid").getAsString();
        JsonArray roster = rosters.computeIfAbsent(jid, k -> new JsonArray());
        for (JsonElement contact : request.getAsJsonArray("rosters")) {
            if (!roster.contains(contact)) {
                roster.add(contact);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("jid", jid);
        answer.add("rosters", roster);
        send(exchange, 200, answer);
    }

    private JsonObject userById(String id) {
        for (JsonObject user : users.values()) {
            if (user.get("id").getAsString().equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** community/features/[{id}/[comments/]] */
    private void features(HttpExchange exchange, boolean post, String[] parts, byte[] body) throws IOException {
        JsonObject answer = new JsonObject();
        if (parts.length == 2 && !post) {
            answer.add("features", features);
        } else if (parts.length == 2) {
            JsonObject request = json(body);
            JsonObject feature = new JsonObject();
            feature.addProperty("id", nextId++);
            feature.addProperty("title", request.get("title").getAsString());
            feature.addProperty("description", request.get("description").getAsString());
            feature.add("comments", new JsonArray());
            features.add(feature);
            answer.add("feature", feature);
        } else {
            JsonObject feature = null;
            for (JsonElement f : features) {
                if (f.getAsJsonObject().get("id").getAsString().equals(parts[2])) {
                    feature = f.getAsJsonObject();
                }
            }
            if (feature == null) {
                send(exchange, 404, error("no such feature"));
                return;
            }
            if (parts.length == 3 && !post) {
                answer = feature;
            } else if (parts.length == 4 && parts[3].equals("comments") && post) {
                JsonObject comment = new JsonObject();
                comment.addProperty("id", nextId++);
                comment.addProperty("comment", json(body).get("comment").getAsString());
                comment.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                comment.addProperty("is_admin", false);
                feature.getAsJsonArray("comments").add(comment);
                answer.add("comment", comment);
            } else {
                send(exchange, 404, error("not found"));
                return;
            }
        }
        send(exchange, 200, answer);
    }

    /** A multipart upload (user_id, extension, file): stored, and its download URL returned. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        if (!fields.containsKey("file")) {
            send(exchange, 400, error("no file"));
            return;
        }
        String extension = fields.containsKey("extension") ? fields.get("extension").trim() : "";
        String name = UUID.randomUUID().toString().replace("-", "")
                + (extension.isEmpty() || extension.startsWith(".") ? extension : "." + extension);
        files.put(name, fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "http://" + host + "/mms/file/" + name);
        answer.addProperty("expire_date", new SimpleDateFormat("dd/MM/yyyy")
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        send(exchange, 200, answer);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static JsonObject json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", 0);
        error.addProperty("message", message);
        return error;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, JsonElement answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }
}
