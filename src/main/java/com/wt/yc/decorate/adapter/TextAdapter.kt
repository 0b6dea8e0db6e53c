/*
 * Shows Info texts in text_item rows. When type is 1, the list acts as a single choice: the
 * checked item is drawn green with white text, and the rest get a grey frame. update moves the
 * check flag in the backing list and then redraws every row.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.Info

class TextAdapter(context: Context, list: ArrayList<Info>, val type: Int) : BaseAdapter<Info>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.text_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.textView.text = info.text
        // With any other type, bind never sets background or text colour, so rows keep the
        // layout's styling.
        if (type == 1) {
            if (info.check) {
                vh.textView.setBackgroundResource(R.color.green)
                vh.textView.setTextColor(context.resources.getColor(R.color.white))
            } else {
                vh.textView.setBackgroundResource(R.drawable.grag_kuang)
                vh.textView.setTextColor(context.resources.getColor(R.color.a585858))
            }
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    // Marks only the item at the given position as checked
    fun update(position: Int) {
        val size = list.size
        // For size 3 and position 1, the flags become false, true, false. A position outside 0
        // until size matches no index, so every flag is cleared.
        for (i in 0 until size) {
            if (i == position) {
                list[position].check = true
            } else {
                list[i].check = false
            }
        }
        // A full refresh is needed because both the old and the new checked row change, and the
        // old one is not tracked.
        notifyDataSetChanged()
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById<TextView>(R.id.text_view)
    }


}
