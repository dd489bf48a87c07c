package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the feed and asset host the code names ({@code https://data.app.example}), on
 * loopback, where the manifest's {@code feedUrl} meta-data and the asset URLs of the bundled
 * configs point (http://127.0.0.1:18081). {@code GET /api/livephoto_type_<category>.json} answers
 * a category's catalog (3 audio, 4 overlays, 5 APNG, 6 animated stickers) as the app's own
 * offline copies in {@code src/main/res/raw} hold it; {@code GET /assets/<path>} answers the files
 * under {@code stubs/feedserver/assets}, with their length. Paths are taken from the working
 * directory, the project's root.
 */
public class FeedServer {

    /** The port of the manifest's feedUrl and of the configs' asset URLs. */
    public static final int DEFAULT_PORT = 18081;

    private static final String CATALOG_PREFIX = "/api/livephoto_type_";
    /** The bundled config of each catalog category, by category id. */
    private static final String[] CATALOGS = {null, null, null, "audio_config", "overlay_config", "apng_config", "animated_stickers_config"};

    private final File mCatalogDir = new File("src/main/res/raw");
    private final File mAssetDir = new File("stubs/feedserver/assets");
    /** Requests answered so far, by path. */
    private final Map<String, Integer> mHits = new ConcurrentHashMap<>();
    private HttpServer mServer;

    /** Starts serving on 127.0.0.1 at the given port (0 picks a free one). */
    public synchronized FeedServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** How many requests for this path were answered. */
    public int hits(String path) {
        return mHits.getOrDefault(path, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = null;
        String type = "application/octet-stream";
        if (path.startsWith(CATALOG_PREFIX) && path.endsWith(".json")) {
            String category = path.substring(CATALOG_PREFIX.length(), path.length() - ".json".length());
            if (category.matches("[3-6]")) {
                file = new File(mCatalogDir, CATALOGS[Integer.parseInt(category)] + ".json");
                type = "application/json; charset=utf-8";
            }
        } else if (path.startsWith("/assets/") && !path.contains("..")) {
            file = new File(mAssetDir, path.substring("/assets/".length()));
            type = contentType(path);
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        mHits.merge(path, 1, Integer::sum);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".mp4")) {
            return "video/mp4";
        } else if (path.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (path.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /** Runs the server alone: {@code java feedserver.FeedServer [port]}, from the project's root. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new FeedServer().start(port);
        System.out.println("feed server on http://127.0.0.1:" + port);
    }
}
