// Stand-in for Aliyun OSS, for this machine only: keeps the objects PUT to /{bucket}/{key} in memory
// and serves them back on GET. JDK only: java stubs/OssStub.java [port] (default 18081).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OssStub {

    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", OssStub::handle);
        server.start();
        System.out.println("OSS stand-in on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body;
        int status = 200;
        // Any PUT is stored without checking the Authorization header, unlike OSS, which rejects
        // unsigned requests to private buckets with 403.
        if ("PUT".equals(method)) {
            byte[] data = exchange.getRequestBody().readAllBytes();
            OBJECTS.put(path, data);
            exchange.getResponseHeaders().add("ETag", "\"" + md5(data) + "\"");
            body = new byte[0];
        } else if ("GET".equals(method) && OBJECTS.containsKey(path)) {
            body = OBJECTS.get(path);
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
        } else {
            // DELETE and HEAD also end here with 404 NoSuchKey, whereas OSS deletes an existing
            // object with 204 and answers HEAD with its metadata.
            status = 404;
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>").getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/xml");
        }
        exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static String md5(byte[] data) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
