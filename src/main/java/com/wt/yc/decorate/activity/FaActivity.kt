/*
 * Shows a paged list of fine records, either all of them (type 1) or the user's own (type 2),
 * requested through send.getFaMoneyList and answered on the main-thread handler. The first page of
 * any query builds a fresh FaKuanAdapter over list. Load-more pages are appended to moreList and
 * pushed to the adapter as a diff. The date query, name search and swipe refresh each reset page
 * to 1, empty both lists and store their criteria in filter, and load more then bumps page and
 * resends that filter. isLoad, set before each request, tells the handler which path a reply
 * takes.
 */
package com.wt.yc.decorate.activity

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.FaKuanAdapter
import com.wt.yc.decorate.info.CheckInInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.adapter.AdapterCallBack
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import java.util.Calendar

import org.json.JSONObject

class FaActivity : ProActivity() {

    /**
     * Read when a reply arrives: true appends through updateData, false starts over through
     * initAdapter. Only load more sets it true; search, date query and refresh set it back to
     * false.
     */
    var isLoad: Boolean = false//是否是加载更多数据
    /**
     * Read from the "code" intent extra and sent with every request; it also picks the title, and
     * a value other than 1 or 2 keeps the layout's title.
     */
    var type: Int = 1//1为所有数据，2为我的信息
    var page = 1
    val limit = 10
    /**
     * list holds the first page and backs the adapter; moreList holds every page so far and is the
     * new side of each load-more diff.
     */
    var list = arrayListOf<CheckInInfo>()
    var moreList = arrayListOf<CheckInInfo>()
    // Start date, end date and name of the first page shown, which load more sends again.
    var filter = arrayOf("", "", "")

    private val handler = object : Handler(Looper.getMainLooper()) {//@desc:主线程
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Every message reaching this handler must carry a String in obj, or the cast throws;
            // only replies whose what equals Config.GET_FA_MONEY are acted on.
            val result = msg!!.obj as String
            Log.i("result", "罚款信息----$result")
            if (msg.what == Config.GET_FA_MONEY) {
                val refreshView = findViewById<CustomSwipeRefreshView>(R.id.swipe_refresh_view)
                // Stops the refresh spinner for every reply, whether it brought data, nothing or
                // an error code.
                refreshView.setRefreshing(false)
                var arr = ArrayList<CheckInInfo>()
                val json = JSONObject(result)
                val code = json.optInt("code")
                if (code == Config.SUCCESS) {
                    val resultStr = json.optString("result")
                    // An empty string or the text "null" counts as no more data.
                    if (resultStr != "" && resultStr != null && resultStr != "null") {//说明有数据
                        Log.i("result", "转义----$resultStr")
                        // The result may be a JSON array or one object; a single object becomes a
                        // one-item list, and text starting with neither leaves arr empty, which is
                        // still handed on.
                        if (resultStr.startsWith("[")) {
                            arr = gson.fromJson<ArrayList<CheckInInfo>>(
                                resultStr,
                                object : TypeToken<List<CheckInInfo>>() {}.type
                            )
                        } else if (resultStr.startsWith("{")) {
                            val single = arrayListOf<CheckInInfo>()
                            val info = gson.fromJson(resultStr, CheckInInfo::class.java)
                            single.add(info)
                            arr = single
                        }
                        if (isLoad) {
                            updateData(arr)
                        } else {
                            initAdapter(arr)
                        }
                    } else {//没有更多数据
                        showToastShort("无更多数据")
                        // Undoes the page++ from load more, so the next scroll asks for the same
                        // page again. A first page has nothing to undo.
                        if (isLoad) page--
                    }
                } else {
                    // A non-success code clears both lists and redraws the adapter only if a first
                    // page has already created it.
                    showToastShort("无数据")
                    list.clear()
                    moreList.clear()
                    if (::adapter.isInitialized) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Created only when a first-page reply reaches initAdapter; the clear-and-redraw paths check
     * isInitialized first, since a query can be made before any reply.
     */
    lateinit var adapter: FaKuanAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fa_layout)
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        type = intent.getIntExtra("code", 1)
        if (type == 1) {
            val tv_title = findViewById<TextView>(R.id.tv_title)
            tv_title.setText("罚款记录")
        } else if (type == 2) {
            val tv_title = findViewById<TextView>(R.id.tv_title)
            tv_title.setText("我的罚款信息")
        }
        val fa_recycler_view = findViewById<RecyclerView>(R.id.fa_recycler_view)
        val linearLayoutManager = LinearLayoutManager(this)
        fa_recycler_view.layoutManager = linearLayoutManager
        send.getFaMoneyList(type, page, limit, Share.getUid(this), "", "", "", handler)

        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            showDate(1)
        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            showDate(2)
        }
        //查看
        findViewById<Button>(R.id.kan_bt).setOnClickListener {
            val tv_start_time = findViewById<TextView>(R.id.tv_start_time)
            val startTime = tv_start_time.text.toString()
            val tv_end_time = findViewById<TextView>(R.id.tv_end_time)
            val endTime = tv_end_time.text.toString()
            // Both dates are required and the name is sent blank, so a date query and a name
            // search never combine.
            if (startTime == "") {
                showToastShort("请选择开始时间")
            } else if (endTime == "") {
                showToastShort("请选择结束时间")
            } else {
                page = 1
                list.clear()
                moreList.clear()
                if (::adapter.isInitialized) adapter.notifyDataSetChanged()
                isLoad = false
                // Kept so load-more pages use the same dates as this first page.
                filter = arrayOf(startTime, endTime, "")
                send.getFaMoneyList(
                    type,
                    page,
                    limit,
                    Share.getUid(this),
                    startTime,
                    endTime,
                    "",
                    handler
                )
            }
        }
        findViewById<Button>(R.id.bt_search).setOnClickListener {
            val editText = findViewById<EditText>(R.id.et_search)
            val name = editText.text.toString()
            if (name != "") {
                page = 1
                list.clear()
                moreList.clear()
                if (::adapter.isInitialized) adapter.notifyDataSetChanged()
                isLoad = false
                filter = arrayOf("", "", name)
                send.getFaMoneyList(type, page, limit, Share.getUid(this), "", "", name, handler)
            } else {
                showToastShort("请输入查询条件")
            }
        }
        val refreshView = findViewById<CustomSwipeRefreshView>(R.id.swipe_refresh_view)
        refreshView.setOnRefreshListener {
            // Refresh drops any search or date filter, so later load-more pages are unfiltered
            // too.
            page=1
            list.clear()
            moreList.clear()
            if (::adapter.isInitialized) adapter.notifyDataSetChanged()
            isLoad = false
            filter = arrayOf("", "", "")
            send.getFaMoneyList(type, page, limit, Share.getUid(this), "", "", "", handler)
        }
        refreshView.onLoadMore(findViewById(R.id.fa_recycler_view)) {
            // The page is advanced before the request. An empty reply moves it back. The next page
            // is asked for with the filter of the first one.
            page++
            isLoad = true
            send.getFaMoneyList(type, page, limit, Share.getUid(this), filter[0], filter[1], filter[2], handler)
        }
    }

