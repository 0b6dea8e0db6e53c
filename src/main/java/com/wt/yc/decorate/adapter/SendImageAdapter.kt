/*
 * Shows the pictures picked for a post in a list whose last entry is expected to be an add tile.
 * That tile's str holds a drawable resource id, and each earlier str is a picture source loaded
 * through ImageUtil. Entries with check set show a delete icon, and its taps go to the listener
 * given through set or onDeleteListener. The caller then removes the entry with removeData, and
 * updatePic adds new pictures.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.Info
import com.xin.lv.yang.utils.utils.ImageUtil

import java.util.ArrayList

class SendImageAdapter(context: Context, list: ArrayList<Info>) : BaseAdapter<Info>(context, list) {
    var onDeleteListener: OnDeleteListener? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var vh = holder as VH
        // The last position is treated as the resource-id tile, so its str must parse as an Int or
        // toInt throws NumberFormatException.
        if (position == list.size - 1) {
            vh.imageView.setImageBitmap(BitmapFactory.decodeResource(context.resources, list[position].str.toInt()))
        } else {
            ImageUtil.getInstance().loadImageNoTransformation(context, vh.imageView, 0,
                list[position].str)
        }
        if (list[position].check) {
            vh.imageDelete.visibility = View.VISIBLE
        } else {
            vh.imageDelete.visibility = View.GONE
        }
        // Reads adapterPosition when clicked rather than the bound position, so the index still
        // matches the list after rows shift.
        vh.imageDelete.setOnClickListener {
            if (onDeleteListener != null) {
                onDeleteListener!!.onDelete(vh.adapterPosition)
            }
        }
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.image_layout, parent, false)
        return VH(view)
    }

    fun set(onDeleteListener: OnDeleteListener) {
        this.onDeleteListener = onDeleteListener
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById(R.id.image_view) as ImageView
        val imageDelete = view.findViewById(R.id.image_delete) as ImageView
    }

    interface OnDeleteListener {
        fun onDelete(position: Int)
    }

    /**
     * Inserting before the last entry keeps the resource-ID entry in last place, which the bind logic
     * relies on, and keeps the pictures in upload order, as the callers' id lists are.
     */
    fun updatePic(info: Info) {
        list.add(list.size - 1, info)
        notifyDataSetChanged()
    }

    /**
     * position must lie within the list, e.g. an index from onDelete; the full refresh rebinds
     * every row and its click listener.
     */
    fun removeData(position: Int) {
        list.removeAt(position)
        notifyDataSetChanged()
    }
}
