package support.view;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParent3;

/**
 * Dispatches nested scrolling events from a child view to the parent that accepted them.
 * Scroll types are 0 for touch scrolling and 1 for non-touch scrolling.
 */
public class NestedScrollHelper {

    /** The view this helper is associated with. */
    public final View view;

    /** Flag indicating whether this view can participate in nested scrolling. */
    public boolean nestedScrollingEnabled;

    /** Reused array for the consumed distances when the caller passes none. */
    public int[] tempNestedScrollOffset;

    /** The parent this helper is connected to during touch scrolling. */
    public ViewParent nestedScrollParentTouch;

    /** The parent this helper is connected to during non-touch scrolling. */
    public ViewParent nestedScrollParentNonTouch;

    public NestedScrollHelper(View v) {
        view = v;
    }

    /**
     * Dispatch a fling to the touch nested scrolling parent.
     *
     * @param velocityX Horizontal velocity in pixels per second
     * @param velocityY Vertical velocity in pixels per second
     * @param consumed true if the child consumed the fling, false otherwise
     * @return true if the nested scrolling parent consumed or otherwise reacted to the fling
     */
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        boolean accepted = false;
        if (nestedScrollingEnabled) {
            final ViewParent parent = getNestedScrollParent(0);
            if (parent != null) {
                try {
                    accepted = parent.onNestedFling(view, velocityX, velocityY, consumed);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat", "ViewParent " + parent + " does not implement interface " +
                            "method onNestedFling", e);
                }
            }
        }
        return accepted;
    }

    /**
     * Offer the touch nested scrolling parent the chance to consume a fling before the child does.
     *
     * @param velocityX Horizontal velocity in pixels per second
     * @param velocityY Vertical velocity in pixels per second
     * @return true if the parent consumed the fling
     */
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        boolean accepted = false;
        if (nestedScrollingEnabled) {
            final ViewParent parent = getNestedScrollParent(0);
            if (parent != null) {
                try {
                    accepted = parent.onNestedPreFling(view, velocityX, velocityY);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat", "ViewParent " + parent + " does not implement interface " +
                            "method onNestedPreFling", e);
                }
            }
        }
        return accepted;
    }

    /**
     * Dispatch one step of a nested pre-scrolling operation to the nested scrolling parent.
     *
     * @param dx Horizontal scroll distance in pixels
     * @param dy Vertical scroll distance in pixels
     * @param consumed Output. The horizontal and vertical scroll distance consumed by the parent.
     * @param offsetInWindow Optional. If not null, on return this will contain the change of the
     *             view's location in the window caused by this step.
     * @param type 0 for touch scrolling, 1 for non-touch scrolling
     * @return true if the parent consumed any pixels in the scroll, false otherwise
     */
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow,
            int type) {
        if (nestedScrollingEnabled) {
            final ViewParent parent = getNestedScrollParent(type);
            if (parent == null) {
                return false;
            }

            if (dx != 0 || dy != 0) {
                int startX = 0;
                int startY = 0;
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }

                if (consumed == null) {
                    if (tempNestedScrollOffset == null) {
                        tempNestedScrollOffset = new int[2];
                    }
                    consumed = tempNestedScrollOffset;
                }
                consumed[0] = 0;
                consumed[1] = 0;
                if (parent instanceof NestedScrollingParent2) {
                    ((NestedScrollingParent2) parent).onNestedPreScroll(view, dx, dy, consumed, type);
                } else if (type == 0) {
                    try {
                        parent.onNestedPreScroll(view, dx, dy, consumed);
                    } catch (AbstractMethodError e) {
                        Log.e("ViewParentCompat", "ViewParent " + parent + " does not implement interface " +
                                "method onNestedPreScroll", e);
                    }
                }

                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                return consumed[0] != 0 || consumed[1] != 0;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    /**
     * Dispatch a touch nested-scroll-in-progress update to the nested scrolling parent.
     *
     * @param dxConsumed Horizontal pixels consumed by this view during this scroll update step.
     * @param dyConsumed Vertical pixels consumed by this view during this scroll update step.
     * @param dxUnconsumed Horizontal pixels not consumed by this view during this scroll update step.
     * @param dyUnconsumed Vertical pixels not consumed by this view during this scroll update step.
     * @param offsetInWindow Optional. If not null, on return this will contain the change of the
     *                       view's location in the window caused by this update.
     * @return true if the update was dispatched to a parent, false otherwise
     */
    public boolean dispatchNestedScrollWithOffset(int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int[] offsetInWindow) {
        return dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow, 0, null);
    }

    /**
     * Dispatch a nested-scroll-in-progress update to the nested scrolling parent.
     *
     * @param dxConsumed Horizontal pixels consumed by this view during this scroll update step.
     * @param dyConsumed Vertical pixels consumed by this view during this scroll update step.
     * @param dxUnconsumed Horizontal pixels not consumed by this view during this scroll update step.
     * @param dyUnconsumed Vertical pixels not consumed by this view during this scroll update step.
     * @param offsetInWindow Optional. If not null, on return this will contain the change of the
     *                       view's location in the window caused by this update.
     * @param type 0 for touch scrolling, 1 for non-touch scrolling
     * @param consumed Optional output for the distances consumed by the parent.
     * @return true if the update was dispatched to a parent, false otherwise
     */
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        if (nestedScrollingEnabled) {
            final ViewParent parent = getNestedScrollParent(type);
            if (parent == null) {
               return false;
            }

            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                int i = 0;
                int j = 0;
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    i = offsetInWindow[0];
                    j = offsetInWindow[1];
                }

                if (consumed == null) {
                    if (tempNestedScrollOffset == null) {
                        tempNestedScrollOffset = new int[2];
                    }
                    consumed = tempNestedScrollOffset;
                    consumed[0] = 0;
                    consumed[1] = 0;
                }

                if (parent instanceof NestedScrollingParent3) {
                    ((NestedScrollingParent3) parent).onNestedScroll(view, dxConsumed, dyConsumed,
                            dxUnconsumed, dyUnconsumed, type, consumed);
                } else {
                    // Parents that cannot report consumption are treated as consuming everything left
                    consumed[0] += dxUnconsumed;
                    consumed[1] += dyUnconsumed;

                    if (parent instanceof NestedScrollingParent2) {
                        ((NestedScrollingParent2) parent).onNestedScroll(view, dxConsumed, dyConsumed,
                                dxUnconsumed, dyUnconsumed, type);

                    } else if (type == 0) {
                        try {
                            parent.onNestedScroll(view, dxConsumed, dyConsumed,
                                    dxUnconsumed, dyUnconsumed);
                        } catch (AbstractMethodError e) {
                            Log.e("ViewParentCompat", "ViewParent " + parent + " does not implement interface " +
                                    "method onNestedScroll", e);
                        }
                    }
                }

                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= i;
                    offsetInWindow[1] -= j;
                }
                return true;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }

        return false;
    }

    /**
     * Dispatch a nested-scroll-in-progress update to the nested scrolling parent without
     * reporting the change of the view's location in the window.
     *
     * @param dxConsumed Horizontal pixels consumed by this view during this scroll update step.
     * @param dyConsumed Vertical pixels consumed by this view during this scroll update step.
     * @param dxUnconsumed Horizontal pixels not consumed by this view during this scroll update step.
     * @param dyUnconsumed Vertical pixels not consumed by this view during this scroll update step.
     */
    public void dispatchNestedScrollIgnoringOffset(int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                null/* offsetInWindow */, type, consumed);
    }

    /**
     * Begin a nested scroll by finding an ancestor that accepts it.
     *
     * @param axes The scroll axes of the nested scroll
     * @param type 0 for touch scrolling, 1 for non-touch scrolling
     * @return true if a parent for this type is already connected or one accepted the scroll
     */
    public boolean startNestedScroll(int axes, int type) {
        if (getNestedScrollParent(type) != null) {
            return true;
        }

        if (nestedScrollingEnabled) {
            ViewParent p = view.getParent();
            View child = view;
            while (p != null) {
                boolean accepted = false;
                if (p instanceof NestedScrollingParent2) {
                    accepted = ((NestedScrollingParent2) p).onStartNestedScroll(child, view, axes, type);
                } else if (type == 0) {
                    try {
                        accepted = p.onStartNestedScroll(child, view, axes);
                    } catch (AbstractMethodError e) {
                        Log.e("ViewParentCompat", "ViewParent " + p + " does not implement interface " +
                                "method onStartNestedScroll", e);
                    }
                }

                if (accepted) {
                    if (type == 0) {
                        nestedScrollParentTouch = p;
                    } else if (type == 1) {
                        nestedScrollParentNonTouch = p;
                    }

                    if (p instanceof NestedScrollingParent2) {
                        ((NestedScrollingParent2) p).onNestedScrollAccepted(child, view, axes, type);
                    } else if (type == 0) {
                       try {
                           p.onNestedScrollAccepted(child, view, axes);

                       } catch (AbstractMethodError e) {
                           Log.e("ViewParentCompat", "ViewParent " + p + " does not implement" +
                                   " interface " + "method onNestedScrollAccepted", e);
                       }
                    }
                    return true;
                }

                if (p instanceof View) {
                    child = (View) p;
                }
                p = p.getParent();
            }
        }

        return false;
    }

    public final ViewParent getNestedScrollParent(int type) {
        if (type == 0) {
           return nestedScrollParentTouch;
        } else if (type == 1) {
            return nestedScrollParentNonTouch;
        }
        return null;
    }

    /**
     * Returns true if this view has a nested scrolling parent for the given type.
     *
     * @return whether this view has a nested scrolling parent
     */
    public boolean hasNestedScrollParent(int type) {
        return getNestedScrollParent(type) != null;
    }

    /**
     * Stop a nested scroll in progress.
     *
     * <p>Calling this method when a nested scroll is not currently in progress is harmless.</p>
     *
     * @see #startNestedScroll(int, int)
     */
    public void stopNestedScroll(int type) {
        final ViewParent parent = getNestedScrollParent(type);
        if (parent != null) {
            if (parent instanceof NestedScrollingParent2) {
                ((NestedScrollingParent2) parent).onStopNestedScroll(view, type);

            } else if (type == 0) {
                try {
                    parent.onStopNestedScroll(view);

                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat", "ViewParent " + parent + " does not implement" +
                            " interface " + "method onStopNestedScroll", e);
                }
            }

            if (type == 0) {
                nestedScrollParentTouch = null;
            } else if (type == 1) {
                nestedScrollParentNonTouch = null;
            }
        }
    }
}
