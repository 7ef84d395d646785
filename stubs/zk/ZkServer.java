/*
 * Stand-in for a ZK server, for the browser tests only: ZK's own server is its maker's and is not
 * used. It serves the files of its folder (the test page index.html and zk.js, the stand-in of the
 * client engine) on localhost, and answers each event that zk.js posts to /zkau with the commands
 * that the test page's listeners below compute from it, one a line: "id TAB property TAB value".
 *
 * Usage: java stubs/zk/ZkServer.java PORT FOLDER
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZkServer {

    /** What each page, by its desktop id, has told the server so far. */
    static final Map<String, Map<String, String>> desktops = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/zkau")) {
                Map<String, String> event = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> desktop = desktops.computeIfAbsent(event.get("dtid"), k -> new ConcurrentHashMap<>());
                send(ex, 200, "text/plain", listen(desktop, event.get("id"), event.get("name"), event.get("data")));
                return;
            }
            Path file = root.resolve(path.equals("/") ? "index.html" : path.substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain", "not found");
            } else {
                send(ex, 200, file.toString().endsWith(".js") ? "application/javascript" : "text/html",
                        new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("ZK stand-in serving " + root + " on " + server.getAddress());
    }

    /** The test page's listeners: the commands that answer event name of widget id. */
    static String listen(Map<String, String> desktop, String id, String name, String data) {
        switch (id + "." + name) {
        case "tb.onChange":
            desktop.put("tb", data);
            return command("changed", "value", data);
        case "btn.onClick":
            return command("greeting", "value", "Hello " + desktop.getOrDefault("tb", ""));
        case "listbox.onSelect":
        case "selectbox.onSelect":
            return command("selected", "value", id + ":" + data);
        case "area.onDoubleClick":
        case "area.onRightClick":
            return command("clicked", "value", name);
        default:
            return "";
        }
    }

    static String command(String id, String property, String value) {
        return id + "\t" + property + "\t" + value + "\n";
    }

    static Map<String, String> parse(String form) {
        Map<String, String> m = new HashMap<>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
