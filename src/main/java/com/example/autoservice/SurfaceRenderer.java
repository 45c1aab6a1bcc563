/*
 * Decodes an H.264 stream onto a Surface with MediaCodec using two threads. onVideoFrame enqueues
 * incoming buffers on frameQueue. DecodeInputThread writes a 00 00 00 01 start code over each
 * buffer's first four bytes and copies it into codec input buffers, while DecodeOutputThread
 * renders decoded output and counts empty polls in outputStall. updateSurface starts the codec and
 * both threads on the first non-null surface, and later surface changes become a pendingAction
 * task that the input thread runs once output goes quiet. stop tears everything down once, joining
 * the input thread and then the output thread before releasing the codec.
 */
package com.example.autoservice;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.google.android.projection.common.BufferPool;

import app.dialog.BitmapOrSurfaceTask;
import app.dialog.CleanupTask;
import y2.FrameStats;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SurfaceRenderer {

    /**
     * Unbounded handoff from onVideoFrame to the input thread; every buffer goes back to
     * BufferPool once it has been fed, skipped or trimmed.
     */
    public final LinkedBlockingQueue<ByteBuffer> frameQueue = new LinkedBlockingQueue<>();
    /**
     * getAndSet on this flag in updateSurface and stop makes start-up and teardown each run once
     * per cycle.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public MediaCodec codec;
    public ImageReader imageReader;
    public ByteBuffer[] inputBuffers;

    public DecodeInputThread inputThread;
    public DecodeOutputThread outputThread;

    public int frameCount = 0;
    /**
     * Binds to the constructing thread's Looper, so the renderer must be built on a Looper thread.
     * CleanupTask posted by the decoder threads runs there.
     */
    public final Handler handler = new Handler();
    /**
     * One-slot handoff of surface work to the input thread; a later set replaces a task that has
     * not yet run.
     */
    public final AtomicReference<Runnable> pendingAction = new AtomicReference<>(null);

    /**
     * Consecutive output polls that returned no buffer, reset to 0 on each render. The input
     * thread reads it to judge when output has gone quiet.
     */
    public volatile int outputStall = 0;

    static {
        System.loadLibrary("render_jni");
    }

    public Surface surface = null;

    public SurfaceRenderer() {
    }

    /**
     * The input thread is joined before the output thread, and both before the codec is stopped
     * and released, so neither thread touches a released codec.
     */
    public void stop() {
        if (running.getAndSet(false)) {
            inputThread.stopRequested.set(true);
            try {
                inputThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            inputThread = null;
            outputThread.stopRequested.set(true);
            try {
                outputThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            outputThread = null;
            inputBuffers = null;
            frameCount = 0;
            frameQueue.clear();
            try {
                // A failing codec.stop is only logged, so release and the remaining teardown still
                // run.
                codec.stop();
            } catch (IllegalStateException error) {
                Log.e("ProjectionRenderer", "stop catch IllegalStateException: " + error);
            }
            codec.release();
            codec = null;
            pendingAction.set(null);
            surface = null;
            imageReader.close();
        }
    }

    /**
     * After the equality check there are four cases. A non-null surface while stopped builds and
     * starts the codec and returns at once. A non-null surface while running, or null while
     * running, queues a task and then sleeps. Null while stopped returns.
     */
    public void updateSurface(final Surface newSurface, Rect surfaceSize) {
        if (Objects.equals(newSurface, surface)) {
            return;
        }

        surface = newSurface;

        String logMsg = (surface != null) ? String.format(Locale.US, "updateSurface():size=%dx%d", surfaceSize.width(), surfaceSize.height()) : "updateSurface():null";
        myApplication.addLog("Debug", logMsg, 0);

        Log.i("ProjectionRenderer", logMsg);

        if (newSurface != null) {
            if (!running.get()) {
                final int width = surfaceSize.width();
                final int height = surfaceSize.height();

                // getAndSet lets only one caller create the codec if two calls pass the
                // running.get() test together.
                if (!running.getAndSet(true)) {
                    Log.d("ProjectionRenderer", "Create MediaCodec(), Surface size " + width + "x" + height);
                    try {
                        codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                    imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);

                    // Configuring with newSurface sends decoded frames straight to it, which
                    // releaseOutputBuffer(index, true) in the output thread relies on.
                    codec.configure(format, newSurface, null, 0);
                    codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    codec.start();

                    inputBuffers = codec.getInputBuffers();
                    outputStall = 0;
                    outputThread = new DecodeOutputThread();
                    outputThread.start();
                    inputThread = new DecodeInputThread();
                    inputThread.start();
                }
                return;
            } else {
                pendingAction.set(new BitmapOrSurfaceTask(this, newSurface));
            }
        } else {
            if (!running.get()) {
                return;
            }
            pendingAction.set(new CleanupTask(this));
        }

        // Blocks the caller for 200 ms after queuing a task. The input thread waits 160 to 360 ms
        // before running one, so the task may still be pending when this returns.
        SystemClock.sleep(200);
    }

    public void onVideoFrame(ByteBuffer byteBuffer) {
        int bufLen = byteBuffer.limit();
        // Logs frames 0, 1 and 2, then every 120th, such as 120 and 240.
        if ((frameCount % 120 == 0) || frameCount < 3) {
            Log.d("ProjectionRenderer", String.format(Locale.US, "onVideoFrame receives frames:%d, Len %d", frameCount, bufLen));
        }
        if (this.frameCount < 3) {
            myApplication.addLog("Debug", "VideoFrame size " + bufLen, 0);
        }
        this.frameCount++;
        FrameStats.receivedFrames++;
        frameQueue.add(byteBuffer);

        // Past 90 entries each new frame drops the oldest, holding the queue near 90, and returns
        // it to the pool. The poll returns at once because the queue is non-empty.
        if (frameQueue.size() > 90) {
            try {
                BufferPool.returnBuffer(frameQueue.poll(20, TimeUnit.MILLISECONDS));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final class DecodeInputThread extends Thread {
        public final AtomicBoolean stopRequested = new AtomicBoolean(false);
        public final SurfaceRenderer outer = SurfaceRenderer.this;

        public DecodeInputThread() {
            super("ProjectionRenderer.DecodeInputThread");
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_VIDEO);
            boolean isFirstInput = true;
            // Only the very first queued fragment is flagged as codec config
            boolean isFirstFrag = true;
            // The 200 ms poll timeout below makes this loop recheck stopRequested and
            // pendingAction at least that often while no frames arrive.
            while (!stopRequested.get()) {
                Runnable action = pendingAction.get();
                if (action != null) {
                    // Waits for output to go quiet: 100 ms, then 20 ms steps until outputStall has
                    // risen by 4 or 10 steps have passed, then 60 ms. If frames keep rendering,
                    // outputStall keeps resetting and all 10 steps run: 100 + 200 + 60 = 360 ms.
                    int curOutputStall = outputStall;
                    SystemClock.sleep(100);
                    int tryCount = 0;
                    while ((outputStall - curOutputStall) < 4 && (tryCount < 10)) {
                        tryCount++;
                        SystemClock.sleep(20);
                    }
                    SystemClock.sleep(60);
                    // Takes whatever task is in the slot now, which may be a newer one set during
                    // the wait.
                    pendingAction.getAndSet(null).run();
                }

                ByteBuffer data;
                try {
                    data = frameQueue.poll(200, TimeUnit.MILLISECONDS);
                } catch (InterruptedException interrupted) {
                    throw new RuntimeException(interrupted);
                }

                if (data != null) {
                    // Until one buffer has been fed, buffers longer than 40 bytes are skipped;
                    // after that every buffer is fed. Fed or skipped, it goes back to the pool.
                    if (!isFirstInput || data.limit() <= 40) {
                        int remainingSize = data.limit();
                        long timeUs = System.nanoTime() / 1000L;
                        int exceptionTryTime = 0;
                        // Splits the buffer across as many codec input buffers as needed. A
                        // 250000-byte buffer with 100000-byte input buffers is fed as 100000,
                        // 100000 and 50000 bytes from offsets 0, 100000 and 200000.
                        while (remainingSize > 0) {
                            int inIndex = -1;
                            try {
                                // Waits up to 100 ms; a timeout returns -1, so the loop retries
                                // the same fragment.
                                inIndex = codec.dequeueInputBuffer(100000L);
                                exceptionTryTime = 0;
                            } catch (IllegalStateException error) {
                                // Also covers MediaCodec.CodecException
                                exceptionTryTime++;
                                String errorMsg = "dequeueInputBuffer:" + error + ", tm:" + exceptionTryTime;
                                Log.e("ProjectionRenderer", errorMsg);
                                myApplication.addLog("Error", errorMsg, 1);
                            }
                            // Each success resets the count, so only five consecutive exceptions
                            // post cleanup and drop the rest of this buffer.
                            if (exceptionTryTime >= 5) {
                                handler.postDelayed(new CleanupTask(this), 0);
                                break;
                            }

                            if (inIndex >= 0) {
                                int byteArrayOffset = data.arrayOffset();
                                byte[] rawData = data.array();
                                // Writes the 00 00 00 01 start code over the first four bytes of
                                // the backing array. The buffer must therefore be array-backed,
                                // writable and at least four bytes long.
                                rawData[byteArrayOffset] = 0;
                                rawData[byteArrayOffset + 1] = 0;
                                rawData[byteArrayOffset + 2] = 0;
                                rawData[byteArrayOffset + 3] = 1;
                                ByteBuffer inputBuffer = inputBuffers[inIndex];
                                int len = Math.min(inputBuffer.capacity(), remainingSize);
                                // rewind sets position to 0, so after put the position equals len,
                                // the size passed to queueInputBuffer.
                                inputBuffer.rewind();
                                inputBuffer.put(rawData, byteArrayOffset + data.limit() - remainingSize, len);

                                String errorMsg = "queueInputBuffer IllegalStateException";
                                try {
                                    codec.queueInputBuffer(inIndex, 0, inputBuffer.position(), timeUs, isFirstFrag ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
                                    isFirstFrag = false;
                                    remainingSize -= len;
                                    continue;
                                } catch (MediaCodec.CryptoException error) {
                                    errorMsg = "queueInputBuffer CryptoException";
                                } catch (MediaCodec.CodecException error) {
                                    errorMsg = "queueInputBuffer CodecException";
                                } catch (IllegalStateException error) {
                                    // default message already set
                                }
                                // A failed queue abandons the remaining fragments of this buffer;
                                // the outer loop moves on to the next frame.
                                Log.e("ProjectionRenderer", errorMsg);
                                break;
                            }
                        }
                        // Set even when feeding broke off early, so after the first attempt the
                        // 40-byte filter no longer applies.
                        isFirstInput = false;
                    }
                    BufferPool.returnBuffer(data);
                }
            }
            Log.i("ProjectionRenderer", "Render DecodeInputThread exit.");
        }
    }

    public final class DecodeOutputThread extends Thread {
        public final AtomicBoolean stopRequested = new AtomicBoolean(false);
        public final SurfaceRenderer outer = SurfaceRenderer.this;

        public DecodeOutputThread() {
            super("ProjectionRenderer.DecodeOutputThread");
            outputStall = 0;
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_VIDEO);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int exceptionTryTime = 0;
            while (!stopRequested.get()) {
                int outIndex = -1;
                try {
                    // Waits up to 20 ms; a timeout or any other negative return counts as one
                    // stall below.
                    outIndex = codec.dequeueOutputBuffer(bufferInfo, 20000L);
                    exceptionTryTime = 0;
                } catch (IllegalStateException error) {
                    // Also covers MediaCodec.CodecException
                    exceptionTryTime++;
                    String errorMsg = "dequeueOutputBuffer:" + error + ", tm:" + exceptionTryTime;
                    Log.e("ProjectionRenderer", errorMsg);
                    myApplication.addLog("Error", errorMsg, 0);
                }
                // Five consecutive dequeue exceptions post cleanup and end this thread.
                if (exceptionTryTime >= 5) {
                    handler.postDelayed(new CleanupTask(this), 0);
                    return;
                }
                if (outIndex < 0) {
                    outputStall += 1;
                    continue;
                }
                try {
                    outputStall = 0;
                    // Passing true renders the buffer to the surface the codec was configured
                    // with.
                    codec.releaseOutputBuffer(outIndex, true);
                    FrameStats.renderedFrames++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i("ProjectionRenderer", "Render DecodeOutputThread exit.");
        }
    }
}
