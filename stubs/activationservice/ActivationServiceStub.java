package activationservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN: not the web activation service. It stands in for that service, which is on the
 * internet and out of reach here, so that WebActivator can be run and tested against this machine.
 * It takes the same POST with the same JSON ({licenseKey, name, email, source}) and always refuses:
 * 400 with {"errorMsg": ...} naming what is missing, else 403 with {"errorMsg": ...}. It never
 * activates a key.
 *
 * Run: java -cp "target/dependency/*" stubs/activationservice/ActivationServiceStub.java [port]
 */
public class ActivationServiceStub {
    public static final String PATH = "/api/v1/activatedKeys";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Activation service stand-in at http://127.0.0.1:"
                + server.getAddress().getPort() + PATH);
    }

    /**
     * Starts the stand-in on the loopback address
     * @param port the port to listen on, 0 for any free port
     * @return the running server
     */
    public static HttpServer start(int port) throws IOException {
        Gson gson = new Gson();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            Map<?, ?> request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8), Map.class);
            List<String> missing = new ArrayList<>();
            for (String field : new String[]{"licenseKey", "name", "email"}) {
                Object value = request == null ? null : request.get(field);
                if (value == null || value.toString().isEmpty()) missing.add(field);
            }
            int status = missing.isEmpty() ? 403 : 400;
            String message = missing.isEmpty()
                    ? "activation of key " + request.get("licenseKey") + " is refused"
                    : "missing " + String.join(", ", missing);
            byte[] body = gson.toJson(Collections.singletonMap("errorMsg", message))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
