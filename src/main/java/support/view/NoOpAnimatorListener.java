/*
 * AnimatorListener that ignores start and cancel events; onEnd comes from the interface.
 */
package support.view;

import android.view.View;

public class NoOpAnimatorListener implements AnimatorListener {

    @Override
    public void onStart(View view) {
    }

    @Override
    public void onCancel(View view) {
    }
}
