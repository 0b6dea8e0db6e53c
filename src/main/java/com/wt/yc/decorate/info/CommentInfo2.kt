/*
 * Carries a message row between screens as a Parcelable. writeToParcel and the Parcel constructor,
 * reached through CREATOR, handle three ints, a long, eight strings and the imgarr list in one
 * shared order. Any change must be made at the same place in both.
 */
package com.wt.yc.decorate.info

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

/**
 * A message row of the home tabs; unlike CommentInfo its pictures come straight from the
 * "imgarr" array.
 */
class CommentInfo2 : Parcelable {
    var id = 0
    var type = 0
    var is_see = 0
    var update_time: Long = 0
    var title = ""
    var content = ""
    var username = ""
    var address = ""
    var project_name = ""
    var userfz = ""
    var times: String? = ""
    var see_person = ""
    var imgarr: ArrayList<String>? = null

    constructor()

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        type = parcel.readInt()
        is_see = parcel.readInt()
        update_time = parcel.readLong()
        // toString() turns the nullable result of readString() into the non-null String these
        // fields require.
        title = parcel.readString().toString()
        content = parcel.readString().toString()
        username = parcel.readString().toString()
        address = parcel.readString().toString()
        project_name = parcel.readString().toString()
        userfz = parcel.readString().toString()
        // times stays nullable, so a null written for it reads back as null instead of being
        // turned into text.
        times = parcel.readString()
        see_person = parcel.readString().toString()
        // A null imgarr is written as a null list and read back as null, not as an empty list.
        imgarr = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(type)
        parcel.writeInt(is_see)
        parcel.writeLong(update_time)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(username)
        parcel.writeString(address)
        parcel.writeString(project_name)
        parcel.writeString(userfz)
        parcel.writeString(times)
        parcel.writeString(see_person)
        parcel.writeStringList(imgarr)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommentInfo2> {
        override fun createFromParcel(parcel: Parcel): CommentInfo2 {
            return CommentInfo2(parcel)
        }

        override fun newArray(size: Int): Array<CommentInfo2?> {
            return arrayOfNulls(size)
        }
    }
}
