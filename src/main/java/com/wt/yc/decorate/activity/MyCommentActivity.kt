/*
 * Lists the user's comments page by page, optionally limited to a start and end date. Every
 * request goes through send.getMyCommentList with the current page, a page size of 10 and a date
 * pair, and the reply comes back as a string to handler on the main thread. The handler parses
 * each entry into a CommentInfo, appends it to list and advances page, so the next load asks for
 * the following page. Pull-to-refresh and the filter button clear list and reset page to 1 before
 * asking again, while load-more keeps both.
 */
package com.wt.yc.decorate.activity

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.MyCommentAdapter
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import java.util.ArrayList
import java.util.Calendar

import org.json.JSONObject

class MyCommentActivity :ProActivity() {
    /**
     * Next page to request; it rises by one only when a reply brings at least one entry, so after
     * an empty reply the next load asks for the same page again.
     */
    var page=1
    val limit=10
    lateinit var dateDialog: Dialog
    /**
     * Bound to the main looper so the list and view updates run on the UI thread, whichever thread
     * posts the reply.
     */
    private val handler=object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // msg.obj must be the reply string; it is cast before what is checked.
            val result=msg!!.obj as String
            Log.i("result","----"+result)
            when(msg.what){
                // Only what == Config.GET_MY_COMMENT is handled; other messages are logged and dropped.
                Config.GET_MY_COMMENT->{
                    // Stops the spinner for every reply of this kind; when code is not SUCCESS
                    // nothing else changes.
                    findViewById<CustomSwipeRefreshView>(R.id.swipe_refresh_layout).isRefreshing=false
                    val json=JSONObject(result)
                    when(json.optInt("code")){
                        Config.SUCCESS->{
                            val array=json.optJSONArray("result")
                            // A missing or empty result array only shows a toast; page and list
                            // stay as they are.
                            if (array==null||array.length()==0){
                                showToastShort("无更多数据")
                            }else{
                                page+=1
                                for (i in 0..array.length()-1){
                                    val jsonStr=array.optString(i)
                                    val data=gson.fromJson(jsonStr,CommentInfo::class.java)
                                    // son_list is read as raw text from the same entry and stored
                                    // only when it is neither empty nor "null"; otherwise sonList
                                    // stays as gson parsed it.
                                    val son=array.optJSONObject(i).optString("son_list")
                                    if (son!=null&&son!=""&&son!="null"){
                                        data.sonList=son
                                    }
                                    list.add(data)
                                }
                                // The adapter is built over the accumulated list once, and told
                                // of each later batch, so the list keeps its place.
                                if (adapter == null) initAdapter() else adapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the first non-empty reply; later replies only notify, since the adapter holds this
     * same list object.
     */
    private fun initAdapter() {
        adapter= MyCommentAdapter(this,list)
        findViewById<RecyclerView>(R.id.my_send_recycler_view).adapter=adapter
    }

    var list=ArrayList<CommentInfo>()
    var adapter:MyCommentAdapter?=null
    // Start and end dates of the first page shown, which load more sends again.
    var dates= arrayOf("","")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_send_message_layout)
        findViewById<TextView>(R.id.tv_title).text="我的评论"
        findViewById<ImageView>(R.id.image_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })
        findViewById<RecyclerView>(R.id.my_send_recycler_view).layoutManager=LinearLayoutManager(this)
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
            showDate(1)
            }

        })
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                showDate(2)
            }

        })
        findViewById<Button>(R.id.kan_bt).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // An empty text is taken to mean that no date was chosen for that end.
                val start=findViewById<TextView>(R.id.tv_start_time).text.toString()
                val end=findViewById<TextView>(R.id.tv_end_time).text.toString()
                if (start==""){
                    showToastShort("请选择开始时间")
                }else if (end==""){
                    showToastShort("请选择结束时间")
                }else{
                    // The filtered list replaces the shown one, starting again from page 1.
                    list.clear()
                    adapter?.notifyDataSetChanged()
                    page=1
                    dates= arrayOf(start,end)
                    send.getMyCommentList(Share.getUid(this@MyCommentActivity),page,
                        limit,start,end,handler)
                }
            }

        })
        // The first load is unfiltered, matching the initial empty dates.
        send.getMyCommentList(Share.getUid(this),page,limit,"","",handler)
        findViewById<CustomSwipeRefreshView>(R.id.swipe_refresh_layout).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Clearing and resetting before the request makes the reply replace the list
                // instead of extending it. Refresh sends empty dates, and load the dates of the
                // first page shown.
                list.clear()
                adapter?.notifyDataSetChanged()
                page=1
                dates= arrayOf("","")
                send.getMyCommentList(Share.getUid(this@MyCommentActivity),page,limit,"","",handler)
            }

        })
        // Sends the stored page and dates unchanged; the handler advances page only if the reply
        // has entries.
        findViewById<CustomSwipeRefreshView>(R.id.swipe_refresh_layout).setOnLoadListener(object :CustomSwipeRefreshView.OnLoadListener{
            override fun onLoad() {
                send.getMyCommentList(Share.getUid(this@MyCommentActivity),page,limit,dates[0],dates[1],handler)
            }

        })
    }

    /**
     * code 1 writes the start view and 2 the end view. The picker opens on today, and the first
     * change of year, month or day writes that date and dismisses the dialog, so choosing a day in
     * another month takes two openings. dateDialog is assigned before show, so it is set by the
     * time the listener runs.
     */
    private fun showDate(code:Int) {
        val calendar= Calendar.getInstance()
        val datePickView= DatePicker(this)
        datePickView.setCalendarViewShown(false) // 不显示日历视图
        datePickView.init(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            object :DatePicker.OnDateChangedListener{
                override fun onDateChanged(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    when(code){
                        1->{
                            // month is 0-based, hence the +1.
                            findViewById<TextView>(R.id.tv_start_time).text="$year-${month+1}-$dayOfMonth"
                        }
                        2->{
                            findViewById<TextView>(R.id.tv_end_time).text="$year-${month+1}-$dayOfMonth"
                        }
                    }
                    dateDialog.dismiss()
                }

            })
        val builder= AlertDialog.Builder(this)
        builder.setView(datePickView)
        dateDialog= builder.create()
        dateDialog.show()
    }
}
