/*
 * Spring MVC interceptor that admits handler methods annotated with Token only for a logged-in
 * caller. It requires a token header, a login record stored in Redis under the raw token, and a
 * member value from RedisService, then puts the login record in Shiro's thread context. Any
 * failure writes a JSON body with code 000006 and stops the chain.
 */
package com.brivitra.client.applets.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.brivitra.client.applets.model.AgentClientToken;
import com.brivitra.client.applets.model.ClientMemberValue;
import com.brivitra.client.applets.response.Response;
import com.brivitra.client.applets.service.RedisService;
import com.brivitra.domain.applets.constants.APIConstants;
import com.google.gson.Gson;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.util.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 验证TOKEN
 * 
 *
 */
public class TokenInterceptor extends HandlerInterceptorAdapter {

	@Autowired
	private StringRedisTemplate redisTemplate;

	@Autowired
	private RedisService redisService;

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		if(handler instanceof HandlerMethod) {
			HandlerMethod method = (HandlerMethod) handler;
			Token token = method.getMethodAnnotation(Token.class);
			if(token != null) {
				String tokenStr = request.getHeader("token");
				if (tokenStr == null) {
					return this.returnFalse(response, "未登录");
				}
				//获取redis中的用户登陆信息
				AgentClientToken tokenVo = JSONObject.parseObject(redisTemplate.opsForValue().get(tokenStr), AgentClientToken.class);
				if (tokenVo == null) {
					return this.returnFalse(response, "未登录");
				}
				ClientMemberValue clientMemberValue = redisService.getMemberValue(tokenStr);
				if(clientMemberValue==null){
					return this.returnFalse(response, "未登录");
				}

				// Stored per thread, so later code handling this request can read the current
				// login.
				ThreadContext.put("current_login_user_key",tokenVo);
				// Tokens flagged by a MERCHANT_IS_NEW_APP_ key have both keys reset to 30 units of
				// APP_TOKEN_TIME_UNIT, giving a sliding expiry. Other tokens keep their existing
				// lifetime and are rejected only if the key has since expired.
				if(redisTemplate.hasKey("MERCHANT_IS_NEW_APP_"+tokenStr)) {
					redisTemplate.expire(tokenStr, 30L, APIConstants.APP_TOKEN_TIME_UNIT);
					redisTemplate.expire("MERCHANT_IS_NEW_APP_"+tokenStr, 30L, APIConstants.APP_TOKEN_TIME_UNIT);
				}else if(!redisTemplate.hasKey(tokenStr)){
					return this.returnFalse(response,"登录过期");
				}

			}
		}
		return true;

	}

	/**
	 * Returns false so callers can return it directly and halt the chain.
	 */
	private Boolean returnFalse(HttpServletResponse response,String msg) throws Exception {
		Response res = new Response();
		res.setErr_code("000006");
		res.setErr_msg(msg);
		res.setSuccess(false);
		Gson gson = new Gson();
		response.getWriter().println(gson.toJson(res));
		return false;
	}


}
