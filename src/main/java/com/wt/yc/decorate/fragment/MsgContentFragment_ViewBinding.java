/*
 * Binds a text view and a list from a MsgContentFragment layout into the fragment's fields, then
 * clears both on unbind.
 */
package com.wt.yc.decorate.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

public final class MsgContentFragment_ViewBinding implements Unbinder {
  private MsgContentFragment target;

  @UiThread
  public MsgContentFragment_ViewBinding(MsgContentFragment target, View source) {
    this.target = target;

    // The field tvContent is bound to the id txt_content, not a tv_-prefixed id, so searches in
    // the layout should use that name.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.txt_content, "field 'tvContent'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MsgContentFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.recyclerView = null;
  }
}
