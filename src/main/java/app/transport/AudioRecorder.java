/*
 * Streams microphone audio to the phone while it asks for it. microphoneRequestCallback sets the
 * recording flag; on open it bumps sessionId, installs a fresh ack semaphore and queues recordTask
 * on a single-thread executor. recordTask records 16 kHz mono 16-bit PCM in BUFFER_SIZE chunks,
 * sends each chunk through audioSource, then waits up to 500 ms for a permit that ackCallback
 * releases. A close request clears the flag, which ends both read loops and releases the recorder.
 * The flag, the semaphore and sessionId are shared between the callback threads and the executor
 * thread.
 */
package app.transport;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.google.android.projection.protocol.AudioSource;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecorder implements AudioSource.AudioSourceListener {
    /**
     * With a single thread, a recordTask queued by a second open runs only after the one before it
     * returns.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public int sessionId = 0;
    public final AtomicBoolean recording = new AtomicBoolean(false);
    /**
     * Four times the platform minimum for this format, but never below 8192 bytes; a minimum of
     * 1280 gives 5120, so 8192 is used.
     */
    public static final int BUFFER_SIZE = Math.max(AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 4, 8192);
    /**
     * Starts with no permits; each open replaces it with a semaphore sized by maxUnacked.
     */
    public Semaphore ackPermits = new Semaphore(0);
    public AudioSource audioSource;
    public final Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            Log.i("AudioRecorder", "start recording, mSessionId=" + AudioRecorder.this.sessionId);
            // A recorder is created for each run of the task and released before the task returns.
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
            int totalFrames = 0;
            record.startRecording();
            while (AudioRecorder.this.recording.get()) {
                int remaining = BUFFER_SIZE;
                // A fresh array per frame means a buffer passed to send is never overwritten by
                // the next frame's reads.
                byte[] buffer = new byte[BUFFER_SIZE];
                // Fill a whole frame before sending it
                while (remaining > 0 && AudioRecorder.this.recording.get()) {
                    // Reads continue at the offset already filled: with 8192 bytes, a first read
                    // of 3000 leaves 5192 remaining and the next read writes from offset 3000.
                    int readSize = record.read(buffer, BUFFER_SIZE - remaining, remaining);
                    if (readSize >= 0) {
                        remaining -= readSize;
                    } else {
                        // release() stops the recorder first, so the microphone is freed.
                        record.release();
                        throw new RuntimeException("Error reading from AudioRecord " + readSize + " while trying to read " + (BUFFER_SIZE - remaining));
                    }
                }
                // A frame only partly filled when recording stops is dropped rather than sent.
                if (AudioRecorder.this.recording.get()) {
                    AudioRecorder.this.audioSource.send(0, buffer);
                    totalFrames++;
                    try {
                        // Wait for the phone to acknowledge a frame, but not forever
                        if (!AudioRecorder.this.ackPermits.tryAcquire(500, TimeUnit.MILLISECONDS)) {
                            Log.w("AudioRecorder", "mic ACK timeout, move on");
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the outer loop and falls through to stop and release
                        // the recorder.
                        Log.e("AudioRecorder", "Dropping audio frame.");
                        break;
                    }
                }
            }
            Log.i("AudioRecorder", "stopping, sent frames " + totalFrames);
            record.stop();
            record.release();
        }
    };

    @Override
    public int microphoneRequestCallback(boolean open, boolean noiseSuppressionEnabled, boolean echoCancellationEnabled, int maxUnacked) {
        Log.i("AudioRecorder", String.format(Locale.US, "microphoneRequestCallback: open:%s, ancEnabled:%s, ecEnabled:%s", open, noiseSuppressionEnabled, echoCancellationEnabled));
        // Set before the task is queued so its loop starts with the flag true; a close request
        // sets it false.
        this.recording.set(open);
        if (open) {
            this.sessionId++;
            // The permit count is whatever arrives as maxUnacked. Each sent frame takes one
            // permit, and ackCallback returns `ackedFrames` permits.
            this.ackPermits = new Semaphore(maxUnacked);
            this.executor.execute(this.recordTask);
        }
        // sessionId changes only on open, so a close returns the id of the session being closed.
        return this.sessionId;
    }

    @Override
    public void ackCallback(int sessionId, int ackedFrames) {
        // Acks return permits to whichever semaphore is current when they arrive.
        this.ackPermits.release(ackedFrames);
    }
}
