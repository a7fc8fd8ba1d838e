/*
 * Reads the member record cached in Redis for a token and parses its JSON text into a
 * ClientMemberValue.
 */
package com.brivitra.client.applets.service;

import com.alibaba.fastjson.JSONObject;
import com.brivitra.client.applets.model.ClientMemberValue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service(value = "redisServiceImplMerchant")
public class RedisServiceImpl implements RedisService {

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Override
    public ClientMemberValue getMemberValue(String token) {
        // The key is the prefix with the token appended directly, so token "abc" reads
        // "memberValueabc"; a missing key yields null.
        String memberValue = redisTemplate.opsForValue().get("memberValue" + token);
        return JSONObject.parseObject(memberValue, ClientMemberValue.class);
    }
}
