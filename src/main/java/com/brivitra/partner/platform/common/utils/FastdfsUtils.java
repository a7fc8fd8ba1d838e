/*
 * Uploads a byte array to FastDFS in one synchronized static call.
 */
package com.brivitra.partner.platform.common.utils;

import org.apache.commons.io.FilenameUtils;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.StorageClient1;
import org.csource.fastdfs.TrackerClient;
import org.csource.fastdfs.TrackerServer;

/**
 * FastDFS 上传
 */
public class FastdfsUtils {

    /**
     * 上传文件到 trackerPath（host:port，多个用逗号分隔）指向的 FastDFS，返回文件 ID（group/path）
     */
    public static synchronized String uploadFile(byte[] bytes, String filename, String trackerPath) throws Exception {
        // ClientGlobal settings are static and are set again on every call. Because the method is
        // synchronized, two uploads cannot change them at the same time.
        ClientGlobal.initByTrackers(trackerPath);
        TrackerServer trackerServer = new TrackerClient().getConnection();
        try {
            StorageClient1 storageClient = new StorageClient1(trackerServer, null);
            // The extension after the last dot is sent with the file, so photo.jpg gives jpg and a
            // name without a dot gives an empty extension. No metadata is sent.
            return storageClient.upload_file1(bytes, FilenameUtils.getExtension(filename), null);
        } finally {
            // The tracker connection is closed even when the upload throws.
            trackerServer.close();
        }
    }
}
