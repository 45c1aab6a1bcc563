package app.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.autochips.carplayapp.R;

import app.dialog.AdjustDialogClickListener;

/**
 * A popup with a title, an image (a resource, or a bitmap set later) and a text; contentTexts[1]
 * is the title, contentTexts[2] the text.
 */
public class AlertDialogHelper {
    public final Activity activity;
    public int imageResId;
    public final String[] contentTexts = new String[3];
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public boolean showCloseButton = false;
    public DialogInterface.OnDismissListener dismissListener;
    public AlertDialog dialog;
    public boolean shown;
    public Bitmap imageBitmap;

    public AlertDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_helper, null);
        ((TextView) view.findViewById(R.id.tx_title)).setText(contentTexts[1]);
        ((TextView) view.findViewById(R.id.tx_content)).setText(contentTexts[2]);
        ImageView image = view.findViewById(R.id.image_main);
        if (imageBitmap != null) {
            image.setImageBitmap(imageBitmap);
        } else {
            image.setImageResource(imageResId);
        }
        ImageButton close = view.findViewById(R.id.button_close);
        close.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new AdjustDialogClickListener(this));
        dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(cancelable).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        shown = true;
    }
}
