package com.google.android.projection.protocol;

import android.os.Handler;
import android.os.Process;
import android.os.Trace;
import android.util.Log;

import com.google.android.projection.protocol.Transport.StopReason;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A pair of reader and writer threads for IO with a {@link Transport}. Also manages graceful
 * teardown of IO threads.
 */
class InputOutputThreads {
  private static final String TAG = "AHU.GAL_RECEIVER";
  private static final boolean VERBOSE_LOGGING_ENABLED = false;
  /** Time to wait for a graceful shutdown after termination is requested. */
  private static final int THREAD_TEAR_DOWN_TIMEOUT_MS = 2_500;
  /** Time to wait after an explicit interrupt of IO threads. */
  private static final int THREAD_INTERRUPT_AWAIT_TIMEOUT_MS = 250;
  /**
   * Android nice value; lower means higher scheduling priority, so these IO threads run ahead of
   * most others.
   */
  private static final int INPUT_OUTPUT_THREAD_PRIORITY = -19;
  /**
   * Size of each reader and writer buffer; header plus body of one frame must fit, so a body is at
   * most 65540 bytes.
   */
  private static final int MAX_FRAME_SIZE = 65544;
  private static final boolean DBG_TRACE = true;

  /**
   * An interface used by the reader and writer threads to interact with other components of the
   * receiver.
   */
  public interface FrameParser {

    /**
     * Called by the reader thread when it reads a frame. This method should enqueue frame
     * for later processing without parsing it.
     */
    void enqueueIncomingFrame(byte[] data, int length);

    /**
     * Called by the writer thread before it starts waiting on outgoing frames. This method should
     * dequeue the next outgoing frame, or wait until one is available.
     */
    int dequeueOutgoingFrame(byte[] buffer);

    /**
     * Called by the reader thread before it starts waiting for the message (i.e. after reading
     * header). This method should return the size of the message payload that reader thread needs
     * to read. If the returned size is negative, worker threads are aborted.
     */
    int getFrameSizeToRead(byte[] buffer, int len);

    /**
     * Notified when both reader and writer threads have terminated, or when they did not stop
     * within the teardown timeout.
     */
    void onThreadsTerminated(StopReason stopReason);

    /**
     * Called when one of the IO threads observes a stop condition and begins tearing down the IO
     * threads, or when a flushing tear down is requested. This method is intended as a hint for
     * processing frames already received to quickly prepare for shutdown.
     */
    void onTerminating(Runnable onFrameFlushComplete);
  }

  private final Handler mHandler;
  private final FrameParser mFrameParser;

  private volatile ReaderThread mReaderThread;
  private volatile WriterThread mWriterThread;

  private final AtomicReference<StopReason> mStopRequested = new AtomicReference<>();
  private final AtomicBoolean mFlushingMessages = new AtomicBoolean(false);
  private final AtomicBoolean mThreadsTerminatedCalled = new AtomicBoolean();
  /**
   * One count per IO thread; reaches zero only after both reader and writer have left run().
   */
  private final CountDownLatch mStopProgress = new CountDownLatch(2);
  private final Object stopRequestAndFlushLock = new Object();

  public InputOutputThreads(Handler handler, FrameParser frameParser) {
    mHandler = handler;
    mFrameParser = frameParser;
  }

  private String hexdumpBuffer(byte[] buffer, int len) {
    final int maxDumpSize = 32;
    final StringBuilder res = new StringBuilder();

    for (int i = 0; i < len; i++) {
      res.append(String.format(" %02x", buffer[i]));

      // Stops after index 32, so at most 33 bytes are shown; for example, len 40 gives 33 bytes
      // then "...".
      if (i == maxDumpSize) {
        res.append("...");
        break;
      }
    }
    return res.toString();
  }

  /**
   * During an MD_BYEBYE flush this stays false, so both loops keep running after the stop until
   * the flush callback clears the flag.
   */
  private boolean isStopRequestedAndNoMessageFlushRequested() {
    synchronized (stopRequestAndFlushLock) {
      return mStopRequested.get() != null && !mFlushingMessages.get();
    }
  }

  private Runnable stopTimeout;

