/*
 * Callback contract that reports an item position for taps and for long presses.
 */
package com.wt.yc.decorate.adapter;

public interface ItemClickListener {

    void onItemClick(int position);

    void onLongClick(int position);
}
