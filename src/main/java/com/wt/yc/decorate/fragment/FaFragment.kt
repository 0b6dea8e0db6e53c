/*
 * Shows a list of fine records in a RecyclerView and lets the user pick a start date and an end
 * date in dialogs. For picking, showDate builds a DatePicker whose DateChangedListener writes into
 * a shared Ref, and the dialog's confirm button copies that text into the matching TextView. The
 * main-thread handler parses a JSON reply that holds either one record or an array of records. It
 * then builds the adapter on the first load or merges the new page when isLoad is set. list backs
 * the adapter, while moreList collects every record received so far and is the new side of each
 * diff.
 */
package com.wt.yc.decorate.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.FaKuanAdapter
import com.wt.yc.decorate.info.CheckInInfo
import com.wt.yc.decorate.util.Config
import com.xin.lv.yang.utils.adapter.AdapterCallBack
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import java.util.Calendar

import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * Fine list screen with start and end date pickers. Paging data arrives through the handler below,
 * on message Config.GET_FA_MONEY.
 */
class FaFragment : ProFragment() {

    /**
     * Created only in initAdapter, so reading it before the first successful reply throws; the
     * isInitialized check in the error branch relies on this.
     */
    lateinit var adapter : FaKuanAdapter

    /**
     * Holds the dialog most recently shown, so the confirm button can dismiss it through this
     * field.
     */
    var dateDialog : Dialog? = null

    /**
     * Picks the merge path (true) or the first-load path (false) when a page arrives.
     */
    var isLoad = false

    var type = 1

    /**
     * Decremented when a reply has an empty result, so the next request reuses the same page
     * number.
     */
    var page = 1
    val limit = 10

    /**
     * Given to the adapter at creation; it stays at the first load's records while moreList grows
     * with each page.
     */
    var list = ArrayList<CheckInInfo>()
    var moreList = ArrayList<CheckInInfo>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fa_layout, container , false)
        ButterKnife.bind(this , view)


        if (type == 1) {

        } else {

        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.fa_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Code 1 targets the start-time TextView and code 2 the end-time one; showDate uses it to
        // decide where the picked text goes.
        view.findViewById<TextView>(R.id.tv_start_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDate(1)
            }

        })

        view.findViewById<TextView>(R.id.tv_end_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDate(2)
            }

        })

        return view

    }


    private fun showDate(code : Int) {

        val calendar = Calendar.getInstance()

        val datePicker = DatePicker(activity)
        datePicker.calendarViewShown = false

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

        // 由日期监听器更新为所选日期
        val str = Ref.ObjectRef<String>()
        // Seeds the holder with today's date, so confirming without touching the picker still
        // writes a valid date.
        str.element = "$year-${month + 1}-$dayOfMonth"

        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), DateChangedListener(str))

        val dialog = AlertDialog.Builder(activity)
            .setView(datePicker)
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Any code other than 1 or 2 writes nothing, but the dialog is still
                    // dismissed.
                    when(code) {
                        1 -> {
                            requireView().findViewById<TextView>(R.id.tv_start_time).text = str.element
                        }
                        2 -> {
                            requireView().findViewById<TextView>(R.id.tv_end_time).text = str.element
                        }
                    }

                    // dateDialog is assigned below before show(), so it is set by the time the
                    // button can be tapped.
                    dateDialog!!.dismiss()
                }
            }).setNegativeButton("取消" , CancelClickListener)

        dateDialog = dialog.create()
        dateDialog!!.show()

    }

    // 更新数据
    private fun updateData(arr : ArrayList<CheckInInfo>) {

        // Appends the new page and diffs the first-load list against the full accumulated list.
        // With old ids [1,2] and new ids [1,2,3], items 1 and 2 match and item 3 is new.
        moreList.addAll(arr)

        adapter.update(moreList ,
            object : AdapterCallBack<CheckInInfo>(list, moreList) {
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return oldList[oldItemPosition].id == newList[newItemPosition].id
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Returning false reports every matched item as changed, so each one gets a
                    // payload from getChangePayload below.
                    return false
                }

                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    val bundle = Bundle()
                    val news = newList[newItemPosition]
                    // The payload bundle carries the new record under the key "name".
                    bundle.putParcelable("name", news)
                    return bundle
                }
            })
    }

    // 初始化 adapter
    private fun initAdapter(arr : ArrayList<CheckInInfo>) {

        // Both lists get the first page, so later pages in moreList line up after it and the diff
        // sees those rows as unchanged positions.
        list.addAll(arr)
        moreList.addAll(arr)

        // activity!! throws if the fragment is detached when the reply arrives.
        adapter = FaKuanAdapter( activity!! , list)
        requireView().findViewById<RecyclerView>(R.id.fa_recycler_view).adapter = adapter

    }

    /**
     * Bound to the main looper, so the view lookups and adapter updates below run on the UI
     * thread.
     */
    private val handler : Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            // obj must be a String; any other type makes this cast throw.
            val result = msg!!.obj as String

            Log.i("result" , "罚款信息----" + result)

            when(msg.what) {
                Config.GET_FA_MONEY -> {

                    // The refresh spinner is stopped before the code is checked, so it also stops
                    // on an error reply.
                    requireView().findViewById<CustomSwipeRefreshView>(R.id.swipe_refresh_view).isRefreshing = false

                    var mList : ArrayList<CheckInInfo> = ArrayList()

                    val jsonObject = JSONObject(result)

                    if (jsonObject.optInt("code") == Config.SUCCESS) {
                        val msg = jsonObject.optString("result")

                        // optString gives an empty string for a missing key; a missing, empty or
                        // "null" result counts as no more data.
                        if (msg == null || msg == "" || msg == "null") {
                            page --
                        } else {
                            var result = msg.toString()

                            Log.i("result" , "转义----" + result)

                            // Text that starts with neither bracket leaves mList empty, and that
                            // empty list is still passed on below.
                            if (result.startsWith("[")) {
                                mList = gson.fromJson(result , FaListToken().type)
                            } else if (result.startsWith("{")) {
                                val item = gson.fromJson(result , CheckInInfo::class.java)
                                mList.add(item)
                            }

                            if (isLoad) {
                                updateData(mList)
                            } else {
                                initAdapter(mList)
                            }
                        }
                    } else {
                        // A non-200 code empties the shown list, once there is one.
                        list.clear()
                        moreList.clear()
                        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
                    }
                }
            }
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

}
