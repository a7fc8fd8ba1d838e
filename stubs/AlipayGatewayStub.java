// Stand-in for the Alipay open API gateway, for this machine only. JDK only:
// java stubs/AlipayGatewayStub.java [port [key file]] (default 18082, stubs/alipay-gateway-key.pem). It answers alipay.trade.refund from the
// request's biz_content and signs every answer (RSA2, SHA256withRSA) with its own key in
// stubs/alipay-gateway-key.pem, whose public half is the service's alipay.alipay-public-key. It refuses a
// refund without trade_no or with a refund_amount that is not above zero.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class AlipayGatewayStub {

    private static PrivateKey key;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18082;
        Path pem = Path.of(args.length > 1 ? args[1] : "stubs/alipay-gateway-key.pem");
        String base64 = Files.readAllLines(pem).stream()
                .filter(line -> !line.startsWith("#") && !line.startsWith("-----"))
                .collect(Collectors.joining());
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", AlipayGatewayStub::handle);
        server.start();
        System.out.println("Alipay gateway stand-in on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // No parameter, sign included, is verified in this stub, whereas the real Alipay gateway
        // checks the request signature against the app's public key.
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String method = params.getOrDefault("method", "");
        String content;
        // Any method other than alipay.trade.refund is answered as unknown here, while the real
        // gateway serves many methods.
        if (!"alipay.trade.refund".equals(method)) {
            content = error("40004", "isv.invalid-method", "不存在的方法名");
        } else {
            content = refund(params.getOrDefault("biz_content", "{}"));
        }
        String root = method.replace('.', '_') + "_response";
        String body = "{\"" + root + "\":" + content + ",\"sign\":\"" + sign(content) + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String refund(String bizContent) {
        String tradeNo = field(bizContent, "trade_no");
        String amount = field(bizContent, "refund_amount");
        // Any non-empty trade_no gets a success answer in this stub; the real gateway refuses a
        // trade that does not exist or a refund above the amount paid.
        if (tradeNo == null || tradeNo.isEmpty()) {
            return error("40004", "ACQ.TRADE_NOT_EXIST", "交易不存在");
        }
        BigDecimal refundAmount;
        try {
            refundAmount = new BigDecimal(amount);
        } catch (RuntimeException e) {
            refundAmount = BigDecimal.ZERO;
        }
        if (refundAmount.signum() <= 0) {
            return error("40004", "ACQ.INVALID_PARAMETER", "参数无效");
        }
        System.out.println("refund " + refundAmount.toPlainString() + " of trade " + tradeNo);
        return "{\"code\":\"10000\",\"msg\":\"Success\",\"trade_no\":\"" + tradeNo + "\",\"fund_change\":\"Y\""
                + ",\"refund_fee\":\"" + refundAmount.setScale(2).toPlainString() + "\""
                + ",\"gmt_refund_pay\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\"}";
    }

    private static String error(String code, String subCode, String subMsg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"Business Failed\",\"sub_code\":\"" + subCode
                + "\",\"sub_msg\":\"" + subMsg + "\"}";
    }

    /** A string or number field of the flat biz_content JSON object; null when absent. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.eE+]+)").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String sign(String content) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
