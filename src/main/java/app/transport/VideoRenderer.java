/*
 * Decodes projected video on two threads that share one MediaCodec. DecodeInputThread takes
 * VideoFrames from frameQueue, acknowledges each one to videoSink, copies its bytes into codec
 * input buffers in chunks and returns the frame buffer to BufferPool. DecodeOutputThread releases
 * each decoded buffer with rendering on. codec, codecInputBuffers and videoSink must be set before
 * the threads start, and each thread ends when its stopRequested flag is set.
 */
package app.transport;

import android.media.MediaCodec;
import android.util.Log;

import com.google.android.projection.common.BufferPool;
import com.google.android.projection.protocol.VideoFrame;
import com.google.android.projection.protocol.VideoSink;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hardware accelerated video decoder.
 */
public class VideoRenderer {
    private static final String TAG = "ProjectionRenderer";

    // 3 means the renderer is shutting down.
    public volatile int state = 1;

    /**
     * Unbounded and filled by the session's video listener; only the input thread removes frames.
     */
    public final LinkedBlockingQueue<VideoFrame> frameQueue = new LinkedBlockingQueue<>();
    public final AtomicBoolean running = new AtomicBoolean(false);

    public VideoSink videoSink;

    /**
     * Updated and read only by the video listener, for periodic logging.
     */
    public int frameCount;

    // HW accelerated video decoding.
    public MediaCodec codec;
    /**
     * Indexed by the ids that dequeueInputBuffer returns, so it must belong to the current codec.
     */
    public ByteBuffer[] codecInputBuffers;

    public DecodeInputThread inputThread;
    public DecodeOutputThread outputThread;


    public final class DecodeInputThread extends Thread {
        public AtomicBoolean stopRequested = new AtomicBoolean(false);

        public DecodeInputThread() {
            super("ProjectionRenderer." + DecodeInputThread.class.getSimpleName());
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_VIDEO);

            boolean csdSent = false;

            while (!stopRequested.get()) {
                VideoFrame frame;

                try {
                    // A 200 ms poll lets the loop recheck stopRequested even when no frames
                    // arrive; an interrupt ends the thread with an unchecked exception.
                    frame = frameQueue.poll(200, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                if (frame == null) {
                    continue;
                }

                int inputLength = frame.data.limit();
                // Timestamps come from the monotonic clock at dequeue time, not from the frame, so
                // every chunk of one frame shares one value.
                long timestampUs = System.nanoTime() / 1000;

                int remaining = inputLength;

                // Acknowledged before decoding, so a frame dropped later still counts as received.
                videoSink.ackFrames(frame.sessionId, 1);
                int inputOffset = 0;
                // A frame larger than one input buffer is split: with 100000 bytes and 65536-byte
                // buffers, the first pass copies 65536 and the second 34464, and each is queued
                // separately.
                while (remaining > 0) {
                    int inputBufferIndex = -1;
                    boolean dropFrame = false;

                    int failures = 0;
                    // Each attempt waits up to 100 ms, and exceptions count as failures. After the
                    // 11th failed attempt, about 1.1 s of waiting, the rest of the frame is
                    // dropped.
                    while (inputBufferIndex < 0) {
                        try {
                            // Read input buffer index from the Media Codec.
                            inputBufferIndex = codec.dequeueInputBuffer(100 * 1000);
                        } catch (MediaCodec.CodecException e) {
                            Log.e(TAG, "dequeueInputBuffer CodecException");
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "dequeueInputBuffer IllegalStateException");
                        }

                        if (inputBufferIndex < 0) {
                            // Give a few chances before assuming a failure.
                            if (++failures > 10) {
                                dropFrame = true;
                                Log.e(TAG, "dequeueInputBuffer failed, lost a frame.");
                                break;
                            }
                        }
                    }

                    // This results in a lost frame.
                    if (dropFrame) {
                        break;
                    }

                    ByteBuffer frameBuffer = frame.data;
                    int frameArrayOffset = frameBuffer.arrayOffset();
                    // array() needs a heap-backed buffer; the copy starts at arrayOffset plus the
                    // bytes already sent.
                    byte[] frameArray = frameBuffer.array();

                    ByteBuffer inputBuffer = codecInputBuffers[inputBufferIndex];
                    int copyLength = Math.min(inputBuffer.capacity(), remaining);

                    // rewind moves the position to 0 so the copy starts at the buffer's start. The
                    // position afterwards equals copyLength, which is passed as the size.
                    inputBuffer.rewind();
                    inputBuffer.put(frameArray, frameArrayOffset + inputOffset, copyLength);
                    inputOffset += copyLength;
                    remaining -= copyLength;

                    try {
                        // TODO: modify sending BUFFER_FLAG_CODEC_CONFIG only once works or not.
                        codec.queueInputBuffer(
                                inputBufferIndex,
                                /* offset= */ 0,
                                inputBuffer.position(),
                                timestampUs,
                                csdSent ? 0 : MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        // Only the first buffer queued in this thread's lifetime carries the
                        // codec-config flag.
                        csdSent = true;
                    } catch (MediaCodec.CryptoException e) {
                        // A queue failure abandons the rest of this frame.
                        Log.e(TAG, "queueInputBuffer CryptoException");
                        break;
                    } catch (MediaCodec.CodecException e) {
                        Log.e(TAG, "queueInputBuffer CodecException");
                        break;
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "queueInputBuffer IllegalStateException");
                        break;
                    }
                }

                // The buffer goes back to the pool whether the frame was fully copied or dropped,
                // and the reference is cleared so it is not used again.
                BufferPool.returnBuffer(frame.data);
                frame.data = null;
            }

            Log.i(TAG, "Render " + DecodeInputThread.class.getSimpleName() + " exit.");
        }
    }

    public final class DecodeOutputThread extends Thread {
        public AtomicBoolean stopRequested = new AtomicBoolean(false);

        public DecodeOutputThread() {
            super("ProjectionRenderer." + DecodeOutputThread.class.getSimpleName());
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_VIDEO);

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            while (!stopRequested.get()) {
                int outputBufferIndex;
                try {
                    // A 1 ms timeout keeps the loop polling, and negative results other than
                    // buffers-changed are skipped as well.
                    outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The output buffers have changed and need to be retrieved again. Because
                        // the output buffers are not used in this implementation this event can be
                        // ignored.
                        continue;
                    }
                    if (outputBufferIndex < 0) {
                        continue;
                    }
                } catch (MediaCodec.CodecException e) {
                    Log.e(TAG, "dequeueOutputBuffer catch CodecException: " + e);
                    continue;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "dequeueOutputBuffer catch IllegalStateException: " + e);
                    // An IllegalStateException ends the thread without the exit log, while a
                    // CodecException only skips this pass.
                    return;
                }

                try {
                    // Release the output buffer for rendering to the selected surface.
                    codec.releaseOutputBuffer(outputBufferIndex, true /* render */);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.i(TAG, "Render " + DecodeOutputThread.class.getSimpleName() + " exit.");
        }
    }
}
