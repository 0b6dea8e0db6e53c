/*
 * Fills the row holder's fields from one inflated row view, then lets unbind null every field and
 * forget the holder. The constructor must run before unbind, and the pair is single-use: once
 * unbind has run, a second call throws.
 */
package com.wt.yc.decorate.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

/**
 * Binds the VH view fields on construction and clears them in unbind.
 */
public final class FaKuanAdapter$VH_ViewBinding implements Unbinder {
  private FaKuanAdapter.VH target;

  @UiThread
  public FaKuanAdapter$VH_ViewBinding(FaKuanAdapter.VH target, View view) {
    this.target = target;
    // image_pic is optional, so a row layout without it leaves imagePic null instead of failing.
    // Every other id below is required and throws, naming the field, when it is absent.
    target.imagePic = Utils.findOptionalViewAsType(view, R.id.image_pic, "field 'imagePic'", ImageView.class);
    // view1 is kept as a plain View, so any view type with this id is accepted.
    target.view1 = Utils.findRequiredView(view, R.id.view1, "field 'view1'");
    target.tvFaTime = Utils.findRequiredViewAsType(view, R.id.tvFaTime, "field 'tvFaTime'", TextView.class);
    target.tvJianCha = Utils.findRequiredViewAsType(view, R.id.tvJianCha, "field 'tvJianCha'", TextView.class);
    target.tvProName = Utils.findRequiredViewAsType(view, R.id.tvProName, "field 'tvProName'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(view, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.tvFaMoney = Utils.findRequiredViewAsType(view, R.id.tvFaMoney, "field 'tvFaMoney'", TextView.class);
    target.tvProAddress = Utils.findRequiredViewAsType(view, R.id.tvProAddress, "field 'tvProAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    FaKuanAdapter.VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, which is what makes any later unbind hit the check
    // above.
    this.target = null;

    target.imagePic = null;
    target.view1 = null;
    target.tvFaTime = null;
    target.tvJianCha = null;
    target.tvProName = null;
    target.tvContent = null;
    target.tvFaMoney = null;
    target.tvProAddress = null;
  }
}
