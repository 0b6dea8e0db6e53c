// Stand-in for the utility library's DividerItemDecoration: draws a drawable between the cells of
// a grid (orientation 0: lines under each row but the last; 1: lines right of each column but the last).
package com.xin.lv.yang.utils.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Drawable divider;

    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        this.orientation = orientation;
        this.divider = context == null ? null : ContextCompat.getDrawable(context, drawableRes);
    }

    private int thickness() {
        int t = orientation == 0 ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return t > 0 ? t : 1;
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    /** Whether the cell at position gets a line (it is not in the last row or last column). */
    private boolean hasLine(int position, RecyclerView parent, RecyclerView.State state) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        int span = spanCount(parent);
        if (orientation == 0) {
            return position / span < (state.getItemCount() - 1) / span;
        }
        return position % span < span - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (divider == null || !hasLine(parent.getChildAdapterPosition(view), parent, state)) {
            return;
        }
        if (orientation == 0) {
            outRect.bottom = thickness();
        } else {
            outRect.right = thickness();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int t = thickness();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(parent.getChildAdapterPosition(child), parent, state)) {
                continue;
            }
            int left = child.getLeft() + Math.round(child.getTranslationX());
            int top = child.getTop() + Math.round(child.getTranslationY());
            int right = child.getRight() + Math.round(child.getTranslationX());
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            if (orientation == 0) {
                divider.setBounds(left, bottom, right, bottom + t);
            } else {
                divider.setBounds(right, top, right + t, bottom);
            }
            divider.draw(c);
        }
    }
}
