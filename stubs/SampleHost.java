// A plain stand-in for the site's server (a game's server, not rebuilt here), on the JDK's HTTP server.
// It answers the app's registration POST with the settings file, whose "$host" becomes this server's
// own base URL, serves GETs from the files under stubs/site/, and prints each request.
// Run from the project's root: java stubs/SampleHost.java PORT SETTINGS_JSON
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class SampleHost {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String host = "http://127.0.0.1:" + port;
        Path settings = Path.of(args[1]);
        Path site = Path.of("stubs", "site").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            Path file = site.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] answer = null;
            if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals("/assets/api_android_v2.php")) {
                answer = Files.readString(settings).replace("$host", host).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else if (exchange.getRequestMethod().equals("GET") && file.startsWith(site) && Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            }
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            if (answer != null) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Stand-in for the site's server at " + host);
    }
}
