/*
 * Drives the settings screen under Robolectric with the Backend rule in place. One test reaches it
 * from entry 8 of the Me grid and logs out. It checks that the stored uid drops to 0, that both
 * screens finish and that the next started screen shows the login title. The other test opens the
 * screen directly, checks the version label, and confirms that clearing the cache empties a cache
 * folder with nested content; it then cancels a logout and checks that nothing changes. Each
 * dialog's text is read from the latest AlertDialog shown, and it is answered through
 * MessagesTest.confirm with a DialogInterface button constant.
 */
package com.wt.yc.decorate;

import static com.wt.yc.decorate.MessagesTest.confirm;
import static com.wt.yc.decorate.UserTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.activity.SetActivity;
import com.wt.yc.decorate.util.Share;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public Backend backend = new Backend();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Casts the latest dialog to AlertDialog, so this fails if no dialog was shown or if the
     * latest one is another Dialog type.
     */
    private static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void meOpensSettingsWhoseLogoutReturnsToTheLoginScreen() throws Exception {
        MainActivity main = UserTest.me(backend, "13800000001");
        // Index 8 of the Me grid is the settings entry; gridEntriesOpenTheirScreens checks that it
        // names SetActivity.
        Activity settings = open(UserTest.tapEntry(main, 8));
        settings.findViewById(R.id.login_out).performClick();
        assertEquals("是否退出当前账号?", dialogMessage());
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The signed-in uid for this account is 1 (see the other test), so 0 here shows the stored
        // session was cleared.
        assertEquals(0, Share.getUid(app));
        assertTrue(main.isFinishing() && settings.isFinishing());
        Activity login = open(shadowOf(settings).getNextStartedActivity());
        // The login screen shows its layout only after some delay, so this polls until it is
        // visible before reading the title.
        Backend.waitFor(() -> login.findViewById(R.id.linear_layout).getVisibility() == View.VISIBLE);
        assertEquals("登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void showsTheVersionAsksBeforeClearingAndLogoutCanBeCancelled() throws Exception {
        backend.signIn(app, "13800000001", "123456");
        // Opens SetActivity on its own, with no MainActivity behind it; the sign-in above is what
        // gives it a stored uid.
        Activity settings = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup().get();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_ban_code)).getText().toString());

        // One loose file, plus a subfolder holding a file, so the empty listing checked below
        // shows that subdirectories are removed too.
        new File(app.getCacheDir(), "pick_1.jpg").createNewFile();
        new File(app.getCacheDir(), "crop").mkdir();
        new File(app.getCacheDir(), "crop/crop_1.jpg").createNewFile();
        settings.findViewById(R.id.clear_linear).performClick();
        assertEquals("是否清除缓存?", dialogMessage());
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Confirming must also dismiss the question dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both the loose file and the crop folder are gone; only the cache directory itself
        // remains.
        assertEquals(0, app.getCacheDir().listFiles().length);

        settings.findViewById(R.id.login_out).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling keeps the uid of 1 set by the sign-in above.
        assertEquals(1, Share.getUid(app));
        assertFalse(settings.isFinishing());
        // getNextStartedActivity removes what it returns, so null means nothing at all was started
        // from this screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
