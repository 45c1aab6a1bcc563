/*
 * Implements two GalReceiver callback interfaces by logging what arrives: the phone's instance id
 * and name, and a projected-mode icon with its label. No state is kept, so primary and secondary
 * behave identically.
 */
package app.transport;

import android.util.Log;

import com.google.android.projection.proto.Common;
import com.google.android.projection.protocol.GalReceiver;

import java.util.Arrays;

public final class ProjectionReceiver implements GalReceiver.ProjectedModeIconReceiver, GalReceiver.PhoneInfoListener {

    public static final ProjectionReceiver primary = new ProjectionReceiver(0);
    public static final ProjectionReceiver secondary = new ProjectionReceiver(1);

    // the argument is not used
    public ProjectionReceiver(int kind) {
    }

    /**
     * Only logs the phone's instance id and name. Nothing is stored.
     */
    public void onPhoneInfoAvailable(Common.PhoneInfo phoneInfo, String name) {
        Log.i("AndroidAutoService", "onPhoneInfoAvailable instanceId: " + phoneInfo.getInstanceId() + ", name: " + name);
    }

    public void setProjectedModeIcon(byte[] iconArray, String label) {
        // Arrays.toString prints every icon byte as a signed decimal number, so a full icon gives
        // a very long log line.
        Log.i("AndroidAutoService", "setProjectedModeIcon iconArray: " + Arrays.toString(iconArray) + ", label: " + label);
    }
}
