/*
 * Binds the three views of a comment row to a CommentAdapter.VH holder and clears them again. The
 * constructor looks up each view by id in the row view and throws if one is missing or has the
 * wrong type. unbind nulls the holder's references and may run only once.
 */
package com.wt.yc.decorate.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

public final class CommentAdapter$VH_ViewBinding implements Unbinder {
    private CommentAdapter.VH target;

    @UiThread
    public CommentAdapter$VH_ViewBinding(CommentAdapter.VH target, View view) {
        this.target = target;
        target.head = Utils.findRequiredViewAsType(view, R.id.comment_head, "field 'head'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(view, R.id.comment_name, "field 'name'", TextView.class);
        target.content = Utils.findRequiredViewAsType(view, R.id.comment_content, "field 'content'", TextView.class);
    }

    @Override
    public void unbind() {
        CommentAdapter.VH target = this.target;
        if (target == null) {
            // A second unbind lands here, because the first one set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.head = null;
        target.name = null;
        target.content = null;
    }
}
