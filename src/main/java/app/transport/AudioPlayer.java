/*
 * Plays one projected audio stream through an AudioTrack, taking either raw PCM or AAC-LC as
 * chosen by onSetUp. onSetUp creates and starts the track once per playing period. PCM data from
 * onAudioData is written straight to the track, while AAC frames and codec config go into a
 * 32-slot queue that an AacDecodeThread drains through a MediaCodec decoder and writes out as PCM.
 * onStart and onStop open and close the decoder's gate through decoderReady, which is also the
 * monitor the thread waits on. onShutdown clears playing, wakes and joins the thread, then stops
 * and releases the track, so onSetUp must come first.
 */
package app.transport;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.AudioSink;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Audio player for PCM or AAC streams.
 */
public class AudioPlayer implements AudioSink.AudioListener {

    private static final String TAG = "AudioPlayer";
    /**
     * Timeout for each dequeueOutputBuffer call in the decode loop: 200000 µs, which is 200 ms.
     */
    private static final int CODEC_TIMEOUT_US = 200000;

    /**
     * Used to acknowledge each received frame; it must be assigned before audio data arrives,
     * because onAudioData calls it on every path.
     */
    public AudioSink audioSink;
    /**
     * Carries AAC frames and codec config from the protocol callbacks to the decode thread. Offers
     * fail once 32 frames are waiting, and onStart, onStop and the decode thread's teardown all
     * clear it.
     */
    public final ArrayBlockingQueue<AudioFrame> frameQueue = new ArrayBlockingQueue<>(32);
    public AudioTrack audioTrack;
    public final int streamType;
    public final int sampleRate;
    public final int channelConfig;
    public final int audioEncoding;
    /**
     * Gate for the decode loop and also the monitor it waits on: onStart and onShutdown set it and
     * notify, and onStop clears it.
     */
    public final AtomicBoolean decoderReady = new AtomicBoolean(false);
    /**
     * True from a successful onSetUp until onShutdown; both use getAndSet, so each runs its setup
     * or teardown once per cycle.
     */
    public final AtomicBoolean playing = new AtomicBoolean(false);
    /**
     * Set on every onSetUp, even when already playing, and read by onAudioData to choose between a
     * direct write and queueing.
     */
    public boolean aacMode;
    public AacDecodeThread decodeThread;

    public AudioPlayer(int streamType, int sampleRate, int channelConfig, int audioEncoding) {
        this.streamType = streamType;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioEncoding = audioEncoding;
    }

    /**
     * Frames per protocol buffer: 1024 for AAC, and for PCM 2048 on the music stream and 1024
     * otherwise. onSetUp sizes the track from it and uses it as the position notification period,
     * and the decoder checks output sizes against it.
     */
    public final int getFrameSize() {
        if (aacMode) {
            return 1024;
        } else {
            return streamType == AudioManager.STREAM_MUSIC ? 2048 : 1024;
        }
    }

    @Override
    public void onSetUp(int mediaCodecType) {
        // The codec type is checked before playing is touched, so an unsupported type throws
        // without leaving playing set.
        Protos.MediaCodecType codecType = Protos.MediaCodecType.forNumber(mediaCodecType);

        Log.d(TAG, "audio onSetUp streamType:" + streamType + ", codec:" + codecType);
        if (Protos.MediaCodecType.MEDIA_CODEC_AUDIO_PCM.equals(codecType)) {
            aacMode = false;
        } else if (Protos.MediaCodecType.MEDIA_CODEC_AUDIO_AAC_LC.equals(codecType)) {
            aacMode = true;
        } else {
            throw new RuntimeException("Unsupported media codec type: " + mediaCodecType);
        }

        if (playing.getAndSet(true)) {
            // Already playing
            return;
        }

        // Bytes in one frame of 16-bit samples, doubled for stereo: the music player in PCM mode
        // gets 2048 * 2 * 2 = 8192, and the mono players get 1024 * 2 * 1 = 2048. The track buffer
        // is twice that, unless the platform minimum is larger.
        final int trackLength = getFrameSize() * 2 * (channelConfig == AudioFormat.CHANNEL_OUT_STEREO ? 2 : 1);
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
        int bufferSize = Math.max(minBufferSize, trackLength * 2);

        // In MODE_STREAM, data is pushed with write calls as it arrives: from the callback thread
        // for PCM and from the decode thread for AAC.
        audioTrack = new AudioTrack(streamType, sampleRate, channelConfig, audioEncoding,
                bufferSize, AudioTrack.MODE_STREAM);
        Log.i(TAG, "AudioTrack minbuffer " + bufferSize);

        audioTrack.setPositionNotificationPeriod(getFrameSize());
        audioTrack.play();

        // The decode thread starts only after the track is playing, because it writes decoded PCM
        // to audioTrack.
        if (aacMode) {
            decodeThread = new AacDecodeThread();
            decodeThread.start();
        }
    }

