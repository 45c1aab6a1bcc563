/*
 * Fluent wrapper over View.animate() for a view held only weakly. Each method first reads the
 * reference and does nothing once the view is gone, and the builder methods still return this so
 * call chains keep working. The listener setters adapt this package's AnimatorListener and
 * ViewUpdateSource to platform listeners, and passing null clears the view's current listener.
 */
package support.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import c.o_2;

import java.lang.ref.WeakReference;

/**
 * A wrapper class used to run property animations on a weakly held View.
 */
public final class ViewPropertyAnimatorCompat {

    /**
     * Held weakly, so this wrapper on its own does not keep the view from being collected.
     */
    public WeakReference<View> a;

    public ViewPropertyAnimatorCompat(View view) {
        a = new WeakReference<View>(view);
    }

    public ViewPropertyAnimatorCompat alpha(float value) {
        final View view = a.get();
        if (view != null) {
            view.animate().alpha(value);
        }
        return this;
    }

    public void cancel() {
        final View view = a.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public ViewPropertyAnimatorCompat setDuration(long duration) {
        final View view = a.get();
        if (view != null) {
            view.animate().setDuration(duration);
        }
        return this;
    }

    public ViewPropertyAnimatorCompat setListener(final AnimatorListener listener) {
        final View view = a.get();
        if (view != null) {
            e(view, listener);
        }
        return this;
    }

    /**
     * The callbacks receive the captured view rather than the Animator. A null listener removes
     * any listener already set on the view's animator.
     */
    public final void e(final View view, final AnimatorListener listener) {
        if (listener != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    listener.onCancel(view);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    listener.onEnd(view);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onStart(view);
                }
            });
        } else {
            view.animate().setListener(null);
        }
    }

    public ViewPropertyAnimatorCompat setUpdateListener(final ViewUpdateSource source) {
        final View view = a.get();
        if (view != null) {
            // A non-null source must be of the type cast inside, or the first frame throws
            // ClassCastException. A null source clears the update listener.
            ValueAnimator.AnimatorUpdateListener listener = (source != null) ? new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Redraw the parent of the source owner's view on each frame
                    ((View) ((o_2.c) source).this$0.d.getParent()).invalidate();
                }
            } : null;
            view.animate().setUpdateListener(listener);
        }
        return this;
    }

    /**
     * Like the other setters, this only queues the property change on the view's animator; the
     * animation starts through the platform's own scheduling.
     */
    public ViewPropertyAnimatorCompat translationY(float value) {
        final View view = a.get();
        if (view != null) {
            view.animate().translationY(value);
        }
        return this;
    }
}
