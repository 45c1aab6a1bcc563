// Stand-in for the Aliyun SLS Android producer SDK (com.aliyun.sls.android.producer), which no registry serves:
// the client. With persistence on, each record (tags, then contents, one line) is appended to a file in the
// configured folder (log_0.dat .. log_<maxFileCount-1>.dat, the next one taken when a file is full) and the
// callback gets the result; nothing goes over the network.
package com.aliyun.sls.android.producer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private int fileIndex = 0;
    private int logCount = 0;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config.persistent == 1 && config.persistentFilePath == null)
            throw new LogProducerException("persistent file path not set");
        this.config = config;
        this.callback = callback;
    }

    public synchronized LogProducerResult addLog(Log log, int flush) {
        if (log == null)
            return report(LogProducerResult.LOG_PRODUCER_INVALID, 0);
        StringBuilder line = new StringBuilder();
        for (Map<String, String> part : new Map[]{config.tags, log.content}) {
            for (Map.Entry<String, String> e : part.entrySet())
                line.append(e.getKey()).append('=').append(e.getValue()).append('\t');
        }
        byte[] bytes = line.append('\n').toString().getBytes(StandardCharsets.UTF_8);
        if (config.persistent != 1)
            return report(LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR, bytes.length);
        if (logCount >= config.persistentMaxLogCount)
            return report(LogProducerResult.LOG_PRODUCER_DROP_ERROR, bytes.length);
        File dir = new File(config.persistentFilePath);
        dir.mkdirs();
        File file = new File(dir, "log_" + fileIndex + ".dat");
        if (file.length() + bytes.length > config.persistentMaxFileSize) {
            fileIndex = (fileIndex + 1) % Math.max(1, config.persistentMaxFileCount);
            file = new File(dir, "log_" + fileIndex + ".dat");
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(bytes);
        } catch (IOException e) {
            return report(LogProducerResult.LOG_PRODUCER_PERSISTENT_ERROR, bytes.length);
        }
        logCount++;
        return report(LogProducerResult.LOG_PRODUCER_OK, bytes.length);
    }

    private LogProducerResult report(LogProducerResult result, int bytes) {
        if (callback != null)
            callback.onCall(result.ordinal(), "", result == LogProducerResult.LOG_PRODUCER_OK ? "" : result.name(), bytes, bytes);
        return result;
    }
}
