/*
 * Input for setScenicStoreConfig, which reads storeId, confirmPassword and contactPhone.
 */
package com.brivitra.applets.application.command;

import lombok.Data;

/**
 * 设置门店配置
 */
@Data
public class ScenicStoreConfigSetCommand {

    private Long storeId;
    private Long storeUserId;
    private String confirmPassword;
    private String contactPhone;
}
