// Part of the API stand-in (see ApiServer): one request as the handlers read it (method, path, the
// parameters from the query, a form, a multipart form or a JSON object body, uploaded files, the
// signed-in user from the "token" header) and the answers they give.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {

    /** A finished answer: HTTP status, content type, body. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer with an error at once. */
    public static class Failure extends RuntimeException {
        final Reply reply;

        Failure(Reply reply) {
            super(new String(reply.body, StandardCharsets.UTF_8));
            this.reply = reply;
        }
    }

    /** An uploaded file of a multipart form. */
    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final HttpExchange exchange;
    private final Store store;
    private final String serverUrl;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    /** The part of the path under a "/*" route. */
    String rest = "";

    Call(HttpExchange exchange, Store store, String serverUrl) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.serverUrl = serverUrl;
        parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.startsWith("application/json") && body.length > 0) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        }
    }

    public String method() {
        return exchange.getRequestMethod().toUpperCase();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** The part of the path under a route ending in "/*", e.g. "12" of /live/guest/12. */
    public String rest() {
        return rest;
    }

    public Store store() {
        return store;
    }

    /** The address of this server, for links to what it serves (uploaded files, downloads). */
    public String serverUrl() {
        return serverUrl;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String orElse) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? orElse : value;
    }

    public int intParam(String name, int orElse) {
        try {
            return Integer.parseInt(param(name, String.valueOf(orElse)).trim());
        } catch (NumberFormatException e) {
            throw new Failure(error(400, "参数错误: " + name));
        }
    }

    /** A parameter that must be there; a request without it is answered 400. */
    public String required(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(error(400, "缺少参数: " + name));
        }
        return value;
    }

    /** The items of the page the request asks for ("page", counted from 1), perPage to a page. */
    public <T> List<T> page(List<T> all, int perPage) {
        int from = Math.max(0, (intParam("page", 1) - 1) * perPage);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + perPage)));
    }

    /** How many pages of perPage the items fill (at least one). */
    public static int pageCount(int items, int perPage) {
        return Math.max(1, (items + perPage - 1) / perPage);
    }

    public Upload file(String name) {
        return files.get(name);
    }

    /** The user whose token the request carries, or null. */
    public Store.User user() {
        return store.userByToken(header("token"));
    }

    /** The signed-in user; a request without a known token is answered 401. */
    public Store.User requireUser() {
        Store.User user = user();
        if (user == null) {
            throw new Failure(error(401, "请先登录"));
        }
        return user;
    }

    /** {"code": 200}: the envelope every answer carries (HttpBaseModel); a msg would be toasted. */
    public static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        return body;
    }

    /** The answer of a state change or query (StateResult): status 1 on, 0 off. */
    public static JsonObject state(boolean on) {
        JsonObject body = ok();
        body.addProperty("status", on ? 1 : 0);
        return body;
    }

    public static Reply error(int status, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("msg", msg);
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Failure fail(int status, String msg) {
        return new Failure(error(status, msg));
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body on its boundary into parameters and files. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart >= body.length) {
                break;
            }
            byte[] part = Arrays.copyOfRange(body, partStart, next - 2); // without the CRLF before the next delimiter
            int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headerEnd >= 0) {
                String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(part, headerEnd + 4, part.length);
                String name = between(headers, "name=\"", "\"");
                String fileName = between(headers, "filename=\"", "\"");
                if (fileName != null) {
                    String type = between(headers + "\r\n", "Content-Type: ", "\r\n");
                    files.put(name, new Upload(fileName, type, content));
                } else if (name != null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String between(String s, String from, String to) {
        int i = s.indexOf(from);
        if (i < 0) {
            return null;
        }
        int j = s.indexOf(to, i + from.length());
        return j < 0 ? null : s.substring(i + from.length(), j);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
