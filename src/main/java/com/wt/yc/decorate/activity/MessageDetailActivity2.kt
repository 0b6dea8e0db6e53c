/*
 * Shows one message taken from the launching intent: a CommentInfo2 under "name" and, optionally,
 * a list of image strings under "img". onCreate fills the address, sender, time and content views
 * from the info, choosing labels by its type, then lays the images out in a three-column grid
 * whose taps open ShowPicActivity. The back image closes the screen.
 */
package com.wt.yc.decorate.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.ImageAdapter1
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.info.CommentInfo2
import com.xin.lv.yang.utils.utils.BitmapUtil

/**
 *消息详情
 * */
class MessageDetailActivity2:ProActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_detail_layout)
        findViewById<TextView>(R.id.tv_title).text="消息详情"
        findViewById<ImageView>(R.id.image_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })
        // The launching screen must put a CommentInfo2 under "name"; the non-null cast fails
        // otherwise.
        val info=intent.getParcelableExtra("name")as CommentInfo2
        // An address that is empty or the literal text "null" shows as the bare label with nothing
        // after it.
        findViewById<TextView>(R.id.tvMessageAddress).text="项目地址: "+ when(info.address){
            "null","" ->{
                ""
            }
            else->{
                info.address
            }
        }
        // Type 3 gets no sender line and "消息" labels; every other type shows the sender and "发布"
        // labels.
        when(info.type){
            3->{
                findViewById<TextView>(R.id.tvMessageName).text=""
                findViewById<TextView>(R.id.tvMessageName).visibility= View.GONE
                // With no times text, update_time is formatted as year-month-day; an update_time
                // of 0 leaves the time view as the layout set it.
                if (info.times==null||info.times==""){
                    val update=info.update_time
                    if (update.toInt()!=0){
                        findViewById<TextView>(R.id.tvMessageTime).text="消息时间: "+
                                BitmapUtil.longToTime(update,"yyyy年MM月dd日")
                    }
                }else{
                    findViewById<TextView>(R.id.tvMessageTime).text="消息时间: "+info.times
                }
                findViewById<TextView>(R.id.tvMessageContent).text="消息内容: "+info.content
            }
            else->{
                // Joins three fields with hyphens, e.g. project "A", user "B" and userfz "C" give
                // "发布人: A-B-C".
                findViewById<TextView>(R.id.tvMessageName).text="发布人: "+ info.project_name+"-"+info.username+"-"+info.userfz
                findViewById<TextView>(R.id.tvMessageName).visibility= View.VISIBLE
                if (info.times==null||info.times==""){
                    val update=info.update_time
                    if (update.toInt()!=0){
                        findViewById<TextView>(R.id.tvMessageTime).text="发布时间: "+
                                BitmapUtil.longToTime(update,"yyyy年MM月dd日")
                    }
                }else{
                    findViewById<TextView>(R.id.tvMessageTime).text="发布时间: "+info.times
                }
                findViewById<TextView>(R.id.tvMessageContent).text="发布内容: "+info.content
            }
        }
        // A null list hides the grid; an empty list still shows it, with no cells.
        val arr=intent.getStringArrayListExtra("img")
        if (arr!=null){
            findViewById<RecyclerView>(R.id.messageRecyclerView).visibility=View.VISIBLE
            findViewById<RecyclerView>(R.id.messageRecyclerView).layoutManager=
                GridLayoutManager(this,3)
            val adapter=ImageAdapter1(this,arr,3)
            findViewById<RecyclerView>(R.id.messageRecyclerView).adapter=adapter
            // A tap opens ShowPicActivity with the whole list under "list"; a long press does
            // nothing here.
            adapter.setListener(object :ItemClickListener{
                override fun onItemClick(position: Int) {
                    val intent= Intent(this@MessageDetailActivity2,ShowPicActivity::class.java)
                    intent.putExtra("list",arr)
                    startActivity(intent)
                }

                override fun onLongClick(position: Int) {
                }
            })
        }else{
            findViewById<RecyclerView>(R.id.messageRecyclerView).visibility=View.GONE
        }
    }
}
