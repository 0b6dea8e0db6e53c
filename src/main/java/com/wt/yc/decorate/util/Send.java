/*
 * Builds JSON request bodies for the app server and posts them. The constructor reads the saved
 * token through Share and creates one Gson. Each method then fills a small payload object,
 * serializes it, and passes the URL, the body, a Config request code, a header token and the
 * caller's Handler to HttpUtils.postJsonWithHeader. Unset int fields still go out as 0, while null
 * strings are dropped under Gson's defaults. The token is read only once, so an instance built
 * before a token is saved keeps sending what it read, which is an empty string if nothing was
 * stored.
 */
package com.wt.yc.decorate.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.xin.lv.yang.utils.utils.HttpUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Send {
    /**
     * Header token for every post except two: getToken sends a literal, and login takes a token
     * from its caller. This field is assigned only in the constructor.
     */
    private String token;
    /**
     * Shared by all methods. Gson's default settings omit null fields and skip the synthetic
     * reference that each non-static payload class holds to this Send.
     */
    private Gson gson;

    /**
     * Body for both getToken and login. getToken sets only account and password, so its JSON also
     * carries sftype 0 while tel_unique and sf_code are left out.
     */
    public class Login {
        String account;
        String password;
        int sftype;
        String tel_unique;
        String sf_code;
    }

    public class Register {
        String username;
        String mobile;
        String verify;
        String password;
        String tel_unique;
        int is_auth;
    }

    public class Verify {
        int type;
        String mobile;
    }

    public class ResetPassword {
        int type;
        String mobile;
        String verify;
        String password;
        String repassword;
    }


    public class SaveUser {
        int uid;
        int type;
        String mobile;
        String verify;
        int icon;
    }
    public class ProgramList {
        int uid;
        int type;
        int page;
        int num;
    }

    /**
     * Shared body for getDetails, read, getGongList, determine, delete and deleteUserMessage, each
     * of which sets a different subset. For example, getDetails(5) sends id 5 with uid, type and
     * gongxu_id all 0.
     */
    public class ID {
        int uid;
        int id;
        int type;
        int gongxu_id;

    }

    public class CommentList {
        int project_id;
        int page;
        int num;
        int user_type;
        int long_time;
        int sort;
    }

    public class Comment {
        int uid;
        int project_id;
        String content;
        String imgarr;
        int pid;
    }

    /**
     * Shared by five list queries. getMySendList, getMyCommentList and getMoneyList never set type
     * or title, so they send type 0 and no title key.
     */
    public class ListQuery {
        int uid;
        int type;
        int page;
        int num;
        String start_time;
        String end_time;
        String title;
    }

    /**
     * Private, unlike the other payloads. getUserInfo sets only uid, so page and num go out as 0,
     * while getMyMessageList sets all three.
     */
    private class UserPage {
        int uid;
        int page;
        int num;
    }

    /**
     * Used by sendUserMessage, editUserMessage and proSign. Only the edit sets id, so the other
     * two send id 0. project_id is a String here, although it is an int in Comment.
     */
    public class UserMessage {
        int id;
        int uid;
        String project_id;
        String user_type;
        String imgarr;
        String content;
    }

    public class SignComment {
        int uid;
        String content;
        int comment_id;
        String imgarr;
    }

    public class Search {
        int uid;
        String keywords;
        int page;
        int num;
    }
    public class ThirdLogin {
        int sftype;
        String sf_code;
    }

    public class  Agreement {
        int type;
    }


    public Send(Context context){
        // The token is read synchronously from preferences. The Context is not retained, so a
        // short-lived one is enough.
        this.token = Share.getToken(context);

        gson = new Gson();
    }

    /**
     * 获取token
     */
    public void getToken(Handler handler){
        Login t = new Login();
        t.account = "YOUR_ACCOUNT";
        t.password = "YOUR_PASSWORD";
        String tt = gson.toJson(t);
        // Sends the literal header value header-token instead of the stored token, which is an
        // empty string when none was saved.
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_TOKEN_URL,tt,Config.GET_TOKEN,"header-token",handler);
    }

    /**
     * post 方法 注册
     * @param username 用户名
     * **/
    public void register(final @NotNull String username,final @NotNull String mobile,
                         final @NotNull String verify,
                         final @NotNull String password,
                         final String imei, final @NotNull Handler handler){
        Register r = new Register();
        r.username = username;
        r.mobile = mobile;
        r.verify = verify;
        r.password = password;
        r.tel_unique = imei;
        // Fixed at 1 for every registration. A null imei leaves tel_unique out of the body.
        r.is_auth = 1;
        String s = gson.toJson(r);
        HttpUtils.getInstance().postJsonWithHeader(Config.REGISTER_URL,s,Config.REGISTER,token,handler);
    }

    /**
     * post 登录
     * @param account
     * @param password
     * @param imei
     */
    public void login(final int sftype,
                      final @NotNull String account,
                      final @NotNull String password,
                      final String imei,
                      final String sf_code,
                      final @NotNull String headerToken,
                      final @NotNull Handler handler){
        Login t = new Login();
        t.sftype = sftype;
        t.account = account;
        t.password = password;
        t.tel_unique = imei;
        t.sf_code = sf_code;
        String str = gson.toJson(t);
        // Uses the caller's headerToken instead of the stored field, so a token fetched after this
        // Send was built can still be applied.
        HttpUtils.getInstance().postJsonWithHeader(Config.LOGIN_URL,str,Config.LOGIN,headerToken,handler);
    }

    /**
     * 获取验证码
     * @param mobile 电话
     * @param type 是否为注册
     * */
    public void sendYan(final @NotNull String mobile, final int type, final Handler handler){

        Verify p = new Verify();
        p.mobile = mobile;
        p.type = type;
        HttpUtils.getInstance().postJsonWithHeader(Config.SEND_YAN_URL, gson.toJson(p),Config.SENDYAN,token,handler);
    }

    /**
     * 修改密码
     * **/
    public void getForgetPwd(final @NotNull String mobile,
                             final @NotNull String verify,
                             final @NotNull String password,
                             final String repassword,
                             final int type,
                             final @NotNull Handler handler){

        ResetPassword f = new ResetPassword();
        f.mobile = mobile;
        f.verify = verify;
        f.password = password;
        // repassword carries no annotation; if it is null, it is dropped from the body rather than
        // sent.
        f.repassword = repassword;
        f.type = type;
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_OR_UPDATE_PWD_URL, gson.toJson(f),Config.GET_OR_UPDATE_PWD,token,handler);
    }

    /**
     * 保存用户信息
     * **/
    public void saveUser(final @NotNull String mobile,
                         final @NotNull String verify,
                         final int icon,
                         final int uid,
                         final int type,
                         final @NotNull Handler handler){

        SaveUser s = new SaveUser();
        s.mobile = mobile;
        s.verify = verify;
        s.icon = icon;
        s.uid = uid;
        s.type = type;
        HttpUtils.getInstance().postJsonWithHeader(Config.SAVE_USER_URL, gson.toJson(s),Config.SAVE_USER,token,handler);
    }

    public void getProgramList(final int uid,
                               final int page,
                               final int num,
                               final int type,
                               final @NotNull Handler handler
    ){
        ProgramList pl= new ProgramList();
        pl.uid = uid;
        pl.page = page;
        pl.num = num;
        pl.type = type;
        // Logs the body at error level under the tag prace, then serializes again for the request.
        // Both strings match, because the payload does not change between the two calls.
        Log.e("prace",gson.toJson(pl));
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_PROGRAM_LIST_URL, gson.toJson(pl),Config.GET_PROGRAM_LIST,token,handler);
    }

    /**
     * 根据id获取项目详情*/
    public void getDetails(final int id,@NotNull Handler handler){
        ID id1 = new ID();
        id1.id = id;
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_PROGRAM_DETAILS_URL,gson.toJson(id1),Config.GET_PROGRAM_DETAILS,token,handler);
    }

    /**
     * 获取用户分类*/
    public void getUserClassify(@NotNull Handler handler){
        // Sends an empty string as the body, not an empty JSON object.
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_CLASSIFY_URL,"", Config.GET_CLASSIFY,token,handler);
    }

    /**
     * 获取项目评论列表*/
    public void getCommentList(
            final int project_id,
            final int page,
            final int num,
            final int user_type,
            final int long_time,
            final int sort,
            final @NotNull Handler handler
    ){
        // Example: getCommentList(3, 1, 10, 2, 0, 1, h) posts an object with project_id 3, page 1,
        // num 10, user_type 2, long_time 0 and sort 1. Every field is an int, so all six always
        // appear.
        CommentList c = new CommentList();
        c.project_id = project_id;
        c.page = page;
        c.num = num;
        c.user_type = user_type;
        c.long_time = long_time;
        c.sort = sort;
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_COMMENT_LIST_URL,gson.toJson(c), Config.GET_COMMENT_LIST,token,handler);
    }

    /**
     * 发表评论*/
    public void sendComment(
            final int project_id,
            final int uid,
            final @NotNull String content,
            final @NotNull String imgarr,
            final int pid,
            final @NotNull Handler handler
    ){
        Comment sc = new Comment();
        sc.project_id = project_id;
        sc.uid = uid;
        sc.content = content;
        sc.imgarr = imgarr;
        sc.pid = pid;
        HttpUtils.getInstance().postJsonWithHeader(Config.SEND_COMMENT_URL,gson.toJson(sc), Config.SEND_COMMENT,token,handler);
    }

    /**
     * 获取项目评论内容*/
    public void getCommentContent(Handler handler){
        // Uses the same empty-string body as getUserClassify.
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_COMMENT_CONTENT_URL,"", Config.GET_COMMENT_CONTENT,token,handler);
    }

    /**
     *  获取发表后评论列表
     */
    public void getCheckInList(final int type, final int uid, final int page,
                               final int num, final @NotNull String start_time, final @NotNull String end_time,
                               final @NotNull String title, final @NotNull Handler handler){
        ListQuery ci = new ListQuery();
        ci.type = type;
        ci.uid = uid;
        ci.page = page;
        ci.num = num;
        ci.start_time = start_time;
        ci.end_time = end_time;
        ci.title = title;
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_CHECK_IN_URL,gson.toJson(ci), Config.GET_CHECK_IN,token,handler);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(final int uid, final @NotNull Handler handler){
        UserPage u = new UserPage();
        u.uid = uid;
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_USER_INFO_URL,gson.toJson(u), Config.GET_USER_INFO,token,handler);
    }
    /**
     * 获取放款项目列表
     */
    public void getFaMoneyList(final int type, final int page, final int num,
                               final int uid, final @NotNull String start_time,
                               final @NotNull String end_time, final @NotNull String title,
                               final @NotNull Handler handler){
        // Builds the same body as getCheckInList, but takes uid after page and num rather than in
        // second place. A call with swapped arguments still compiles, because all four are ints.
        ListQuery ci = new ListQuery();
        ci.type = type;
        ci.uid = uid;
        ci.page = page;
        ci.num = num;
        ci.start_time = start_time;
        ci.end_time = end_time;
        ci.title = title;
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_FA_MONEY_URL,gson.toJson(ci), Config.GET_FA_MONEY,token,handler);
    }
    /**
     *  获取我发表的
     */
    public void getMySendList(final int uid,final int page,
                               final int num, final @NotNull String start_time,
                               final @NotNull String end_time, final @NotNull Handler handler){
        ListQuery ci = new ListQuery();
        ci.uid = uid;
        ci.page = page;
        ci.num = num;
        ci.start_time = start_time;
        ci.end_time = end_time;
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_MY_SEND_MESSAGE_URL,gson.toJson(ci), Config.GET_MY_SEND_MESSAGE,token,handler);
    }
    /**
     *  获取我评论的
     */
    public void getMyCommentList(final int uid,final int page,
                              final int num, final @NotNull String start_time,
                              final @NotNull String end_time, final @NotNull Handler handler){
        // Identical to getMySendList apart from the endpoint and the request code.
        ListQuery ci = new ListQuery();
        ci.uid = uid;
        ci.page = page;
        ci.num = num;
        ci.start_time = start_time;
        ci.end_time = end_time;
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_MY_COMMENT_URL,gson.toJson(ci), Config.GET_MY_COMMENT,token,handler);
    }
    /**
     * 根据id获取用户进账信息*/
    public void getMoneyList(final int uid,String start_time, String end_time,int page, int num,Handler handler){
        // Takes the times before page and num, unlike the other ListQuery methods, and none of its
        // strings is annotated. A null time is simply absent from the body.
        ListQuery ci = new ListQuery();
        ci.uid = uid;
        ci.start_time = start_time;
        ci.end_time = end_time;
        ci.num = num;
        ci.page = page;
        HttpUtils.getInstance().postJsonWithHeader(Config.USER_INFO_MONEY_URL,gson.toJson(ci),Config.USER_INFO_MONEY, token, handler);
    }
    /**
     *  获取我的消息
     */
    public void getMyMessageList(final int uid,final int page,
                                 final int num,
                                 final @NotNull Handler handler){

        UserPage u = new UserPage();
        u.uid = uid;
        u.page = page;
        u.num = num;
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_MY_MESSAGE_URL,gson.toJson(u), Config.GET_MY_MESSAGE,token,handler);
    }

    /**
     * 是否已读*/
    public void read(final int uid,final int id,final int type
                                 ,final @NotNull Handler handler){

        ID id1 = new ID();
        id1.uid = uid;
        id1.id = id;
        id1.type = type;
        // gongxu_id is left at 0 here.
        HttpUtils.getInstance().postJsonWithHeader(Config.READ_URL, gson.toJson(id1), Config.READ,token,handler);
    }

    /**
     * 用户发表项目*/
    public void sendUserMessage(final  int uid,final String project_id, final @NotNull String user_type
            ,final @NotNull String imgarr,final @NotNull  String content,final  @NotNull Handler handler){

        UserMessage um = new UserMessage();
        um.uid = uid;
        um.project_id = project_id;
        um.user_type = user_type;
        um.imgarr = imgarr;
        um.content = content;
        HttpUtils.getInstance().postJsonWithHeader(Config.USER_MESSAGE_URL, gson.toJson(um), Config.USER_MESSAGE,token,handler);
    }

    /**
     * 修改用户发表的*/
    public void editUserMessage(final int id, final int uid, final String project_id, final @NotNull String user_type
            ,final @NotNull String imgarr,final @NotNull  String content,final  @NotNull Handler handler){

        UserMessage um = new UserMessage();
        um.id = id;
        um.uid = uid;
        um.project_id = project_id;
        um.user_type = user_type;
        um.imgarr = imgarr;
        um.content = content;
        // Same body as sendUserMessage plus id, sent to EDIT_MESSAGE_URL under EDIT_MESSAGE.
        HttpUtils.getInstance().postJsonWithHeader(Config.EDIT_MESSAGE_URL, gson.toJson(um), Config.EDIT_MESSAGE,token,handler);
    }

    /**
     * 立即报名*/
    public void proSign(final  int uid,final String project_id,Handler handler){

        UserMessage um = new UserMessage();
        um.uid = uid;
        um.project_id = project_id;
        // Only uid and project_id are set. id goes out as 0, and user_type, imgarr and content are
        // dropped as null.
        HttpUtils.getInstance().postJsonWithHeader(Config.PRO_SIGN_URL, gson.toJson(um), Config.PRO_SIGN,token,handler);
    }

    /**
     * 报名提交评论*/
    public void addProSign(final int comment_id, final int uid, String content, String imgarr,Handler handler){
        SignComment ps = new SignComment();
        ps.comment_id = comment_id;
        ps.uid = uid;
        ps.content = content;
        ps.imgarr = imgarr;
        HttpUtils.getInstance().postJsonWithHeader(Config.PRO_SIGN_COMMENT_URL, gson.toJson(ps), Config.PRO_SIGN_COMMENT,token,handler);
    }

    /**
     * 搜索*/
    public void search(final int uid, final @Nullable String keywords,final  int page, final int num, final @NotNull Handler handler){
        Search sh = new Search();
        sh.uid = uid;
        // A null keywords leaves the key out of the body, whereas an empty string sends the key
        // with an empty value.
        sh.keywords = keywords;
        sh.page = page;
        sh.num = num;
        HttpUtils.getInstance().postJsonWithHeader(Config.SEARCH_URL,gson.toJson(sh), Config.SEARCH,token,handler);
    }

    /**
     * 获取项目工序*/
    public void getGongList(final int id, final @NotNull Handler handler){
        ID id1 = new ID();
        id1.id = id;
        HttpUtils.getInstance().postJsonWithHeader(Config.PRO_GONG_URL,gson.toJson(id1), Config.PRO_GONG,token,handler);
    }

    /**
     * 确认工序*/
    public void determine(final int gongxu_id, final int id, final @NotNull Handler handler){
        ID id1 = new ID();
        id1.gongxu_id = gongxu_id;
        id1.id = id;
        // Posts to PROCESS_CONFIRMATION_URL, whose path equals that of SURE_GONGXU_LIST_URL. uid
        // and type go out as 0.
        HttpUtils.getInstance().postJsonWithHeader(Config.PROCESS_CONFIRMATION_URL,gson.toJson(id1), Config.PROCESS_CONFIRMATION,token,handler);
    }

    /**
     * 删除信息*/
    public void delete(final int id, final @NotNull Handler handler){
        ID id1 = new ID();
        id1.id = id;
        // Goes to DELETE_MESSAGE_URL under DELETE_MESSAGE, with only id set.
        HttpUtils.getInstance().postJsonWithHeader(Config.DELETE_MESSAGE_URL,gson.toJson(id1), Config.DELETE_MESSAGE,token,handler);
    }

    /**
     * 删除用户信息*/
    public void deleteUserMessage(final int id, final int uid, final int type, final @NotNull Handler handler){
        ID id1 = new ID();
        id1.id = id;
        id1.uid = uid;
        id1.type = type;
        HttpUtils.getInstance().postJsonWithHeader(Config.DELETE_USER_MESSAGE_URL,gson.toJson(id1), Config.DELETE_USER_MESSAGE,token,handler);
    }

    /**
     * QQ或微信登陆*/
    public void bangSanLogin(final int type, final @Nullable String openId, Handler handler){
        ThirdLogin b = new ThirdLogin();
        b.sftype = type;
        b.sf_code = openId;
        // Uses the stored token, unlike login. A null openId drops sf_code, leaving only sftype in
        // the body.
        HttpUtils.getInstance().postJsonWithHeader(Config.QQ_OR_WEI_BANG_URL,gson.toJson(b), Config.QQ_OR_WEIXIN,token,handler);
    }
    /**
     * 获取协议*/
    public void getAgreementMessage(final int type, final @NotNull Handler handler){

       Agreement b = new Agreement();
        b.type = type;
        // type is the only field, so the body is that single int.
        HttpUtils.getInstance().postJsonWithHeader(Config.AGREEMENT_URL,gson.toJson(b), Config.AGREEMENT_REQUEST_CODE,token,handler);
    }
}
