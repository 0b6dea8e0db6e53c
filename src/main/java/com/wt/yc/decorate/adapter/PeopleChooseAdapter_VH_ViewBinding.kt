/*
 * Attaches the check box and title of a PeopleChooseAdapter.VH holder by id and throws, naming the
 * field, when either view is missing or has the wrong type.
 */
package com.wt.yc.decorate.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.annotation.UiThread

import butterknife.Unbinder
import butterknife.internal.Utils

import com.wt.yc.decorate.R

class `PeopleChooseAdapter$VH_ViewBinding` : Unbinder {
    private var target: PeopleChooseAdapter.VH? = null
    @UiThread
    constructor(target: PeopleChooseAdapter.VH, view: View) {
        this.target = target
        target.checkBox = Utils.findRequiredViewAsType(view, R.id.item_check_box1, "field 'checkBox'", CheckBox::class.java)
        target.tvText = Utils.findRequiredViewAsType(view, R.id.tv_text, "field 'tvText'", TextView::class.java)
    }
    /**
     * Clears only the holder reference; calling it again throws.
     */
    override fun unbind() {
        if (target == null) throw IllegalStateException("Bindings already cleared.")
        target = null
    }
}
