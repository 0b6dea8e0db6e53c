/*
 * Lists comment items as one recycler_text_item row each, showing only the item's title.
 * onUpdateHolder does nothing, so a payload update leaves the row as it was.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.CommentInfo

class MuBanAdapter(context: Context, list: ArrayList<CommentInfo>) : BaseAdapter<CommentInfo>(context, list) {


    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.recycler_text_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VH).textView.text = list[position].title
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }


    inner class VH(item: View) : RecyclerView.ViewHolder(item) {
        @BindView(R.id.tv_recycler_view_item)
        lateinit var textView: TextView

        init {
            // ButterKnife fills the lateinit textView here through the generated binding, and it
            // fails at once if the row has no TextView with that id.
            ButterKnife.bind(this, item)
        }
    }
}
