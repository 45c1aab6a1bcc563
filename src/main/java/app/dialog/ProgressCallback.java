/*
 * Relays download progress to a ProgressBar, posting each update to the activity's UI thread
 * through ProgressUpdater, whichever thread reports it.
 */
package app.dialog;

import android.widget.ProgressBar;

import app.device.UpdateHelper;

public class ProgressCallback implements UpdateHelper.DownloadListener {
    public final ApDefaults settings;
    public final ProgressBar bar;

    public ProgressCallback(ApDefaults settings, ProgressBar bar) {
        this.settings = settings;
        this.bar = bar;
    }

    @Override
    public void onProgress(float percent) {
        settings.activity.runOnUiThread(new ProgressUpdater(bar, percent));
    }
}
