/*
 * Assigns four required TextViews from the row view into the holder's fields. Each lookup throws
 * with the field's name when its id is missing or is not a TextView, and unbind reverses this
 * once.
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
public final class MyMoneyAdapter$VH_ViewBinding implements Unbinder {
  private MyMoneyAdapter.VH target;

  @UiThread
  public MyMoneyAdapter$VH_ViewBinding(MyMoneyAdapter.VH target, View view) {
    this.target = target;
    target.tvName = Utils.findRequiredViewAsType(view, R.id.tv_money_name, "field 'tvName'", TextView.class);
    target.tvAdd = Utils.findRequiredViewAsType(view, R.id.tv_money_add, "field 'tvAdd'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(view, R.id.tv_money_money, "field 'tvMoney'", TextView.class);
    // tvTime reads from tv_money_time1, so renaming that id in the layout must be mirrored here.
    target.tvTime = Utils.findRequiredViewAsType(view, R.id.tv_money_time1, "field 'tvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    MyMoneyAdapter.VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target makes this binding single-use, and later unbind calls throw above.
    this.target = null;

    target.tvName = null;
    target.tvAdd = null;
    target.tvMoney = null;
    target.tvTime = null;
  }
}
