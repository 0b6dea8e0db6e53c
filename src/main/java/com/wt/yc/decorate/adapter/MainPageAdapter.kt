/*
 * Binds ProInfo entries to main_item rows and reports taps on each row's button through OnClick.
 * Full binds and payload binds both go through showData; a payload bind takes its ProInfo from a
 * Bundle instead of from the list. updateList appends to the shared list and updateClearList
 * replaces its contents, and each then redraws every row.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.ProInfo
import com.xin.lv.yang.utils.utils.BitmapUtil

import java.util.ArrayList

class MainPageAdapter(context: Context, list: ArrayList<ProInfo>, private val click: OnClick) :
    BaseAdapter<ProInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.main_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val item = list[position]
        showData(holder, item)
    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Requires a non-empty payload list whose first element is a Bundle holding a ProInfo
        // under the key "name"; otherwise the index or one of the casts throws.
        val bundle = payloads[0] as Bundle
        val info = bundle.getParcelable<Parcelable>("name") as ProInfo
        showData(holder as VH, info)
    }

    private fun showData(vh: VH, info: ProInfo) {
        vh.textView.text = info.title

        val img = info.img
        if (img != null && img.isNotEmpty() && img.size != 0) {
            vh.imageView.visibility = View.VISIBLE
            val allImg = img[0]
        }
        // The address is prefixed with the literal label "项目地址:".
        vh.tvJieSao.text = "项目地址:" + info.address
        vh.itemPing.text = info.getComment_count().toString()
        vh.itemTime.text = BitmapUtil.longToTime(info.create_time, "yyyy/MM/dd HH:mm")
        // The listener reads adapterPosition at tap time rather than the bound position, so it
        // follows moves made after binding, and it reports RecyclerView.NO_POSITION for a row that
        // is being removed.
        vh.button.setOnClickListener {
            click.onClick(vh.adapterPosition)
        }
    }

    inner class VH(item: View) : RecyclerView.ViewHolder(item) {
        val imageView: ImageView = item.findViewById(R.id.pic_image_view)
        val textView = item.findViewById<TextView>(R.id.item_name)
        val tvJieSao: TextView = item.findViewById(R.id.tv_jianjie)
        val itemPing: TextView = item.findViewById(R.id.item_ping)
        val itemTime: TextView = item.findViewById(R.id.item_time)
        val button: Button = item.findViewById(R.id.item_kan_bt)
    }

    interface OnClick {
        fun onClick(position: Int)
    }

    fun updateList(arr: ArrayList<ProInfo>) {
        // New entries go after the existing ones, and notifyDataSetChanged redraws every row
        // rather than only the added range.
        list.addAll(arr)
        this.notifyDataSetChanged()
    }


    fun updateClearList(arr: ArrayList<ProInfo>) {
        // Clearing before adding leaves the list holding exactly arr's entries, in arr's order.
        this.list.clear()
        list.addAll(arr)
        this.notifyDataSetChanged()
    }

}
