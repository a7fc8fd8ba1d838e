/*
 * Stores an uploaded stream in either FastDFS or Aliyun OSS and builds the public URL for a stored
 * key. The configured upload system decides the target. uploadFile returns the key that
 * getDownloadUrl later turns into a URL. Both methods test the same "fastdfs" setting, so any
 * other value routes to OSS in each of them.
 */
package com.brivitra.client.applets.service;

import com.aliyun.oss.OSSClient;
import com.brivitra.partner.platform.common.config.AliyunConfig;
import com.brivitra.partner.platform.common.config.FastdfsConfig;
import com.brivitra.partner.platform.common.utils.FastdfsUtils;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AppletsUploadFileService {

    @Autowired
    private FastdfsConfig fastdfsConfig;

    @Autowired
    private AliyunConfig aliyunConfig;

    /**
     * 获取阿里云服务,实例
     * 
     * @return
     */
    public OSSClient getOSSClient() {
        // A new client is built from the Aliyun config on every call; nothing here caches or
        // reuses it.
        return new OSSClient(aliyunConfig.getEndpoint(), aliyunConfig.getAccessKeyId(),
            aliyunConfig.getAccessKeySecret());
    }

    /**
     * 上传文件
     * 
     * @param inputStream
     * @param filename
     * @return
     * @throws Exception
     */
    public String uploadFile(InputStream inputStream, String filename) throws Exception {
        String result = null;
        try {
            // Comparing on the literal means a null setting does not throw and simply falls
            // through to the OSS branch.
            if ("fastdfs".equals(fastdfsConfig.getUploadSystem())) {
                // The FastDFS upload takes a byte array, so the whole stream is read into memory
                // first.
                byte[] inputByte = IOUtils.toByteArray(inputStream);
                result = FastdfsUtils.uploadFile(inputByte, filename, fastdfsConfig.getFastdfsTrackerPath());
            } else {
                OSSClient client = getOSSClient();
                //防止重命名
                result = System.currentTimeMillis() + "/" + filename;
                // The returned key is the timestamp path, for example "123/a.png", which
                // getDownloadUrl later prefixes with the outer domain.
                client.putObject(aliyunConfig.getBucketName(), result, inputStream);
            }
        } catch (Exception e) {
            // Exceptions are printed rather than rethrown, so callers get whatever value result
            // held when the failure happened.
            e.printStackTrace();
            return result;
        } finally {
            // The stream is closed on every path, so callers must not read it again afterwards.
            inputStream.close();
        }
        return result;
    }
    
    /**
     * 获取下载URL
     * 
     * @param key
     * @return
     */
    public String  getDownloadUrl(String key){
        if(StringUtils.isBlank(key)){
            return null;
        }
        String path = "";
        if ("fastdfs".equals(fastdfsConfig.getUploadSystem())) {
            // No separator is added here, unlike the OSS branch, which inserts "/" between domain
            // and key.
            path = fastdfsConfig.getFastdfsAccessPath()+key;
        }else{
            path = aliyunConfig.getOuterDomain()+"/"+key;
        }
        return path;
    }
}
