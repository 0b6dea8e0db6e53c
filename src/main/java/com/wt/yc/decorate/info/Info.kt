package com.wt.yc.decorate.info

/**
 * Constructor values are copied once; text and check do not follow later writes.
 */
class Info(str: String, checked: Boolean) {
    var str = ""
    val imgurl = ""
    var text = ""
    var checked = false
    var check = false
    /**
     * @param str     字符或者图片地址
     * @param checked true 文字  false图片地址
     */
    init {
        this.str = str
        this.checked = checked
        text = this.str
        check = this.checked
    }
}
