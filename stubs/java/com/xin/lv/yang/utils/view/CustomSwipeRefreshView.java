// Stand-in for the utility library's CustomSwipeRefreshView: a SwipeRefreshLayout that also calls
// a load-more listener when its RecyclerView is scrolled to the end.
package com.xin.lv.yang.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshView extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    public CustomSwipeRefreshView(Context context) {
        super(context);
    }

    public CustomSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Calls listener.onLoad() each time a downward scroll brings the list to its end. */
    public void onLoadMore(RecyclerView recyclerView, final OnLoadListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    listener.onLoad();
                }
            }
        });
    }

    /** Same as onLoadMore, for the RecyclerView found inside this layout. */
    public void setOnLoadListener(OnLoadListener listener) {
        RecyclerView rv = findRecyclerView(this);
        if (rv != null) {
            onLoadMore(rv, listener);
        }
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
