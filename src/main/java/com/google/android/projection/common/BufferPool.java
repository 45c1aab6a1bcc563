/*
 * Pools direct ByteBuffers in three size tiers, reached by native callers through static getBuffer
 * and returnBuffer on one eager instance. A request or returned buffer picks its tier by size: up
 * to 512 bytes small, up to 16384 medium, anything larger the large tier. Each tier is a list
 * locked on itself, so different tiers never contend. Checkout takes from the list's end, and
 * return appends until the tier's cap, then overwrites a slot.
 */
package com.google.android.projection.common;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@UsedByNative
public class BufferPool {
    public static final int LARGE_BUFFER_SIZE = 262144;
    private static final int MAX_CACHE_LARGE_BUFFERS = 10;
    private static final int MAX_CACHE_MEDIUM_BUFFERS = 20;
    private static final int MAX_CACHE_SMALL_BUFFERS = 120;
    public static final int MEDIUM_BUFFER_SIZE = 16384;
    public static final int SMALL_BUFFER_SIZE = 512;
    private static final BufferPool instance = new BufferPool();
    private final List<ByteBuffer> largeBufferPool = new ArrayList<>(MAX_CACHE_LARGE_BUFFERS);
    private final List<ByteBuffer> mediumBufferPool = new ArrayList<>(MAX_CACHE_MEDIUM_BUFFERS);
    private final List<ByteBuffer> smallBufferPool = new ArrayList<>(MAX_CACHE_SMALL_BUFFERS);

    /**
     * Prefills half of each tier's cap: 5 large, 10 medium and 60 small direct buffers.
     */
    public BufferPool() {
        for (int i = 0; i < 5; i++) {
            this.largeBufferPool.add(ByteBuffer.allocateDirect(LARGE_BUFFER_SIZE));
        }
        for (int i = 0; i < 10; i++) {
            this.mediumBufferPool.add(ByteBuffer.allocateDirect(MEDIUM_BUFFER_SIZE));
        }
        for (int i = 0; i < 60; i++) {
            this.smallBufferPool.add(ByteBuffer.allocateDirect(SMALL_BUFFER_SIZE));
        }
    }

    @UsedByNative
    public static ByteBuffer getBuffer(int bufferSize) {
        return instance.checkoutBuffer(bufferSize);
    }

    private static int getCacheSizeForBufferSize(int bufferSize) {
        return bufferSize <= SMALL_BUFFER_SIZE ? MAX_CACHE_SMALL_BUFFERS : bufferSize <= MEDIUM_BUFFER_SIZE ? MAX_CACHE_MEDIUM_BUFFERS : MAX_CACHE_LARGE_BUFFERS;
    }

    private List<ByteBuffer> getPoolForBufferSize(int bufferSize) {
        return bufferSize <= SMALL_BUFFER_SIZE ? this.smallBufferPool : bufferSize <= MEDIUM_BUFFER_SIZE ? this.mediumBufferPool : this.largeBufferPool;
    }

    public static void returnBuffer(ByteBuffer bufferToReturn) {
        instance.returnByteBuffer(bufferToReturn);
    }

    /**
     * Returns a buffer with capacity at least bufferSize and limit exactly bufferSize; for
     * example, a 300-byte request may get a 512-byte buffer limited to 300.
     */
    public ByteBuffer checkoutBuffer(int bufferSize) {
        ByteBuffer validBufferFromPool = null;
        List<ByteBuffer> bufferPool = getPoolForBufferSize(bufferSize);
        synchronized (bufferPool) {
            if (!bufferPool.isEmpty()) {
                int bufferCount = bufferPool.size() - 1;
                ByteBuffer returnedBuffer = bufferPool.remove(bufferCount);
                // A tier can hold buffers smaller than its bound, since one allocated for a
                // 100-byte request returns to the small tier; a later 400-byte request that pops
                // it scans lower slots for a fit and swaps the small one into that slot, or puts
                // it back if none fits.
                if (!(returnedBuffer.capacity() >= bufferSize)) {
                    // Swap a large enough buffer out of the pool for the one just taken
                    for (int i = bufferCount - 1; i >= 0; i--) {
                        if (bufferPool.get(i).capacity() >= bufferSize) {
                            validBufferFromPool = bufferPool.get(i);
                            bufferPool.set(i, returnedBuffer);
                            break;
                        }
                    }
                    if (validBufferFromPool == null) {
                        bufferPool.add(returnedBuffer);
                    }
                } else {
                    validBufferFromPool = returnedBuffer;
                }
            }
            // The new buffer is sized exactly to the request and joins the pool only when
            // returned.
            if (validBufferFromPool == null) {
                validBufferFromPool = ByteBuffer.allocateDirect(bufferSize);
            }
        }
        ((Buffer) validBufferFromPool).limit(bufferSize);
        return validBufferFromPool;
    }

    /**
     * These are the live lists, not copies; hold the list's own monitor, as checkout and return
     * do, when using one from another thread.
     */
    public List<ByteBuffer> getLargePool() {
        return this.largeBufferPool;
    }

    public List<ByteBuffer> getMediumPool() {
        return this.mediumBufferPool;
    }

    public List<ByteBuffer> getSmallPool() {
        return this.smallBufferPool;
    }

    /**
     * The tier comes from capacity, not from the size once requested; rewind resets only the
     * position, and the next checkout sets the limit. Nothing tracks checkouts, so a buffer
     * returned twice sits in the pool twice.
     */
    public void returnByteBuffer(ByteBuffer bufferToReturn) {
        int bufferSize = bufferToReturn.capacity();
        ((Buffer) bufferToReturn).rewind();
        List<ByteBuffer> bufferPool = getPoolForBufferSize(bufferSize);
        int maxSize = getCacheSizeForBufferSize(bufferSize);
        synchronized (bufferPool) {
            if (bufferPool.size() < maxSize) {
                bufferPool.add(bufferToReturn);
            } else {
                // Pool full: overwrite a pseudo-random slot
                int index = Math.abs(System.identityHashCode(bufferToReturn)) % maxSize;
                bufferPool.set(index, bufferToReturn);
            }
        }
    }
}
