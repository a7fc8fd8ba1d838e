/*
 * Boots the applet API as a Spring Boot application that scans every com.brivitra package. It
 * wires token and permission interceptors onto every MVC request and a Redis template that stores
 * only strings. It builds an Alipay client from the alipay.* properties and opens the
 * order-refresh WebSocket endpoint. During the handshake the aliUserId query parameter is copied
 * into the session attributes, where the WebSocket handler can read it from its session.
 */
package com.brivitra.client.applets.main;

import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.brivitra.client.applets.interceptor.PermissionsInterceptor;
import com.brivitra.client.applets.interceptor.TokenInterceptor;
import com.brivitra.client.applets.log.AccessLog;
import com.brivitra.client.applets.websocket.AppletsOrderRefreshWebSocketHandler;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;
import org.springframework.web.socket.server.HandshakeInterceptor;

/**
 * 应用配置：拦截器、访问日志、redis、支付宝客户端与订单刷新 WebSocket
 */
@SpringBootApplication(scanBasePackages = "com.brivitra")
@EnableWebSocket
public class AppletsClientApiConfiguration implements WebMvcConfigurer, WebSocketConfigurer {

    /**
     * The handler is a Spring bean found by the package scan, not built in this class.
     */
    @Autowired
    private AppletsOrderRefreshWebSocketHandler orderRefreshWebSocketHandler;

    /**
     * These are declared as beans so Spring manages them. The class is a full configuration class,
     * so when addInterceptors calls these methods it gets the container's singletons, not new
     * instances.
     */
    @Bean
    public TokenInterceptor tokenInterceptor() {
        return new TokenInterceptor();
    }

    @Bean
    public PermissionsInterceptor permissionsInterceptor() {
        return new PermissionsInterceptor();
    }

    @Bean
    public AccessLog accessLog() {
        return new AccessLog();
    }

    /**
     * Keys, values, hash keys and hash values are all written and read as UTF-8 strings. Anything
     * stored through this template must be turned into text first, and values written by another
     * serializer will not read back as expected.
     */
    @Bean
    public RedisTemplate<String, String> redisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, String> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(connectionFactory);
        redisTemplate.setKeySerializer(StringRedisSerializer.UTF_8);
        redisTemplate.setValueSerializer(StringRedisSerializer.UTF_8);
        redisTemplate.setHashKeySerializer(StringRedisSerializer.UTF_8);
        redisTemplate.setHashValueSerializer(StringRedisSerializer.UTF_8);
        return redisTemplate;
    }

    @Bean
    public AlipayClient alipayClient(@Value("${alipay.gateway-url}") String gatewayUrl, @Value("${alipay.app-id}") String appId,
                                     @Value("${alipay.app-private-key}") String appPrivateKey,
                                     @Value("${alipay.alipay-public-key}") String alipayPublicKey) {
        // Requests go as JSON in UTF-8 and are signed with RSA2 using the app private key.
        // Responses are verified against the Alipay public key.
        return new DefaultAlipayClient(gatewayUrl, appId, appPrivateKey, "json", "UTF-8", alipayPublicKey, "RSA2");
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so both interceptors run on every MVC request. The token
        // interceptor's preHandle runs before the permissions interceptor's, following
        // registration order.
        registry.addInterceptor(tokenInterceptor());
        registry.addInterceptor(permissionsInterceptor());
    }

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // Any origin may open this socket, because the allowed origin pattern is a wildcard.
        registry.addHandler(orderRefreshWebSocketHandler, "/websocket/order_refresh")
                .addInterceptors(new HandshakeInterceptor() {
                    @Override
                    public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response,
                                                   WebSocketHandler wsHandler, Map<String, Object> attributes) {
                        // The cast requires a servlet-based server. The value comes from the
                        // connection URL's query string, for example
                        // /websocket/order_refresh?aliUserId=abc.
                        String aliUserId = ((ServletServerHttpRequest) request).getServletRequest().getParameter("aliUserId");
                        // Without the parameter no attribute is set, but the handshake still goes
                        // ahead.
                        if (aliUserId != null) {
                            attributes.put("aliUserId", aliUserId);
                        }
                        // Every handshake is accepted; nothing here rejects a connection.
                        return true;
                    }

                    @Override
                    public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response,
                                               WebSocketHandler wsHandler, Exception exception) {
                    }
                })
                .setAllowedOriginPatterns("*");
    }
}