    @Override
    public void onAudioData(int sessionId, long timestampUs, byte[] data) {
        // AAC frames keep their timestamp for the decoder. PCM goes straight to the track, where a
        // stream-mode write can block the calling thread until the track has room.
        if (aacMode) {
            AudioFrame frame = new AudioFrame();
            frame.timestamp = timestampUs;
            frame.data = data;
            frameQueue.offer(frame); // if the queue is full the frame is dropped
        } else {
            audioTrack.write(data, 0, data.length);
        }
        // One acknowledgment per received frame, sent whether the frame was written, queued, or
        // dropped by a full queue.
        audioSink.ackFrames(sessionId, 1);
    }

    @Override
    public void onCodecConfig(byte[] config) {
        Log.i(TAG, "onCodecConfig streamType:" + streamType + ", length:" + config.length);
        // Queued with timestamp 0. The decode thread flags only the first frame it feeds a new
        // decoder as codec config, so this frame must be at the head of the queue at that point,
        // after any clear done by onStart.
        AudioFrame frame = new AudioFrame();
        frame.timestamp = 0;
        frame.data = config;
        frameQueue.offer(frame);
    }

    @Override
    public void onShutdown() {
        Log.d(TAG, "audio onShutdown streamType:" + streamType);
        if (!playing.getAndSet(false)) {
            // Already shutdown
            return;
        }

        // Setting decoderReady and notifying wakes a thread parked in wait(). It then sees playing
        // as false and leaves. The join waits for that, up to its pending codec calls (about
        // 400 ms), so the track is not released under it.
        if (aacMode) {
            decoderReady.set(true);
            synchronized (decoderReady) {
                decoderReady.notify();
            }
            // The interrupt also ends a wait already in progress; the wait loop then finds
            // decoderReady already true.
            decodeThread.interrupt();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            decodeThread = null;
        }

        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }

    @Override
    public void onStart(int sessionId) {
        Log.d(TAG, "audio onStart streamType:" + streamType + ", sessionId:" + sessionId);
        // Frames left over from before the start are discarded, then the gate opens and one
        // waiting decode thread is woken.
        frameQueue.clear();
        decoderReady.set(true);
        synchronized (decoderReady) {
            decoderReady.notify();
        }
    }

    @Override
    public void onStop(int sessionId) {
        Log.d(TAG, "audio onStop streamType:" + streamType + ", sessionId:" + sessionId);
        // With the gate closed, the decode thread parks before its next poll, and the cleared
        // queue keeps stale frames out of later decoding.
        decoderReady.set(false);
        frameQueue.clear();
    }

    /**
     * One queued unit for the decoder: the payload bytes and their timestamp in microseconds,
     * which is 0 for codec config.
     */
    public class AudioFrame {
        public long timestamp = 0;
        public byte[] data;
    }

    /**
     * Consumer thread for an AAC stream. The outer loop builds a decoder, the inner loop feeds and
     * drains it while playing holds, and teardown then flushes, clears and releases it. The outer
     * loop runs again only if playing has been set back to true by then.
     */
    public class AacDecodeThread extends Thread {
        private final Semaphore stopped = new Semaphore(0);
        /**
         * Reused for every decoded output buffer, so the codec buffer can be released before the
         * track write.
         */
        public final byte[] pcmBuffer = new byte[8192];
        public MediaCodec codec;
        /**
         * Refetched on INFO_OUTPUT_BUFFERS_CHANGED and after any buffer with flags other than
         * codec config, because indices from dequeueOutputBuffer point into this array.
         */
        public ByteBuffer[] outputBuffers;

        public AacDecodeThread() {
            super("AacDecode-" + streamType);
        }

