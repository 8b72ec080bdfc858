// Stands in for the app's backend (MyHttpUtil.BASE_URL), which can't be had here: a small HTTP server on
// 127.0.0.1 that serves the endpoints the app calls, with its data in memory (see Store and data.json).
// Run it with a port as the only argument; point the app at it with -Dbabymo.host=http://127.0.0.1:<port>.
// Tests use the Java API below: start, reset, and what the mini-program would create on the server.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {
    /** The demo user's mobile (data.json): log in with it through getVerifyCode, whose reply carries SmsCode. */
    public static final String DEMO_MOBILE = "13800138000";
    /** System property holding the running HttpServer, shared by every class loader of the JVM (test sandboxes). */
    private static final String RUNNING = "backend.server";

    private static HttpServer server;
    private static volatile Store store;

    private BackendServer() {
    }

    public static void main(String[] args) {
        start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening on " + url());
    }

    /** Starts the server on 127.0.0.1:port with the demo data; does nothing if it already runs there. */
    public static synchronized void start(int port) {
        Object running = System.getProperties().get(RUNNING);
        if (server != null && running == server) {
            if (server.getAddress().getPort() != port) throw new IllegalStateException("already running on " + url());
            return;
        }
        if (running instanceof HttpServer) ((HttpServer) running).stop(0); // started from another class loader
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", BackendServer::serve);
        server.start();
        System.getProperties().put(RUNNING, server);
        reset();
    }

    /** Back to the demo data: catalogue, the demo family, no tokens, no SMS codes. */
    public static void reset() {
        store = new Store(url());
    }

    public static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The mini-program adds a baby for the user with this mobile; returns its id. */
    public static int addBaby(String mobile, String name, String birthDate, int sex, int stageId) {
        return store.addBaby(mobile, name, birthDate, sex, stageId);
    }

    /** The mini-program publishes a post, now; mood is one of the app's mood keys. Returns its id. */
    public static int addPost(String mobile, List<Integer> babyIds, List<Integer> labelIds, String title, String content,
                              String mood, String... photos) {
        return store.addPost(mobile, babyIds, labelIds, title, content, mood, Arrays.asList(photos));
    }

    /** The mini-program puts a food into a baby's plan on planDate (yyyy-MM-dd) at a meal; returns its id. */
    public static int addPlan(int babyId, String planDate, int mealId, int foodId) {
        return store.addPlan(babyId, planDate, mealId, foodId);
    }

    /** The mini-program's questionnaire (BABY_QUESTION) is done for a baby: its questions completed, its stage set. */
    public static void answerQuestions(int babyId, int stageId) {
        store.answerQuestions(babyId, stageId);
    }

    /** The mini-program records an allergy of a baby to a material; returns the record id. */
    public static int addAllergy(int babyId, int materialId) {
        return store.addAllergy(babyId, materialId);
    }

    /** The mini-program adds a food, with its materials, to the user's shopping list; returns the entry id. */
    public static int addShopEntry(String mobile, int foodId, int num) {
        return store.addShopEntry(mobile, foodId, num);
    }

    /** Looks at the server's state: the reply a GET of pathAndQuery would give the user with this mobile. */
    public static JsonObject get(String mobile, String pathAndQuery) {
        String[] parts = pathAndQuery.split("\\?", 2);
        return store.handle(parts[0], query(parts.length > 1 ? parts[1] : null), null, store.userByMobile(mobile));
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Store current = store;
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/")) {
            answer = current.file(path.substring("/files/".length()));
            type = "application/zip";
        } else {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = null;
            try {
                body = text.isBlank() ? null : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                // a body that is not a JSON object: the endpoint answers with code 1
            }
            JsonObject user = current.userByToken(exchange.getRequestHeaders().getFirst("x-token"));
            JsonObject reply = current.handle(path, query(exchange.getRequestURI().getRawQuery()), body, user);
            answer = reply == null ? null : new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }
}
