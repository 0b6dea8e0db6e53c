package com.wt.yc.decorate.info

/**
 * The user's own data (userInfo), a project contact (person_list) or a money record (user_price).
 */
class UserInfo {
    var image = ""
    var username = ""
    var balance = ""
    var title = ""
    var mobile = ""
    var price = ""
    var create_time: Long = 0
    var type = 0
    var remark = ""
}
