/*
 * Spring MVC interceptor that gates handler methods annotated with Permissions. For such a method
 * it reads the token header and loads a JSON list of component entries cached in Redis under a key
 * built from that token. The call proceeds only if an entry's code equals the annotation value.
 * Otherwise it writes a JSON failure body with code 000002 and stops the chain. Handlers without
 * the annotation, and non-method handlers, pass unchecked.
 */
package com.brivitra.client.applets.interceptor;

import com.alibaba.fastjson.JSON;
import com.brivitra.client.applets.controller.BaseController;
import com.brivitra.client.applets.model.MerchantComponentCommon;
import com.brivitra.client.applets.model.MerchantUserCommon;
import com.brivitra.client.applets.response.Response;
import com.google.gson.Gson;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 权限拦截
 * 
 *
 */
public class PermissionsInterceptor extends HandlerInterceptorAdapter {

    @Autowired
    private RedisTemplate redisTemplate;

    private static Logger logger = Logger.getLogger(PermissionsInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request,
                                HttpServletResponse response, Object handler) throws Exception {
        // Only controller methods carry the annotation, so static resources and other handler
        // types skip the check.
        if(handler instanceof HandlerMethod) {
            HandlerMethod method = (HandlerMethod) handler;
            Permissions permission = method.getMethodAnnotation(Permissions.class);
            if(permission != null) {
                redisTemplate.opsForHash();
                String token = request.getHeader("token");
                logger.info("preHandle---token=" + (token == null ? null : "***"));
                // Key example: header token abc gives key COMPONENLIST-abc, and a missing key or
                // an empty list below both deny access.
                String redisJSON = (String) redisTemplate.opsForValue().get("COMPONENLIST-" + token);
                logger.info("preHandle---redisJSON=" + redisJSON);
                List<MerchantComponentCommon> list = JSON.parseArray(redisJSON, MerchantComponentCommon.class);
                if (list == null) {
                    return this.resWriter(response);
                } else if (list.size() == 0) {
                    return this.resWriter(response);
                }
                logger.info("preHandle---components.size=" + list.size());
                //获取方法注解权限码
                String code = permission.value();
                //判断用户权限是否够
                for (MerchantComponentCommon mc : list) {
                    // Exact, case-sensitive match, and the first hit returns at once.
                    if (mc.getCode().equals(code)) {
                        return true;
                    }
                }
                // The session user is read only to name the denied user in the warning, and denial
                // happens whether or not one is present.
                MerchantUserCommon user = (MerchantUserCommon) request.getSession().getAttribute(BaseController.SESSION_USER);
                if (user != null) {
                    logger.warn("用户ID:" + user.getId() + "不具备" + method.getBeanType().getSimpleName() + "." + method.getMethod().getName() + "功能的访问权限");
                }
                return this.resWriter(response);
           }
        }
        return true;

    }

    /**
     * Writes the denial as a Gson-serialized Response and returns false, so callers can return it
     * directly to halt the chain.
     */
    private boolean resWriter(HttpServletResponse response) throws Exception {
        Response res = new Response(false);
        res.setErr_code("000002");
        res.setErr_msg("无权限使用该功能");
        Gson gson = new Gson();
        response.getWriter().println(gson.toJson(res));
        return false;
    }
}
