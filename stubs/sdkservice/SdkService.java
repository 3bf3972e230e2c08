// Replacement for the ad-quality SDK's service (a server that can't be had here): a small local HTTP server that
// serves the SDK's three configs from the JSON data files beside this class, with "${self}" in them replaced by
// its own address, and takes the SDK's reports (POST /api/...), keeping each request it received.
package sdkservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SdkService implements AutoCloseable {
    private final HttpServer server;
    public final List<String> received = new CopyOnWriteArrayList<>();

    public SdkService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
            byte[] answer;
            int code = 200;
            if (path.startsWith("/config/")) {
                try (InputStream data = SdkService.class.getResourceAsStream(path.substring("/config/".length()))) {
                    if (data == null) {
                        code = 404;
                        answer = new byte[0];
                    } else {
                        answer = new String(data.readAllBytes(), StandardCharsets.UTF_8)
                                .replace("${self}", address().replace("http:", "")).getBytes(StandardCharsets.UTF_8);
                    }
                }
            } else {
                answer = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
    }

    /** This service's address, as the SDK's sdk.service.url setting takes it. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
