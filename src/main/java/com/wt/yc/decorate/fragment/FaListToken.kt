/*
 * Captures the generic type List of CheckInInfo so Gson can parse a JSON array into it.
 */
package com.wt.yc.decorate.fragment

import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.info.CheckInInfo

class FaListToken : TypeToken<List<CheckInInfo>>()
