/*
 * Shows each string of the list as an image in an image_layout row, loading it through ImageUtil.
 * Strings that already start with "http" are loaded as given. Any other string is treated as a
 * path and prefixed with Config.IP. Payload updates leave the row unchanged.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.util.Config
import com.xin.lv.yang.utils.utils.ImageUtil

class ImageAdapter(context: Context, list: ArrayList<String>, code: Int) : BaseAdapter<String>(context, list) {
    val code: Int = code

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(LayoutInflater.from(context).inflate(R.layout.image_layout, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val s = list[position]
        // This is a plain prefix test, so "https" links also load as given, while "/upload/a.jpg"
        // becomes Config.IP + "/upload/a.jpg".
        if (s.startsWith("http")) {
            ImageUtil.getInstance().loadImageNoTransformation2(context, vh.imageView, 0, s)
        } else {
            ImageUtil.getInstance().loadImageNoTransformation2(context, vh.imageView, 0, Config.IP + s)
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.image_view)
    }
}
