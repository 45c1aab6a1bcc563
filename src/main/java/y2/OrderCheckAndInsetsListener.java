package y2;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.device.UpdateHelper;
import app.dialog.ResultHandler;

import com.example.autoservice.MainActivity;

public final class OrderCheckAndInsetsListener implements Runnable, OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final int kind;

    public OrderCheckAndInsetsListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * kind 0: asks the activation server for this device's state; the answer goes to ResultHandler kind 2.
     */
    @Override
    public final void run() {
        UpdateHelper.checkOrder(new ResultHandler(activity, 2), 2);
    }

    /**
     * kind 1: keeps the system bar and cutout insets for the window frame sent to the service.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        activity.systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        activity.cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
        return insets;
    }
}
