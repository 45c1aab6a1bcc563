/*
 * Builds an AlertDialog from a layout resource, inflating it with the activity's application
 * context and applying the given cancelable flag.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.autoservice.MainActivity;

public final class DialogFactory {

    public static AlertDialog createDialog(
            MainActivity activity,
            int layoutResId,
            ViewGroup parent,
            AlertDialog.Builder builder,
            boolean cancelable) {
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());

        // With a non-null parent, LayoutInflater attaches the layout to it and returns the parent,
        // so the parent becomes the dialog view. With null, the inflated layout itself is
        // returned.
        View dialogView = inflater.inflate(layoutResId, parent);
        builder.setView(dialogView);
        builder.setCancelable(cancelable);
        return builder.create();
    }
}
