/*
 * Copies seven views out of an inflated layout into the fields of a CaptureFragment, and later
 * clears them. The constructor looks up each id in the given root view and assigns the typed
 * result straight onto the fragment. unbind reverses this once, so the constructor must run first
 * and unbind at most once after it.
 */
package com.wt.yc.decorate.fragment;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

public final class CaptureFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and doubles as the already-cleared flag.
   */
  private CaptureFragment target;

  @UiThread
  public CaptureFragment_ViewBinding(CaptureFragment target, View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup throw IllegalStateException, with
    // the quoted field text in its message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.captureScanLine = Utils.findRequiredViewAsType(source, R.id.capture_scan_line, "field 'captureScanLine'", ImageView.class);
    target.capturePreview = Utils.findRequiredViewAsType(source, R.id.capture_preview, "field 'capturePreview'", SurfaceView.class);
    target.captureCropLayout = Utils.findRequiredViewAsType(source, R.id.capture_crop_layout, "field 'captureCropLayout'", RelativeLayout.class);
    target.captureContainter = Utils.findRequiredViewAsType(source, R.id.capture_containter, "field 'captureContainter'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CaptureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.imageBack = null;
    target.tvRight = null;
    target.captureScanLine = null;
    target.capturePreview = null;
    target.captureCropLayout = null;
    target.captureContainter = null;
  }
}
