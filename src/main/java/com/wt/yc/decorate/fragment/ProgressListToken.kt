/*
 * Captures the generic type List of CheckInInfo so Gson can parse progress arrays.
 */
package com.wt.yc.decorate.fragment

import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.info.CheckInInfo

class ProgressListToken : TypeToken<List<CheckInInfo>>()
