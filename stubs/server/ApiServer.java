// Stand-in for the app's own HTTP API, which can't be had here: a small working server on the JDK's
// com.sun.net.httpserver, bound to 127.0.0.1 on a free port. Each module's handler class registers
// the paths its code calls (BaseHandler, MainHandler, ...); the answers are the JSON shapes the
// code parses, computed from what was sent and what the Store holds. pointAppHere() makes every
// host the app calls this server (the system property read by AppConfig.serverUrl).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import oms.mmc.pay.PayConfig;

public class ApiServer {

    /** One answer of a path: a JSON value (sent with HTTP 200) or a Call.Reply. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** What a module's handler class does: put its paths on the server. */
    public interface Handler {
        void register(ApiServer server);
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Store store = new Store();
    /** "METHOD /path" for exact paths, "METHOD /path/*" for a path and everything under it. */
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        new BaseHandler().register(this);
        new MainHandler().register(this);
        new UserHandler().register(this);
        new AccompanyHandler().register(this);
        new DiscoverHandler().register(this);
        new ListenHandler().register(this);
        new RewardHandler().register(this);
        new FriendsHandler().register(this);
        new MessageHandler().register(this);
        new MineHandler().register(this);
        new NcoinHandler().register(this);
        new SearchHandler().register(this);
        new WarmwordHandler().register(this);
        new CommentHandler().register(this);
        new XingzuoHandler().register(this);
        new PingliHandler().register(this);
    }

    /** Starts a server with an empty store on a free loopback port. */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.http.start();
        return server;
    }

    /** Makes every host the app calls (API, H5, config, update check, pay service) this server. */
    public ApiServer pointAppHere() {
        System.setProperty("feelsowarm.server", url());
        PayConfig.baseUrl = url();
        PayConfig.testBaseUrl = url();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        if (url().equals(System.getProperty("feelsowarm.server"))) {
            System.clearProperty("feelsowarm.server");
        }
        http.stop(0);
    }

    /** Puts a path on the server; a path ending in "/*" also takes everything under it (Call.rest()). */
    public void on(String method, String path, Route route) {
        if (routes.put(method + " " + path, route) != null) {
            throw new IllegalStateException("two handlers answer " + method + " " + path);
        }
    }

    private Route find(Call call) {
        String key = call.method() + " " + call.path();
        Route exact = routes.get(key);
        if (exact != null) {
            return exact;
        }
        // the longest prefix answers (PATCH /live/* takes a live's id, PATCH /live/upmic/* a mic's)
        Route found = null;
        String longest = "";
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String prefix = e.getKey().endsWith("/*") ? e.getKey().substring(0, e.getKey().length() - 1) : null;
            if (prefix != null && key.startsWith(prefix) && prefix.length() > longest.length()) {
                found = e.getValue();
                longest = prefix;
            }
        }
        if (found != null) {
            call.rest = key.substring(longest.length());
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call.Reply reply;
        try {
            Call call = new Call(exchange, store, url());
            Route route = find(call);
            if (route == null) {
                // Said on the console too, so a run shows which paths no handler answers yet.
                System.out.println("API stand-in: no handler for " + call.method() + " " + call.path());
                reply = Call.error(404, "没有这个接口: " + call.method() + " " + call.path());
            } else {
                Object result = route.handle(call);
                reply = result instanceof Call.Reply ? (Call.Reply) result
                        : new Call.Reply(200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Call.Failure f) {
            reply = f.reply;
        } catch (Exception e) {
            JsonObject body = new JsonObject();
            body.addProperty("code", 500);
            body.addProperty("msg", String.valueOf(e));
            reply = new Call.Reply(500, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
