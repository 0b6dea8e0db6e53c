/*
 * Shows the user's balance records as a paged list, optionally filtered by a start and end date
 * picked in a dialog. Every request goes through send.getMoneyList with handler as its callback.
 * The handler parses the JSON reply on the main thread and either replaces or extends list. The
 * page field is shared state: the query button and pull-to-refresh reset it to 1, load-more sends
 * it unchanged, and only the handler advances it.
 */
package com.wt.yc.decorate.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.MyMoneyAdapter
import com.wt.yc.decorate.info.UserInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

class MyMoneyActivity: ProActivity() {
    /**
     * Next page to request. It starts at 1 and is advanced by the handler only after a non-empty
     * page arrives, so a load-more that returns nothing asks for the same page again next time.
     */
    var page = 1
    val limit = 14
    var adapter: MyMoneyAdapter? = null
    val list = ArrayList<UserInfo>()
    /**
     * Empty until the query button stores the picked dates, so the first load and any refresh
     * before that send empty filters. Refresh reuses the last stored values, not dates picked
     * afterwards.
     */
    var startTime = ""
    var endTime = ""
    lateinit var dateDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_money_layout)

        val title = findViewById<TextView>(R.id.tv_title)
        title.text = "余额信息"

        val image = findViewById<ImageView>(R.id.image_back)
        image.setOnClickListener {
            finish()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.my_money_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)

        val startTv = findViewById<TextView>(R.id.tv_money_start_time)
        startTv.setOnClickListener {
            showDate(1)
        }

        val endTv = findViewById<TextView>(R.id.tv_money_end_time)
        endTv.setOnClickListener {
            showDate(2)
        }

        val moneyGetBt = findViewById<Button>(R.id.money_kan_bt)
        moneyGetBt.setOnClickListener {
            // Reads the dates shown in the two TextViews, as formatted by showDate.
            startTime = findViewById<TextView>(R.id.tv_money_start_time).text.toString()
            endTime = findViewById<TextView>(R.id.tv_money_end_time).text.toString()
            if (startTime == "") {
                showToastShort("请选择开始时间")
                return@setOnClickListener
            }

            if (endTime == "") {
                showToastShort("请选择结束时间")
                return@setOnClickListener
            }
            // Resetting to 1 makes the handler clear the old rows before adding the filtered ones.
            page = 1
            send.getMoneyList(Share.getUid(this@MyMoneyActivity), startTime, endTime, page, limit, handler)
        }

        send.getMoneyList(Share.getUid(this), startTime, endTime, page, limit, handler)
        val refresh = findViewById<CustomSwipeRefreshView>(R.id.user_money_refresh)
        refresh.setOnRefreshListener {
            page = 1
            send.getMoneyList(Share.getUid(this), startTime, endTime, page, limit, handler)
        }

        // This is the same view as refresh; it carries both listeners.
        val load = findViewById<CustomSwipeRefreshView>(R.id.user_money_refresh)
        load.setOnLoadListener {
            // page is not reset here, so the handler appends this page to list.
            send.getMoneyList(Share.getUid(this), startTime, endTime, page, limit, handler)
        }
    }

    // Converts a yyyy-MM-dd date into epoch seconds.
    private fun stringToLongStr(startStr: String): String {
        // A string that does not match the pattern makes parse throw ParseException.
        return (SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(startStr).time / 1000).toString()
    }

    private val handler = @SuppressLint("HandlerLeak")
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may touch views.
     * msg.obj must be a String or the cast throws. Only Config.USER_INFO_MONEY is handled.
     */
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val result = msg.obj as String
            Log.i("result", "我的用户信息----$result")
            when(msg.what){
                Config.USER_INFO_MONEY -> {
                    // Stops the refresh spinner before parsing, whatever the outcome.
                    findViewById<CustomSwipeRefreshView>(R.id.user_money_refresh).isRefreshing = false
                    val json = JSONObject(result)
                    if (json.optInt("code") == Config.SUCCESS) {
                        val resultStr = json.optString("result")
                        // An empty result leaves both list and page unchanged.
                        if (resultStr != "") {
                            // Page 1 (first load, refresh or 查看) replaces the list; a later page
                            // adds its rows to it. Only a non-empty page moves page on.
                            val userList: ArrayList<UserInfo> = gson.fromJson(resultStr, object: TypeToken<ArrayList<UserInfo>>(){}.type)
                            if (page == 1) list.clear()
                            if (userList.isNotEmpty()) page += 1
                            list.addAll(userList)
                            // The first successful reply builds the adapter over list; later
                            // replies only notify it.
                            if (adapter == null) initAdapter(list) else adapter!!.notifyDataSetChanged()
                        }
                    } else {
                        // On a failure code the server message is shown and the adapter's rows are
                        // cleared. Before any adapter exists there is nothing to clear. page is
                        // left as it was.
                        showToastShort(json.optString("msg"))
                        if (adapter == null) {
                            return
                        }
                        adapter!!.list.clear()
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun initAdapter(userList: ArrayList<UserInfo>) {
        adapter = MyMoneyAdapter(this, userList)
        val recyclerView = findViewById<RecyclerView>(R.id.my_money_recycler_view)
        recyclerView.adapter = adapter
    }

    /**
     * code 1 fills the start field and code 2 the end field; any other code changes neither.
     */
    private fun showDate(code: Int) {
        val c = Calendar.getInstance()
        // Defaults to today, so confirming without scrolling picks today. Calendar months start at
        // 0, hence the +1: March has MONTH 2 and gives "3". Fields are not zero-padded.
        var date = "${c[Calendar.YEAR]}-${c[Calendar.MONTH] + 1}-${c[Calendar.DAY_OF_MONTH]}"
        val dateView = DatePicker(this)
        dateView.calendarViewShown = false
        dateView.init(
            c[Calendar.YEAR],
            c[Calendar.MONTH],
            c[Calendar.DAY_OF_MONTH],
        ) { _, year, monthOfYear, dayOfMonth ->
            val mMonth = monthOfYear + 1
            // Runs on every change of the picker, keeping date current for the confirm button.
            date = "$year-$mMonth-$dayOfMonth"
        }

        val builder = AlertDialog.Builder(this).setView(dateView).setPositiveButton("确认") { _, _ ->
            when (code) {
                1 -> {
                    findViewById<TextView>(R.id.tv_money_start_time).text = date
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_money_end_time).text = date
                }
            }
            // dateDialog is assigned below before show(), so it is set by the time this button can
            // be pressed.
            dateDialog.dismiss()
        }.setNegativeButton("取消") { _, _ ->

        }

        dateDialog = builder.create()
        dateDialog.show()
    }
}
