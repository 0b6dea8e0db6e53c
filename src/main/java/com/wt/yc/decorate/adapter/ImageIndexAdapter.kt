/*
 * Displays drawable resource ids from the list as images, one per image_index_layout row. Every
 * full bind decodes the resource into a new bitmap with BitmapFactory and sets it on the row's
 * ImageView. Payload updates change nothing.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.R

class ImageIndexAdapter(context: Context, list: ArrayList<Int>) : BaseAdapter<Int>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.image_index_layout, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        //将资源文件转化为bitmap
        val imageView = (holder as VH).imageView
        // Each list entry must be a drawable id, and the layout must contain R.id.imageView,
        // because the view is forced non-null here.
        imageView!!.setImageBitmap(BitmapFactory.decodeResource(context.resources, list[position]))
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView? = null

        init {
            imageView = view.findViewById(R.id.imageView)
        }
    }

}
