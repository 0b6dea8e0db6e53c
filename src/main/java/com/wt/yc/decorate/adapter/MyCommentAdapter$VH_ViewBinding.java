/*
 * Looks up four required ids in the row view and stores them into the holder. Unbind nulls those
 * same four fields and clears the target, so it can run only once.
 */
package com.wt.yc.decorate.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

/**
 * Binds the VH view fields on construction and clears them in unbind.
 */
public final class MyCommentAdapter$VH_ViewBinding implements Unbinder {
  private MyCommentAdapter.VH target;

  @UiThread
  public MyCommentAdapter$VH_ViewBinding(MyCommentAdapter.VH target, View view) {
    this.target = target;
    target.tvPro = Utils.findRequiredViewAsType(view, R.id.my_comment_pro, "field 'tvPro'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(view, R.id.my_comment_content, "field 'tvContent'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(view, R.id.my_comment_time, "field 'tvTime'", TextView.class);
    // ping_comment_content must be a LinearLayout in the row layout, not a TextView, or the typed
    // lookup throws.
    target.tvPingLinear = Utils.findRequiredViewAsType(view, R.id.ping_comment_content, "field 'tvPingLinear'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MyCommentAdapter.VH target = this.target;
    // A second unbind lands here, because the first one has already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPro = null;
    target.tvContent = null;
    target.tvTime = null;
    target.tvPingLinear = null;
  }
}
