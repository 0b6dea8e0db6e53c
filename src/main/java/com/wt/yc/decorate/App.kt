/*
 * Starts the JPush push service when the process is created, and keeps one process-wide list of
 * activities that can be finished together.
 */
package com.wt.yc.decorate

import android.app.Activity
import android.app.Application
import android.util.Log

import cn.jpush.android.api.JPushInterface

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        JPushInterface.init(applicationContext)
        JPushInterface.setDebugMode(true)
    }

    companion object {
        /**
         * Within this class entries are removed only by clear, and getList returns this same list
         * rather than a copy.
         */
        private val list : ArrayList<Activity> = ArrayList()
        fun getList(): ArrayList<Activity> {
            return list
        }
        fun add(activity: Activity) {
            list.add(activity)
            Log.i("result","执行到此----" + list.size)
        }
        fun clear(){
            Log.i("result","执行到此----1111111====" + list.size)
            for (activity in list) {
                // Activities already finishing are skipped so finish is not called on them again.
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
            list.clear()
        }
    }
}
