/*
 * Handles clicks in a dialog that tunes the video position in steps of 2. Each arrow press moves
 * posX or posY, updates the label and resizes the video through MainActivity.adjustVideoSize.
 * Cancel dismisses and restores the starting position. OK dismisses, saves the offsets and the
 * offset-plus-position corner through CarplayNative.saveFixedScreenSize, then calls switchService
 * with the ButtonCarplay id. Both exits clear the activity's pendingDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.carplay.CarplayNative;

public class ScreenOffsetListener implements View.OnClickListener {
    public final int offsetX;
    public final int offsetY;
    public final AlertDialog dialog;
    public int posX;
    public final MainActivity activity;
    public final TextView label;
    public final String prefix;
    public int posY;
    /**
     * These hold the position at construction, which cancel passes back to adjustVideoSize.
     */
    public final int originalX, originalY;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_up) {
            // Clamped at 0: from posY 1, an up press gives max(0, -1) = 0.
            posY = Math.max(0, posY - 2);
        } else if (viewId == R.id.btn_down) {
            posY = Math.max(0, posY + 2);
        } else if (viewId == R.id.btn_left) {
            posX = Math.max(0, posX - 2);
        } else if (viewId == R.id.btn_right) {
            posX = Math.max(0, posX + 2);
        } else if (viewId == R.id.bt_cancel) {
            dialog.dismiss();
            activity.pendingDialog = null;
            MainActivity.adjustVideoSize(activity, originalX, originalY);
            return;
        } else if (viewId == R.id.bt_ok) {
            dialog.dismiss();
            activity.pendingDialog = null;
            // Stores the offsets and the far corner. With offsets 10,20 and position 800,480, the
            // call receives 10, 20, 810, 500.
            CarplayNative.saveFixedScreenSize(
                    activity.getApplicationContext(),
                    offsetX,
                    offsetY,
                    posX + offsetX,
                    posY + offsetY);
            activity.switchService(R.id.ButtonCarplay);
            return;
        }
        label.setText(prefix + Integer.toString(posX) + "," + Integer.toString(posY));
        MainActivity.adjustVideoSize(activity, posX, posY);
    }

    public ScreenOffsetListener(
            MainActivity activity,
            Point point,
            int offsetX,
            int offsetY,
            AlertDialog dialog,
            TextView label,
            String prefix) {
        this.activity = activity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.dialog = dialog;
        this.label = label;
        this.prefix = prefix;

        // A zero coordinate is read as unset and gives position 0; otherwise the offset is
        // subtracted. For example, point.x 810 with offsetX 10 gives posX 800.
        this.posX = (point.x == 0) ? 0 : (point.x - offsetX);
        this.posY = (point.y == 0) ? 0 : (point.y - offsetY);
        this.originalX = posX;
        this.originalY = posY;
    }
}
