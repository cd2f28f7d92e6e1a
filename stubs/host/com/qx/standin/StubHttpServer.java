/*
 * Stand-in for the app's HTTP server (UrlConfig.baseUrl, a host of the maker's that can't be had
 * here): a small server on 127.0.0.1 (JDK com.sun.net.httpserver). start() runs it once per JVM and
 * points the app at it through the system property "qx.baseUrl", which UrlConfig reads when it loads.
 * It answers the endpoints the app calls from the data files in stubs/data/ (system property
 * "qx.stubData" moves that folder), in the {code, message, data} envelope that ApiResponse reads:
 *   POST open/extension/getAppAndroidInit  init.json
 *   POST open/games/getServerUpInfo        from the posted "server_version" and the newest <n>.bin in server/
 *   GET  open/games/getGameList            games.json
 *   GET  open/games/getGamePreset?type=<t> presets/<t>.json (none: an empty list)
 *   GET  open/extension/getPro             pro.json
 *   GET  open/games/getAppVersionInfo      version.json
 *   GET  files/<name>                      files/<name> as is; files/server.zip is zipped from server/
 * "{base}" in a JSON file becomes the server's own base URL. For error runs, setDown(true) drops
 * every request unanswered, and setReply(endpoint, body) answers one endpoint with a fixed body.
 * That state is kept in system properties, so it reaches the server from any Robolectric sandbox.
 */
package com.qx.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubHttpServer {

    private static final String PATH = "/shootingplus/";
    private static final String DOWN = "qx.stub.down";
    private static final String REPLY = "qx.stub.reply.";

    /** Starts the server (once per JVM) and sets "qx.baseUrl"; returns the base URL. */
    public static synchronized String start() {
        String url = System.getProperty("qx.baseUrl");
        if (url != null) {
            return url;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final String base = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
            server.createContext(PATH, exchange -> {
                if (Boolean.getBoolean(DOWN)) {
                    // Thrown out of the handler, the server drops the connection unanswered.
                    throw new IOException("stand-in set down");
                }
                try {
                    handle(exchange, base);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    exchange.close();
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-http");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            url = base;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("qx.baseUrl", url);
        return url;
    }

    /** true: every request is dropped without an answer, as when the server can't be reached. */
    public static void setDown(boolean down) {
        System.setProperty(DOWN, String.valueOf(down));
    }

    /** Answers the endpoint (last path segment, e.g. "getGameList") with this body; null: the data files again. */
    public static void setReply(String endpoint, String body) {
        if (body == null) {
            System.clearProperty(REPLY + endpoint);
        } else {
            System.setProperty(REPLY + endpoint, body);
        }
    }

    /** Up again, every endpoint answered from the data files. */
    public static void reset() {
        System.clearProperty(DOWN);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(REPLY)) {
                System.clearProperty(name);
            }
        }
    }

    private static void handle(HttpExchange exchange, String base) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        String query = exchange.getRequestURI().getRawQuery();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String fixed = System.getProperty(REPLY + endpoint);
        if (fixed != null) {
            send(exchange, 200, "application/json", fixed.getBytes(StandardCharsets.UTF_8));
            return;
        }
        File data = new File(System.getProperty("qx.stubData", System.getProperty("user.dir") + "/stubs/data"));
        switch (path) {
            case "open/extension/getAppAndroidInit":
                sendData(exchange, base, text(new File(data, "init.json")));
                return;
            case "open/games/getServerUpInfo":
                sendData(exchange, base, serverUpInfo(new String(body, StandardCharsets.UTF_8), new File(data, "server")));
                return;
            case "open/games/getGameList":
                sendData(exchange, base, text(new File(data, "games.json")));
                return;
            case "open/games/getGamePreset": {
                File presets = new File(data, "presets/" + param(query, "type") + ".json");
                sendData(exchange, base, presets.isFile() ? text(presets) : "[]");
                return;
            }
            case "open/extension/getPro":
                sendData(exchange, base, text(new File(data, "pro.json")));
                return;
            case "open/games/getAppVersionInfo":
                sendData(exchange, base, text(new File(data, "version.json")));
                return;
            case "files/server.zip":
                send(exchange, 200, "application/zip", zip(new File(data, "server")));
                return;
            default:
                File file = new File(data, path);
                if (path.startsWith("files/") && !path.contains("..") && file.isFile()) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    /**
     * A posted version older than the newest <n>.bin gives that version with the zip's URL and
     * size; otherwise the newest version, no newer than the posted one, without a URL.
     */
    private static String serverUpInfo(String body, File folder) throws IOException {
        Matcher m = Pattern.compile("\"server_version\"\\s*:\\s*(-?\\d+)").matcher(body);
        int posted = m.find() ? Integer.parseInt(m.group(1)) : 0;
        int newest = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().matches("\\d+\\.bin")) {
                    newest = Math.max(newest, Integer.parseInt(f.getName().replace(".bin", "")));
                }
            }
        }
        if (posted < newest) {
            return "{\"server_version\":" + newest + ",\"file_size\":" + zip(folder).length
                    + ",\"url\":\"{base}files/server.zip\"}";
        }
        return "{\"server_version\":" + newest + ",\"file_size\":0,\"url\":\"\"}";
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    ZipEntry entry = new ZipEntry(f.getName());
                    entry.setTime(0L);
                    zip.putNextEntry(entry);
                    zip.write(Files.readAllBytes(f.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void sendData(HttpExchange exchange, String base, String data) throws IOException {
        String json = "{\"code\":1000,\"message\":\"success\",\"data\":" + data.replace("{base}", base) + "}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
