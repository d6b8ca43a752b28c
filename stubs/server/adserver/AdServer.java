// A stand-in for the ad service (iads.do), which is not rebuilt: a plain HTTP server on 127.0.0.1, on a free port,
// that answers AdView's form-encoded POSTs with one ad (ad.png beside this file, a placeholder) and keeps each
// request's parameters. Used by the start (Launch) and the tests; not part of the app.
package adserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {

    public static final String ADS_ID = "7";

    // the ad served to dispatch=image; null: no ad to display (450)
    public volatile byte[] image;

    // sent as headers with the ad where set
    public volatile String target, uuid, type;

    // the parameters of each request received, query and body together
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    private final Set<String> viewIds = ConcurrentHashMap.newKeySet();

    public final AtomicInteger lastViewId = new AtomicInteger();

    private final HttpServer server;

    public AdServer() throws IOException {
        image = Files.readAllBytes(Paths.get("stubs/server/adserver/ad.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/iads.do", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/iads.do";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), parameters);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), parameters);
        received.add(parameters);
        String dispatch = parameters.get("dispatch");
        byte[] body = image;
        int status;
        if ("image".equals(dispatch) && body != null) {
            String viewId = String.valueOf(lastViewId.incrementAndGet());
            viewIds.add(viewId);
            Headers headers = exchange.getResponseHeaders();
            headers.set("adsId", ADS_ID);
            headers.set("viewId", viewId);
            if (target != null)
                headers.set("target", target);
            if (uuid != null)
                headers.set("uuid", uuid);
            if (type != null)
                headers.set("type", type);
            status = 200;
        } else {
            if ("image".equals(dispatch))
                status = 450;
            else if (!"click".equals(dispatch))
                status = 400;
            else if (!ADS_ID.equals(parameters.get("id")))
                status = 461;
            else
                status = viewIds.contains(parameters.get("viewId")) ? 200 : 462;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void parse(String form, Map<String, String> parameters) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            String[] keyAndValue = pair.split("=", 2);
            parameters.put(URLDecoder.decode(keyAndValue[0], StandardCharsets.UTF_8),
                    keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8) : "");
        }
    }
}
