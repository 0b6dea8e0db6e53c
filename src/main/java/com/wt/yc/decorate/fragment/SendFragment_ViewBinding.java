/*
 * Binds seven views of a SendFragment layout onto the fragment's fields in the constructor and
 * nulls them in unbind. Lookups take the inflated root as source and cast to each field's declared
 * type. unbind works once and throws if called again.
 */
package com.wt.yc.decorate.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

public final class SendFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private SendFragment target;

  @UiThread
  public SendFragment_ViewBinding(SendFragment target, View source) {
    this.target = target;

    // The list uses pic_recycler_view, the id SendRecordActivity also reads in send_fragment_layout.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.pic_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
    // chooseComment and tvCount read ids whose names differ from the fields, choose_linear and
    // tv_num_count, so renames in the layout must follow the id names.
    target.chooseComment = Utils.findRequiredViewAsType(source, R.id.choose_linear, "field 'chooseComment'", LinearLayout.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_num_count, "field 'tvCount'", TextView.class);
    // btSend must be a Button; if bt_send holds another view class, the cast fails.
    target.btSend = Utils.findRequiredViewAsType(source, R.id.bt_send, "field 'btSend'", Button.class);
  }

  @Override
  public void unbind() {
    SendFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvTitle = null;
    target.imageBack = null;
    target.chooseComment = null;
    target.etContent = null;
    target.tvCount = null;
    target.btSend = null;
  }
}
