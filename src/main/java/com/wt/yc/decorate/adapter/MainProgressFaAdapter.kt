/*
 * Binds a list of check-in records to fine rows that show a date, a reason, a negative amount, a
 * project name, an address and an inspector. A full bind picks the row icon and the visibility of
 * view1 from the position. A payload update rewrites only the text fields, from a record carried
 * in a Bundle, and leaves the icon and view1 as they were. Both paths fill text through showData,
 * so the two stay in step.
 */
package com.wt.yc.decorate.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.CheckInInfo
import com.xin.lv.yang.utils.utils.BitmapUtil

class MainProgressFaAdapter(context: Context, list: ArrayList<CheckInInfo>) : BaseAdapter<CheckInInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.fa_item, parent, false)
        return VH(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        // Both branches set view1 and the icon, so a recycled holder never keeps the first row's
        // look at a later position, or the reverse.
        if (position == 0) {
            vh.view1.visibility = View.INVISIBLE
            // A fresh bitmap is decoded from resources on every bind.
            vh.imagePic.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.index))
        } else {
            vh.view1.visibility = View.VISIBLE
            vh.imagePic.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.no_finish))
        }

        showData(vh, info)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The first payload is a Bundle carrying the updated record under "name"
        val bundle = payloads[0] as Bundle
        // The payload record is read from the Bundle, not from list, so list is not changed here.
        // payloads must hold at least one entry, and the non-null cast throws if "name" is
        // missing.
        val info = bundle.getParcelable<Parcelable>("name") as CheckInInfo
        showData(holder as VH, info)
    }

    private fun showData(vh: VH, info: CheckInInfo) {
        // tvTextPing is always "0", whatever the record holds.
        vh.tvTextPing.text = "0"
        vh.tvFaTime.text = BitmapUtil.longToTime(info.create_time, "yyyy-MM-dd")
        vh.tvContent.text = "罚款原因:${info.remark}"
        // Price stays a raw string and is never parsed: null or "" shows as "-0", and "150" shows
        // as "-150".
        val money = if (info.price == null || info.price == "") {
            "0"
        } else {
            info.price
        }
        vh.tvFaMoney.text = "-$money"
        vh.tvProName.text = "项目名称: ${info.title}"
        vh.tvProAddress.text = "项目地址: ${info.address}"
        vh.tvJianCha.text = "监察: ${info.username}"
    }

    /**
     * Views are looked up once, when the holder is created, and reused on every later bind.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tvFaTime: TextView = view.findViewById(R.id.tvFaTime)
        val tvContent: TextView = view.findViewById(R.id.tvContent)
        val tvFaMoney: TextView = view.findViewById(R.id.tvFaMoney)
        val tvProName: TextView = view.findViewById(R.id.tvProName)
        val tvProAddress: TextView = view.findViewById(R.id.tvProAddress)
        val imagePic: ImageView = view.findViewById(R.id.image_pic)
        val tvTextPing = view.findViewById<TextView>(R.id.tvTextPing)
        val tvJianCha: TextView = view.findViewById(R.id.tvJianCha)
        val view1: View = view.findViewById(R.id.view1)
    }
}
