/*
 * Handles a press on the reload button: it reloads the stored URL into the web view, shows the
 * dialog's progress bar again and hides the button.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.autochips.carplayapp.R;

public final class ReloadClickListener implements View.OnClickListener {
    public final WebView webView;
    public final String url;
    public final AlertDialog dialog;
    public final Button reloadButton;

    @Override
    public final void onClick(View v) {
        webView.loadUrl(url);
        ((ProgressBar) dialog.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space in the layout, so the dialog does not shift.
        // ReloadWebViewClient makes the button visible again on the next load error.
        reloadButton.setVisibility(View.INVISIBLE);
    }

    public ReloadClickListener(WebView webView, String url, AlertDialog dialog, Button reloadButton) {
        this.webView = webView;
        this.url = url;
        this.dialog = dialog;
        this.reloadButton = reloadButton;
    }
}
