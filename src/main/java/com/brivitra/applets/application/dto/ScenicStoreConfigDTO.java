/*
 * Store settings returned to callers. qrcodeUrl holds the uploaded QR file key.
 */
package com.brivitra.applets.application.dto;

import lombok.Data;

/**
 * 门店配置（不含确认密码）
 */
@Data
public class ScenicStoreConfigDTO {

    private Long storeId;
    private String contactPhone;
    private String qrcodeUrl;
}
