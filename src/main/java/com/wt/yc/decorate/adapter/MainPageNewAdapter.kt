/*
 * Binds CommentInfo entries to main_new_item rows. showData fills in the title, address, creation
 * time, content text and first picture for each position. The comment count always shows "0", and
 * payload updates are ignored, so a row changes only on a full bind.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.view.CircleImageView
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.ImageUtil

import java.util.ArrayList

class MainPageNewAdapter(context: Context, list: ArrayList<CommentInfo>) :
    BaseAdapter<CommentInfo>(context, list) {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = list[position]
        // The cast holds because onCreateView only ever returns VH.
        showData(holder as VH, info)
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.main_new_item, parent, false)
        return VH(view)
    }

    private fun showData(vh: VH, info: CommentInfo) {
        vh.name.text = info.title
        // Uses the same "项目地址:" label prefix as MainPageAdapter.
        vh.address.text = "项目地址:" + info.address
        vh.pingNum.text = "0"//评论数量
        // create_time goes through BitmapUtil.longToTime with a pattern that includes hours and
        // minutes, the same format MainPageAdapter uses.
        vh.tvTime.text = BitmapUtil.longToTime(info.create_time, "yyyy/MM/dd HH:mm")
        vh.content.text = info.content
        val img = info.img
        // Only img[0] is loaded, as a path appended to Config.IP. When img is null or empty,
        // imagePic is cleared of what a recycled row last showed.
        if (img != null && img.size != 0) {
            val url = Config.IP + img[0]
            ImageUtil.getInstance()
                .loadImageNoTransformation(context, vh.imagePic, 0, url)
        } else {
            vh.imagePic.setImageDrawable(null)
        }
    }


    /**
     * Ignores the payloads, leaving the row as it was last bound.
     */
    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
    }


    /**
     * Holds the row's seven child views, found once when the row is inflated so that every bind
     * reuses them.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val imageHead = view.findViewById<CircleImageView>(R.id.message_image)
        val name = view.findViewById<TextView>(R.id.item_name)
        val pingNum = view.findViewById<TextView>(R.id.item_ping)
        val content = view.findViewById<TextView>(R.id.message_content)
        val imagePic = view.findViewById<ImageView>(R.id.pic_image_view)
        val address = view.findViewById<TextView>(R.id.tvAddress)
        val tvTime = view.findViewById<TextView>(R.id.item_time)
    }
}
