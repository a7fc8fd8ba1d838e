/*
 * Base for controllers that need the calling merchant user, and a way to turn bean-validation
 * errors into an exception. The user id comes from Redis: the token string is the key, and the
 * stored value is JSON for an InClientToken.
 */
package com.brivitra.client.applets.controller;

import com.alibaba.fastjson.JSONObject;
import com.brivitra.client.applets.exception.ParameterException;
import com.brivitra.client.applets.model.InClientToken;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;

public class BaseController {
	
	public static final String SESSION_USER = "session.user";

	@Autowired
	private StringRedisTemplate redisTemplate;
	
	protected Long getMerchantUserID(String token) {
		// The token itself is the Redis key, and the value found there is parsed from JSON into
		// InClientToken.
		InClientToken tokenVo =  JSONObject.parseObject(redisTemplate.opsForValue().get(token),InClientToken.class);
		return tokenVo.getMerchantUserId();
	}

	protected void releaseError(BindingResult bindingResult) throws Exception {
		if (bindingResult.hasErrors()) {
			// Only the first error's default message is reported, wrapped in a ParameterException.
			throw new ParameterException(bindingResult.getAllErrors().get(0).getDefaultMessage());
		}
	}
}
