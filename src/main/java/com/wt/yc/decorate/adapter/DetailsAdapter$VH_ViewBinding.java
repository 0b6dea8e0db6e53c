/*
 * Binds the eight views of a details row to a DetailsAdapter.VH holder and clears them on unbind.
 * tvPing, recyclerView and userName are looked up as optional, matching their @Nullable marks, so
 * a missing id leaves that field null. The other five views must exist with the right type, or the
 * constructor throws. unbind may run only once.
 */
package com.wt.yc.decorate.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wt.yc.decorate.R;

public final class DetailsAdapter$VH_ViewBinding implements Unbinder {
    private DetailsAdapter.VH target;

    @UiThread
    public DetailsAdapter$VH_ViewBinding(DetailsAdapter.VH target, View view) {
        this.target = target;
        // An optional lookup yields null instead of throwing when the row layout lacks the id.
        target.tvPing = Utils.findOptionalViewAsType(view, R.id.tv_ping, "field 'tvPing'", TextView.class);
        target.recyclerView = Utils.findOptionalViewAsType(view, R.id.recyclerView, "field 'recyclerView'",
                RecyclerView.class);
        target.userName = Utils.findOptionalViewAsType(view, R.id.user_name, "field 'userName'", TextView.class);
        // From here on each view is required: a missing id or a wrong type throws while the row is
        // being created.
        target.userTime = Utils.findRequiredViewAsType(view, R.id.user_time1, "field 'userTime'", TextView.class);
        target.userHead = Utils.findRequiredViewAsType(view, R.id.user_head, "field 'userHead'", ImageView.class);
        target.tvContent = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.sonListRecycler = Utils.findRequiredViewAsType(view, R.id.son_list_recycler, "field 'sonListRecycler'",
                RecyclerView.class);
        target.tvShare = Utils.findRequiredViewAsType(view, R.id.tv_share, "field 'tvShare'", TextView.class);
    }

    @Override
    public void unbind() {
        DetailsAdapter.VH target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind hit the exception above.
        this.target = null;
        target.tvPing = null;
        target.recyclerView = null;
        target.userName = null;
        target.userTime = null;
        target.userHead = null;
        target.tvContent = null;
        target.sonListRecycler = null;
        target.tvShare = null;
    }
}
