/*
 * Fills a RecyclerView list with comment entries: each row shows a title, the content and a date,
 * followed by the replies decoded from a JSON string on the entry. onCreateView inflates
 * my_comment_item and wraps it in VH, whose init binds the four views through ButterKnife.
 * onBindViewHolder then fills those views for the entry at that position. The reply container is
 * cleared and rebuilt with one inflated ping_item view per reply on every bind.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.CommentInfo
import com.xin.lv.yang.utils.utils.BitmapUtil

/**
 * 我的评论列表---adapter
 */
class MyCommentAdapter(context: Context, list: ArrayList<CommentInfo>) :
    BaseAdapter<CommentInfo>(context, list) {
    /**
     * Left empty, so payload-based partial updates change nothing in the row.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            inflater.inflate(R.layout.my_comment_item, parent, false)
        return VH(
            view
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on every holder coming from onCreateView, which only ever returns VH.
        val vh: MyCommentAdapter.VH = holder as VH
        //每一条数据的实体
        val info = list[position]

        vh.tvPro.text = info.title
        vh.tvContent.text = info.content
        // Only the day is kept, so a create_time at any hour of one day shows the same text, for
        // example "2020-01-05".
        vh.tvTime.text = BitmapUtil.longToTime(info.create_time, "yyyy-MM-dd")
        val sonList: String = info.sonList
        Log.i("result", "二级评论数据----$sonList")
        // 复用的item可能还留着上一条数据的二级评论
        vh.tvPingLinear.removeAllViews()
        // Decoding is attempted only for a non-empty string whose first character is '['. An
        // object, plain text or a leading space leaves the container empty.
        if (sonList != "" && sonList.startsWith("[")) {
            //解析出二级评论列表
            var list2: List<CommentInfo> = Gson().fromJson(
                sonList, object : TypeToken<List<CommentInfo>>() {}.type
            )
            Log.i("result", "评论列表长度----${list2.size}")
            for (i in list2.indices) {
                val reply = list2[i]
                val t_view: View =
                    LayoutInflater.from(context).inflate(R.layout.ping_item, null)
                val tv_ping_content: TextView = t_view.findViewById<TextView>(R.id.tv_ping_content)
                val tv_ping_time: TextView = t_view.findViewById<TextView>(R.id.tv_ping_time)
                tv_ping_content.setText(reply.content)
                tv_ping_time.setText(
                    BitmapUtil.longToTime(
                        reply.create_time, "yyyy-MM-dd"
                    )
                )

                //将动态添加的view添加到布局中去
                vh.tvPingLinear.addView(t_view)
            }
        }

    }

    /**
     * 创建ViewHolder  用于缓存item中的view控件
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        @BindView(R.id.my_comment_pro)
        lateinit var tvPro: TextView

        @BindView(R.id.my_comment_content)
        lateinit var tvContent: TextView

        @BindView(R.id.my_comment_time)
        lateinit var tvTime: TextView

        @BindView(R.id.ping_comment_content)
        lateinit var tvPingLinear: LinearLayout

        /**
         * Binding runs in the constructor, so the lateinit fields are set before any
         * onBindViewHolder reads them.
         */
        init {
            ButterKnife.bind(this, view)
        }
    }
}
