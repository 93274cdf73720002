package com.dbs.widget.library;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the pull-to-refresh library's list widget, for running the project without the real
 * library: a frame wrapping a real ListView that tells its listener when the last row comes into
 * view (again once more rows have been added).
 */
public class PullToRefreshListView extends PullToRefreshBase {
    private final ListView listView;
    private OnLastItemVisibleListener lastItemListener;

    public PullToRefreshListView(Context context) {
        super(context);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean lastShown;
            private int lastTotal;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the visible rows matter; they are checked in onScroll.
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                boolean shown = total > 0 && first + visible >= total;
                if (shown && (!lastShown || total != lastTotal) && lastItemListener != null) {
                    lastItemListener.onLastItemVisible();
                }
                lastShown = shown;
                lastTotal = total;
            }
        });
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemListener = listener;
    }
}
