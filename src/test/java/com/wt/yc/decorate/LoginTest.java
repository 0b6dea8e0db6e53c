/*
 * Drives the launcher's login form under Robolectric against the Backend rule's server. Each test
 * waits for the form, fills it in or taps a third-party button, then checks the toast, the next
 * started screen and the uid kept by Share. Robolectric only queues the screens the app starts, so
 * next pulls them from that queue and openNext or weChatReplies builds them. The QQ and WeChat
 * tests pass through form() twice: first the unbound identity asks to be bound and a password
 * login binds it, then, with the stored uid reset, the same identity logs straight in.
 */
package com.wt.yc.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.util.Share;
import com.wt.yc.decorate.wxapi.WXEntryActivity;
import com.xin.lv.yang.utils.view.CustomProgressDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Password, QQ and WeChat login on the launcher's login form. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Each test gets a fresh backend; post is also used to check server state directly.
     */
    @Rule public Backend backend = new Backend();

    /** The launcher's login form, shown once the token has arrived. */
    static Activity form() throws Exception {
        return form(LauncherTest.launch());
    }

    /**
     * Blocks until the form layout is visible, which it is only after the launcher's token request
     * has answered; returns the same activity so callers can chain.
     */
    static Activity form(Activity login) {
        View form = login.findViewById(R.id.linear_layout);
        Backend.waitFor(() -> form.getVisibility() == View.VISIBLE);
        return login;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Fills in the login form and presses its button. */
    static void logIn(Activity activity, String account, String password) {
        type(activity, R.id.et_account, account);
        type(activity, R.id.et_pwd, password);
        // The click runs the form's own checks. Empty fields are toasted at once, otherwise a
        // request goes out and its result arrives later, so callers wait on toasts or started
        // screens.
        activity.findViewById(R.id.bt_login).performClick();
    }

    /** Waits for the next screen of the app that is started (the system's permission request is passed over). */
    static Intent next(Activity activity) {
        // A one-element array lets the lambda hand back the intent it polled, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents with no component,
        // such as the permission request, are dropped while polling goes on.
        Backend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    static String started(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    /** Waits for the next screen the app starts and opens it. */
    static Activity openNext(Activity activity) {
        Intent intent = next(activity);
        try {
            // The class named in the intent is built and taken through setup with that same
            // intent, so its extras reach onCreate.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test instead of handing callers a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Whether the screen's loading dialog is up. */
    static boolean loading(Activity activity) {
        // Reads the private loadDialog field by reflection; a screen that never created one counts
        // as not loading.
        CustomProgressDialog dialog = ReflectionHelpers.getField(activity, "loadDialog");
        return dialog != null && dialog.isShowing();
    }

    static void toast(String text) {
        try {
            // Toasts raised by network replies come later, so this polls. If waitFor gives up with
            // an AssertionError, assertEquals repeats the check so the failure reports the
            // expected and actual text.
            Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void passwordLoginStoresUidAndOpensMain() throws Exception {
        Activity activity = form();
        // This account is expected to map to uid 2 on the backend.
        logIn(activity, "13800000002", "123456");
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals(2, Share.getUid(activity));
        // After opening main, the form finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMsgAndRegisterHint() throws Exception {
        Activity activity = form();
        logIn(activity, "13800000001", "654321");
        toast("账号或密码错误,请注册");
        // 0 is the stored uid when nobody is signed in.
        assertEquals(0, Share.getUid(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyAccountOrPasswordIsAskedFor() throws Exception {
        Activity activity = form();
        // Empty fields are rejected before any request, so the toast is read at once without
        // waiting.
        logIn(activity, "", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        logIn(activity, "13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLoginAsksToBindThenPasswordLoginBindsItThenQqLogsIn() throws Exception {
        Activity activity = form();
        activity.findViewById(R.id.qq_login).performClick();
        toast("请登录绑定信息");
        // The login button switches to the bind label, so the next password login binds the QQ
        // identity.
        assertEquals("登录绑定", text(activity, R.id.bt_login));
        // Clearing toasts keeps the next toast() wait from passing on the identical earlier toast.
        ShadowToast.reset();
        activity.findViewById(R.id.qq_login).performClick(); // the QQ session is still valid
        toast("请登录绑定信息");
        // The repeated tap must not leave the loading dialog up.
        assertFalse(loading(activity));
        logIn(activity, "13800000003", "123456");
        assertEquals(MainActivity.class.getName(), started(activity));
        // Sets the stored uid back to 0 so the second launch starts signed out.
        Share.saveUserId(activity, 0);

        Activity again = form();
        again.findViewById(R.id.qq_login).performClick();
        assertEquals(MainActivity.class.getName(), started(again));
        // The bound QQ identity now logs in directly, as uid 3, the account that bound it.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Share.getUid(again));
    }

    @Test
    public void weChatButtonWithoutWeChatAsksToInstallIt() throws Exception {
        Activity activity = form();
        activity.findViewById(R.id.weixin_login).performClick();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(loading(activity));
    }

    /** Taps 微信登录 with a WeChat package present and returns the auth request sent to WeChat. */
    static Intent weChatLogin(Activity activity) {
        // Registering a PackageInfo under WeChat's package name with the shadow package manager
        // makes the app see WeChat as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        activity.findViewById(R.id.weixin_login).performClick();
        // The auth request is the next started intent that has a component.
        return next(activity);
    }

    /** WeChat's reply, delivered as WeChat delivers it: through the SDK's message channel to the app's WXEntryActivity. */
    static void weChatReplies(Activity activity, int errCode, String code) {
        // The response is serialized into a Bundle the way the SDK does it, and the wx_token_key
        // extra is added.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WEIXIN_APP_ID";
        args.bundle = bundle;
        // send starts an activity in the target package. That intent is only queued, so it is
        // taken with next, and WXEntryActivity is built with it so its reply handling runs.
        MMessageActV2.send(activity, args);
        Intent delivered = next(activity);
        assertEquals(WXEntryActivity.class.getName(), delivered.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, delivered).setup();
    }

    @Test
    public void weChatCodeAsksToBindThenPasswordLoginBindsItsOpenidThenWeChatLogsIn() throws Exception {
        Activity activity = form();
        Intent request = weChatLogin(activity);
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request asks WeChat for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        weChatReplies(activity, 0, "wx-code-wangfang");
        toast("请登录绑定信息");
        assertEquals("登录绑定", text(activity, R.id.bt_login));
        logIn(activity, "13800000003", "123456");
        assertEquals(MainActivity.class.getName(), started(activity));
        // Asks the backend directly whether third-party login type 2, with the openid behind this
        // code, now returns uid 3; this proves the bind was stored on the server.
        assertEquals(3, backend.post("/App/Public/threeLogin", "{\"sftype\":2,\"sf_code\":\"wx-openid-wangfang\"}", "").get("uid").getAsInt());
        Share.saveUserId(activity, 0);

        Activity again = form();
        weChatLogin(again);
        weChatReplies(again, 0, "wx-code-wangfang");
        assertEquals(MainActivity.class.getName(), started(again));
        assertEquals(3, Share.getUid(again));
    }

    @Test
    public void weChatCancelAndAnUnknownCodeAreShownAndLogNobodyIn() throws Exception {
        Activity activity = form();
        weChatLogin(activity);
        // errCode -2 with no code: the cancel toast is read at once and the loading dialog must be
        // gone.
        weChatReplies(activity, -2, null);
        assertEquals("微信登录已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(loading(activity));
        // errCode 0 with a code the backend does not know: the failure toast follows a request,
        // hence the toast() wait.
        weChatReplies(activity, 0, "not-a-code");
        toast("微信授权失败，请使用其他方式登录");
        assertEquals(0, Share.getUid(activity));
        assertFalse(activity.isFinishing());
    }
}
