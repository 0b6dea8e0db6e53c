/*
 * Provides one shared click handler that does nothing when the button is pressed.
 */
package com.wt.yc.decorate.fragment

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
