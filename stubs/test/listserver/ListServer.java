/*
 * Stand-in for the app's list server, which can't be had here: a static file server on the JDK's
 * com.sun.net.httpserver that serves the files of stubs/files at the address of the setting
 * app1.server (default http://localhost:8080/), and answers 404 for any other path.
 */
package listserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ListServer {

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI base = URI.create(System.getProperty("app1.server", "http://localhost:8080/"));
        Path files = Paths.get("stubs/files").toAbsolutePath();
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext(base.getPath(), exchange -> {
            Path file = files.resolve(exchange.getRequestURI().getPath()
                    .substring(base.getPath().length())).normalize();
            if (file.startsWith(files) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }
}
