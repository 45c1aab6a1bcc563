/*
 * Runs the result of a purchase flow: mode 0 handles a completed payment, and any other mode marks
 * a scanned QR code. For mode 0 it closes the purchase dialogs and stores the paid flag in the
 * "SP" preferences. It then starts an order check, hides the pay button, updates the activity's
 * pay state, drops queued main-handler messages with what 1, and disconnects the projection
 * service if one is running. Other modes tint the dialog's main image and show a toast.
 */
package app.dialog;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.ProjectionService;
import com.example.autoservice.SessionCallback;

import app.device.AlertDialogHelper;
import app.device.UpdateHelper;

public final class PaymentResultTask implements Runnable {
    public final int mode;
    public final SessionCallback activityHolder;
    public final AlertDialogHelper state;



    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                SessionCallback holder = activityHolder;
                AlertDialogHelper helper = state;
                
                // buyDialog is dismissed but its reference is kept, unlike helper.dialog, which is
                // cleared together with shown.
                if (holder.activity.buyDialog != null) {
                    holder.activity.buyDialog.dismiss();
                }
                if (helper.dialog != null) {
                    helper.dialog.dismiss();
                    helper.dialog = null;
                    helper.shown = false;
                }
                Log.d("MainActivity", "paid success");

                // Preference mode 0 is Context.MODE_PRIVATE. apply() updates the in-memory value
                // at once, so later reads in this process see 1 before the disk write ends.
                SharedPreferences.Editor editor =
                        holder.activity.getSharedPreferences("SP", 0).edit();
                editor.putInt("networkmfi", 1);
                editor.apply();
                // the order check is asked after the paid state is set, so its answer has the last word
                UpdateHelper.checkOrder(
                        new ResultHandler(holder.activity, 0), 0);

                ((ImageButton) holder.activity.findViewById(R.id.button_pay)).setVisibility(View.GONE);
                holder.activity.updatePayState(false);
                // Removes only messages with what 1 that are still queued; one that has already
                // started is not affected.
                MainActivity.mainHandler.removeMessages(1);
                // The static instance is read once into a local, so the null check and the call
                // use the same reference.
                ProjectionService service = ProjectionService.instance;
                if (service != null) {
                    service.onDisconnect();
                }
                break;
            }
            default: {
                SessionCallback holder = activityHolder;
                AlertDialogHelper helper = state;
                    
                    PorterDuffColorFilter colorFilter =
                            new PorterDuffColorFilter(-1070583760, PorterDuff.Mode.MULTIPLY);
                    // The image is tinted only while the dialog is shown and has a bitmap. The
                    // mode-0 path clears dialog and shown together, so shown being true here
                    // implies a dialog exists.
                    if (helper.shown && helper.imageBitmap != null) {
                        ((ImageView) helper.dialog.findViewById(R.id.image_main))
                                .setColorFilter(colorFilter);
                    }
                    Toast.makeText(holder.activity, "QR code Scanned", Toast.LENGTH_LONG)
                            .show();
                break;
            }
        }
    }

    public PaymentResultTask(SessionCallback activityHolder, AlertDialogHelper state, int mode) {
        this.mode = mode;
        this.activityHolder = activityHolder;
        this.state = state;
    }
}