  private Runnable getStopTimeout() {
    synchronized (this) {
      // Created once and reused: removeCallbacks in tearDownIfAllThreadsStopped only cancels the
      // delayed post from stop if it is this same instance.
      if (stopTimeout == null) {
        stopTimeout =
            () -> {
              long stillRunning = mStopProgress.getCount();
              if (stillRunning != 0) {
                Log.w(TAG, "Threads did not stop in " + THREAD_TEAR_DOWN_TIMEOUT_MS + " ms");
                // Clearing the flush flag lets both loops see the stop and exit once unblocked.
                mFlushingMessages.set(false);
                mReaderThread.interrupt();
                mWriterThread.interrupt();
                boolean threadsStopped = false;
                try {
                  // wait longer to let interrupts to unblock threads
                  threadsStopped =
                      mStopProgress.await(THREAD_INTERRUPT_AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                  /* handle below */
                }
                if (!threadsStopped) {
                  // well... let's at least notify the core
                  Log.w(TAG, "Threads unresponsive to interrupt; notifying of termination anyway");
                }
              }
              // Reached both from the delayed timeout and from the immediate post after both
              // threads stop; onThreadsTerminated runs at most once.
              if (mThreadsTerminatedCalled.compareAndSet(false, true)) {
                mFrameParser.onThreadsTerminated(mStopRequested.get());
              }
            };
      }
      return stopTimeout;
    }
  }

  private void tearDownIfAllThreadsStopped() {
    if (mStopProgress.getCount() == 0) {
      Runnable stopTimeout = getStopTimeout();
      // Cancel the pending timeout so the runnable runs now rather than after
      // THREAD_TEAR_DOWN_TIMEOUT_MS.
      mHandler.removeCallbacks(stopTimeout);
      // Tear down on next loop iteration
      mHandler.post(stopTimeout);
    }
  }

  private void threadStopped(InputOutputThread thread) {
    Log.d(TAG, thread.getName() + " is stopping");
    // A thread ending on its own, for example on a short read, starts the stop; if a reason was
    // already set, that reason is kept.
    if (stop(StopReason.CONNECTION_TERMINATED)) {
      Log.w(TAG, thread.getName() + " exiting without stop requested; stop triggered");
    }
    mStopProgress.countDown();
    tearDownIfAllThreadsStopped();
  }

  public abstract class InputOutputThread extends Thread {
    public final Transport mTransport;

    public InputOutputThread(String name, Transport transport) {
      super(name);
      mTransport = transport;
    }

    public abstract void doIo();

    @Override
    public void run() {
      try {
        Process.setThreadPriority(INPUT_OUTPUT_THREAD_PRIORITY);
        doIo();
      } finally {
        threadStopped(this);
      }
    }
  }

  /**
   * Reads frames from the transport and hands them to the {@link FrameParser}.
   */
  public class ReaderThread extends InputOutputThread {
    private static final int HEADER_READ_LENGTH = 4;

    public ReaderThread(Transport transport) {
      super("ReaderThread", transport);
    }

    private int read(byte[] buffer, int offset, int length) {
      Trace.beginSection("read");
      int bytesRead = 0;
      // Returns fewer than length bytes when a stop is requested or the read fails; a zero read
      // adds nothing and the loop tries again, and end of stream (-1) fails like an IOException.
      while (bytesRead < length && !isStopRequestedAndNoMessageFlushRequested()) {
        try {
          int curRead = mTransport.read(buffer, offset + bytesRead, length - bytesRead);
          if (curRead > 0) {
            bytesRead += curRead;
          } else if (curRead < 0) {
            throw new IOException("end of stream");
          }
        } catch (IOException e) {
          Log.e(TAG, "Caught exception on read. Exiting." + e);
          if (!isStopRequestedAndNoMessageFlushRequested()) {
            InputOutputThreads.this.stop(StopReason.CONNECTION_ERROR);
          }
          break;
        }
      }
      Trace.endSection();
      return bytesRead;
    }

    @Override
    public void doIo() {
      // Reused for every frame, so enqueueIncomingFrame must not rely on the contents after it
      // returns.
      byte[] tmpBuffer = new byte[MAX_FRAME_SIZE];
      while (!isStopRequestedAndNoMessageFlushRequested()) {
        Trace.beginSection("readerThread");
        int headerLength = read(tmpBuffer, 0, HEADER_READ_LENGTH);
        if (headerLength != HEADER_READ_LENGTH) {
          Log.e(TAG, "read returned " + headerLength + " while expecting " + HEADER_READ_LENGTH);
          break;
        }
        // A negative size makes the body read return 0, which does not match and ends the reader.
        int frameLen = mFrameParser.getFrameSizeToRead(tmpBuffer, HEADER_READ_LENGTH);
        int bodyLength = read(tmpBuffer, HEADER_READ_LENGTH, frameLen);
        if (bodyLength != frameLen) {
          Log.e(TAG, "read returned " + bodyLength + " while expecting " + frameLen);
          break;
        }
        // Frames completing after a plain stop are dropped; during a flush they are still
        // enqueued.
        if (!isStopRequestedAndNoMessageFlushRequested()) {
          // Length includes the 4 header bytes at the start of the buffer.
          mFrameParser.enqueueIncomingFrame(tmpBuffer, frameLen + HEADER_READ_LENGTH);
        }
        Trace.endSection();
      }
    }
  }

  /** Writes frames dequeued from the {@link FrameParser} to the transport. */
  public class WriterThread extends InputOutputThread {
    public WriterThread(Transport transport) {
      super("WriterThread", transport);
    }

    @Override
    public void doIo() {
      byte[] outgoingSerializedFrame = new byte[MAX_FRAME_SIZE];
      try {
        while (!isStopRequestedAndNoMessageFlushRequested()) {
          Trace.beginSection("writerThread");
          int numBytesToWrite = mFrameParser.dequeueOutgoingFrame(outgoingSerializedFrame);
          // A zero-length frame from the parser is the signal to end the writer.
          if (numBytesToWrite == 0) {
            Log.i(TAG, "Writer thread shutting down.");
            break;
          }
          Trace.beginSection("write");
          // Up to 10 attempts per frame; if a stop arrives mid-retry, the frame is dropped without
          // error.
          int maxWriteRetry = 10;
          int retryCount = 0;
          while (retryCount < maxWriteRetry && !isStopRequestedAndNoMessageFlushRequested()) {
            try {
              mTransport.write(outgoingSerializedFrame, 0, numBytesToWrite);
              break;
            } catch (IOException e) {
              retryCount++;
              Log.w(TAG, "IOException while writing, retryCount: " + retryCount + " " + e);
            }
          }
          // Ten failed writes end the writer with CONNECTION_ERROR through the catch below.
          if (retryCount >= maxWriteRetry) {
            throw new IOException("max retry reached");
          }
          Trace.endSection();
          Trace.endSection();
        }
      } catch (IOException e) {
        Log.e(TAG, "Caught exception on write. Exiting." + e);
        InputOutputThreads.this.stop(StopReason.CONNECTION_ERROR);
      }
    }
  }

  public void start(Transport transport) {
    mReaderThread = new ReaderThread(transport);
    mWriterThread = new WriterThread(transport);

    mReaderThread.start();
    mWriterThread.start();
  }

  public boolean stop(StopReason reason) {
    // Stop before start has nothing to tear down and returns false.
    if (mReaderThread == null || mWriterThread == null) {
      Log.w(TAG, "Asked to stop before started");
      return false;
    }
    synchronized (stopRequestAndFlushLock) {
      // Only the first reason is kept; later calls return false and post nothing.
      if (!mStopRequested.compareAndSet(null, reason)) {
        return false;
      }
      // Set under the same lock as the reason, so the loops never see an MD_BYEBYE reason without
      // the flush flag.
      if (StopReason.MD_BYEBYE.equals(reason)) {
        mFlushingMessages.set(true);
      }
    }
    // If the threads have not both stopped within 2500 ms, the timeout interrupts them.
    mHandler.postDelayed(getStopTimeout(), THREAD_TEAR_DOWN_TIMEOUT_MS);
    if (StopReason.MD_BYEBYE.equals(reason)) {
      // The flush callback stops the transport and clears the flag, after which both loops exit.
      mFrameParser.onTerminating(
          () -> {
            mReaderThread.mTransport.stopTransport(reason);
            mFlushingMessages.set(false);
          });
    } else {
      mFrameParser.onTerminating(null);
    }
    return true;
  }
}
