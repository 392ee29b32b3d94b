package com.cynonex.weiju.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import osa.jni.vsp.vtd.DtvUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * Stands in for the community's servers, which cannot be had: the API server
 * (www.server.example:8888) and the release host (www.update-host.example:8804), both on
 * 127.0.0.1 (the hosts file stubs/hosts maps the names).
 * <p>
 * API: {@code POST /<simple class name of the request>} with the request's fields as a JSON body
 * and the session token in the header {@code token} is answered by the {@link Handler} registered
 * under that name, wrapped as {@code {"errorCode": "0", "message": "", ...}}; a handler that needs
 * a token answers "-2" without a valid one; an unknown name answers HTTP 404. Files:
 * {@code GET /files/<path>} serves and {@code PUT}/{@code POST /files/<path>} stores a file of
 * {@link #getFilesDir()}. Release host: {@code GET /APP_RELEASE/android/version.txt} serves the
 * store's version file, any other path the file of that path under {@link #getFilesDir()}.
 * <p>
 * One instance runs per JVM: {@link #start()} starts it (again after {@link #stop()}) and resets
 * its store from the seed, its handlers and its files, so a test class calls it before each test.
 */
public class StubServer {

    public static final int API_PORT = 8888;
    public static final int RELEASE_PORT = 8804;
    public static final String VERSION_PATH = "/APP_RELEASE/android/version.txt";
    /** The system property naming the files folder (the Qiniu stand-in stores uploads there). */
    public static final String FILES_PROPERTY = "weiju.server.files";
    /** Holds a Runnable that stops the running instance, seen from every class loader. */
    private static final String RUNNING_PROPERTY = "weiju.server.running";

    private static StubServer instance;

    /** Screens being started; while there is one, the API waits before it answers. */
    private static int holds;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer api;
    private HttpServer release;
    private ExecutorService executor;
    private volatile Store store;

    private static final class Route {
        final boolean needsToken;
        final Handler handler;

        Route(boolean needsToken, Handler handler) {
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    /** Starts the one instance if it is not running, resets it and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            instance = new StubServer();
        }
        instance.listen();
        instance.reset();
        return instance;
    }

    /**
     * Stops the instance; nothing listens at its ports until the next {@link #start()}. Then waits
     * (at most 5 s) until no other thread runs the app's code, so that no request of the ended test
     * reaches the next test's server, where it would have no session (the next app starts with an
     * empty one) and its "-2" would log the next test's app out.
     */
    public static synchronized void stop() {
        if (instance != null) {
            instance.close();
        }
        long end = System.currentTimeMillis() + 5000;
        while (appThreadRunning() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.cynonex.weiju.")
                        && !frame.getClassName().startsWith(StubServer.class.getPackage().getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Until {@link #release()}, requests wait before they are answered (at most 2 s), as over a
     * real network, whose answers come after a screen that sends them has drawn its first frame.
     */
    public static synchronized void hold() {
        holds++;
    }

    public static synchronized void release() {
        holds--;
        StubServer.class.notifyAll();
    }

    private static synchronized void awaitRelease() {
        long end = System.currentTimeMillis() + 2000;
        try {
            while (holds > 0 && System.currentTimeMillis() < end) {
                StubServer.class.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The folder files are served from: {@code weiju.server.files}, else target/server-files. */
    public static File getFilesDir() {
        String path = System.getProperty(FILES_PROPERTY);
        if (path == null) {
            path = new File("target/server-files").getAbsolutePath();
            System.setProperty(FILES_PROPERTY, path);
        }
        return new File(path);
    }

    /**
     * Registers the handler of a request class.
     *
     * @param requestName the request's simple class name, e.g. "LoginRequest"
     * @param needsToken  whether the caller must send a valid token (else "-2")
     */
    public StubServer handle(String requestName, boolean needsToken, Handler handler) {
        synchronized (routes) {
            routes.put(requestName, new Route(needsToken, handler));
        }
        return this;
    }

    public Store getStore() {
        return store;
    }

    /** Stores a file to serve under {@code path} (relative to the files folder). */
    public File putFile(String path, byte[] data) throws IOException {
        File file = new File(getFilesDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private void reset() {
        synchronized (routes) {
            routes.clear();
            registerFeatures();
        }
        store = new Store(readSeed());
        try {
            Path files = getFilesDir().toPath();
            if (Files.exists(files)) {
                try (Stream<Path> walk = Files.walk(files)) {
                    walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            Files.createDirectories(files);
            Path seeded = new File("stubs/server/files").toPath();
            if (Files.isDirectory(seeded)) {
                try (Stream<Path> walk = Files.walk(seeded)) {
                    for (Path from : (Iterable<Path>) walk::iterator) {
                        Path to = files.resolve(seeded.relativize(from).toString());
                        if (Files.isDirectory(from)) {
                            Files.createDirectories(to);
                        } else {
                            Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot prepare " + getFilesDir(), e);
        }
    }

    /** Registers the handlers of each feature; a feature's handlers live in their own class. */
    private void registerFeatures() {
        AccountHandlers.register(this);
        DeviceHandlers.register(this);
        ContentHandlers.register(this);
        RecordHandlers.register(this);
    }

    private JsonObject readSeed() {
        try (InputStream in = openSeed()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    private InputStream openSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        return in != null ? in : new FileInputStream("stubs/server/seed.json");
    }

    private void listen() {
        if (api != null) {
            return;
        }
        // A server started by a test class in another class loader (a Robolectric sandbox) holds
        // the ports: stop it, so that the handlers and store of the current loader answer.
        Object running = System.getProperties().get(RUNNING_PROPERTY);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        try {
            InetAddress loopback = InetAddress.getByName("www.server.example"); // 127.0.0.1 through stubs/hosts
            executor = Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            api = HttpServer.create(new InetSocketAddress(loopback, API_PORT), 0);
            api.createContext("/", this::serveApi);
            api.setExecutor(executor);
            release = HttpServer.create(new InetSocketAddress(loopback, RELEASE_PORT), 0);
            release.createContext("/", this::serveRelease);
            release.setExecutor(executor);
            api.start();
            release.start();
        } catch (IOException e) {
            close();
            throw new IllegalStateException("cannot listen on " + API_PORT + "/" + RELEASE_PORT, e);
        }
        Runnable stopper = this::close;
        System.getProperties().put(RUNNING_PROPERTY, stopper);
    }

    private synchronized void close() {
        if (api != null) {
            api.stop(0);
            api = null;
        }
        if (release != null) {
            release.stop(0);
            release = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        System.getProperties().remove(RUNNING_PROPERTY);
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        awaitRelease();
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if ("POST".equals(method)) {
                dispatch(exchange, path.substring(1));
            } else {
                send(exchange, 405, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private void serveRelease(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (VERSION_PATH.equals(path) && "GET".equals(exchange.getRequestMethod())) {
                JsonObject version = store.getVersion();
                if (version == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    sendJson(exchange, version);
                }
            } else {
                serveFile(exchange, path.substring(1));
            }
        } finally {
            exchange.close();
        }
    }

    private void dispatch(HttpExchange exchange, String name) throws IOException {
        Route route;
        synchronized (routes) {
            route = routes.get(name);
        }
        if (route == null) {
            send(exchange, 404, "text/plain", ("no handler for " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject body;
        try {
            JsonElement parsed = JsonParser.parseString(text);
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        JsonObject answer;
        Store current = store;
        // A session of an earlier test (still used by one of its threads, or left in the app's
        // static session) is not this run's: a request that needs it is not answered, since a "-2"
        // would log out the current run, and one that does not is answered without it.
        if (current.isFromEarlierRun(token) && route.needsToken || body.has("token")
                && body.get("token").isJsonPrimitive()
                && current.isFromEarlierRun(body.get("token").getAsString())) {
            send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        if (current.isFromEarlierRun(token)) {
            token = null;
        }
        synchronized (current) {
            try {
                JsonObject account = current.accountOfToken(token);
                if (route.needsToken && account == null) {
                    throw Answer.error(Answer.INVALID_TOKEN, "token is not valid");
                }
                Object result = route.handler.handle(body, new Session(token, account, current));
                answer = result == null ? new JsonObject()
                        : result instanceof JsonObject ? ((JsonObject) result).deepCopy()
                        : gson.toJsonTree(result).getAsJsonObject();
                if (!answer.has("errorCode")) {
                    answer.addProperty("errorCode", "0");
                }
                if (!answer.has("message")) {
                    answer.addProperty("message", "");
                }
            } catch (Answer error) {
                answer = new JsonObject();
                answer.addProperty("errorCode", error.getCode());
                answer.addProperty("message", error.getMessage());
            }
        }
        sendJson(exchange, answer);
    }

    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        File root = getFilesDir();
        File file = new File(root, relative);
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            send(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        String method = exchange.getRequestMethod();
        // A sound key (waves/<name>.wav) is made from its config's URL when first fetched, as the
        // app's own encoder makes one.
        String config = relative.replaceFirst("\\.wav$", ".json");
        if (relative.startsWith("waves/") && !file.isFile() && new File(root, config).isFile()) {
            byte[] url = (AccountHandlers.FILES_URL + config).getBytes(StandardCharsets.UTF_8);
            DtvUtil.toAudio(url, url.length, file.getPath(), false);
        }
        if ("PUT".equals(method) || "POST".equals(method)) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), readAll(exchange.getRequestBody()));
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            send(exchange, 200, type == null ? "application/octet-stream" : type,
                    Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8",
                gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
