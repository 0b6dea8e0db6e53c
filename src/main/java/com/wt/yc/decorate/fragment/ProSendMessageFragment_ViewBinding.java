/*
 * Looks up ten views of a ProSendMessageFragment's layout and stores them on the fragment, then
 * drops them in unbind. The constructor needs the inflated root and runs on the UI thread. Any
 * absent or mistyped id stops binding with IllegalStateException. After unbind the fragment's
 * fields are null, so code that uses them must run only while they are bound.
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

public final class ProSendMessageFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; its null value makes a repeated unbind throw.
   */
  private ProSendMessageFragment target;

  @UiThread
  public ProSendMessageFragment_ViewBinding(ProSendMessageFragment target, View source) {
    this.target = target;

    target.imaegBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imaegBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    // Two RecyclerView fields are bound here, from the distinct ids add_pic_view and
    // people_recycler_view.
    target.addPicView = Utils.findRequiredViewAsType(source, R.id.add_pic_view, "field 'addPicView'", RecyclerView.class);
    target.peopleRecycler = Utils.findRequiredViewAsType(source, R.id.people_recycler_view, "field 'peopleRecycler'", RecyclerView.class);
    target.tvTextNum = Utils.findRequiredViewAsType(source, R.id.tv_text_num, "field 'tvTextNum'", TextView.class);
    // The field choosePeople maps to the id choose_popple as spelled; both names must match the
    // layout exactly.
    target.choosePeople = Utils.findRequiredViewAsType(source, R.id.choose_popple, "field 'choosePeople'", LinearLayout.class);
    target.proChooseLayout = Utils.findRequiredViewAsType(source, R.id.pro_choose_layout, "field 'proChooseLayout'", LinearLayout.class);
    // buttonSend is typed as Button, so the view under button_send must be a Button or a subclass
    // of it.
    target.buttonSend = Utils.findRequiredViewAsType(source, R.id.button_send, "field 'buttonSend'", Button.class);
    target.tvChoosePro = Utils.findRequiredViewAsType(source, R.id.tv_choose_pro, "field 'tvChoosePro'", TextView.class);
  }

  @Override
  public void unbind() {
    ProSendMessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imaegBack = null;
    target.tvTitle = null;
    target.etContent = null;
    target.addPicView = null;
    target.peopleRecycler = null;
    target.tvTextNum = null;
    target.choosePeople = null;
    target.proChooseLayout = null;
    target.buttonSend = null;
    target.tvChoosePro = null;
  }
}
