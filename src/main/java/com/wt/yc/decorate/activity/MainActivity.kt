/*
 * Hosts the app's five main pages in a ViewPager driven by a BottomNavigationView. onCreate
 * registers the activity with App, flattens the bottom bar, asks for permissions, then wires the
 * bar and the pager. The bar's listener moves the pager, and show() moves both from outside.
 * Selecting the second item also restarts capture on the CaptureFragment after a delay, and
 * onActivityResult routes results to that same fragment while that item is selected. Back presses
 * turn into an exit confirmation instead of closing the screen.
 */
package com.wt.yc.decorate.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.wt.yc.decorate.App
import com.wt.yc.decorate.R
import com.wt.yc.decorate.fragment.CaptureFragment
import com.wt.yc.decorate.fragment.MainFragment
import com.wt.yc.decorate.fragment.ProFragment
import com.wt.yc.decorate.fragment.ProSendMessageFragment
import com.wt.yc.decorate.fragment.ProgramFragment
import com.wt.yc.decorate.fragment.UserFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : ProActivity() {
    // Order must match the bottom items item1..item5 and pager pages 0..4. Both the listener and
    // onActivityResult use captureFragment().
    val list: List<Fragment> = arrayListOf<ProFragment>(
        MainFragment(), CaptureFragment(),
        ProgramFragment(), ProSendMessageFragment(), UserFragment()
    )

    // The CaptureFragment the pager shows: list[1], or the one the system restored when it
    // recreated this screen.
    private fun captureFragment() =
        (supportFragmentManager.fragments.firstOrNull { it is CaptureFragment } ?: list[1]) as CaptureFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        App.add(this)
        val navigationView = findViewById<BottomNavigationView>(R.id.bottom_view)
        // Must follow setContentView, since it reads the bar's first child view.
        disableShiftMode(navigationView)
        checkPre()
        initBottomView()
        initViewPager()
    }

    // Checks only the storage permission; when it is missing, camera and storage are requested
    // together with request code 234.
    private fun checkPre() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 234
            )
        }

    }


    private fun initBottomView() {
        val navigationView = findViewById<BottomNavigationView>(R.id.bottom_view)
        // Each item maps to the pager page of the same index; returning true lets the bar mark the
        // tapped item as selected.
        navigationView.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.item1 -> {
                    view_pager.currentItem = 0
                }
                R.id.item2 -> {
                    // Capture restart: onResume is called on the fragment directly, and openStart
                    // runs 1200 ms later on this thread's looper, by which time the pager has
                    // already been switched to page 1.
                    val captureFragment = captureFragment()
                    captureFragment.onResume()
                    android.os.Handler().postDelayed({ captureFragment.openStart() }, 1200)
                    view_pager.currentItem = 1
                }
                R.id.item3 -> {
                    view_pager.currentItem = 2
                }
                R.id.item4 -> {
                    view_pager.currentItem = 3
                }
                R.id.item5 -> {
                    view_pager.currentItem = 4
                }
            }
            true
        }
    }


    private fun initViewPager() {
        // With five pages, a limit of 5 keeps every fragment attached, so the capture page stays
        // alive while off screen.
        view_pager.offscreenPageLimit = 5
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Returns the prebuilt instance; FragmentPagerAdapter calls this only when no fragment
            // is saved for the position, which is why captureFragment() looks in the fragment
            // manager first.
            override fun getItem(position: Int): Fragment {
                return list[position]
            }

            override fun getCount(): Int {
                return list.size
            }

        }
        // The "code" extra picks the start page; it defaults to 0. The pager has pages to move to
        // only once its adapter is set.
        view_pager.currentItem = intent.getIntExtra("code", 0)
    }


    @SuppressLint("RestrictedApi")
    private fun disableShiftMode(navigationView: BottomNavigationView) {
        // Assumes the bar's first child is its menu view; the cast throws otherwise.
        val menuView = navigationView.getChildAt(0) as BottomNavigationMenuView//获取BottomNavigationView的子view
        try {
            // Reflection on a private field; if the field does not exist, the NoSuchFieldException
            // also skips the per-item loop below, since it sits inside the same try.
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")//获取menuView的mShiftingMode属性
            shiftingMode.isAccessible = true//设置属性可以访问
            try {
                shiftingMode.setBoolean(menuView, false)//修改属性值
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            // Restores the accessible flag after the write.
            shiftingMode.isAccessible = false
            val count = menuView.childCount
            for (i in 0 until count) {
                val view = menuView.getChildAt(i) as BottomNavigationItemView
                view.setShifting(false)
                val data = view.itemData
                // Re-applies each item's checked state after shifting is turned off, so the
                // selected item still shows as selected.
                view.setChecked(data.isChecked)
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
    }


    // Setting selectedItemId fires the bar's listener, which sets the pager again; for i = 1 that
    // also restarts capture. Values outside 0..4 move the pager but leave the bar as it is.
    fun show(i: Int) {
        view_pager.currentItem = i
        val navigationView = findViewById<BottomNavigationView>(R.id.bottom_view)
        when (i) {
            0 -> navigationView.selectedItemId = R.id.item1
            1 -> navigationView.selectedItemId = R.id.item2
            2 -> navigationView.selectedItemId = R.id.item3
            3 -> navigationView.selectedItemId = R.id.item4
            4 -> navigationView.selectedItemId = R.id.item5
        }


    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the press shows the dialog; the release is still consumed by the return below.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("是否退出?")
                    .setPositiveButton("退出", DialogInterface.OnClickListener { dialog, which ->
                        finish()
                    })
                    .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which -> }
                    )
                    .show()
            }
            // The key is used up here: the base class would finish the activity on its release.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    // Acts only while the second item is selected. resultCode 0 is RESULT_CANCELED and restarts
    // capture the same way a tab tap does; RESULT_OK passes the result to the fragment, where data
    // must be non-null because of !!. Any other code is ignored, and the base call runs in every
    // case.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val navigationView = findViewById<BottomNavigationView>(R.id.bottom_view)
        when (navigationView.selectedItemId) {
            R.id.item2 -> {
                val captureFragment = captureFragment()
                Log.i("result", "执行到此------")
                if (resultCode == 0) {
                    captureFragment.onResume()
                    android.os.Handler()
                        .postDelayed({ captureFragment.openStart() }, 1200)
                } else if (resultCode == RESULT_OK) {
                    captureFragment.onActivityResult(requestCode, resultCode, data!!)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
