// Stand-in for the Aliyun SLS Android producer SDK (com.aliyun.sls.android.producer), which no registry serves:
// the exception its config and client throw when they cannot be built.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
