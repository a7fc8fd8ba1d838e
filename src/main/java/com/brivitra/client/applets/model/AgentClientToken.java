package com.brivitra.client.applets.model;

import lombok.Data;

/**
 * 登录 token 在 redis 中的值（拦截器校验用）
 */
@Data
public class AgentClientToken {

    /**
     * Holds only the merchant user id that a token resolves to.
     */
    private Long merchantUserId;
}
