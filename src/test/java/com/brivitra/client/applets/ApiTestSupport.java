/*
 * Base for API tests that call the running service over HTTP and WebSocket and read the database
 * directly. The first @BeforeAll starts the service in-process and signs in the shared token. The
 * static fields keep that service for later test classes. Before each test, data.sql runs again.
 * Subclasses use get for JSON responses, order to read a row, signIn for other tokens or
 * permission codes, and listenForOrders to collect refresh messages.
 */
package com.brivitra.client.applets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.client.applets.main.AppletsClientApiApp;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Starts the service once through AppletsClientApiApp.main, as `java -jar` does, against the MariaDB, Redis and
 * stand-ins that stubs/services.sh runs; resets the rows of src/test/resources/data.sql before each test.
 */
public abstract class ApiTestSupport {

    protected static final String TOKEN = "test-token";
    protected static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Host and port of the started service; null until the first startService, then reused.
     */
    protected static String base;
    protected static JdbcTemplate jdbc;

    @BeforeAll
    static void startService() throws Exception {
        // The service starts once per JVM, although @BeforeAll runs for every subclass.
        if (base != null) {
            return;
        }
        Properties settings = new Properties();
        // The test classpath's application.properties supplies the port and database settings read
        // here.
        settings.load(ApiTestSupport.class.getResourceAsStream("/application.properties"));
        AppletsClientApiApp.main(new String[0]);
        base = "localhost:" + settings.getProperty("applets.api.http.port");
        jdbc = new JdbcTemplate(new DriverManagerDataSource(settings.getProperty("spring.datasource.url"),
                settings.getProperty("spring.datasource.username"), settings.getProperty("spring.datasource.password")));
        // The shared TOKEN belongs to merchant user 1001 with every permission code.
        signIn(TOKEN, 1001);
    }

    @BeforeEach
    void resetRows() throws Exception {
        // Runs on its own connection before each test, so every test starts from the rows data.sql
        // writes.
        try (Connection connection = jdbc.getDataSource().getConnection()) {
            ScriptUtils.executeSqlScript(connection, new ClassPathResource("data.sql"));
        }
    }

    /** Writes the sign-in keys of a merchant user with stubs/sign-in.sh; no codes means all of them. */
    protected static void signIn(String token, long merchantUserId, String... codes) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("bash", "stubs/sign-in.sh", token, String.valueOf(merchantUserId)));
        command.addAll(Arrays.asList(codes));
        // The script's output is discarded. waitFor blocks until the script ends, and a nonzero
        // exit code fails the test.
        assertEquals(0, new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    protected static HttpResponse<byte[]> send(String url, String token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
        // A null token sends no token header, which lets tests make unauthenticated requests.
        if (token != null) {
            request.header("token", token);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    protected static JSONObject get(String pathAndQuery, String token) throws Exception {
        // The body is decoded as UTF-8 and parsed as a JSON object, whatever the status code.
        return JSON.parseObject(new String(send("http://" + base + pathAndQuery, token).body(), "UTF-8"));
    }

    protected static JSONObject get(String pathAndQuery) throws Exception {
        return get(pathAndQuery, TOKEN);
    }

    /**
     * Reads the row straight from the table, not through the API. It throws
     * EmptyResultDataAccessException when no row has that id.
     */
    protected static Map<String, Object> order(long id) {
        return jdbc.queryForMap("SELECT * FROM scenic_order WHERE id = ?", id);
    }

    /** A customer's applet listening for order refreshes; the queue gets every text it receives. */
    protected static BlockingQueue<String> listenForOrders(String aliUserId) {
        BlockingQueue<String> texts = new LinkedBlockingQueue<>();
        // join waits until the socket is open, so messages sent after this returns reach the
        // queue.
        HTTP.newWebSocketBuilder().buildAsync(URI.create("ws://" + base + "/websocket/order_refresh?aliUserId=" + aliUserId),
                new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        // Each text fragment is queued on its own, since the last flag is not
                        // checked.
                        texts.add(data.toString());
                        // Asks for the next message; without this, delivery stops after the first
                        // one.
                        webSocket.request(1);
                        // A null return lets the WebSocket reclaim the data at once.
                        return null;
                    }
                }).join();
        return texts;
    }
}
