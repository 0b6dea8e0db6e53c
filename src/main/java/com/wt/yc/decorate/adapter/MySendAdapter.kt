/*
 * Fills each row of a list of the user's posted CommentInfo entries with the address, title, time,
 * text, a four-column picture grid and a list of replies. Both nested lists are stored on the
 * entry as JSON strings and are parsed with Gson on every bind into a new ImageAdapter or
 * CommentAdapter. A full bind takes the entry from the shared list by position, and a payload
 * update takes a replacement entry from a Bundle. Both paths end in showDate, so a row looks the
 * same either way.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.activity.ShowPicActivity
import com.wt.yc.decorate.info.CommentInfo
import com.xin.lv.yang.utils.utils.BitmapUtil

import java.util.ArrayList

class MySendAdapter(context: Context, list: ArrayList<CommentInfo>) : BaseAdapter<CommentInfo>(context, list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateView only returns V.
        var vh = holder as V
        showDate(vh, list[position])
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = inflater.inflate(R.layout.my_send_item, parent, false)
        return V(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Expects at least one payload, the first being a Bundle with the updated CommentInfo
        // stored as a Parcelable under "name"; position and the shared list are not read.
        var bundle = payloads[0] as Bundle
        var item = bundle.getParcelable("name") as CommentInfo
        showDate(holder as V, item)
    }

    /**
     * Sets every view and either sets or clears both nested adapters, so a recycled row keeps
     * nothing from the entry it showed before.
     */
    private fun showDate(vh: V, info: CommentInfo) {
        vh.tvSendAddress.text = "项目地址: ${info.address}"
        //图片
        vh.picRecyclerView.layoutManager = GridLayoutManager(context, 4)
        vh.picRecyclerView.isNestedScrollingEnabled = false
        // image must be a JSON array of strings, e.g. ["a.jpg","b.jpg"] yields two grid cells;
        // null or an empty string skips parsing.
        if (info.image != null && info.image != "") {
            var type1 = object : TypeToken<List<String>>() {}.type
            var pictures = Gson().fromJson<ArrayList<String>>(info.image, type1)
            var imageAdapter = ImageAdapter(context, pictures, 2)
            vh.picRecyclerView.adapter = imageAdapter
            imageAdapter.setListener(object : ItemClickListener {
                override fun onLongClick(position: Int) {
                }

                override fun onItemClick(position: Int) {
                    var intent = Intent(context, ShowPicActivity::class.java)
                    // Sends this entry's whole picture list under "list", whichever cell was
                    // tapped.
                    intent.putStringArrayListExtra("list", pictures)
                    context.startActivity(intent)
                }

            })
        } else {
            vh.picRecyclerView.adapter = null
        }
        //评论
        vh.commentRecyclerView.layoutManager = LinearLayoutManager(context)
        vh.commentRecyclerView.isNestedScrollingEnabled = false
        vh.tvName.text = info.title
        vh.tvTime.text = BitmapUtil.longToTime(info.create_time, "yyyy-MM-dd HH:mm:ss")
        vh.tvContent.text = info.content
        // The literal text "null" also counts as no replies, so it never reaches Gson.
        if (info.sonList != null && info.sonList != "" && info.sonList != "null") {
            var type = object : TypeToken<ArrayList<CommentInfo>>() {}.type
            var replies = Gson().fromJson<ArrayList<CommentInfo>>(info.sonList, type)
            var adapter2 = CommentAdapter(context, replies)
            vh.commentRecyclerView.adapter = adapter2
        } else {
            vh.commentRecyclerView.adapter = null
        }
    }

    /**
     * The lateinit fields are filled by ButterKnife.bind in init, so every id must exist in
     * my_send_item.
     */
    inner class V(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.tv_send_name1)
        lateinit var tvName: TextView

        @BindView(R.id.tv_send_time)
        lateinit var tvTime: TextView

        @BindView(R.id.tv_send_content)
        lateinit var tvContent: TextView

        @BindView(R.id.pic_recycler)
        lateinit var picRecyclerView: RecyclerView

        @BindView(R.id.comment_recycler)
        lateinit var commentRecyclerView: RecyclerView

        @BindView(R.id.tvSendAddress)
        lateinit var tvSendAddress: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }
}
