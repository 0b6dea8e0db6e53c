/*
 * Binds five views of a UserFragment layout, a list plus a head image and three text views, into
 * the fragment and releases them in unbind.
 */
package com.wt.yc.decorate.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

public final class UserFragment_ViewBinding implements Unbinder {
  private UserFragment target;

  @UiThread
  public UserFragment_ViewBinding(UserFragment target, View source) {
    this.target = target;

    // This list reads content_recycler_view rather than the recycler_view id used by the main and
    // message bindings.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.content_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.userHead = Utils.findRequiredViewAsType(source, R.id.user_head, "field 'userHead'", ImageView.class);
    target.tvNick = Utils.findRequiredViewAsType(source, R.id.user_nick, "field 'tvNick'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.user_money, "field 'tvMoney'", TextView.class);
    target.inMoney = Utils.findRequiredViewAsType(source, R.id.tv_in_money, "field 'inMoney'", TextView.class);
  }

  @Override
  public void unbind() {
    UserFragment target = this.target;
    // unbind is single-use: the first call nulls target, so any later call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the five fields read null until a new binding is built.
    target.recyclerView = null;
    target.userHead = null;
    target.tvNick = null;
    target.tvMoney = null;
    target.inMoney = null;
  }
}
