/*
 * Looks up a cached member record by its login token.
 */
package com.brivitra.client.applets.service;

import com.brivitra.client.applets.model.ClientMemberValue;

/**
 * redis
 * 用户缓存
 */
public interface RedisService {

    ClientMemberValue getMemberValue(String token);
}
