/*
 * Shows comment records in son_item rows, each giving the commenter's username and the comment
 * text. ButterKnife fills the holder's views when it is built, and each bind copies both strings
 * straight from the list item. Payload updates change nothing in the row.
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

class SonAdapter(context: Context, list: ArrayList<CommentInfo>) : BaseAdapter<CommentInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.son_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.sonName.text = info.username
        vh.sonContent.text = info.content
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH(item: View) : RecyclerView.ViewHolder(item) {
        @BindView(R.id.son_name1)
        lateinit var sonName: TextView

        @BindView(R.id.son_content)
        lateinit var sonContent: TextView

        /**
         * Binding in init means sonName and sonContent are set before any onBindViewHolder call;
         * reading them before bind would throw UninitializedPropertyAccessException.
         */
        init {
            ButterKnife.bind(this, item)
        }
    }
}
