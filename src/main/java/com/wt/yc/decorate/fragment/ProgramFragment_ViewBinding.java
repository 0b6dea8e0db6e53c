/*
 * Binds one refresh view from a ProgramFragment layout into the fragment and clears it on unbind.
 */
package com.wt.yc.decorate.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView;

public final class ProgramFragment_ViewBinding implements Unbinder {
  private ProgramFragment target;

  @UiThread
  public ProgramFragment_ViewBinding(ProgramFragment target, View source) {
    this.target = target;

    // The view under pro_refresh_view must be the CustomSwipeRefreshView class from the utils
    // library package, or the cast fails.
    target.refreshView = Utils.findRequiredViewAsType(source, R.id.pro_refresh_view, "field 'refreshView'", CustomSwipeRefreshView.class);
  }

  @Override
  public void unbind() {
    ProgramFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshView = null;
  }
}
