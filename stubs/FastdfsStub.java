// Stand-in for a FastDFS tracker and storage server, for this machine only. On the tracker port it answers the
// FastDFS client package's query for a store server with its own address and port (so the storage connection
// comes back to it) and the upload of a file, kept in memory and answered with group1 and a new file name; any
// other command (such as quit) ends the connection. On the HTTP port it serves a stored file on GET
// /{group}/{file name}. JDK only: java stubs/FastdfsStub.java [tracker port] [http port] (default 22122 8888).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FastdfsStub {

    private static final byte CMD_RESPONSE = 100;
    private static final byte CMD_QUERY_STORE_WITHOUT_GROUP = 101;
    private static final byte CMD_UPLOAD_FILE = 11;
    private static final int GROUP_NAME_SIZE = 16;
    private static final int IP_ADDRESS_SIZE = 15;
    private static final int EXT_NAME_SIZE = 6;
    private static final String GROUP = "group1";

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int trackerPort = args.length > 0 ? Integer.parseInt(args[0]) : 22122;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8888;
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", FastdfsStub::download);
        http.start();
        try (ServerSocket tracker = new ServerSocket(trackerPort, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("FastDFS stand-in on ports " + trackerPort + " (tracker and storage) and " + httpPort + " (HTTP)");
            while (true) {
                Socket socket = tracker.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    // Each packet: an 8-byte body length, the command, a status byte, then the body
    private static void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                long length = in.readLong();
                byte command = in.readByte();
                // The status byte is read and ignored.
                in.readByte();
                if (command == CMD_QUERY_STORE_WITHOUT_GROUP) {
                    in.skipNBytes(length);
                    byte[] address = socket.getLocalAddress().getHostAddress().getBytes(StandardCharsets.US_ASCII);
                    reply(out, ByteBuffer.allocate(GROUP_NAME_SIZE + IP_ADDRESS_SIZE + 9).put(padded(GROUP, GROUP_NAME_SIZE))
                            .put(Arrays.copyOf(address, IP_ADDRESS_SIZE)).putLong(socket.getLocalPort()).put((byte) 0).array());
                } else if (command == CMD_UPLOAD_FILE) {
                    // The store path index is read and ignored; a FastDFS storage server uses it
                    // to pick the store path.
                    in.readByte();
                    long size = in.readLong();
                    String ext = new String(in.readNBytes(EXT_NAME_SIZE), StandardCharsets.UTF_8).trim();
                    byte[] data = in.readNBytes((int) size);
                    String name = "M00/00/00/" + UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
                    FILES.put("/" + GROUP + "/" + name, data);
                    byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
                    reply(out, ByteBuffer.allocate(GROUP_NAME_SIZE + nameBytes.length).put(padded(GROUP, GROUP_NAME_SIZE)).put(nameBytes).array());
                } else {
                    // Any other command, such as delete or a download over the protocol, just
                    // closes the connection, where a FastDFS server would answer it.
                    return;
                }
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            System.err.println("FastDFS stand-in: " + e);
        }
    }

    private static void reply(OutputStream out, byte[] body) throws IOException {
        out.write(ByteBuffer.allocate(10 + body.length).putLong(body.length).put(CMD_RESPONSE).put((byte) 0).put(body).array());
        out.flush();
    }

    private static byte[] padded(String text, int size) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), size);
    }

    private static void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = "GET".equals(exchange.getRequestMethod()) ? FILES.get(path) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String type = URLConnection.guessContentTypeFromName(path);
            exchange.getResponseHeaders().add("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
