/*
 * Keeps per-store settings in scenic_store_config, one row per store_id, written with MySQL
 * upserts. setScenicStoreConfig writes the password and phone. getStoreQrcodeV2 reuses a saved QR
 * code key. When there is none, it encodes qrcodeText plus the merchant and store ids as a PNG
 * image, uploads it through AppletsUploadFileService and upserts the returned key. Each upsert
 * touches only its own columns, so password, phone and QR key never overwrite one another.
 */
package com.brivitra.applets.application;

import com.brivitra.applets.application.command.ScenicStoreConfigSetCommand;
import com.brivitra.applets.application.dto.ScenicStoreConfigDTO;
import com.brivitra.client.applets.service.AppletsUploadFileService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 门店配置与门店二维码
 */
@Service
public class ScenicStoreConfigApplication {

    /**
     * Width and height of the QR image in pixels.
     */
    private static final int QRCODE_SIZE = 300;

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    @Autowired
    private AppletsUploadFileService uploadFileService;

    /**
     * 门店二维码的内容，后接商户与门店 ID
     */
    @Value("${applets.store.qrcode.text}")
    private String qrcodeText;

    /**
     * 没有配置时新增，有则更新确认密码与联系电话
     */
    public void setScenicStoreConfig(ScenicStoreConfigSetCommand command) {
        // ON DUPLICATE KEY UPDATE needs a unique key covering store_id to turn a second insert
        // into an update. qrcode_url is left as it is.
        jdbcTemplate.update("INSERT INTO scenic_store_config (store_id, confirm_password, contact_phone)"
                        + " VALUES (:storeId, :confirmPassword, :contactPhone) ON DUPLICATE KEY UPDATE"
                        + " confirm_password = :confirmPassword, contact_phone = :contactPhone",
                new MapSqlParameterSource("storeId", command.getStoreId())
                        .addValue("confirmPassword", command.getConfirmPassword())
                        .addValue("contactPhone", command.getContactPhone()));
    }

    /**
     * 门店配置（不含确认密码），没有时为 null
     */
    public ScenicStoreConfigDTO getScenicStoreConfig(Long storeId, Long merchantId) {
        // confirm_password is not selected, so it is never returned. Returns null when the store
        // has no row.
        return DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT store_id, contact_phone, qrcode_url FROM scenic_store_config WHERE store_id = :storeId",
                Collections.singletonMap("storeId", storeId), BeanPropertyRowMapper.newInstance(ScenicStoreConfigDTO.class)));
    }

    /**
     * 门店二维码的文件 key；还没有时生成二维码图片上传并保存到门店配置
     */
    public String getStoreQrcodeV2(Long merchantId, Long storeId) {
        ScenicStoreConfigDTO config = getScenicStoreConfig(storeId, merchantId);
        // A blank key counts as missing and triggers regeneration.
        if (config != null && StringUtils.isNotBlank(config.getQrcodeUrl())) {
            return config.getQrcodeUrl();
        }
        // Example: merchant 7 and store 12 append "?merchantId=7&storeId=12" to qrcodeText.
        String content = qrcodeText + "?merchantId=" + merchantId + "&storeId=" + storeId;
        String key;
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE), "PNG", png);
            // The upload service's return value is what gets stored and returned as the key.
            key = uploadFileService.uploadFile(new ByteArrayInputStream(png.toByteArray()),
                    "store_qrcode_" + merchantId + "_" + storeId + ".png");
        } catch (Exception e) {
            // Encoding or upload failures are wrapped, and nothing is saved to the config.
            throw new IllegalStateException("门店二维码生成失败", e);
        }
        // Creates the config row if it is missing, keeping any password and phone already stored.
        jdbcTemplate.update("INSERT INTO scenic_store_config (store_id, qrcode_url) VALUES (:storeId, :qrcodeUrl)"
                        + " ON DUPLICATE KEY UPDATE qrcode_url = :qrcodeUrl",
                new MapSqlParameterSource("storeId", storeId).addValue("qrcodeUrl", key));
        return key;
    }
}
