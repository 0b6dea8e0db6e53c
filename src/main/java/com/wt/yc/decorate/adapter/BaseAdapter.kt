/*
 * Base RecyclerView adapter that keeps its rows in a mutable list shared with subclasses and sends
 * taps and long presses on any row to one optional listener. Binding is split in two: with no
 * payloads, the subclass's two-argument onBindViewHolder does a full bind; with payloads,
 * onUpdateHolder does a partial update. Subclasses build their holders through onCreateView.
 */
package com.wt.yc.decorate.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.xin.lv.yang.utils.adapter.AdapterCallBack

abstract class BaseAdapter<T>(
    var context: Context,
    var list: ArrayList<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 头布局 尾布局
    var HEAD = 0
        private set
    val FOOT = 2
    val NORMAL = 3

    // 头布局 尾布局是否可用
    var isHead = false
        private set
    var isFooter = false
        private set

    var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Returns the screen width in pixels; the context must be an Activity, or the cast throws.
     */
    fun getW(context: Context): Int {
        val manager = (context as Activity).windowManager
        return manager.defaultDisplay.width
    }

    override fun getItemCount(): Int {
        return list.size
    }

    abstract fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int, payloads: MutableList<Any>
    )

    // 点击事件
    var itemClickListener: ItemClickListener? = null
    fun setListener(item: ItemClickListener) {
        itemClickListener = item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = onCreateView(parent, viewType)
        // adapterPosition is read when the click happens, so the listener gets the row's current
        // position, which can be RecyclerView.NO_POSITION while the row is being removed.
        viewHolder.itemView.setOnClickListener {
            if (itemClickListener != null) {
                itemClickListener!!.onItemClick(viewHolder.adapterPosition)
            }
        }
        viewHolder.itemView.setOnLongClickListener {
            if (itemClickListener != null) {
                itemClickListener!!.onLongClick(viewHolder.adapterPosition)
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
        return viewHolder
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)

        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            onUpdateHolder(holder, position, payloads)
        }

    }

    /**
     * Only the first and last positions can get the head or foot type. With a single row, position
     * 0 takes the head branch, so the foot type is never chosen.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            if (isHead) HEAD else NORMAL
        } else if (position == itemCount - 1) {
            if (isFooter) FOOT else NORMAL
        } else {
            NORMAL
        }
    }

    /**
     * newList is not given to DiffUtil, so the callback must already compare the current list with
     * the new one; the list is replaced only after the changes are dispatched.
     */
    fun update(newList: ArrayList<T>, callBack: AdapterCallBack<T>) {
        val result = DiffUtil.calculateDiff(callBack, false)
        result.dispatchUpdatesTo(this)
        setData(newList)
    }

    fun setData(newList: ArrayList<T>) {
        list.clear()
        list.addAll(newList)

    }

    fun updateClear(arr: ArrayList<T>){
        list.clear()
        list.addAll(arr)
        notifyDataSetChanged()
    }
}
