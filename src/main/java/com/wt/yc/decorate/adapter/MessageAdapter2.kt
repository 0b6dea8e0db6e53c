/*
 * Shows the CommentInfo2 items in BaseAdapter's list as message_item rows. VH resolves a row's
 * views once, when onCreateView inflates it. After that, onBindViewHolder reads the item at the
 * position from the list and onUpdateHolder reads one out of a Bundle payload, and both hand it to
 * showDate to lay out its fields.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.CommentInfo2
import com.xin.lv.yang.utils.utils.BitmapUtil

class MessageAdapter2(context: Context, list: ArrayList<CommentInfo2>) : BaseAdapter<CommentInfo2>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.message_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val commentInfo = list[position]
        showDate(vh, commentInfo)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // payloads[0] must be a Bundle carrying a parcelable CommentInfo2 at key "name", and a
        // different type or a missing entry throws. Later payloads are ignored, and position is
        // not used.
        val b = payloads[0] as Bundle
        val commentInfo = b.getParcelable<CommentInfo2>("name")
        showDate(holder as VH, commentInfo!!)
    }

    private fun showDate(vh: VH, info: CommentInfo2) {
        // The theme's 14sp comes back first, as a recycled row may have been shrunk.
        vh.messageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        when (info.type) {
            // For types 1 and 2 the title is project_name, userfz and username joined by hyphens,
            // for example "A-B-C".
            1 -> vh.messageTitle.text = StringBuilder().append(info.project_name).append("-").append(info.userfz).append("-").append(info.username).toString()
            2 -> vh.messageTitle.text = StringBuilder().append(info.project_name).append("-").append(info.userfz).append("-").append(info.username).toString()
            3 -> vh.messageTitle.text = info.title
            else -> {
                // Unknown types leave an empty title at 5dp, which the 14sp reset at the top of
                // this method reverses on the next bind.
                vh.messageTitle.text = ""
                vh.messageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5f)
            }

        }
        vh.tvProAddress.text = "项目地址: ${info.address}"

        // Time falls back in order: the times string if it is non-empty, then update_time
        // formatted as a year-month-day date when it is not 0, else nothing.
        if (info.times != null && info.times != "") {
            vh.messageTime.text = info.times
        } else if (info.update_time != 0L) {
            vh.messageTime.text = BitmapUtil.longToTime(info.update_time, "yyyy年MM月dd日")
        } else {
            vh.messageTime.text = ""
        }
        val len = info.is_see

        // A non-empty see_person overrides is_see and marks the row read. Only is_see 0 and 1 are
        // handled; for example, is_see 2 changes neither the marker nor the content, so the
        // recycled row keeps its old values.
        if (info.see_person != "") {
            vh.readImage.visibility = View.GONE   //已读
            vh.messageContent.text = "已读: " + info.content
        } else if (len == 0) {
            vh.readImage.visibility = View.VISIBLE
            vh.messageContent.text = "未读: " + info.content
        } else if (len == 1) {
            vh.readImage.visibility = View.GONE
            vh.messageContent.text = "已读: " + info.content
        }

        val imgarr = info.imgarr
        if (imgarr != null) {
            // The grid has three columns and gets a new ImageAdapter on every bind, and turning
            // off nested scrolling keeps it from scrolling inside the outer list. A null imgarr
            // hides the grid, but an empty one does not.
            vh.messageRecyclerView.visibility = View.VISIBLE
            vh.messageRecyclerView.layoutManager = GridLayoutManager(context, 3)
            vh.messageRecyclerView.isNestedScrollingEnabled = false
            vh.messageRecyclerView.adapter = ImageAdapter(context, imgarr, 2)
        } else {
            vh.messageRecyclerView.visibility = View.GONE
        }

    }


    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val messageImage: ImageView
        val messageTitle: TextView
        val messageTime: TextView
        val messageContent: TextView
        val readImage: ImageView
        val messageRecyclerView: RecyclerView
        val tvProAddress: TextView

        init {
            this.messageImage = view.findViewById<ImageView>(R.id.message_image)
            this.messageTitle = view.findViewById<TextView>(R.id.message_title)
            this.messageTime = view.findViewById<TextView>(R.id.message_time)
            this.messageContent = view.findViewById<TextView>(R.id.message_content)
            this.readImage = view.findViewById<ImageView>(R.id.read_image)
            this.messageRecyclerView = view.findViewById(R.id.message_recycler_view)
            this.tvProAddress = view.findViewById(R.id.tvProAddress)
        }
    }
}
