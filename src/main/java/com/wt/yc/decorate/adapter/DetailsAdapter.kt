/*
 * Shows comment details in a RecyclerView, where each CommentInfo row has an avatar, a name, a
 * time, the text, a grid of pictures and a nested list of replies. Full binds and payload updates
 * both go through showData. showData parses the picture list and the replies from JSON strings
 * held in the comment and sets every view of the row. Tapping a picture opens ShowPicActivity with
 * all of that comment's pictures. Taps on tv_ping and tv_share go to the OnPingClickListener.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Nullable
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
import com.wt.yc.decorate.util.Config
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.ImageUtil

class DetailsAdapter(context: Context, list: ArrayList<CommentInfo>) :
    BaseAdapter<CommentInfo>(context, list) {
    fun setPingListener(ping: OnPingClickListener) {
        this.pingClickListener = ping
    }

    /**
     * This must be assigned through setPingListener before any reply or share tap, because reading
     * an unset lateinit property throws.
     */
    lateinit var pingClickListener: OnPingClickListener

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.details_item, parent, false)
        return VH(view)
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //名称
        @Nullable
        @BindView(R.id.user_name)
        lateinit var userName: TextView

        @BindView(R.id.tv_share)
        lateinit var tvShare: TextView

        //时间
        @BindView(R.id.user_time1)
        lateinit var userTime: TextView

        //头像
        @BindView(R.id.user_head)
        lateinit var userHead: ImageView

        //内容
        @BindView(R.id.tv_content)
        lateinit var tvContent: TextView

        //图片集合
        @Nullable
        @BindView(R.id.recyclerView)
        lateinit var recyclerView: RecyclerView

        //子评论List
        @BindView(R.id.son_list_recycler)
        lateinit var sonListRecycler: RecyclerView

        @Nullable
        @BindView(R.id.tv_ping)
        lateinit var tvPing: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val o = list[position]
        showData(vh, o)
    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is used, and it must be a Bundle whose "name" entry holds the
        // updated CommentInfo, or the cast throws.
        val bundle = payloads[0] as Bundle
        val commentInfo = bundle.getParcelable<Parcelable>("name") as CommentInfo
        val vh = holder as VH
        showData(vh, commentInfo)
    }

    private fun showData(vh: VH, commentInfo: CommentInfo) {
        // Each grid row holds four pictures. The layout manager and a fresh ImageAdapter are set
        // on every bind, so a recycled row shows only this comment's pictures.
        vh.recyclerView.layoutManager = GridLayoutManager(context, 4)
        val picArr = ArrayList<String>()
        val image = commentInfo.image
        // The image field is a JSON array of strings, so ["a.jpg","b.jpg"] gives two cells. Null,
        // an empty string or the literal text "null" give an empty grid.
        if (!image.isNullOrEmpty() && image != "null") {
            val type = object : TypeToken<List<String>>() {}.type
            picArr.addAll(Gson().fromJson(image, type))
        }
        vh.recyclerView.isNestedScrollingEnabled = false
        val imageAdapter = ImageAdapter(context, picArr, 2)
        vh.recyclerView.adapter = imageAdapter
        imageAdapter.setListener(object : ItemClickListener {
            // Every picture tap opens the viewer with the whole list, and the tapped position is
            // not passed on.
            override fun onItemClick(position: Int) {
                val intent = Intent(context, ShowPicActivity::class.java)
                intent.putStringArrayListExtra("list", picArr)
                context.startActivity(intent)
            }

            override fun onLongClick(position: Int) {

            }
        })

        val sonList = commentInfo.sonList
        // sonList holds the replies as a JSON array of CommentInfo, and each reply is shown as a
        // SonAdapter row.
        if (!sonList.isNullOrEmpty() && sonList != "null") {
            vh.sonListRecycler.layoutManager = LinearLayoutManager(context)
            vh.sonListRecycler.isNestedScrollingEnabled = false
            val type = object : TypeToken<ArrayList<CommentInfo>>() {}.type
            val list = Gson().fromJson<ArrayList<CommentInfo>>(sonList, type)
            vh.sonListRecycler.adapter = SonAdapter(context, list)
        } else {
            // A recycled row drops the replies of the comment it showed before.
            vh.sonListRecycler.adapter = null
        }

        vh.tvPing.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is read at tap time, so it follows moves. It is
                // RecyclerView.NO_POSITION if the row has left the adapter.
                if (pingClickListener != null) pingClickListener!!.onPing(vh.adapterPosition)
            }
        })

        vh.tvShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pingClickListener.onShare(vh.adapterPosition)
            }
        })

        //头像
        ImageUtil.loadCircleImage(context, Config.IP + commentInfo.icon, R.mipmap.ic_launcher,vh.userHead)
        //名字
        vh.userName.text = commentInfo.username
        //时间
        vh.userTime.text = BitmapUtil.longToTime(commentInfo.create_time, "yyyy-MM-dd HH:mm:ss")
        //内容
        vh.tvContent.text = commentInfo.content
    }

    /**
     * Callbacks for the reply and share taps, each given the row's adapter position.
     */
    interface OnPingClickListener {
        fun onPing(position: Int)
        fun onShare(position: Int)
    }
}
