/*
 * Builds the upload service by hand, without a Spring context, and points its config at the
 * tracker and access path from the test application.properties. It then uploads a small body and
 * reads it back over HTTP through the download URL the service returns.
 */
package com.brivitra.client.applets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivitra.client.applets.service.AppletsUploadFileService;
import com.brivitra.partner.platform.common.config.FastdfsConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The fastdfs upload switch: AppletsUploadFileService sends the file to FastDFS (the stand-in that stubs/services.sh
 * runs) through FastdfsUtils, and its download URL serves the file back.
 */
class FastdfsUploadTest {

    @Test
    void fastdfsSwitchUploadsAndTheDownloadUrlServesTheSameBytes() throws Exception {
        Properties settings = new Properties();
        // The leading slash resolves from the classpath root; a missing file gives a null stream,
        // and load then throws.
        settings.load(getClass().getResourceAsStream("/application.properties"));
        FastdfsConfig config = new FastdfsConfig();
        config.setUploadSystem("fastdfs");
        config.setFastdfsTrackerPath(settings.getProperty("upload.fastdfs-tracker-path"));
        config.setFastdfsAccessPath(settings.getProperty("upload.fastdfs-access-path"));
        AppletsUploadFileService uploadFileService = new AppletsUploadFileService();
        // The private fastdfsConfig field is set by reflection, so renaming that field breaks this
        // test.
        ReflectionTestUtils.setField(uploadFileService, "fastdfsConfig", config);

        byte[] bytes = "租赁凭证 voucher".getBytes(StandardCharsets.UTF_8);
        String key = uploadFileService.uploadFile(new ByteArrayInputStream(bytes), "voucher.png");
        // The key must start with group1/ and keep the .png of the given name; the key is printed
        // if the check fails.
        assertTrue(key.startsWith("group1/") && key.endsWith(".png"), key);
        assertArrayEquals(bytes, ApiTestSupport.send(uploadFileService.getDownloadUrl(key), null).body());
    }
}
