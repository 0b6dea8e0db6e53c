/*
 * Central table of request codes and endpoint addresses. Send pairs each URL with its code and
 * hands both, together with a Handler, to HttpUtils.postJsonWithHeader. Codes and URLs appear in
 * roughly the same order, mostly under matching names. Every app-server URL is built from the
 * single IP prefix, while the last two URLs build on a separate WeChat API base.
 */
package com.wt.yc.decorate.util;

public class Config {
    /**
     * Not one of the request codes. Those run from 1 to 29, plus 221, so 200 never collides with
     * them.
     */
    public static final int SUCCESS = 200;
    /**
     * Request codes are the int that Send passes with each post. Several codes share a value:
     * SAVE_USER and GET_PROGRAM_LIST are both 7, GET_MY_COMMENT and GET_MY_MESSAGE are both 17,
     * and PRO_SIGN_COMMENT, SEARCH and PRO_GONG are all 22. A switch cannot list two equal values
     * as separate case labels, so a single case matches every request that shares the value.
     * SURE_CODE is 221, outside the running sequence.
     */
    public static final int GET_TOKEN = 1;
    /** 注册 */
    public static final int REGISTER = 2;
    /** 登录 */
    public static final int LOGIN = 3;
    /** 发送验证码 */
    public static final int SENDYAN = 4;
    /** 修改密码 */
    public static final int GET_OR_UPDATE_PWD = 5;
    /** 更新头像 */
    public static final int UPDATE = 6;
    /** 保存用户信息 */
    public static final int SAVE_USER = 7;
    /** 获取项目列表 */
    public static final int GET_PROGRAM_LIST = 7;
    /** 获取家装详情*/
    public static final int GET_PROGRAM_DETAILS = 8;
    /** 获取用户分类列表*/
    public static final int GET_CLASSIFY = 9;
    /** 获取项目评论列表*/
    public static final int GET_COMMENT_LIST = 10;
    /** 发表评论*/
    public static final int SEND_COMMENT = 11;
    /**获取项目评论内容 */
    public static final int GET_COMMENT_CONTENT = 12;
    /** 获取发表后评论列表*/
    public static final int GET_CHECK_IN = 13;
    /** 获取用户信息*/
    public static final int GET_USER_INFO = 14;
    /** 获取放款项目列表*/
    public static final int GET_FA_MONEY = 15;
    /** 获取我发表的 */
    public static final int GET_MY_SEND_MESSAGE = 16;
    /** 获取我评论的 */
    public static final int GET_MY_COMMENT = 17;
    /** 获取我的消息 */
    public static final int GET_MY_MESSAGE = 17;
    /** 是否已读*/
    public static final int READ = 18;
    /** 用户发表项目*/
    public static final int USER_MESSAGE = 19;
    /** 用户进账信息*/
    public static final int USER_INFO_MONEY = 20;
    /** 立即报名*/
    public static final int PRO_SIGN = 21;
    /** 报名提交评论*/
    public static final int PRO_SIGN_COMMENT = 22;
    /** 搜索*/
    public static final int SEARCH = 22;
    /** 查看报名工序*/
    public static final int PRO_GONG = 22;
    /** 确认新增到工序*/
    public static final int SURE_CODE = 221;
    /** 删除评论*/
    public static final int DELETE_MESSAGE = 23;
    /** 修改评论*/
    public static final int EDIT_MESSAGE = 24;
    /** 删除我发表的*/
    public static final int DELETE_USER_MESSAGE = 25;
    /** QQ或微信登陆*/
    public static final int QQ_OR_WEIXIN = 26;
    /** 首页列表*/
    public static final int HOME = 27;
    /** 确认工序*/
    public static final int PROCESS_CONFIRMATION = 28;
    /** 协议*/
    public static final int AGREEMENT_REQUEST_CODE = 29;

