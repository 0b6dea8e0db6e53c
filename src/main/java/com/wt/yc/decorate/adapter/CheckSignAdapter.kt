/*
 * Shows check-in records as a timeline of rows. Each row has a time, an optional role and user
 * name, the project name and address, text, a four-column grid of photos and a publish button. A
 * full bind picks the timeline marker by position and then fills the row through showData. A
 * payload update takes a fresh record from a Bundle instead of the list and fills the row the same
 * way. A constructor code of 1 hides the role line, and can_publish, the photo list and the
 * record's age decide whether publishing is offered.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Nullable
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.activity.SendRecordActivity
import com.wt.yc.decorate.activity.ShowPicActivity
import com.wt.yc.decorate.info.CheckInInfo
import com.xin.lv.yang.utils.utils.BitmapUtil

import java.lang.reflect.Type

class CheckSignAdapter(context: Context, list: ArrayList<CheckInInfo>, val code: Int) :
    BaseAdapter<CheckInInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.check_sign_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh: VH = holder as VH
        val info: CheckInInfo = list[position]
        // The first row hides its connector line and uses the index marker; every later row shows
        // the line and uses the unfinished marker.
        if (position == 0) {
            vh.viewLine.visibility = View.INVISIBLE
            vh.signImageView.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.index))
        } else {
            vh.viewLine.visibility = View.VISIBLE
            vh.signImageView.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.no_finish))
        }
        showData(vh, info)
    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder, position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is used. It must be a Bundle holding the record under "name", and
        // that record, not list[position], is the one shown.
        val b: Bundle = payloads[0] as Bundle
        val info: CheckInInfo = b.getParcelable<Parcelable>("name") as CheckInInfo
        val vh: VH = holder as VH
        showData(vh, info)
    }

    /**
     * Views are bound in init, so the fields are set before any bind call reads them.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.sign_image_pic)
        @Nullable
        lateinit var signImageView: ImageView

        @BindView(R.id.tv_sign_view1)
        lateinit var viewLine: View

        @BindView(R.id.sign_sign_time)
        lateinit var signTime: TextView

        @BindView(R.id.sign_pro_name)
        lateinit var signProName: TextView

        @BindView(R.id.tv_name)
        lateinit var tvName: TextView

        @BindView(R.id.tv_sign_content)
        lateinit var tvContent: TextView

        @BindView(R.id.sign_recycler_view1)
        lateinit var signRecyclerView: RecyclerView

        @BindView(R.id.parent_linear_layout)
        lateinit var linearLayout: LinearLayout

        @BindView(R.id.view2)
        lateinit var view2: View

        @BindView(R.id.button_send)
        lateinit var buttonSend: Button

        @BindView(R.id.sign_pro_address)
        lateinit var tvAddress: TextView

        init {
            ButterKnife.bind(this, view)
        }
    }

    private fun showData(
        vh: VH, info: CheckInInfo
    ) {
        vh.signTime.text = BitmapUtil.longToTime(info.create_time, "yyyy-MM-dd HH:mm:ss")
        if (code == 1) {
            vh.signProName.visibility = View.GONE
        } else {
            vh.signProName.visibility = View.VISIBLE
            vh.signProName.text =info.shen_fen +  ": " +  info.username
        }
        vh.tvName.text = "项目名称: " + info.title
        vh.tvAddress.text = "项目地址: " + info.address
        vh.tvContent.text = info.content
        vh.signRecyclerView.isNestedScrollingEnabled = false
        // A new four-column grid manager is set on every bind, replacing the one left from any
        // earlier record that the recycled row showed.
        val manager: LinearLayoutManager = GridLayoutManager(context, 4)
        vh.signRecyclerView.layoutManager = manager
        val img = info.img
        // A record has no photos when the string is empty, null or the literal text "null". In
        // that case publishing is hidden only when can_publish is 0, the grid is hidden, and the
        // connector line gets a fixed 80dp height.
        if (img == null || img == "" || img == "null") {
            if (info.can_publish == 0) { // 不允许 发布
                vh.buttonSend.visibility = View.GONE
            } else if (info.can_publish == 1) { // 允许 发布
                vh.buttonSend.visibility = View.VISIBLE
            } else {
                vh.buttonSend.visibility = View.VISIBLE
            }
            vh.signRecyclerView.visibility = View.GONE
            vh.view2.layoutParams = LinearLayout.LayoutParams(2, BitmapUtil.dip2px(context, 80f))
        } else {
            vh.signRecyclerView.visibility = View.VISIBLE
            val gson = Gson()
            val type: Type = object : TypeToken<List<String?>?>() {}.type
            // img must hold a JSON array of strings, which Gson returns as an ArrayList.
            val arr: ArrayList<String> =
                gson.fromJson<Any>(img, type) as ArrayList<String>
            // With photos present, the button appears only when can_publish is 1 and the parsed
            // array is empty; every other case hides it.
            if (info.can_publish == 0) { // 不允许 发布
                vh.buttonSend.visibility = View.GONE
            } else if (info.can_publish == 1) { // 允许 发布，已有图片时隐藏
                if (!arr.isEmpty()) {
                    vh.buttonSend.visibility = View.GONE
                } else {
                    vh.buttonSend.visibility = View.VISIBLE
                }
            } else {
                vh.buttonSend.visibility = View.GONE
            }
            if (!arr.isEmpty()) {
                val count = arr.size
                // Counts the grid rows, rounded up: 5 photos give 5 / 4 = 1, plus one for the
                // remainder, so 2 rows.
                var i = count / 4
                if (count % 4 != 0) {
                    i += 1
                }
                val adapter = ImageAdapter(context, arr, 2)
                vh.signRecyclerView.adapter = adapter
                // Tapping any photo opens the viewer with the whole list; the tapped position is
                // not passed.
                adapter.setListener(object : ItemClickListener {
                    override fun onItemClick(position: Int) {
                        val intent = Intent(context, ShowPicActivity::class.java)
                        intent.putStringArrayListExtra("list", arr)
                        context.startActivity(intent)
                    }

                    override fun onLongClick(position: Int) {}
                })
                val width = getW(context)
                // Each photo row is taken as a fifth of the screen width, so the connector line
                // spans the rows plus 60dp. On a screen 1080 pixels wide with 2 rows, that is 216
                // × 2 = 432 px plus 60dp.
                val imageSize = width / 5
                Log.i("result", "图片宽高----" + imageSize)
                vh.view2.layoutParams = LinearLayout.LayoutParams(
                    2,
                    imageSize * i + BitmapUtil.dip2px(context, 60f)
                )
            } else {
                // An empty array gets the same 80dp line as a record without photos.
                vh.view2.layoutParams = LinearLayout.LayoutParams(2, BitmapUtil.dip2px(context, 80f))
            }
        }
        vh.buttonSend.setOnClickListener(View.OnClickListener {
            // nowTime and create_time are in seconds, so two hours is 7200.
            val nowTime = System.currentTimeMillis() / 1000
            val oldTime: Long = info.create_time
            Log.i("result", "------$nowTime------$oldTime")
            // A record created at 1000 with now at 8300 is 7300 seconds old, which is past the
            // limit, so only the toast shows.
            if (nowTime - oldTime > 7200) {
                Toast.makeText(context, "已过时间，无法发布！", Toast.LENGTH_SHORT).show()
            } else {
                val id: Int = info.id
                val intent = Intent(context, SendRecordActivity::class.java)
                intent.putExtra("name", id)
                intent.putExtra("code", 2)
                context.startActivity(intent)
            }
        })
    }
}
