// Stand-in for the Aliyun SLS Android producer SDK (com.aliyun.sls.android.producer), which no registry serves:
// the callback told the result of each record the client handles.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
