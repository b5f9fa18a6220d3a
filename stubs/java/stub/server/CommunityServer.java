/*
 * Stand-in for the community server that every community screen talks to: a small in-memory
 * replacement on the JDK's HTTP server. Its state is seeded at start from stubs/server/seed.json
 * (pictures from stubs/server/pics/) and changed by the calls; every answer is computed from it.
 * Run on its own: java -cp <classes>:<fastjson jar> stub.server.CommunityServer [port, default 8088]
 * from the checkout root, or with -Dstub.server.dir=<folder holding seed.json and pics/>.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The community server stand-in: GET/POST {@code /api/<key>} for every API key of the module
 * (answers are UTF-8 JSON whose keys are the bean property names), GET {@code /pics/<name>.png}.
 * The caller is the user whose id is the {@code access_token} query value; of a repeated
 * parameter, the last value wins.
 */
public final class CommunityServer {
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final HttpServer http;
    private final Path dir;
    private final CommunityState state;

    private CommunityServer(int port) throws IOException {
        dir = findDir();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new CommunityState(dir, baseUrl());
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with a fresh state on port (0 = a free port) and returns it running. */
    public static CommunityServer start(int port) {
        try {
            return new CommunityServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://localhost:<port>/". */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        CommunityServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Community server stand-in on " + server.baseUrl() + " (seed: "
                + server.dir.resolve("seed.json") + ")");
        Thread.currentThread().join();
    }

    /** stubs/server under the working directory or one of its parents, or the stub.server.dir property. */
    private static Path findDir() {
        String prop = System.getProperty("stub.server.dir");
        if (prop != null && !prop.isEmpty()) {
            Path p = Paths.get(prop).toAbsolutePath();
            if (!Files.isRegularFile(p.resolve("seed.json"))) throw new IllegalStateException("no seed.json in " + p);
            return p;
        }
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path d = p.resolve("stubs").resolve("server");
            if (Files.isRegularFile(d.resolve("seed.json"))) return d;
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath()
                + "; run from the checkout root or set -Dstub.server.dir");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pics/")) {
                send(ex, 200, "image/png", Files.readAllBytes(dir.resolve("pics").resolve(path.substring(6))));
            } else {
                CommunityState.Query q = new CommunityState.Query();
                parse(q, ex.getRequestURI().getRawQuery());
                if ("POST".equals(ex.getRequestMethod())) {
                    parse(q, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                }
                String key = path.substring(5);
                Object answer;
                synchronized (state) {
                    answer = state.answer(key, q);
                }
                if (answer == null) {
                    sendJson(ex, 404, Map.of("ErrorText", "接口不存在: " + key));
                } else {
                    sendJson(ex, 200, answer);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** Adds the name=value pairs of a form-encoded text (a raw query or a POST body). */
    private static void parse(CommunityState.Query q, String text) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.add(name, value); // a stray '%' stays as it is
            }
        }
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, JSON_TYPE, JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
