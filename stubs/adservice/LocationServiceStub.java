/*
 * Stand-in for the ad service's consent endpoint (/getconfig/pubvendors), which can't be had here:
 * an HTTP server on 127.0.0.1 that a test or the start runs in-process. Every caller here is local,
 * so all callers are in the country it is given; it answers is_request_in_eea_or_unknown from that
 * country's membership of the EEA.
 */
package adservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LocationServiceStub {
    /** The EU states, Iceland, Liechtenstein and Norway, as ISO 3166 codes. */
    private static final Set<String> EEA = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));
    private static final String PATH = "/getconfig/pubvendors";

    private final HttpServer server;

    /** Starts serving at once; port 0 takes a free port. */
    public LocationServiceStub(int port, String countryCode) throws IOException {
        final boolean inEEA = EEA.contains(countryCode.toUpperCase(Locale.ROOT));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            byte[] body = ("{\"is_request_in_eea_or_unknown\":" + inEEA + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream outputStream = exchange.getResponseBody()) {
                outputStream.write(body);
            }
        });
        server.start();
    }

    /** The address to give the app's consent.location.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }
}
