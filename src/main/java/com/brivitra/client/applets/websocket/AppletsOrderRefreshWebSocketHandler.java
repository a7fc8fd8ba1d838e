/*
 * Keeps a shared list of WebSocket sessions whose attributes carry a user id, and lets other code
 * push an order id as text to every open session of that user. A session joins the list on connect
 * only if the id is present, and it leaves when closed. Each write to a session is wrapped in
 * synchronized on that session, so echo replies and the static push never write to one session at
 * the same time. Incoming client messages are only logged and acknowledged.
 */
package com.brivitra.client.applets.websocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;

@Component
public class AppletsOrderRefreshWebSocketHandler implements WebSocketHandler {

    private static Logger logger = Logger.getLogger(AppletsOrderRefreshWebSocketHandler.class);

    /**
     * 存储连接法
     */
    private static final List<WebSocketSession> users;

    /**
     * 账号的唯一标识，拦截器存储的特定属性名称
     */
    private static final String UNIQUE_USER = "aliUserId";

    static {
        // The synchronized wrapper makes add and remove thread-safe. Its forEach holds the list
        // lock for the whole walk, so a push in progress blocks connects and closes until it ends.
        users = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * webSocket连接建立，用户验证
     * websocket协议通信连接成功 调用
     */
    @Override
    public void afterConnectionEstablished(WebSocketSession webSocketSession) throws Exception {

        // The attribute may be any type. It is stringified for this check, but the push later
        // compares with equals against the raw attribute, so only String values can match a pushed
        // id.
        Object userId = webSocketSession.getAttributes().get(UNIQUE_USER);
        String aliUserId = userId == null ? null : String.valueOf(userId);
        logger.info("通信成功:" + webSocketSession);
        logger.info("建立连接传递用户aliUserId:" + webSocketSession.getAttributes().get(UNIQUE_USER));
        //将当前连接session写入集合
        if (aliUserId != null && !StringUtils.isEmpty(aliUserId)) {
            // Sessions without an id stay open but are never tracked, so they never receive
            // pushes.
            users.add(webSocketSession);
            //进入连接回显接收消息
            synchronized (webSocketSession) {
                // Locks the session because sendMessage on one session must not run concurrently
                // with the push in sendMessageToOneUser.
                webSocketSession.sendMessage(new TextMessage("成功建立socket连接,并接受消息"));
            }
            logger.info("链接成功,接收的aliUserId为:" + aliUserId + "，可在客户端打印查看服务端返回消息");
        } else {
            logger.info("链接失败,接收的aliUserId为空:" + aliUserId);
        }
        logger.info("连接成功后连接总数:" + users.size());
    }

    /**
     * 接收到消息
     * webSocket客户端 发送过来消息，触发此方法
     */
    @Override
    public void handleMessage(WebSocketSession webSocketSession, WebSocketMessage<?> webSocketMessage) throws Exception {
        //接收到session消息，且返回给客户端
        logger.info("景区消息接收为:" + webSocketMessage.getPayload());
        synchronized (webSocketSession) {
            webSocketSession.sendMessage(new TextMessage("确认已接受消息"));
        }
    }

    /**
     * 连接出现错误，处理错误
     */
    @Override
    public void handleTransportError(WebSocketSession webSocketSession, Throwable throwable) throws Exception {
        // Removal from the list happens in afterConnectionClosed, so the count logged below still
        // includes this session.
        if (webSocketSession.isOpen()) {
            webSocketSession.close();
        }
        logger.info("报错连接总数:" + users.size());
        logger.error("handleTransportError,session:" + webSocketSession + "，exception:" + throwable.getMessage(), throwable);
    }

    /**
     * 连接关闭后触发
     */
    @Override
    public void afterConnectionClosed(WebSocketSession webSocketSession, CloseStatus closeStatus) throws Exception {
        logger.info("afterConnectionClosed,session:" + webSocketSession + "，closeStatus:" + closeStatus.getReason());
        // 关闭时进入，连接关闭并存储删除当前session
        users.remove(webSocketSession);
        logger.info("连接关闭后连接总数:" + users.size());
    }

    /**
     * 这个 WebSocketHandler 是否处理部分消息
     */
    @Override
    public boolean supportsPartialMessages() {
        // Returning false makes Spring deliver only complete messages to handleMessage.
        return false;
    }

    /**
     * 发送订单消息，给特定账号用户
     */
    public static boolean sendMessageToOneUser(String aliUserId, String scenicOrderId) {
        logger.info("推送入口----->:景区后台向:" + aliUserId + "同步推送的订单为:" + new TextMessage(scenicOrderId));

        //景区订单号为空返回
        if (StringUtils.isEmpty(scenicOrderId)) {
            logger.info("推送失败!!!景区订单号为空，不能正常推送！！");
            return false;
        }
        //商户订单未关联用户返回
        if (StringUtils.isEmpty(aliUserId)) {
            logger.info("推送失败!!!订单未关联支付宝用户,异常订单！！！");
            return false;
        }

        //找到当前会员,进行推送
        users.forEach(item -> {
            // A user with several tracked sessions receives the order id on each of them.
            if (aliUserId.equals(item.getAttributes().get(UNIQUE_USER))) {
                // Sessions that closed but are still listed are skipped rather than written to.
                if (item.isOpen()) {
                    try {
                        logger.info("将要发送的用户:" + item.getAttributes().get(UNIQUE_USER));
                        logger.info("开始推送----->:景区后台向:" + aliUserId + "同步推送的订单为:" + new TextMessage(scenicOrderId));
                        synchronized (item) {
                            item.sendMessage(new TextMessage(scenicOrderId));
                        }
                        logger.info("推送完成----->:景区后台向:" + aliUserId + "同步推送的订单为:" + new TextMessage(scenicOrderId));
                    } catch (IOException e) {
                        // An IOException on one session is logged and the loop continues with the
                        // remaining sessions.
                        e.printStackTrace();
                        logger.info("推送异常！！！----->:景区后台向:" + aliUserId + "同步推送的订单为:" + new TextMessage(scenicOrderId));
                    }
                }
            }
        });
        // True only means both ids were non-empty; it does not report whether any session matched
        // or any send succeeded.
        return true;
    }

}
