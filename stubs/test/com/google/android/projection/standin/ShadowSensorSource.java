// Stand-in for the sensor source part of the native Android Auto receiver library, under Robolectric: the night mode
// the head unit reports goes to the phone as a SensorBatch (the project's protobuf message) on the sensor channel; the
// time of its dead reckoning data is kept.
package com.google.android.projection.standin;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.SensorSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SensorSource.class)
public class ShadowSensorSource {
    public static final int MSG_SENSOR_BATCH = 0x8003;

    private ShadowGalReceiver receiver;
    private int channel;
    /** The time given with the last dead reckoning data, in ms. */
    public int deadReckoningTimeMs;

    @Implementation
    protected int nativeInit(int version, long nativeMessageRouter, int locationFlags, int[] fuelTypes, int[] evConnectorTypes) {
        receiver = ShadowGalReceiver.receivers.get(nativeMessageRouter);
        channel = version;
        return receiver == null ? -1 : 0;
    }

    @Implementation
    protected int nativeReportNightModeData(boolean enable) {
        Protos.SensorBatch batch = Protos.SensorBatch.newBuilder()
                .addNightModeData(Protos.NightModeData.newBuilder().setNightMode(enable)).build();
        receiver.send(channel, MSG_SENSOR_BATCH, batch.toByteArray());
        return 0;
    }

    @Implementation
    protected int nativeReportDeadReckoningData(boolean headingIsEstimate, int timeMs, int[] stdDevsE3) {
        deadReckoningTimeMs = timeMs;
        return 0;
    }
}
