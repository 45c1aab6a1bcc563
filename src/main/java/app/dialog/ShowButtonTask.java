/*
 * Runs as a task that shows an image button and gives it its click handling for the given dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import com.example.autoservice.MainActivity;

/**
 * Reveals the button and binds it to kind 2 of PrivacyDialogListener for the same dialog.
 */
public final class ShowButtonTask implements Runnable {
    public final MainActivity activity;
    public final ImageButton button;
    public final AlertDialog dialog;

    @Override
    public final void run() {
        button.setVisibility(View.VISIBLE);
        // Each run creates a new listener, which replaces any click listener the button already
        // had.
        button.setOnClickListener(new PrivacyDialogListener(activity, dialog, 2));
    }

    public ShowButtonTask(MainActivity activity, ImageButton button, AlertDialog dialog) {
        this.activity = activity;
        this.button = button;
        this.dialog = dialog;
    }
}
