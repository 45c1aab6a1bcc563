// Stand-in for the Aliyun SLS Android producer SDK (com.aliyun.sls.android.producer), which no registry serves:
// one log record, a list of key/value contents.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    final Map<String, String> content = new LinkedHashMap<>();

    public void putContent(String key, String value) {
        content.put(key, value);
    }
}
