package y2;

/**
 * Video frame counters for the FPS overlay (MainActivity msg 12): frames received by
 * SurfaceRenderer.onVideoFrame and frames rendered to the surface.
 */
public class FrameStats {
    public static volatile int renderedFrames = 0;
    public static volatile long receivedFrames = 0;
}
