/*
 * Binds MuBanAdapter.VH's textView to the view with id tv_recycler_view_item, and fails at
 * construction if that view is missing or is not a TextView. unbind clears that field and the
 * stored holder, and a second call to unbind throws.
 */
package com.wt.yc.decorate.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

// Class name must stay as is: ButterKnife finds the binding by "<holder class>_ViewBinding".
public final class MuBanAdapter$VH_ViewBinding implements Unbinder {
    private MuBanAdapter.VH target;

    @UiThread
    public MuBanAdapter$VH_ViewBinding(MuBanAdapter.VH target, View view) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(view, R.id.tv_recycler_view_item, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        MuBanAdapter.VH target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textView = null;
    }
}
