/*
 * Shows balance records: each row gets the price in brackets and a timestamp to the second. For
 * types 1 and 2 it also gets a signed amount and a label. onCreateView inflates money_item into
 * VH, whose init binds four TextViews through ButterKnife. onBindViewHolder fills them from the
 * record at the position.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.UserInfo
import com.xin.lv.yang.utils.utils.BitmapUtil

/**
 *   我的金额列表----adapter
 */
class MyMoneyAdapter(context: Context, list: ArrayList<UserInfo>) :
    BaseAdapter<UserInfo>(context, list) {
    /**
     * No partial-update handling; payload notifications leave the row as it is.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            inflater.inflate(R.layout.money_item, parent, false)
        return VH(
            view
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh: MyMoneyAdapter.VH = holder as VH
        val info = list[position]
        // The price is concatenated as-is, so a price of 50 shows "(￥ 50 )" whatever the type.
        vh.tvMoney.text = "(￥ " + info.price + " )"
        vh.tvTime.text = BitmapUtil.longToTime(
            info.create_time,
            "yyyy-MM-dd HH:mm:ss"
        )
        // 新增或者减少的金额
        var add = ""
        // Type 1 gives "+50" with the fixed label "充值信息". Type 2 gives "-50" with the record's
        // remark as the label. Any other type leaves tvAdd and tvName untouched by this bind.
        when (info.type) {
            1 -> {
                add = "+" + info.price
                vh.tvAdd.text = add
                vh.tvName.text = "充值信息"
            }
            2 -> {
                add = "-" + info.price
                vh.tvAdd.text = add
                vh.tvName.text = info.remark
            }
            else -> {
            }
        }
    }


    /**
     * 创建ViewHolder  用于缓存item中的view控件
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        @BindView(R.id.tv_money_name)
        lateinit var tvName: TextView

        @BindView(R.id.tv_money_add)
        lateinit var tvAdd: TextView

        @BindView(R.id.tv_money_money)
        lateinit var tvMoney: TextView

        @BindView(R.id.tv_money_time1)
        lateinit var tvTime: TextView

        init {
            ButterKnife.bind(this, view)
        }
    }
}
