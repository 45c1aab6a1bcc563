/*
 * Sets a ProgressBar to a value captured at construction when run, as posted by ProgressCallback.
 */
package app.dialog;

import android.widget.ProgressBar;

public final class ProgressUpdater implements Runnable {
    public final ProgressBar progressBar;
    public final float progress;

    public ProgressUpdater(ProgressBar progressBar, float progress) {
        this.progressBar = progressBar;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // The cast truncates, so 42.9 shows as 42.
        this.progressBar.setProgress((int) this.progress);
    }
}
