// Stand-in for the input source part of the native Android Auto receiver library, under Robolectric: touches and keys
// the head unit sends go to the phone as an InputReport (the project's protobuf message) on the input channel.
package com.google.android.projection.standin;

import com.google.android.projection.protocol.InputSource;
import com.google.android.projection.proto.Protos;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InputSource.class)
public class ShadowInputSource {
    public static final int MSG_INPUT_REPORT = 0x8001;

    private ShadowGalReceiver receiver;
    private int channel;

    @Implementation
    protected int nativeInit(int sessionId, long nativeInstance) {
        receiver = ShadowGalReceiver.receivers.get(nativeInstance);
        channel = sessionId;
        return receiver == null ? -1 : 0;
    }

    @Implementation
    protected int nativeSendTouchEvent(long timeStampNanos, int[] id, int[] x, int[] y, int action, int actionIndex) {
        Protos.TouchEvent.Builder touch = Protos.TouchEvent.newBuilder()
                .setActionIndex(actionIndex)
                .setAction(Protos.TouchEvent.PointerAction.forNumber(action));
        for (int i = 0; i < id.length; i++) {
            touch.addPointerData(Protos.TouchEvent.Pointer.newBuilder().setX(x[i]).setY(y[i]).setPointerId(id[i]));
        }
        return send(Protos.InputReport.newBuilder().setTimestamp(timeStampNanos).setTouchEvent(touch));
    }

    @Implementation
    protected int nativeSendKeyEvent(long timeStampNanos, int keyCode, boolean down, int metaState) {
        Protos.KeyEvent.Builder key = Protos.KeyEvent.newBuilder()
                .addKeys(Protos.KeyEvent.Key.newBuilder().setKeycode(keyCode).setDown(down).setMetastate(metaState));
        return send(Protos.InputReport.newBuilder().setTimestamp(timeStampNanos).setKeyEvent(key));
    }

    private int send(Protos.InputReport.Builder report) {
        receiver.send(channel, MSG_INPUT_REPORT, report.build().toByteArray());
        return 0;
    }
}
