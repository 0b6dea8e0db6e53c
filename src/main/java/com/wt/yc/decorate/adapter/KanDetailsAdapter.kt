/*
 * Draws a vertical progress list of ProInfo steps, one kan_details_item row per list entry.
 * onBindViewHolder styles each row by end_status: 0 gets 12sp black text and the no_finish icon, 1
 * gets 14sp black text and the finish icon, and 2 gets 18sp text, a green confirm label and the
 * index icon. The date comes from update_time, and statuses 1 and 2 fall back to end_time when it
 * is zero. Binding a status-2 row also changes the shared isIndex flag, so its value depends on
 * which rows have been bound so far.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.ProInfo
import com.xin.lv.yang.utils.utils.BitmapUtil

import java.util.ArrayList

class KanDetailsAdapter(context: Context, list: ArrayList<ProInfo>) : BaseAdapter<ProInfo>(context, list) {


    /**
     * Starts true and is set to false by binding any row whose end_status is 2; nothing in this
     * class sets it back to true.
     */
    var isIndex = true //出现进行中的条目后置为 false

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.kan_details_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateView only ever returns VH.
        holder as VH

        val item = list[position]

        // INVISIBLE rather than GONE keeps line1's space in the layout, so the first row stays
        // aligned with the others while its line is hidden.
        if (position == 0) {
            holder.line1.visibility = View.INVISIBLE//第一个的线
        } else {
            holder.line1.visibility = View.VISIBLE
        }

        val end_status = item.end_status //0 未完成  1 已完成  2 进行中
        val end_time = item.end_time
        Log.i("result", "显示状态信息----" + item.title + "----" + end_status)
        // An end_status other than 0, 1 or 2 matches no branch, so a recycled row keeps whatever
        // the previous binding set on it.
        when (end_status) {
            0 -> {
                //未完成
                val update_time = item.update_time
                // A zero timestamp means no update: update_time 0 shows "暂无", while a nonzero
                // value is formatted as year/month/day with a trailing space.
                val s: String = if (update_time.toInt() != 0) {
                    BitmapUtil.longToTime(update_time, "yyyy/MM/dd ")
                } else {
                    "暂无"
                }
                val data: String = item.title.toString()
                holder.textContent.text = data
                holder.textContent.textSize = 12f
                holder.tvConfirm.textSize = 12f
                holder.tvConfirm.setTextColor(context.resources.getColor(android.R.color.black))
                holder.textTime.text = s
                holder.textTime.visibility = View.VISIBLE
                holder.textTime.setTextColor(context.resources.getColor(android.R.color.black))
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.no_finish))
            }
            1 -> {
                //已完成
                holder.textTime.visibility = View.VISIBLE
                holder.textTime.textSize = 14f
                holder.textTime.setTextColor(context.resources.getColor(android.R.color.black))
                holder.textContent.textSize = 14f
                holder.tvConfirm.textSize = 14f
                holder.tvConfirm.setTextColor(context.resources.getColor(android.R.color.black))
                holder.textContent.setTextColor(context.resources.getColor(android.R.color.black))
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.finish))
                // Date priority is update_time if nonzero, else end_time if nonzero, else empty
                // text; for example, update_time 0 with a nonzero end_time shows the end date.
                if (item.update_time.toInt() == 0) {
                    if (end_time.toInt() != 0) {
                        val s = BitmapUtil.longToTime(end_time, "yyyy/MM/dd ")
                        holder.textTime.text = s
                    } else {
                        holder.textTime.text = ""
                    }
                } else {
                    val s = BitmapUtil.longToTime(item.update_time, "yyyy/MM/dd ")
                    holder.textTime.text = s
                }
                holder.textContent.text = item.title
            }
            2 -> {
                //进行中   设置成绿色
                holder.textTime.visibility = View.VISIBLE
                holder.textContent.textSize = 18f
                holder.tvConfirm.textSize = 18f
                holder.tvConfirm.setTextColor(context.resources.getColor(R.color.green))
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.index))
                // This happens during binding, so the flag changes only once a status-2 row is
                // actually bound, not when the list is set.
                isIndex = false
                if (item.update_time.toInt() != 0) {
                    // Uses the same date priority as status 1, but this pattern has no trailing
                    // space.
                    val s = BitmapUtil.longToTime(item.update_time, "yyyy/MM/dd")
                    holder.textTime.text = s
                } else {
                    if (end_time.toInt() != 0) {
                        val s = BitmapUtil.longToTime(end_time, "yyyy/MM/dd ")
                        holder.textTime.text = s
                    } else {
                        holder.textTime.text = ""
                    }
                }
                holder.textContent.text = item.title
            }
        }
    }

    /**
     * Does nothing with the payloads, so the row keeps its current content.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }


    /**
     * Looks up the five child views once per inflated row so that every bind reuses them.
     */
    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.image_point)
        var textTime: TextView = itemView.findViewById(R.id.tv_time)
        var textContent: TextView = itemView.findViewById(R.id.tv_content)
        var tvConfirm: TextView = itemView.findViewById(R.id.tv_confirm)
        var line1: View = itemView.findViewById(R.id.view1)
    }
}
