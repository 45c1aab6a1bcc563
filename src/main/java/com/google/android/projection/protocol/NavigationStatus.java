package com.google.android.projection.protocol;

import android.util.Log;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;
import com.google.android.projection.proto.Protos.NavigationNextTurnDistanceEvent.DistanceUnits;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Routes callbacks from the native navigation status service to one listener, and owns the native
 * side's init, start and stop.
 */
public class NavigationStatus implements NavigationStatusCallbacks, CarServiceProvider {

    private static final String TAG = "AHU.NAVIGATION";

    // Supported display distance units.
    public static final int DISPLAY_DISTANCE_METERS = DistanceUnits.METERS.getNumber();
    /**
     * Each constant is read from the proto enum, so it always equals that unit's wire number and
     * needs no edit if the enum is renumbered.
     */
    public static final int DISPLAY_DISTANCE_KILOMETERS = DistanceUnits.KILOMETERS.getNumber();
    public static final int DISPLAY_DISTANCE_KILOMETERS_P1 =
            DistanceUnits.KILOMETERS_P1.getNumber();
    public static final int DISPLAY_DISTANCE_MILES_P1 =
            DistanceUnits.MILES_P1.getNumber();
    public static final int DISPLAY_DISTANCE_FEET = DistanceUnits.FEET.getNumber();
    public static final int DISPLAY_DISTANCE_YARDS = DistanceUnits.YARDS.getNumber();


    /**
    * Listener that gets the event callbacks from the navigation server.
    */
    public interface NavigationStatusListener {
        /** Notifies of current position. */
        void onNavigationCurrentPosition(Protos.NavigationCurrentPosition pos);

        /** Notifies of the next turn event. */
        void onNextTurn(String roadName, int turnSide, int cue, byte[] image, int imageWidth,
                int imageHeight);

        /** Notifies of the distance to next turn. */
        void onNextTurnDistance(int meters, int timeSeconds, int distanceDisplay,
                int unitsDisplay);

        /** Notifies of the navigation state. */
        void onNavigationState(Protos.NavigationState state);

        /** Notifies of the status event. */
        void onStatus(int status);
    }

    private final NavigationStatusListener mListener;
    private final int mMinIntervalMs;
    private final int mInstrumentClusterType;
    private final int mHeight;
    private final int mWidth;
    private final int mColorDepthBits;

    /**
     * Never assigned in Java; getNativeInstance() is its only reader here.
     */
    @UsedByNative private long mNativeNavigationStatus;

    /**
     * listener and type must be non-null: type is dereferenced here and listener by every
     * callback. Height comes before width, the same order nativeInit takes them.
     */
    public NavigationStatus(NavigationStatusListener listener, int minIntervalMs,
            Protos.NavigationStatusService.InstrumentClusterType type, int height, int width,
            int colorDepthBits) {
        mListener = listener;
        mMinIntervalMs = minIntervalMs;
        // Stored as the proto number because nativeInit takes a plain int.
        mInstrumentClusterType = type.getNumber();
        mHeight = height;
        mWidth = width;
        mColorDepthBits = colorDepthBits;
    }

    /**
    * Initializes the underlying services with given parameters.
    *
    * @param messenger Messenger id.
    * @param nativeMessenger Native messenger pointer.
    * @param minIntervalMs Minimum interval, in milliseconds, between updates.
    * @param clusterType Type of cluster screen.
    * @param imageHeight Height of the cluster bitmap image.
    * @param imageWidth Width of the cluster bitmap image.
    * @param colorDepthBits Color depth of the cluster bitmap image.
    * @return 0 on success
    */
    private native int nativeInit(int messenger, long nativeMessenger, int minIntervalMs,
        int clusterType, int imageHeight, int imageWidth, int colorDepthBits);

    /** Starts the underlying services. */
    private native void nativeStart();

    /** Stops the underlying services. */
    private native void nativeStop();

    /**
     * Notifies that current position of the vehicle is available.
     *
     * @param serializedProtobuf Serialized protobuf (bytes) containing the data.
     */
    @Override
    public void navigationCurrentPositionCallback(byte[] serializedProtobuf) {
        Protos.NavigationCurrentPosition pos;
        try {
            pos = Protos.NavigationCurrentPosition.parseFrom(serializedProtobuf,
                ExtensionRegistryLite.getEmptyRegistry());
        } catch (InvalidProtocolBufferException e) {
            // Log parse error and reject the bad data.
            Log.e(TAG, "Error parsing protocol buffer in callback", e);
            // The exception is unchecked and goes back to whoever delivered the bytes; the
            // listener is not called for unparsable data.
            throw new IllegalArgumentException("Error parsing protocol buffer in callback", e);
        }

        mListener.onNavigationCurrentPosition(pos);
    }

    /**
     * Notifies that next turn event is available.
     */
    @Override
    public void navigationNextTurnCallback(String roadName, int turnSide, int event,
            byte[] image, int imageWidth, int imageHeight) {

        // Image bytes and their size are passed through unchanged; nothing checks the array length
        // against width and height.
        mListener.onNextTurn(roadName, turnSide, event, image, imageWidth, imageHeight);
    }

    /**
     * Notifies the distance and time to next turn.
     */
    @Override
    public void navigationNextTurnDistanceCallback(int meters, int timeSeconds, int displayDistance,
            int displayUnits) {

        mListener.onNextTurnDistance(meters, timeSeconds, displayDistance, displayUnits);
    }

    @Override
    public void navigationStateCallback(byte[] serializedProtobuf) {
        Protos.NavigationState state;
        try {
            state = Protos.NavigationState.parseFrom(serializedProtobuf,
                ExtensionRegistryLite.getEmptyRegistry());
        } catch (InvalidProtocolBufferException e) {
            // Log parse error and reject the bad data.
            Log.e(TAG, "Error parsing protocol buffer in callback", e);
            throw new IllegalArgumentException(
                "Error parsing protocol buffer in callback: ", e);
        }

        mListener.onNavigationState(state);
    }

    /**
     * Notifies navigation status.
     */
    @Override
    public void navigationStatusCallback(int status) {
        mListener.onStatus(status);
    }

    /**
     * Starts the operation.
     */
    public void start() {
        // create() already calls nativeStart() after a successful init.
        nativeStart();
    }

    @Override
    public boolean create(int messenger, long nativeMessenger) {
        // Start only after init reports 0; on any other result nothing is started and false is
        // returned.
        if (nativeInit(messenger, nativeMessenger, mMinIntervalMs, mInstrumentClusterType,
                mHeight, mWidth, mColorDepthBits) == 0) {
            nativeStart();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() { nativeStop(); }

    @Override
    public long getNativeInstance() { return mNativeNavigationStatus; }
}
