/*
 * Looks up the row views of a CheckSignAdapter.VH by resource id, stores them in the holder's
 * fields, and releases them again on unbind. Each lookup names its field, so a missing or mistyped
 * view fails with a message that points at that field.
 */
package com.wt.yc.decorate.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

public final class CheckSignAdapter$VH_ViewBinding implements Unbinder {
  private CheckSignAdapter.VH target;

  @UiThread
  public CheckSignAdapter$VH_ViewBinding(CheckSignAdapter.VH target, View view) {
    this.target = target;
    target.viewLine = Utils.findRequiredView(view, R.id.tv_sign_view1, "field 'viewLine'");
    // The image is looked up as optional, so this field is left null instead of failing when the
    // layout has no view with that id.
    target.signImageView = Utils.findOptionalViewAsType(view, R.id.sign_image_pic, "field 'signImageView'", ImageView.class);
    // Required lookups throw if the id is absent from the inflated view or belongs to a view of
    // another type.
    target.signTime = Utils.findRequiredViewAsType(view, R.id.sign_sign_time, "field 'signTime'", TextView.class);
    target.signProName = Utils.findRequiredViewAsType(view, R.id.sign_pro_name, "field 'signProName'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(view, R.id.tv_sign_content, "field 'tvContent'", TextView.class);
    target.signRecyclerView = Utils.findRequiredViewAsType(view, R.id.sign_recycler_view1, "field 'signRecyclerView'", RecyclerView.class);
    target.linearLayout = Utils.findRequiredViewAsType(view, R.id.parent_linear_layout, "field 'linearLayout'", LinearLayout.class);
    target.view2 = Utils.findRequiredView(view, R.id.view2, "field 'view2'");
    target.buttonSend = Utils.findRequiredViewAsType(view, R.id.button_send, "field 'buttonSend'", Button.class);
    target.tvAddress = Utils.findRequiredViewAsType(view, R.id.sign_pro_address, "field 'tvAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckSignAdapter.VH target = this.target;
    // Unbinding works once; the target is cleared first, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the views.
    target.viewLine = null;
    target.signImageView = null;
    target.signTime = null;
    target.signProName = null;
    target.tvName = null;
    target.tvContent = null;
    target.signRecyclerView = null;
    target.linearLayout = null;
    target.view2 = null;
    target.buttonSend = null;
    target.tvAddress = null;
  }
}
