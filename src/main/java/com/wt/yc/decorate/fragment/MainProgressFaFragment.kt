/*
 * Shows a list of progress records and loads one request of up to 50 entries once the activity is
 * created. onActivityCreated sets up the RecyclerView and adapter first, then get() clears the old
 * rows, posts a JSON request with uid and token, and shows a loading dialog. A main-looper Handler
 * takes the reply, removes the dialog and, on success, replaces the adapter's contents with the
 * parsed list.
 */
package com.wt.yc.decorate.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.MainProgressFaAdapter
import com.wt.yc.decorate.info.CheckInInfo
import com.wt.yc.decorate.util.Config
import com.xin.lv.yang.utils.utils.HttpUtils

import org.json.JSONObject

class MainProgressFaFragment : ProFragment() {

    /**
     * Shared with the adapter; get() clears it in place, so the adapter sees the same instance.
     */
    val list = ArrayList<CheckInInfo>()

    var adapter : MainProgressFaAdapter? = null

    var page = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.recycler_view_layout , container , false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter must exist before get(), because the reply handler calls adapter!!.
        initAdapter()

        get()

    }

    private fun initAdapter() {
        adapter = MainProgressFaAdapter(activity!! , list)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).addItemDecoration(
            DividerItemDecoration(activity , DividerItemDecoration.VERTICAL)
        )
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).setHasFixedSize(true)
    }

    fun get() {
        // Resets to the first page and clears the shown rows at once, so old entries disappear
        // while the request is pending.
        page = 1
        list.clear()
        adapter?.notifyDataSetChanged()

        val jsonObject = JSONObject()
        jsonObject.put("uid" , uid)
        jsonObject.put("page" , page)
        jsonObject.put("num" , 50)
        jsonObject.put("sxtype" , 4)

        Log.i("result" , "传递数据--------" + jsonObject.toString())

        // The handler acts only on message what 7, the same number passed here.
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_NEW_PROGRESS_LIST , jsonObject.toString() , 7 , token , object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                // The loading dialog is removed for every message, before what is checked, so a
                // failed reply still closes it.
                removeLoadDialog()
                when(msg!!.what) {
                    7 -> {
                        val result = msg.obj.toString()

                        Log.i("result数据" , "--------" + result)

                        val jsonObject = JSONObject(result)

                        if (jsonObject.optInt("code") == Config.SUCCESS) {

                            // A missing "result" object or bad JSON throws here and is swallowed,
                            // which leaves the list empty from the earlier clear.
                            try {
                                val jsonArray = jsonObject.optJSONObject("result").optString("list")
                                val mList : ArrayList<CheckInInfo> = gson.fromJson<ArrayList<CheckInInfo>>(jsonArray , ProgressListToken().type)

                                adapter!!.updateClear(mList)

                            } catch (e : Exception) {

                            }

                        }

                    }
                }
            }
        })

        // get() runs on the main thread and the reply is handled on the main looper, so the dialog
        // is shown before the handler can remove it.
        showLoadDialog(activity!!, "正在获取")
    }

}
