/*
 * Fills a RecyclerView list of penalty rows from CheckInInfo records. Each row is inflated from
 * fa_item, and VH binds its views through ButterKnife. A full bind sets the row's marker by
 * position and then hands the record to showData, which writes every text field. A payload update
 * takes its CheckInInfo from a Bundle instead of the list and reruns only showData, so the marker
 * and view1 keep their earlier state.
 */
package com.wt.yc.decorate.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Nullable
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.CheckInInfo
import com.xin.lv.yang.utils.utils.BitmapUtil

class FaKuanAdapter(context: Context, list: ArrayList<CheckInInfo>) :
    BaseAdapter<CheckInInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(LayoutInflater.from(context).inflate(R.layout.fa_item, parent, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        // Only the first row hides view1 and shows the index drawable, while later rows show
        // no_finish. INVISIBLE keeps view1's layout space, so the row height stays the same.
        if (position == 0) {
            vh.view1.visibility = View.INVISIBLE
            vh.imagePic.setImageBitmap(BitmapFactory.decodeResource(context.resources,R.drawable.index))
        } else {
            vh.view1.visibility = View.VISIBLE
            vh.imagePic.setImageBitmap(BitmapFactory.decodeResource(context.resources,R.drawable.no_finish))
        }
        showData(vh, info)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Expects payloads to be non-empty, with a Bundle first that holds the record under
        // "name". A missing key or a wrong type makes the cast fail.
        val parcelable =
            payloads[0] as Bundle
        val info = parcelable.getParcelable<Parcelable>("name") as CheckInInfo
        showData(holder as VH, info)
    }

    private fun showData(vh: VH, info: CheckInInfo) {
        vh.tvFaTime.text = BitmapUtil.longToTime(info.create_time, "yyyy-MM-dd")
        vh.tvContent.text = "罚款原因:" + info.remark
        // A null or empty price shows as "-0", and a price of "200" shows as "-200".
        vh.tvFaMoney.text = "-" + if (info.price == null || info.price == "") "0" else info.price
        vh.tvProName.text = "项目名称: " + info.title
        vh.tvProAddress.text = "项目地址: " + info.address
        vh.tvJianCha.text = "监察: " + info.username
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.image_pic)
        @Nullable
        lateinit var imagePic: ImageView

        @BindView(R.id.view1)
        lateinit var view1: View

        @BindView(R.id.tvFaTime)
        lateinit var tvFaTime: TextView

        @BindView(R.id.tvJianCha)
        lateinit var tvJianCha: TextView

        @BindView(R.id.tvProName)
        lateinit var tvProName: TextView

        @BindView(R.id.tvContent)
        lateinit var tvContent: TextView

        @BindView(R.id.tvFaMoney)
        lateinit var tvFaMoney: TextView

        @BindView(R.id.tvProAddress)
        lateinit var tvProAddress: TextView

        /**
         * Binding in init sets every lateinit field as soon as the holder is built, before any
         * bind call reads it.
         */
        init {
            ButterKnife.bind(this, view)
        }
    }
}