    var dateDialog: Dialog? = null

    //显示日期
    private fun showDate(code: Int) {
        val calendar = Calendar.getInstance()
        val datePicker = DatePicker(this)
        datePicker.calendarViewShown = false
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Defaults to today so confirming without touching the picker still fills the field;
        // Calendar months start at 0, hence the +1, and parts are not zero-padded, so the fifth of
        // March reads as year-3-5.
        var d = year.toString() + "-" + (month + 1) + "-" + day
        // Each change in the picker rewrites d, which the confirm button reads later.
        datePicker.init(year, month, day) { _, year, monthOfYear, dayOfMonth ->
            //监听选择的数据
            d = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth
        }
        val builder = AlertDialog.Builder(this)
        builder.setView(datePicker)
        builder.setPositiveButton("确定") { _, _ ->
            when (code) {
                // Code 1 fills the start field and 2 the end field; any other code sets nothing.
                1 -> findViewById<TextView>(R.id.tv_start_time).text = d
                2 -> findViewById<TextView>(R.id.tv_end_time).text = d
            }
            dateDialog!!.dismiss()
        }.setNegativeButton(
            "取消"
        ) { _, _ -> }
        // Stored in the field before show because the confirm handler dismisses through it.
        dateDialog = builder.create()
        dateDialog!!.show()
    }

    private fun updateData(arr: ArrayList<CheckInInfo>) {
        moreList.addAll(arr)//更新列表
        // The diff compares list as the old side with the grown moreList as the new side.
        adapter.update(moreList, object : AdapterCallBack<CheckInInfo>(list, moreList) {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].id == newList[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Always false, so every row matched by id is treated as changed and gets the
                // payload below, a Bundle holding the new item under "name".
                return false
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val bundle = Bundle()
                bundle.putParcelable("name", newList[newItemPosition])
                return bundle
            }
        })
    }

    private fun initAdapter(arr: ArrayList<CheckInInfo>) {
        // Both lists start from the same page, and a new adapter over list replaces any earlier
        // one.
        list.addAll(arr)
        moreList.addAll(arr)
        adapter = FaKuanAdapter(this, list)
        val fa_recycler_view = findViewById<RecyclerView>(R.id.fa_recycler_view)
        fa_recycler_view.adapter = adapter
    }
}