        @Override
        public void run() {
            // Negative values raise the thread's scheduling priority above the default of 0.
            android.os.Process.setThreadPriority(-15);
            Log.i(TAG, "AAC thread starts:" + this);
            while (playing.get()) {

                Log.i(TAG, "Create AAC Decoder");

                // The channel count follows the track: 2 for CHANNEL_OUT_STEREO, 1 otherwise.
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate,
                        (channelConfig == AudioFormat.CHANNEL_OUT_STEREO ? 2 : 1));
                try {
                    codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                } catch (Exception e) {
                    // If a decoder cannot be created, the thread ends with an unchecked exception.
                    throw new RuntimeException(e);
                }

                codec.configure(format, null, null, 0);
                codec.start();

                ByteBuffer[] inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                // Only the first frame queued to this decoder is marked as codec config.
                boolean firstTime = true;

                while (playing.get()) {
                    // Looping around wait covers spurious wakeups and interrupts: the thread goes
                    // on only once decoderReady is true.
                    while (!decoderReady.get()) {
                        synchronized (decoderReady) {
                            try {
                                decoderReady.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    try {
                        // The poll waits 200 microseconds, so an empty queue still leaves time
                        // each pass for draining output. A polled frame that finds no input buffer
                        // within 200 ms is lost.
                        AudioFrame frame = frameQueue.poll(200, TimeUnit.MICROSECONDS);
                        if (frame != null) {
                            int inputBufferId = codec.dequeueInputBuffer(200 * 1000);

                            if (inputBufferId >= 0) {
                                ByteBuffer inputBuffer = inputBuffers[inputBufferId];
                                inputBuffer.clear();
                                inputBuffer.put(frame.data);
                                codec.queueInputBuffer(inputBufferId, 0, frame.data.length, frame.timestamp,
                                        firstTime ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
                                firstTime = false;
                            } else {
                                Log.w(TAG, "No input buffer available " + streamType);
                            }
                        }
                    } catch (InterruptedException ignored) {

                    }

                    // Runs on every pass, with or without new input, and waits up to
                    // CODEC_TIMEOUT_US for output.
                    int result = codec.dequeueOutputBuffer(bufferInfo, CODEC_TIMEOUT_US);


                    if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = codec.getOutputBuffers();
                    } else if (result >= 0) {

                        ByteBuffer outputBuffer = outputBuffers[result];

                        // Position and limit bound the valid decoded bytes, so the get below
                        // copies exactly bufferInfo.size bytes.
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                        // Config output, and output carrying any other flag, is returned without
                        // being written; only buffers with no flags reach the track.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            codec.releaseOutputBuffer(result, false);
                        } else if ((bufferInfo.flags & ~MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            codec.releaseOutputBuffer(result, false);
                            outputBuffers = codec.getOutputBuffers();
                        } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.w(TAG, "EOS from AAC decoder");
                        } else {
                            // Expected decoded size: on the music stream, 1024 frames of 4 bytes
                            // (stereo 16-bit) is 4096; on the others, 1024 * 2 is 2048. A mismatch
                            // is only logged, and the actual size is written.
                            int bytesPerSample = streamType == AudioManager.STREAM_MUSIC ? 4 : 2;
                            final int protocolBufferSize = getFrameSize() * bytesPerSample;

                            if (protocolBufferSize != bufferInfo.size) {
                                Log.w(TAG, " protocol buffer size " + getFrameSize() *
                                        (streamType == AudioManager.STREAM_MUSIC ? 4 : 2) + " while " +
                                        "actual size " + bufferInfo.size);
                            }

                            outputBuffer.get(pcmBuffer, 0, bufferInfo.size);
                            // Released before the track write, which may block, so the codec gets
                            // its buffer back sooner.
                            codec.releaseOutputBuffer(result, false);

                            audioTrack.write(pcmBuffer, 0, bufferInfo.size);
                        }
                    }
                }
                // Flush can throw IllegalStateException when the codec is in an unsuitable state;
                // that is ignored so that stop and release still run.
                try {
                    codec.flush();
                } catch (IllegalStateException ignored) {

                }

                // Frames meant for this decoder are discarded, so any decoder built on a later
                // outer pass starts from an empty queue.
                frameQueue.clear();

                codec.stop();
                codec.release();
            }
            Log.i(TAG, "AAC thread exit...");
        }
    }
}
