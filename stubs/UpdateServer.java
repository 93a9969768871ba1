/*
 * Stand-in for the update server that sca-cmd asks for its latest version at start.
 * It serves {"version":"VERSION"} at /version.json on localhost until stopped with Ctrl-C.
 *
 * Run: java stubs/UpdateServer.java VERSION [PORT]   (port 8089 by default)
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/UpdateServer.java VERSION [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        byte[] body = ("{\"version\":\"" + args[0] + "\"}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version.json", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Update server stand-in: version " + args[0] + " at http://localhost:" + port + "/version.json");
    }
}
