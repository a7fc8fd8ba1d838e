/*
 * Store settings. @NotBlank rejects null, empty and whitespace-only values, but only where
 * validation is triggered, for example by @Valid.
 */
package com.brivitra.client.applets.request;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 门店配置
 */
@Data
public class StoreConfigRequest {

    @NotBlank(message = "确认密码不能为空")
    private String confirmPassword;

    @NotBlank(message = "联系电话不能为空")
    private String contactPhone;
}
