/*
 * Backend stand-in: the real hotel server (its ads, pushes and updates) can't be had here. It
 * answers each POST to /<name> with <folder>/<name>.json, or {} when there is none, and serves the
 * folder's files to a GET. Loopback only.
 *
 * Run: java stubs/server/stub/BackendServer.java <port> <folder>
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class BackendServer {
    private final HttpServer server;
    private final File folder;
    /** Each POST received, as its name and form parameters: "clickLog {adId=7, pushType=2}". */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public BackendServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String request = name + " " + parse(form);
            received.add(request);
            System.out.println("POST /" + request);
            File answer = new File(folder, name + ".json");
            body = answer.isFile() ? Files.readAllBytes(answer.toPath()) : "{}".getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            File file = new File(folder, name.isEmpty() ? "index.html" : name);
            System.out.println("GET /" + name);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = new byte[0];
            }
            type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "text/html; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/stub/BackendServer.java <port> <folder>");
            System.exit(2);
        }
        BackendServer server = new BackendServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("backend stand-in on http://127.0.0.1:" + server.port() + "/ serving " + args[1]);
    }
}
