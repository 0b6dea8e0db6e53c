/*
 * Shows a paged list of check-in records, fetched through `send.getCheckInList` and parsed in a
 * main-thread handler. Reset paths (first load in onResume, pull to refresh, date filter, search)
 * clear both lists, set page to 1 and store the filter. The handler then rebuilds the adapter.
 * Load more raises the page, resends the stored filter and has the handler append rows by diffing.
 * The `isLoad` flag, set before each request, tells the handler which of these two paths a reply
 * belongs to.
 */
package com.wt.yc.decorate.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.DatePicker

import androidx.recyclerview.widget.LinearLayoutManager

import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.CheckSignAdapter
import com.wt.yc.decorate.info.CheckInInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.adapter.AdapterCallBack
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import java.util.Calendar

import kotlinx.android.synthetic.main.fa_layout.*

import org.json.JSONObject

class CheckInActivity: ProActivity(){

    /**
     * Bound to the main looper, so the reply code can touch views. It expects `msg.obj` to be the
     * JSON text of the reply, and only `GET_CHECK_IN` is handled.
     */
    private val handler = object:Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            val result = msg.obj as String
            Log.i("result","结果-----$result")
            when(msg.what){
                Config.GET_CHECK_IN->{
                    // Both the loading dialog and the refresh spinner are cleared before the reply
                    // code is checked, so a failed reply still stops them.
                    removeLoadDialog()
                    val refreshView = findViewById<CustomSwipeRefreshView>(R.id.swipe_refresh_view)
                    refreshView.isRefreshing = false
                    val obj = JSONObject(result)
                    if(obj.optInt("code") == Config.SUCCESS){
                        val jsonArray = obj.optJSONArray("result")
                        val arr = ArrayList<CheckInInfo>()
                        if(null != jsonArray){
                            // A present but empty array gives the range 0..-1, which runs no
                            // iterations. A first page then gets an empty adapter.
                            for(index in 0..(jsonArray.length() - 1)){
                                val o = jsonArray.optJSONObject(index)
                                // Gson parses each element's own JSON text. `imgarr` is read from
                                // the same element and is copied over the parsed `img` only when
                                // it has content; a JSON null reads back here as the text "null",
                                // so that text is rejected too.
                                val reg = jsonArray.optString(index)
                                val imgArr = o.optString("imgarr")
                                val checkInInfo = gson.fromJson<CheckInInfo>(reg,CheckInInfo::class.java)
                                if(null != imgArr && imgArr != "" && imgArr != "null") {
                                    checkInInfo.img = imgArr
                                }
                                arr.add(checkInInfo)
                            }
                            // The flag is set by whichever request was sent last: true for load
                            // more (append via diff), false for every reset path (new adapter).
                            if(isLoad){
                                updateData(arr)
                            }else{
                                initAdapter(arr)
                            }
                        }else{
                            showToastShort("无更多数据")
                            // This undoes the page increment made by load-more, so the next load
                            // asks for the same page again. A first page has nothing to undo.
                            if (isLoad) page--
                        }
                    }
                }
            }
        }

    }

    /**
     * True only between a load-more request and its reply handling; every reset path sets it back
     * to false.
     */
    var isLoad = false

    /**
     * Taken from the launching intent and passed on to the adapter; it also chooses the title and
     * `type`.
     */
    var code = 0

    /**
     * Sent as the first argument of every list request: 2 when `code` is 1, otherwise 1.
     */
    var type = 0

    /**
     * `target` 1 writes the chosen date into the start field and 2 into the end field; any other
     * value only closes the dialog.
     */
    private fun showDate(target: Int){
        val instance = Calendar.getInstance()
        val datePicker = DatePicker(this)
        datePicker.calendarViewShown = false
        val year = instance.get(Calendar.YEAR)
        val month = instance.get(Calendar.MONTH)
        val day = instance.get(Calendar.DAY_OF_MONTH)
        // `Calendar.MONTH` counts from 0, so the month index 0 is written as "1", and no number is
        // zero-padded. If the picker is never touched, confirming writes today's date.
        var startStr = "$year-${month + 1}-$day"
        datePicker.init(instance.get(Calendar.YEAR),
                instance.get(Calendar.MONTH),
                instance.get(Calendar.DAY_OF_MONTH)) { _, mYear, monthOfYear, dayOfMonth ->
            startStr = "$mYear-${monthOfYear + 1}-$dayOfMonth"
        }
        val dialog = AlertDialog.Builder(this)
        dialog.setView(datePicker)
                .setPositiveButton("确定",DialogInterface.OnClickListener{_, _ ->
                    when(target){
                        1->{
                            tv_start_time.setText(startStr)
                        }
                        2->{
                            tv_end_time.setText(startStr)
                        }
                    }
                    // `dateDialog` is assigned just below, before `show`, so the button closes the
                    // dialog built in this same call.
                    dateDialog.dismiss()
                })
                .setNegativeButton("取消", DialogInterface.OnClickListener { _, _ ->

                })
        dateDialog = dialog.create()
        dateDialog.show()
    }

    lateinit var dateDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fa_layout)
        code = intent.getIntExtra("code",0)
        if(code == 1){
            tv_title.setText("我的签到日志")
            type = 2
        }else{
            tv_title.setText("签到日志")
            type = 1
        }
        image_back.setOnClickListener {
            finish()
        }
        fa_recycler_view.layoutManager = LinearLayoutManager(this)

        kan_bt.setOnClickListener {
            val start = tv_start_time.text.toString()
            val end = tv_end_time.text.toString()
            isLoad = false
            page = 1
            list.clear()
            // The adapter was built over `list`, so it is told the rows are gone before the new
            // reply arrives.
            adapter?.notifyDataSetChanged()
            // The date filter and the search text are never sent together, and each restarts from
            // page 1. Load more keeps asking with the filter last sent.
            moreList.clear()
            filter = arrayOf(start, end, "")
            send.getCheckInList(type,Share.getUid(this),page,limit,start,end,"",handler)
        }

        bt_search.setOnClickListener {
            val search = et_search.text.toString()
            isLoad = false
            page = 1
            list.clear()
            adapter?.notifyDataSetChanged()
            moreList.clear()
            filter = arrayOf("", "", search)
            send.getCheckInList(type,Share.getUid(this),page,limit,"","",search,handler)
        }

        tv_start_time.setOnClickListener {
           showDate(1)
        }

        tv_end_time.setOnClickListener {
            showDate(2)
        }

        // Refresh drops any date or search filter, so later load-more calls page through the
        // unfiltered list.
        swipe_refresh_view.setOnRefreshListener {
            isLoad = false
            list.clear()
            adapter?.notifyDataSetChanged()
            moreList.clear()
            page = 1
            filter = arrayOf("", "", "")
            send.getCheckInList(type,Share.getUid(this),page,limit,"","","",handler)
        }

        swipe_refresh_view.onLoadMore(fa_recycler_view, object : CustomSwipeRefreshView.OnLoadListener{
            override fun onLoad() {
                isLoad = true
                // The page is raised before sending, e.g. from 1 to 2 for the second page of 10.
                // The handler lowers it again when the reply has no array.
                page ++
                send.getCheckInList(type,Share.getUid(this@CheckInActivity),page,limit,filter[0],filter[1],filter[2],handler)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // This runs after `onCreate` and on each return to the activity, so the list always
        // restarts unfiltered from page 1. Only this path shows the loading dialog.
        isLoad = false
        page = 1
        list.clear()
        adapter?.notifyDataSetChanged()
        moreList.clear()
        filter = arrayOf("", "", "")
        showLoadDialog("正在获取")
        send.getCheckInList(type,Share.getUid(this),page,limit,"","","",handler)
    }

    /**
     * `moreList` collects every page loaded since the last reset and becomes the new list of the
     * diff. `list` is handed in as the old side.
     */
    private fun updateData(arr: ArrayList<CheckInInfo>){
        moreList.addAll(arr)
        adapter!!.update(moreList,object : AdapterCallBack<CheckInInfo>(list, moreList) {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].id == newList[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Returning false marks every item matched by `id` as changed, so each one gets
                // the payload below. That payload carries the new item under "name".
                return false
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val bundle = Bundle()
                bundle.putParcelable("name",newList[newItemPosition])
                return bundle
            }
        })
    }

    var adapter: CheckSignAdapter? = null

    /**
     * A new adapter is created for each first page, over `list`. `moreList` starts with the same
     * rows so later pages can be appended to it.
     */
    private fun initAdapter(arr: ArrayList<CheckInInfo>){
        list.addAll(arr)
        moreList.addAll(arr)
        adapter = CheckSignAdapter(this,list,code)
        fa_recycler_view.adapter = adapter
    }

    /**
     * Page size sent with every request.
     */
    val limit = 10

    /**
     * 1-based page number; every reset path sets it back to 1.
     */
    var page = 1

    /**
     * Start date, end date and search text of the first page shown, which load more sends again.
     */
    var filter = arrayOf("", "", "")

    /**
     * Rows of the first page, the list the current adapter was created with.
     */
    var list = ArrayList<CheckInInfo>()

    /**
     * All rows loaded since the last reset, first page included.
     */
    val moreList = ArrayList<CheckInInfo>()

}
