/*
 * Holds one project's fields and passes them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle fifteen fields in one shared order, and CREATOR
 * rebuilds an instance through that constructor. comment_count, status and img are never written,
 * so a rebuilt copy has 0, 0 and null for them.
 */
package com.wt.yc.decorate.info

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class ProInfo : Parcelable{
    var id = 0
    var title = ""
    var address = ""
    var ewm_url = ""
    var gongxu_id = 0
    var create_time: Long = 0
    var end_time: Long = 0
    /**
     * Private with only a getter, so code outside the class can read it but never set it; status
     * works the same way.
     */
    private var comment_count: Int = 0

    private var status: Int = 0
    var img: ArrayList<String>? = null
    var style: String = ""
    var house_type: String = ""
    var jin_du: String = ""
    var checkCode = 1//1正常  2 项目关闭
    var end_status = 0
    var descriptions=""

    fun getComment_count(): Int {
        return comment_count
    }
    fun getStatus(): Int {
        return status
    }
    var isIndex: Int = 0
    var update_time: Long = 0

    constructor()
    /**
     * Reads must follow writeToParcel exactly, because a Parcel stores no field names. A field
     * added or moved in one method must change the same way in the other, or every later value is
     * read as the wrong field or type.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        gongxu_id = parcel.readInt()
        title = parcel.readString().toString()
        address = parcel.readString().toString()
        ewm_url = parcel.readString().toString()
        create_time = parcel.readLong()
        end_time = parcel.readLong()
        style = parcel.readString().toString()
        house_type = parcel.readString().toString()
        jin_du = parcel.readString().toString()
        checkCode = parcel.readInt()
        isIndex = parcel.readInt()
        update_time = parcel.readLong()
        descriptions=parcel.readString().toString()
        end_status = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(gongxu_id)
        parcel.writeString(title)
        parcel.writeString(address)
        parcel.writeString(ewm_url)
        parcel.writeLong(create_time)
        parcel.writeLong(end_time)
        parcel.writeString(style)
        parcel.writeString(house_type)
        parcel.writeString(jin_du)
        parcel.writeInt(checkCode)
        parcel.writeInt(isIndex)
        parcel.writeLong(update_time)
        parcel.writeString(descriptions)
        parcel.writeInt(end_status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the factory through a static field named CREATOR, which this named companion
     * provides. newArray returns an array of the requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<ProInfo> {
        override fun createFromParcel(parcel: Parcel): ProInfo {
            return ProInfo(parcel)
        }

        override fun newArray(size: Int): Array<ProInfo?> {
            return arrayOfNulls(size)
        }
    }


}
