/*
 * Hides the dialog's progress bar once the web view reports loading at 80 percent or more. The
 * activity argument is accepted but not kept.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;

public class ProgressChromeClient extends WebChromeClient {
    public final AlertDialog dialog;

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Progress runs from 0 to 100, so 79 leaves the bar visible and 80 hides it. Later calls
        // above the threshold just set GONE again.
        if (progress >= 80) {
            ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
        }
    }

    public ProgressChromeClient(MainActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }
}