    /**
     * This field is not final, but each URL below is concatenated once, when Config initializes.
     * Assigning a new IP afterwards therefore leaves those URLs pointing at the old host; to
     * change the host, edit this initializer.
     */
    public  static  String IP = "http://server.example";
    /**
     * Because IP is not final, these URLs are not compile-time constants. Other classes read them
     * from Config at run time instead of inlining them. HOME_URL and GET_NEW_PROGRESS_LIST share
     * one path, and PROCESS_CONFIRMATION_URL and SURE_GONGXU_LIST_URL share another.
     */
    public  static  final  String GET_TOKEN_URL = IP + "/App/Public/send_token";
    /** 注册*/
    public  static  final  String REGISTER_URL = IP + "/App/Public/reg";
    /** 登录*/
    public  static  final  String LOGIN_URL = IP + "/App/Public/login";
    /** 发送验证码*/
    public  static  final  String SEND_YAN_URL = IP + "/App/Public/getVerify";
    /** 忘记密码*/
    public  static  final  String GET_OR_UPDATE_PWD_URL = IP + "/App/Public/resetPassword";
    /** 修改头像*/
    public  static  final  String UPDATE_PIC_URL = IP + "/App/Public/uploads";
    /** 保存用户信息*/
    public  static  final  String SAVE_USER_URL = IP + "/App/Public/saveInfo";
    /** 根据类别获取项目列表（能看到项目当前进度）*/
    public  static  final  String GET_PROGRAM_LIST_URL = IP + "/App/Project/projectList";
    /** 首页（显示项目进度）*/
    public  static  final  String GET_NEW_PROGRESS_LIST = IP+ "/App/Project/appindex";
    /** 根据id获取项目详情*/
    public  static  final  String GET_PROGRAM_DETAILS_URL = IP + "/App/Project/details";
    /** 获取用户分类*/
    public  static  final  String GET_CLASSIFY_URL = IP + "/App/Project/userType";
    /** 获取项目评论列表*/
    public  static  final  String GET_COMMENT_LIST_URL = IP + "/App/Project/comment_list";
    /** 发表评论*/
    public  static  final  String SEND_COMMENT_URL = IP + "/App/Project/comment";
    /** 获取项目评论内容*/
    public  static  final  String GET_COMMENT_CONTENT_URL= IP + "/App/Project/board";
    /** 获取发表后评论列表*/
    public  static  final  String GET_CHECK_IN_URL = IP + "/App/Project/daily_list";
    /** 获取用户信息*/
    public  static  final  String GET_USER_INFO_URL = IP + "/App/Project/userInfo";
    /** 获取放款项目列表*/
    public  static  final  String GET_FA_MONEY_URL = IP + "/App/Project/fakuan";
    /** 获取我发表的*/
    public  static  final  String GET_MY_SEND_MESSAGE_URL = IP + "/App/Project/my_publish";
    /** 获取我评论的*/
    public  static  final  String GET_MY_COMMENT_URL = IP + "/App/Project/my_comment";
    /** 获取我的消息*/
    public  static  final  String GET_MY_MESSAGE_URL = IP + "/App/Public/my_message";
    /** 是否已读*/
    public  static  final  String READ_URL = IP + "/App/Public/is_read";
    /** 用户发表项目*/
    public  static  final  String USER_MESSAGE_URL = IP + "/App/Public/user_message";
    /** 用户进账信息*/
    public  static  final  String USER_INFO_MONEY_URL= IP + "/App/Public/user_price";
    /** 立即报名*/
    public  static  final  String PRO_SIGN_URL= IP + "/App/Public/user_sign";
    /** 工长获取评论列表*/
    public  static  final  String PRO_SIGN_COMMENT_URL= IP + "/App/Project/add_sign";
    /** 搜索*/
    public  static  final  String SEARCH_URL= IP + "/App/Public/search";
    /** 获取项目工序*/
    public  static  final  String PRO_GONG_URL= IP + "/App/Project/project_gongxu";
    /** 确认新增到工序*/
    public  static  final  String SURE_GONGXU_LIST_URL= IP + "/App/Project/addend_gongxu";
    /** 删除评论*/
    public  static  final  String DELETE_MESSAGE_URL= IP + "/App/Project/del_comment";
    /** 修改评论*/
    public  static  final  String EDIT_MESSAGE_URL= IP + "/App/Project/edit_comment";
    /** 删除我发表的*/
    public  static  final  String DELETE_USER_MESSAGE_URL= IP + "/App/Public/del_message";
    /** QQ或微信登陆*/
    public  static  final  String QQ_OR_WEI_BANG_URL = IP + "/App/Public/threeLogin";
    /** 首页列表*/
    public  static  final  String HOME_URL = IP + "/App/Project/appindex";
    /** 确认工序*/
    public  static  final  String PROCESS_CONFIRMATION_URL = IP + "/App/Project/addend_gongxu";
    /** 协议*/
    public  static  final  String AGREEMENT_URL = IP + "/App/Public/auth_info";

    /** 微信接口*/
    public  static  final  String WEIXIN_IP = "http://api.weixin.qq.com";
    /** 微信登录: code 换 access_token 与 openid*/
    public  static  final  String WEIXIN_TOKEN_URL = WEIXIN_IP + "/sns/oauth2/access_token";
    /** 微信用户信息*/
    public  static  final  String WEIXIN_USER_INFO_URL = WEIXIN_IP + "/sns/userinfo";
}
