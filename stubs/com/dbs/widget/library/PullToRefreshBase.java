package com.dbs.widget.library;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the pull-to-refresh library's base widget, for running the project without the real
 * library: a frame around a refreshable view. The stand-in has no pull gesture, so it never
 * refreshes by pulling whatever its mode.
 */
public abstract class PullToRefreshBase extends FrameLayout {
    public enum Mode {
        /** No pull to refresh. */
        DISABLED
    }

    /** Told when the last item of the list comes into view. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private Mode mode = Mode.DISABLED;

    protected PullToRefreshBase(Context context) {
        super(context);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
