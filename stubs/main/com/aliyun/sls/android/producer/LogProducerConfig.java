// Stand-in for the Aliyun SLS Android producer SDK (com.aliyun.sls.android.producer), which no registry serves:
// the producer's settings. Endpoint and keys are kept but nothing is sent; records stay in the persistent folder.
package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {
    final String endpoint, project, logstore;
    final Map<String, String> tags = new LinkedHashMap<>();
    int persistent = 0;
    String persistentFilePath;
    int persistentMaxFileCount = 1;
    int persistentMaxFileSize = 1024 * 1024;
    int persistentMaxLogCount = 65536;

    /**
     * This stub drops accessKeyId, accessKeySecret and securityToken, unlike the SDK, which uses
     * them to authenticate uploads.
     */
    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret, String securityToken) throws LogProducerException {
        if (context == null || endpoint == null || project == null || logstore == null)
            throw new LogProducerException("endpoint, project and logstore are required");
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public void setPersistentFilePath(String path) {
        persistentFilePath = path;
    }

    public void setPersistentMaxFileCount(int count) {
        persistentMaxFileCount = count;
    }

    public void setPersistentMaxFileSize(int size) {
        persistentMaxFileSize = size;
    }

    public void setPersistentMaxLogCount(int count) {
        persistentMaxLogCount = count;
    }
}
