/*
 * Listens for date changes on a DatePicker and writes each picked date into a shared string
 * holder, in year-month-day form.
 */
package com.wt.yc.decorate.fragment

import android.widget.DatePicker

import kotlin.jvm.internal.Ref

internal class DateChangedListener internal constructor(private val str: Ref.ObjectRef<String>) : DatePicker.OnDateChangedListener {
    override fun onDateChanged(
        view: DatePicker?,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) {
        // The month arrives zero-based, so one is added; none of the parts is zero-padded, so
        // month 0 is written as 1.
        str.element = "$year-${month + 1}-$dayOfMonth"
    }
}
