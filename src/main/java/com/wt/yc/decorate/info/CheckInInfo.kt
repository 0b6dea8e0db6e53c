/*
 * Carries one record between screens as a Parcelable: writeToParcel flattens the fields into a
 * Parcel, and the Parcel constructor, reached through CREATOR, rebuilds them. A Parcel holds no
 * field names, so both sides must handle the same types in the same order. A new field has to go
 * in at the same place in both, or every later field is read wrongly.
 */
package com.wt.yc.decorate.info

import android.os.Parcel
import android.os.Parcelable

/**
 * A sign-in record (daily_list) or a fine (fakuan). img holds the "imgarr" array as JSON text.
 */
class CheckInInfo : Parcelable {
    var id = 0
    var create_time: Long = 0
    var can_publish = 0
    var title = ""
    var address = ""
    var username = ""
    var shen_fen = ""
    var content = ""
    var remark = ""
    var price: String? = ""
    var img: String? = null

    constructor()

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        create_time = parcel.readLong()
        can_publish = parcel.readInt()
        // readString() gives a nullable String, and toString() turns it into the non-null type
        // these fields need. These fields are never null when written, so the text comes back
        // unchanged.
        title = parcel.readString().toString()
        address = parcel.readString().toString()
        username = parcel.readString().toString()
        shen_fen = parcel.readString().toString()
        content = parcel.readString().toString()
        remark = parcel.readString().toString()
        price = parcel.readString()
        img = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeLong(create_time)
        parcel.writeInt(can_publish)
        parcel.writeString(title)
        parcel.writeString(address)
        parcel.writeString(username)
        parcel.writeString(shen_fen)
        parcel.writeString(content)
        parcel.writeString(remark)
        parcel.writeString(price)
        parcel.writeString(img)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckInInfo> {
        override fun createFromParcel(parcel: Parcel): CheckInInfo {
            return CheckInInfo(parcel)
        }

        override fun newArray(size: Int): Array<CheckInInfo?> {
            return arrayOfNulls(size)
        }
    }
}
