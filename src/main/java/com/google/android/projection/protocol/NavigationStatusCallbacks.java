package com.google.android.projection.protocol;

/**
 * Interface for our native NavigationStatusService messenger.
 */
interface NavigationStatusCallbacks extends NativeCallback {
    /**
     * Notifies that the current position of the vehicle is available.
     */
    void navigationCurrentPositionCallback(byte[] serializedProtobuf);

    /**
     * Notifies that the next turn event is available.
     */
    void navigationNextTurnCallback(String roadName, int turnSide, int event,
            byte[] image, int imageWidth, int imageHeight);

    /**
     * Notifies about the distance to next turn.
     */
    void navigationNextTurnDistanceCallback(int meters, int timeSeconds, int distanceDisplay,
            int unitsDisplay);

    /**
     * Notifies about the navigation state.
     */
    void navigationStateCallback(byte[] serializedProtobuf);

    /**
     * Notifies about the navigation status.
     */
    void navigationStatusCallback(int status);
}
