/*
 * Drives the account screens under Robolectric against a stub server: registering, the agreement
 * pages, resetting a forgotten password, and changing password or phone from the settings. Each
 * test gets a fresh server from the Backend rule, so accounts created or changed in one test are
 * gone in the next. Screens are opened by clicking the buttons a user would, and the started
 * activity is picked up with helpers shared with LoginTest. Outcomes are checked through toasts,
 * finishing activities, stored uids and a later login with the new details.
 */
package com.wt.yc.decorate;

import static com.wt.yc.decorate.LoginTest.form;
import static com.wt.yc.decorate.LoginTest.logIn;
import static com.wt.yc.decorate.LoginTest.openNext;
import static com.wt.yc.decorate.LoginTest.started;
import static com.wt.yc.decorate.LoginTest.text;
import static com.wt.yc.decorate.LoginTest.toast;
import static com.wt.yc.decorate.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import com.wt.yc.decorate.activity.LoginActivity;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.activity.RegisterActivity;
import com.wt.yc.decorate.activity.RegisterSuccessActivity;
import com.wt.yc.decorate.activity.SetActivity;
import com.wt.yc.decorate.activity.UpdatePhoneActivity;
import com.wt.yc.decorate.activity.UpdatePwdActivity;
import com.wt.yc.decorate.util.Share;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, agreement pages, forgotten password, and changing password or phone from the settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule public Backend backend = new Backend();

    /** Presses the send-code button and types in the code the server sent. */
    private void code(Activity activity, int button, int phone, String mobile, int field) {
        // The send button needs the phone number typed first. The code is read from the server
        // only after the 验证码已发送 toast has been checked, when it has been issued for that number.
        type(activity, phone, mobile);
        activity.findViewById(button).performClick();
        toast("验证码已发送");
        type(activity, field, backend.server.lastVerifyCode(mobile));
    }

    /**
     * Used for checks the screen makes before any request, where the toast is already there when
     * performClick returns.
     */
    private static void click(Activity activity, int id, String expectedToast) {
        activity.findViewById(id).performClick();
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Signs in through the stub server and stores token and uid first, so SetActivity and the
     * screens it opens start as a signed-in user.
     */
    private SetActivity settings() throws Exception {
        backend.signIn(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    @Test
    public void registerWithSmsCodeThenTheNewAccountLogsIn() throws Exception {
        Activity login = form();
        login.findViewById(R.id.tv_register).performClick();
        Activity register = openNext(login);
        type(register, R.id.et_real_name, "陈静");
        code(register, R.id.tv_send_yan, R.id.et_phone_num, "13900000005", R.id.et_yanzhengma);
        type(register, R.id.et_pwd, "abc123");
        ((CheckBox) register.findViewById(R.id.check_box)).setChecked(true);
        register.findViewById(R.id.bt_register).performClick();
        // Registration opens RegisterSuccessActivity and finishes the form; the second login
        // proves the server kept the new account.
        assertEquals(RegisterSuccessActivity.class, openNext(register).getClass());
        assertTrue(register.isFinishing());

        Activity again = form();
        logIn(again, "13900000005", "abc123");
        assertEquals(MainActivity.class.getName(), started(again));
    }

    @Test
    public void sendCodeButtonCountsDownSixtySecondsThenComesBack() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_phone_num, "13900000006");
        register.findViewById(R.id.tv_send_yan).performClick();
        // idle() runs the first countdown tick. Then 59 more seconds take 60S down to 1S, one step
        // per second, and the last second restores the label and makes the button clickable again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60S", text(register, R.id.tv_send_yan));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("1S", text(register, R.id.tv_send_yan));
        assertFalse(register.findViewById(R.id.tv_send_yan).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("发送验证码", text(register, R.id.tv_send_yan));
        assertTrue(register.findViewById(R.id.tv_send_yan).isClickable());
    }

    @Test
    public void registerFormAsksForEachFieldThenTheAgreement() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each press reports only the first missing item, in the order name, phone, code,
        // password, then the unticked agreement box. Filling one field at a time therefore walks
        // through every message.
        click(register, R.id.bt_register, "请输入您的真实姓名");
        type(register, R.id.et_real_name, "陈静");
        click(register, R.id.bt_register, "请输入您的手机号码");
        type(register, R.id.et_phone_num, "13900000005");
        click(register, R.id.bt_register, "请输入您获取到的验证码");
        type(register, R.id.et_yanzhengma, "123456");
        click(register, R.id.bt_register, "请输入您要设置的密码");
        type(register, R.id.et_pwd, "abc123");
        click(register, R.id.bt_register, "请同意注册协议");
    }

    @Test
    public void registerShowsTheServersRefusals() throws Exception {
        Activity login = form();
        login.findViewById(R.id.tv_register).performClick();
        Activity register = openNext(login);
        type(register, R.id.et_phone_num, "13800000001");
        // 13800000001 already has an account, the one settings() signs in with, so the server
        // refuses to send it a code.
        register.findViewById(R.id.tv_send_yan).performClick();
        toast("该手机号已注册");
        type(register, R.id.et_real_name, "陈静");
        type(register, R.id.et_phone_num, "13900000005");
        // No code was sent to 13900000005 in this test, so 000000 is refused and the form stays
        // open.
        type(register, R.id.et_yanzhengma, "000000");
        type(register, R.id.et_pwd, "abc123");
        ((CheckBox) register.findViewById(R.id.check_box)).setChecked(true);
        register.findViewById(R.id.bt_register).performClick();
        toast("验证码错误");
        assertFalse(register.isFinishing());
    }

    @Test
    public void agreementPagesFromRegisterAndSettingsLoadTheUrlFromAuthInfo() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tvAgree).performClick();
        Activity page = openNext(register);
        assertEquals("软件许可服务协议", text(page, R.id.tv_title));
        WebView web = page.findViewById(R.id.webView);
        // The page gets its URL from a server reply on another thread, so the looper is run until
        // the WebView has loaded something.
        Backend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The licence page is type 1 and its URL ends in 1; the privacy page below ends in 2.
        assertEquals("http://server.example/agreement/1", shadowOf(web).getLastLoadedUrl());

        SetActivity settings = settings();
        settings.findViewById(R.id.privacyLayout).performClick();
        page = openNext(settings);
        assertEquals("隐私政策", text(page, R.id.tv_title));
        WebView privacy = page.findViewById(R.id.webView);
        Backend.waitFor(() -> shadowOf(privacy).getLastLoadedUrl() != null);
        assertEquals("http://server.example/agreement/2", shadowOf(privacy).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordResetSoTheNewOneLogsInAndTheOldOneNot() throws Exception {
        Activity login = form();
        login.findViewById(R.id.tv_forget).performClick();
        Activity forget = openNext(login);
        code(forget, R.id.tv_forget_send_yan, R.id.et_forget_phone_num, "13800000004", R.id.et_forget_yan);
        type(forget, R.id.et_forget_pwd, "654321");
        forget.findViewById(R.id.bt_forget_pwd).performClick();
        // Resetting opens the next screen and finishes the reset form.
        Activity again = form(openNext(forget));
        assertTrue(forget.isFinishing());
        // The reset has replaced the old password 123456, so it is refused and only 654321 logs
        // in.
        logIn(again, "13800000004", "123456");
        toast("账号或密码错误,请注册");
        logIn(again, "13800000004", "654321");
        assertEquals(MainActivity.class.getName(), started(again));
    }

    @Test
    public void forgotPasswordAsksForEachFieldAndRefusesAWrongCode() throws Exception {
        Activity login = form();
        login.findViewById(R.id.tv_forget).performClick();
        Activity forget = openNext(login);
        // The phone, the code and the new password are checked in that order before anything is
        // sent. Only the full form reaches the server, which then refuses the made-up code.
        click(forget, R.id.bt_forget_pwd, "请输入手机号");
        type(forget, R.id.et_forget_phone_num, "13800000004");
        click(forget, R.id.bt_forget_pwd, "请输入获取到的验证码");
        type(forget, R.id.et_forget_yan, "000000");
        click(forget, R.id.bt_forget_pwd, "请输入新密码");
        type(forget, R.id.et_forget_pwd, "654321");
        forget.findViewById(R.id.bt_forget_pwd).performClick();
        toast("验证码错误");
        assertFalse(forget.isFinishing());
    }

    @Test
    public void changePasswordFromSettingsSignsOutAndTheNewPasswordLogsIn() throws Exception {
        SetActivity settings = settings();
        settings.findViewById(R.id.pwd_linear).performClick();
        Activity update = openNext(settings);
        // The signed-in account's own number receives the code.
        code(update, R.id.bt_send_yan, R.id.et_new_number, "13800000001", R.id.et_up_yan);
        type(update, R.id.et_new_pwd, "abcdef");
        type(update, R.id.et_pwd_again, "abcdef");
        update.findViewById(R.id.update_pwd_qr).performClick();
        Activity login = openNext(update);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
        // A uid of 0 means signed out. The change clears the stored uid and finishes the settings
        // screen as well.
        assertEquals(0, Share.getUid(login));
        assertTrue(settings.isFinishing());
        logIn(form(login), "13800000001", "abcdef");
        assertEquals(MainActivity.class.getName(), started(login));
    }

    @Test
    public void changePasswordChecksTheFormAndAWrongCodeKeepsTheUserSignedIn() throws Exception {
        settings();
        Activity update = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        // Checks run as phone, code, new password, then the repeated password, which must match
        // exactly; abcdeg differs from abcdef only in its last letter.
        click(update, R.id.update_pwd_qr, "请您输入您的手机号码");
        type(update, R.id.et_new_number, "13800000001");
        click(update, R.id.update_pwd_qr, "请输入您获取的验证码");
        type(update, R.id.et_up_yan, "000000");
        type(update, R.id.et_new_pwd, "abcdef");
        click(update, R.id.update_pwd_qr, "请输入新密码");
        type(update, R.id.et_pwd_again, "abcdeg");
        click(update, R.id.update_pwd_qr, "两次密码输入不同");
        type(update, R.id.et_pwd_again, "abcdef");
        update.findViewById(R.id.update_pwd_qr).performClick();
        toast("验证码错误");
        // uid 1 is the account settings() signed in, and a refused code leaves it stored.
        assertEquals(1, Share.getUid(update));
        assertFalse(update.isFinishing());
    }

    @Test
    public void changePhoneFromSettingsWithCodeThenTheNewNumberLogsIn() throws Exception {
        SetActivity settings = settings();
        settings.findViewById(R.id.phone_linear).performClick();
        Activity update = openNext(settings);
        code(update, R.id.bt_send_yan, R.id.et_new_phone, "13900000006", R.id.et_yan_number);
        update.findViewById(R.id.update_phone_qr).performClick();
        toast("手机号修改成功");
        assertTrue(update.isFinishing());

        // Storing uid 0 signs out, so the form below really logs in. The same account then gets in
        // under the new number with its old password and keeps uid 1.
        Share.saveUserId(update, 0);
        Activity login = form();
        logIn(login, "13900000006", "123456");
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(1, Share.getUid(login));
    }

    @Test
    public void changePhoneChecksTheFormAndShowsTheServersRefusals() throws Exception {
        settings();
        Activity update = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
        click(update, R.id.update_phone_qr, "请输入新手机号码");
        type(update, R.id.et_new_phone, "13800000002");
        click(update, R.id.update_phone_qr, "请输入获取的验证码");
        // 13800000002 already has an account, so the server refuses to send it a code.
        update.findViewById(R.id.bt_send_yan).performClick();
        toast("该手机号已注册");
        type(update, R.id.et_new_phone, "13900000006");
        // A code that was never sent is refused, and the screen stays open.
        type(update, R.id.et_yan_number, "000000");
        update.findViewById(R.id.update_phone_qr).performClick();
        toast("验证码错误");
        assertFalse(update.isFinishing());
    }
}
