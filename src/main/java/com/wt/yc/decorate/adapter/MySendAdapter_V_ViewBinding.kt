/*
 * Attaches each view field of a MySendAdapter.V holder by looking the view up in the row by id and
 * casting it to the field's type. Utils.findRequiredViewAsType throws an exception naming the
 * field when a view is missing or has another type, so a layout that does not match fails as soon
 * as the binding is built.
 */
package com.wt.yc.decorate.adapter

import android.view.View
import android.widget.TextView

import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.wt.yc.decorate.R

class `MySendAdapter$V_ViewBinding` : Unbinder {
    private var target: MySendAdapter.V? = null
    @UiThread
    constructor(target: MySendAdapter.V, view: View){
        this.target = target
        target.tvName = Utils.findRequiredViewAsType(view, R.id.tv_send_name1, "field 'tvName'", TextView::class.java)
        target.tvTime = Utils.findRequiredViewAsType(view, R.id.tv_send_time, "field 'tvTime'", TextView::class.java)
        target.tvContent = Utils.findRequiredViewAsType(view, R.id.tv_send_content, "field 'tvContent'", TextView::class.java)
        target.picRecyclerView = Utils.findRequiredViewAsType(view, R.id.pic_recycler, "field 'picRecyclerView'", RecyclerView::class.java)
        target.commentRecyclerView = Utils.findRequiredViewAsType(view, R.id.comment_recycler, "field 'commentRecyclerView'", RecyclerView::class.java)
        target.tvSendAddress = Utils.findRequiredViewAsType(view, R.id.tvSendAddress, "field 'tvSendAddress'", TextView::class.java)
    }

    /**
     * Only drops the holder reference and leaves the view fields set; a second call throws
     * IllegalStateException.
     */
    override fun unbind() {
        if (target == null) throw IllegalStateException("Bindings already cleared.")
        target = null
    }
}
