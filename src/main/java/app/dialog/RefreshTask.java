package app.dialog;

import com.example.autoservice.MainActivity;

/**
 * Posted to the main handler once the activation state is stored: refreshes the registration UI.
 */
public final class RefreshTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public RefreshTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.activity.refreshRegistration();
    }
}
