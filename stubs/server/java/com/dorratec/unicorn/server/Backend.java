package com.dorratec.unicorn.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 that speaks
 * the app's wire format (form fields c, t, d; answer {S, M, D, H}) and does each command's work on
 * the in-memory {@link State} seeded from data.json beside it. It also answers, as an HTTP proxy,
 * the plain-http third-party hosts the app fetches from (one handler per host, see {@link #host}),
 * and the https picture host through CONNECT tunnels.
 */
public class Backend {

    /*** answer codes of the wire format */
    public static final int OK = 1, ERROR = -1, FIRST_PHONE_LOGIN = -5, TAOBAO_AUTH = -20, SESSION_EXPIRED = -81;
    /*** the https host of the Taobao description pictures */
    static final String PICTURE_HOST = "img.shop.example";

    private static final String WATCHER = "unicorn-backend";
    private static Backend running;
    /*** TLS of the picture host: the server's side (for Front) and the side of the app's https connections */
    private static SSLContext[] tls;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final State state;
    final String baseUrl;
    private final Path dir;
    private final HttpServer server;
    private final Front front;
    private final Map<String, Entry> commands = new HashMap<>();
    private final Map<String, HttpHandler> hosts = new HashMap<>();
    private final Map<String, Integer> statuses = new java.util.concurrent.ConcurrentHashMap<>();
    private Thread watcher;

    /** One command: what it does with a request, answered as {S, M, D, H}. */
    public interface Command {
        Reply run(Request request) throws Exception;
    }

    private static class Entry {
        final boolean signedIn;
        final Command command;

        Entry(boolean signedIn, Command command) {
            this.signedIn = signedIn;
            this.command = command;
        }
    }

    private Backend(int port, Path dir) throws IOException {
        this.dir = dir;
        this.baseUrl = "http://127.0.0.1:" + port + "/";
        this.state = new State(this, JsonParser.parseString(
                new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject());
        // one line per area
        TeamCommands.register(this);
        SystemCommands.register(this);
        AccountCommands.register(this);
        RankCommands.register(this);
        GoodsCommands.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        front = new Front(InetAddress.getByName("127.0.0.1"), port, server.getAddress(), tls[0]);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "unicorn-backend-http");
            t.setDaemon(true);
            return t;
        }));
    }

    /**
     * Starts the server in this JVM on 127.0.0.1 at the port of system property unicorn.port
     * (default 18089), with the data of unicorn.serverDir (default stubs/server); a second call
     * returns the running one. A server left by another class loader of this JVM (another
     * Robolectric sandbox) is stopped first, so the port is free.
     */
    public static synchronized Backend start() {
        if (running != null) {
            return running;
        }
        try {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (WATCHER.equals(t.getName())) {
                    t.interrupt();
                    t.join(5000);
                }
            }
            if (tls == null) {
                tls = pictureTls();
            }
            // the app's https connections (through the proxy settings) trust the picture host
            HttpsURLConnection.setDefaultSSLSocketFactory(tls[1].getSocketFactory());
            Backend b = new Backend(Integer.getInteger("unicorn.port", 18089),
                    Paths.get(System.getProperty("unicorn.serverDir", "stubs/server")));
            b.server.start();
            b.front.start();
            b.watcher = new Thread(() -> {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    b.stop();
                }
            }, WATCHER);
            b.watcher.setDaemon(true);
            b.watcher.start();
            running = b;
            System.out.println("backend listening on " + b.baseUrl);
            return b;
        } catch (IOException | InterruptedException | GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /**
     * A key and self-signed certificate of the picture host, made by the JDK's keytool: the
     * server's context and a client context that trusts that certificate alone.
     */
    private static SSLContext[] pictureTls() throws IOException, InterruptedException, GeneralSecurityException {
        Path store = Files.createTempFile("unicorn-picture-host", ".p12");
        Files.delete(store);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-alias", "picture", "-dname", "CN=" + PICTURE_HOST,
                "-ext", "SAN=dns:" + PICTURE_HOST, "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "unicorn").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        char[] password = "unicorn".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password);
        }
        Files.delete(store);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("picture", keys.getCertificate("picture"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trusted);
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        return new SSLContext[] {server, client};
    }

    /** Stops this server; the next {@link #start()} begins again from data.json. */
    public void stop() {
        synchronized (Backend.class) {
            front.stop();
            server.stop(0);
            if (running == this) {
                running = null;
            }
            if (watcher != null && watcher != Thread.currentThread()) {
                watcher.interrupt();
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** The state the commands work on. */
    public State state() {
        return state;
    }

    /** The last SMS code sent to this phone, or null. */
    public String smsCode(String phone) {
        synchronized (state) {
            return state.sms.last(phone);
        }
    }

    /** Registers a command; signedIn ones answer S = -81 unless t is a live session. */
    public void command(String name, boolean signedIn, Command command) {
        commands.put(name, new Entry(signedIn, command));
    }

    /** Makes the later requests of a command get this HTTP status and no body: a failing server. */
    public void answerStatus(String command, int status) {
        statuses.put(command, status);
    }

    /** Registers the stand-in for a plain-http third-party host reached through the proxy. */
    public void host(String name, HttpHandler handler) {
        hosts.put(name.toLowerCase(Locale.ROOT), handler);
    }

    /** An absolute URL on this server for a stored path; absolute URLs stay as they are. */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return baseUrl + path;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host != null && !(host.equals("127.0.0.1") || host.equals("localhost"))) {
                HttpHandler h = hosts.get(host.toLowerCase(Locale.ROOT));
                if (h == null) {
                    send(ex, 502, "text/plain", ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8));
                } else {
                    h.handle(ex);
                }
                return;
            }
            String path = uri.getPath().substring(1);
            if (path.equalsIgnoreCase("BaseAPI") || path.equalsIgnoreCase("AppApi")
                    || path.equals("CollectApi") || path.equals("BackApi")) {
                api(ex);
            } else if (path.startsWith("download/") && !path.contains("..")) {
                Path file = dir.resolve("files").resolve(path.substring(9));
                if (Files.isRegularFile(file)) {
                    send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            } else if (path.startsWith("files/")) {
                byte[] bytes;
                synchronized (state) {
                    bytes = state.files.get(path);
                }
                send(ex, bytes == null ? 404 : 200, "image/jpeg", bytes == null ? new byte[0] : bytes);
            } else if (path.startsWith("icon/")) {
                send(ex, 200, "image/png", png(path.hashCode() & 0xffffff));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads c, t, d (form post, multipart upload or query string), runs the command, answers. */
    private void api(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, Request.Upload> uploads = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            decode(query, false, fields);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields, uploads);
        } else if (body.length > 0) {
            decode(new String(body, StandardCharsets.UTF_8), true, fields);
        }
        Integer status = statuses.get(String.valueOf(fields.get("c")));
        if (status != null) {
            send(ex, status, "text/plain", new byte[0]);
            return;
        }
        Reply reply;
        Entry entry = commands.get(fields.get("c"));
        if (entry == null) {
            reply = Reply.fail("未知的命令: " + fields.get("c"));
        } else {
            String d = fields.get("d");
            JsonElement json = d == null || d.isEmpty() ? new JsonObject() : JsonParser.parseString(d);
            synchronized (state) {
                Member member = state.sessions.get(fields.get("t"));
                if (entry.signedIn && member == null) {
                    reply = new Reply(SESSION_EXPIRED, "登录已失效，请重新登录", null);
                } else {
                    try {
                        reply = entry.command.run(new Request(this, fields.get("c"), fields.get("t"), json, member, uploads));
                    } catch (Exception e) {
                        e.printStackTrace();
                        reply = Reply.fail("参数错误");
                    }
                }
            }
        }
        if (reply.d instanceof byte[]) {
            // a picture made by the command (ShareQRCode)
            send(ex, 200, "image/png", (byte[]) reply.d);
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("S", reply.s);
        out.addProperty("M", reply.m);
        out.add("D", gson.toJsonTree(reply.d));
        out.addProperty("H", reply.h);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void decode(String s, boolean plusIsSpace, Map<String, String> into) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(unescape(pair.substring(0, eq), plusIsSpace), unescape(pair.substring(eq + 1), plusIsSpace));
            }
        }
    }

    private static String unescape(String s, boolean plusIsSpace) {
        return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into text fields and file parts. */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Request.Upload> uploads) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        int at = text.indexOf(sep);
        while (at >= 0) {
            int start = at + sep.length() + 2;
            int next = text.indexOf("\r\n" + sep, start);
            if (next < 0 || text.startsWith("--", at + sep.length())) {
                break;
            }
            int headEnd = text.indexOf("\r\n\r\n", start);
            String head = text.substring(start, headEnd);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            byte[] content = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                uploads.put(name, new Request.Upload(filename, content));
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends a whole answer with its length, so clients see contentLength. */
    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // Front relays one request per connection
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A 48x48 PNG of one solid colour: the placeholder image of menu icons and avatars. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 48; y++) {
            raw.write(0);
            for (int x = 0; x < 48; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[16384];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 48, 0, 0, 0, 48, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(head);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
