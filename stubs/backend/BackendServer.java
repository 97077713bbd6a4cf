// Stand-in for the app's backend server: a small in-memory HTTP server for every endpoint the app calls.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend, in memory. The app reaches it as its DEV endpoint (http://dev.appserver.example)
 * through the JVM's http.proxyHost / http.proxyPort, so requests arrive in proxy form and are routed
 * on the URI's path; direct requests (curl http://127.0.0.1:PORT/api/template) work the same way.
 * Every /api answer is the envelope {error, message, api_version, host, app_id, user_id, payload,
 * stream_id?} with HTTP 200; application errors carry the app's ErrorCode numbers.
 * <p>
 * Start: {@code BackendServer.start(0)} (any free port), or
 * {@code java -cp <jackson jars>:<classes> backend.BackendServer 8080}; then run the app with
 * {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>} and Config.defaultBackend "DEV".
 */
public class BackendServer
{
    /** The host the app's DEV endpoint names; every URL the server hands out is under it. */
    public static final String BASE = "http://dev.appserver.example";

    static final String API_VERSION = "2";

    /** An application error: HTTP 200 with this code in the envelope. */
    static class ApiError extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        final int code;

        ApiError(int code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    /** One uploaded file of a multipart body. */
    static class FilePart
    {
        String fileName;
        byte[] bytes;
    }

    /** A request as the handlers see it. */
    static class Req
    {
        String method, path, query;
        List<String> segments = new ArrayList<>();
        final Map<String, String> vars = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final Map<String, FilePart> files = new LinkedHashMap<>();
        final Map<String, String> queryParams = new LinkedHashMap<>();
        Store.User user;
        String deviceId, appId, sessionId;
        /** set by a handler to add stream_id to the envelope */
        String streamId;

        String var(String name)
        {
            return vars.get(name);
        }

        int intVar(String name, int fallback)
        {
            try
            {
                return Integer.parseInt(vars.get(name));
            }
            catch (NumberFormatException | NullPointerException e)
            {
                return fallback;
            }
        }

        String param(String name)
        {
            List<String> values = form.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> params(String name)
        {
            List<String> values = form.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        /** A parameter that must be present and not empty. */
        String required(String name)
        {
            String v = param(name);
            if (v == null || v.trim().isEmpty())
            {
                throw new ApiError(5000, "Missing parameter " + name);
            }
            return v.trim();
        }

        Store.User requireUser()
        {
            if (user == null)
            {
                throw new ApiError(1002, "Not signed in");
            }
            return user;
        }
    }

    interface Handler
    {
        JsonNode handle(Req r);
    }

    private static class Route
    {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler)
        {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.handler = handler;
        }

        boolean matches(Req r)
        {
            if (!method.equals(r.method) || parts.length != r.segments.size())
            {
                return false;
            }
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++)
            {
                String p = parts[i];
                String s = r.segments.get(i);
                if (p.startsWith("{"))
                {
                    vars.put(p.substring(1, p.length() - 1), s);
                }
                else if (!p.equals(s))
                {
                    return false;
                }
            }
            r.vars.clear();
            r.vars.putAll(vars);
            return true;
        }
    }

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    private BackendServer()
    {
        Api api = new Api(this, store);
        api.register();
        Seed.seed(store);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port), seeded with its data set. */
    public static BackendServer start(int port)
    {
        BackendServer backend = new BackendServer();
        try
        {
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot listen on port " + port, e);
        }
        backend.executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread t = new Thread(runnable, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::serve);
        backend.server.start();
        return backend;
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What the server holds; lock on it while reading from another thread. */
    public Store store()
    {
        return store;
    }

    /** Points this JVM's plain-HTTP traffic (the app's DEV endpoint) at this server. */
    public void useAsProxyForThisJvm()
    {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public static void main(String[] args)
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + backend.getPort()
            + " for " + BASE + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
            + backend.getPort() + ")");
    }

    void route(String method, String pattern, Handler handler)
    {
        routes.add(new Route(method, pattern, handler));
    }

    // ---- request handling ------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException
    {
        try
        {
            URI uri = ex.getRequestURI();
            String rawPath = uri.getRawPath() == null ? "/" : uri.getRawPath();
            if (rawPath.startsWith("/media/"))
            {
                serveFile(ex, decode(rawPath.substring("/media/".length())));
                return;
            }
            if (rawPath.equals("/analytics/batch"))
            {
                // The analytics logger's collector: keeps each posted batch as it came.
                String batch = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                synchronized (store)
                {
                    store.analyticsBatches.add(batch);
                }
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
            if (!rawPath.startsWith("/api/"))
            {
                servePage(ex, rawPath);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = rawPath;
            r.query = uri.getRawQuery();
            for (String s : rawPath.substring(1).split("/"))
            {
                if (!s.isEmpty())
                {
                    r.segments.add(decode(s));
                }
            }
            parseQuery(r);
            parseBody(r, ex.getRequestHeaders().getFirst("Content-Type"), body);
            String userAgent = ex.getRequestHeaders().getFirst("User-Agent");
            r.deviceId = agentToken(userAgent, "uuid");
            r.appId = agentToken(userAgent, "aid");
            r.sessionId = ex.getRequestHeaders().getFirst("X-Client-Session-ID");
            String host = ex.getRequestHeaders().getFirst("Host");

            ObjectNode envelope = Views.MAPPER.createObjectNode();
            Store.LoggedRequest logged = new Store.LoggedRequest();
            synchronized (store)
            {
                authenticate(r, ex, userAgent, logged);
                Route route = null;
                for (Route candidate : routes)
                {
                    if (candidate.matches(r))
                    {
                        route = candidate;
                        break;
                    }
                }
                if (route == null)
                {
                    sendJson(ex, 404, envelope(envelope, 5000, "No endpoint " + r.method + " " + rawPath, host, r, null));
                    return;
                }
                JsonNode payload;
                int error = 0;
                String message = "";
                try
                {
                    payload = route.handler.handle(r);
                }
                catch (ApiError e)
                {
                    payload = null;
                    error = e.code;
                    message = e.getMessage();
                }
                logged.userId = r.user == null ? null : r.user.id;
                logged.method = r.method;
                logged.path = rawPath;
                logged.error = error;
                store.requests.add(logged);
                envelope(envelope, error, message, host, r, payload);
            }
            sendJson(ex, 200, envelope);
        }
        catch (RuntimeException e)
        {
            ObjectNode envelope = Views.MAPPER.createObjectNode();
            envelope.put("error", 6000);
            envelope.put("message", String.valueOf(e));
            sendJson(ex, 500, envelope);
        }
        finally
        {
            ex.close();
        }
    }

    private ObjectNode envelope(ObjectNode o, int error, String message, String host, Req r, JsonNode payload)
    {
        o.put("error", error);
        o.put("message", message);
        o.put("api_version", API_VERSION);
        o.put("host", host == null ? "dev.appserver.example" : host);
        o.put("app_id", r.appId);
        o.put("user_id", r.user == null ? "0" : r.user.id);
        if (r.streamId != null && error == 0)
        {
            o.put("stream_id", r.streamId);
        }
        o.set("payload", payload == null ? Views.MAPPER.createObjectNode() : payload);
        return o;
    }

    /**
     * "Authorization: BASIC <userId>:<sha1 signature>": the user is taken by id when that user holds
     * a session token; the signature (date + path + user agent + token + method, as the app computes
     * it) is checked and its outcome logged, not enforced.
     */
    private void authenticate(Req r, HttpExchange ex, String userAgent, Store.LoggedRequest logged)
    {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "BASIC ", 0, 6))
        {
            return;
        }
        String value = auth.substring(6).trim();
        int colon = value.indexOf(':');
        if (colon < 0)
        {
            return;
        }
        String userId = value.substring(0, colon);
        String signature = value.substring(colon + 1);
        Store.User user = store.user(userId);
        if (user == null || user.token == null)
        {
            return;
        }
        r.user = user;
        String date = ex.getRequestHeaders().getFirst("Date");
        String agent = userAgent == null ? "" : userAgent;
        String decodedPath = decode(r.path);
        logged.signatureValid = signature.equals(sha1(date + r.path + agent + user.token + r.method))
            || signature.equals(sha1(date + decodedPath + agent + user.token + r.method));
    }

    static String sha1(String value)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** "<agent> aid:<app id> uuid:<device id> build:<n>" -> the value after "name:". */
    private static String agentToken(String userAgent, String name)
    {
        if (userAgent == null)
        {
            return null;
        }
        for (String part : userAgent.split(" "))
        {
            if (part.startsWith(name + ":"))
            {
                return part.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** Percent-decoding of a path segment; '+' stays '+'. */
    static String decode(String s)
    {
        try
        {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return s;
        }
    }

    private static void parseQuery(Req r)
    {
        if (r.query == null)
        {
            return;
        }
        for (String pair : r.query.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                r.queryParams.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Form bodies are split leniently on '&' and the first '=' (a leading '&' is tolerated); the
     * app sends values unencoded except for sign-in, password reset and repost, whose values are
     * URL-decoded. The receipt body keeps everything after "originalJson=" whole.
     */
    private static void parseBody(Req r, String contentType, byte[] body)
    {
        if (body.length == 0)
        {
            return;
        }
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data"))
        {
            parseMultipart(r, contentType, body);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.startsWith("originalJson="))
        {
            add(r.form, "originalJson", text.substring("originalJson=".length()));
            return;
        }
        boolean encoded = r.path.equals("/api/login") || r.path.startsWith("/api/password_reset") || r.path.equals("/api/repost/create");
        for (String pair : text.split("&"))
        {
            if (pair.isEmpty())
            {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(r.form, key, encoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
        }
    }

    private static void add(Map<String, List<String>> form, String key, String value)
    {
        form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    private static void parseMultipart(Req r, String contentType, byte[] body)
    {
        int b = contentType.indexOf("boundary=");
        if (b < 0)
        {
            return;
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0)
        {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
            {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            int end = next < 0 ? body.length : next;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end)
            {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, end - 2); // CRLF before the next delimiter
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null)
            {
                byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
                if (fileName != null)
                {
                    FilePart part = new FilePart();
                    part.fileName = fileName;
                    part.bytes = content;
                    r.files.put(name, part);
                }
                else
                {
                    add(r.form, name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key)
    {
        String lower = headers;
        int i = 0;
        while ((i = lower.indexOf(key + "=\"", i)) >= 0)
        {
            // "name" must not match the tail of "filename"
            if (i == 0 || !Character.isLetter(lower.charAt(i - 1)))
            {
                int s = i + key.length() + 2;
                int e = lower.indexOf('"', s);
                return e < 0 ? null : lower.substring(s, e);
            }
            i++;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++)
        {
            for (int j = 0; j < pattern.length; j++)
            {
                if (data[i + j] != pattern[j])
                {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonNode json) throws IOException
    {
        send(ex, status, "application/json; charset=utf-8", Views.MAPPER.writeValueAsBytes(json));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
        {
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(bytes);
            }
        }
    }

    /**
     * /media/{name}: a stored file (seeded pictures, uploads), else a placeholder made from the
     * name: any .png is a 64x64 solid PNG whose colour comes from the name, .gif a 1x1 GIF,
     * .mp4 an empty one-second movie.
     */
    private void serveFile(HttpExchange ex, String name) throws IOException
    {
        byte[] bytes;
        String type;
        synchronized (store)
        {
            bytes = store.files.get(name);
            type = store.fileTypes.get(name);
        }
        if (bytes == null)
        {
            int rgb = name.hashCode() & 0xFFFFFF;
            if (name.endsWith(".png"))
            {
                bytes = Media.png(64, 64, rgb);
                type = "image/png";
            }
            else if (name.endsWith(".gif"))
            {
                bytes = Media.gif(rgb);
                type = "image/gif";
            }
            else if (name.endsWith(".mp4"))
            {
                bytes = Media.mp4();
                type = "video/mp4";
            }
        }
        if (bytes == null)
        {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        else
        {
            send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
        }
    }

    /** The plain pages the template links to (terms, privacy, store links). */
    private void servePage(HttpExchange ex, String path) throws IOException
    {
        String title = path.replace("/", " ").trim();
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title
            + "</h1><p>Page of the local backend stand-in.</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
