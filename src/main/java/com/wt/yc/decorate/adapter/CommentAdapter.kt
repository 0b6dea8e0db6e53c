/*
 * Shows comments in a RecyclerView, one row per CommentInfo with an avatar, a name and the text.
 * Each row is inflated from the comment_item layout, and the VH holder gets its views through
 * ButterKnife. onBindViewHolder then fills those views from the list entry at that position.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.util.Config
import com.xin.lv.yang.utils.utils.ImageUtil

class CommentAdapter(context: Context, list: ArrayList<CommentInfo>) :
        BaseAdapter<CommentInfo>(context, list) {


    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.comment_item, parent, false)
        return VH(view)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        //头像
        @BindView(R.id.comment_head)
        lateinit var head: ImageView
        //名字
        @BindView(R.id.comment_name)
        lateinit var name: TextView

        //内容
        @BindView(R.id.comment_content)
        lateinit var content: TextView

        /**
         * Binding in init sets the lateinit views before onBindViewHolder reads them.
         */
        init {
            ButterKnife.bind(this, view)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.name.text = info.username
        vh.content.text = info.content
        // The avatar address is Config.IP with the comment's icon path appended, loaded as a
        // circle.
        ImageUtil.loadCircleImage(context, Config.IP + info.icon, 0, vh.head)
    }

    /**
     * The body is empty, so any call with payloads leaves the row's views as they are.
     */
    override fun onUpdateHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>
    ) {

    }

}
