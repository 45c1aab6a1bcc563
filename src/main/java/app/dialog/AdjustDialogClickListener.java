/*
 * Click listener with two roles, picked by its constructor. For a connection callback, it opens a
 * non-cancelable, undimmed, transparent screen-offset adjustment dialog. For an AlertDialogHelper,
 * it dismisses that helper's dialog and marks it hidden. The adjustment dialog shows the window
 * size and the current offset, and hands all six direction and OK/Cancel buttons to one shared
 * ScreenOffsetListener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.carplay.CarplayNative;
import app.device.AlertDialogHelper;

import java.util.Objects;

public final class AdjustDialogClickListener implements View.OnClickListener
{
    public final int taskType;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (taskType)
        {
        case 0:
            {
                MainActivity activity = ((MainActivity.ConnectionListener) target).activity;
                // Throws NullPointerException before any dialog is built if the callback carries
                // no activity.
                Objects.requireNonNull(activity);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
                View v = inflater.inflate(R.layout.adjust_dialog, null);
                builder.setView(v);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Window w = dialog.getWindow();
                w.setBackgroundDrawableResource(android.R.color.transparent);
                w.setWindowAnimations(R.style.dialog_style);
                WindowManager.LayoutParams wl = w.getAttributes();
                wl.dimAmount = 0.0f;
                w.setAttributes(wl);
                // The native size query and the label below both use the sizes after rounding to
                // even values; for example, a 1281x721 window becomes 1280x720.
                int scnWidth = activity.windowRect.width();
                int scnHeight = activity.windowRect.height();
                // Round both sizes down to even values
                scnWidth &= 0xfffffffe;
                scnHeight &= 0xfffffffe;
                // The activity keeps this dialog in pendingDialog, set before the native query and
                // the button wiring.
                activity.pendingDialog = dialog;
                Point point = CarplayNative.quaryFixedScreenSize(activity.getApplicationContext(), scnWidth, scnHeight);
                TextView txt = dialog.findViewById(R.id.txv_adj_position);
                String prefix = "Window:" + scnWidth + "x" + scnHeight + "\n";
                // Each offset is the returned size minus the window size, and 0 stands for no
                // value; for example, point (1290, 0) with a 1280x720 window shows
                // Window:1280x720, then a line break, then 10,0.
                txt.setText(prefix + Integer.toString(point.x == 0 ? 0 : point.x - scnWidth) + "," + Integer.toString(point.y == 0 ? 0 : point.y - scnHeight));
                // One listener serves all six buttons and receives the prefix and text view, so it
                // can rewrite the same label.
                ScreenOffsetListener listener = new ScreenOffsetListener(activity, point, scnWidth, scnHeight, dialog, txt, prefix);
                ((ImageButton)dialog.findViewById(R.id.btn_up)).setOnClickListener(listener);
                ((ImageButton)dialog.findViewById(R.id.btn_down)).setOnClickListener(listener);
                ((ImageButton)dialog.findViewById(R.id.btn_left)).setOnClickListener(listener);
                ((ImageButton)dialog.findViewById(R.id.btn_right)).setOnClickListener(listener);
                ((Button)dialog.findViewById(R.id.bt_cancel)).setOnClickListener(listener);
                ((Button)dialog.findViewById(R.id.bt_ok)).setOnClickListener(listener);
                return;
            }
        default:
            {
                // Clearing the dialog and the shown flag makes BitmapOrSurfaceTask skip later
                // image updates for this helper.
                AlertDialogHelper h = (AlertDialogHelper) target;
                h.dialog.dismiss();
                h.dialog = null;
                h.shown = false;
                break;
            }
        }
    }

    public AdjustDialogClickListener(MainActivity.ConnectionListener callback) {
        taskType = 0;
        target = callback;
    }

    public AdjustDialogClickListener(AlertDialogHelper helper) {
        taskType = 1;
        target = helper;
    }
}
