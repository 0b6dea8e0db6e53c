/*
 * Fills the holder's two required TextViews from the row view, and a missing id or a non-TextView
 * view throws during construction. Unbind clears both fields once and throws on any repeat call.
 */
package com.wt.yc.decorate.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

/**
 * Binds the VH view fields on construction and clears them in unbind.
 */
public final class SonAdapter$VH_ViewBinding implements Unbinder {
  private SonAdapter.VH target;

  @UiThread
  public SonAdapter$VH_ViewBinding(SonAdapter.VH target, View view) {
    this.target = target;
    // The field reads from son_name1, so the layout must carry that exact id.
    target.sonName = Utils.findRequiredViewAsType(view, R.id.son_name1, "field 'sonName'", TextView.class);
    target.sonContent = Utils.findRequiredViewAsType(view, R.id.son_content, "field 'sonContent'", TextView.class);
  }

  @Override
  public void unbind() {
    SonAdapter.VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sonName = null;
    target.sonContent = null;
  }
}
