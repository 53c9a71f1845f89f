// Stand-in for the dot server: a local HTTP receiver that prints each dot DotService posts to it.
// Start: java stubs/DotServer.java  (listens where the string dot_server_url points: 127.0.0.1:18090/dot)

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DotServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        server.createContext("/dot", exchange -> {
            System.out.println(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }
}
