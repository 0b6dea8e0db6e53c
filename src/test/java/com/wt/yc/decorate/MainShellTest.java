/*
 * Exercises MainActivity as the signed-in shell: bottom items select pages of its ViewPager, the
 * scan page asks for the camera, a "code" extra picks the first page, fragments survive
 * recreation, and back asks before leaving. Each test signs in through the Backend rule first,
 * because MainActivity is built directly rather than reached through the login form. The main
 * looper is idled or advanced by hand after taps, so posted work, including delayed permission
 * requests, has run before the asserts.
 */
package com.wt.yc.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.fragment.CaptureFragment;
import com.wt.yc.decorate.fragment.MainFragment;
import com.wt.yc.decorate.fragment.MessageFragment2;
import com.wt.yc.decorate.fragment.ProSendMessageFragment;
import com.wt.yc.decorate.fragment.ProgramFragment;
import com.wt.yc.decorate.fragment.UserFragment;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    @Rule public Backend backend = new Backend();

    /** Signs in and opens the main screen as LoginActivity does after a login. */
    static MainActivity start(Backend backend, String account) throws Exception {
        // signIn runs before the build so the session is in place when MainActivity's onCreate
        // runs.
        backend.signIn(RuntimeEnvironment.getApplication(), account, "123456");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a bottom item and returns the fragment the pager then shows. */
    static Fragment tap(MainActivity activity, int item) {
        activity.findViewById(item).performClick();
        // Idling runs the click's posted work, so the pager has switched before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's current index is looked up in getList(), the activity's page list, so the
        // returned fragment is the one on screen.
        return activity.getList().get(((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void bottomItemsSwitchThePages() throws Exception {
        MainActivity activity = start(backend, "13800000001");
        // The taps go out of order and end on item1, showing each item reaches its own page
        // whichever page was shown before.
        assertTrue(tap(activity, R.id.item3) instanceof ProgramFragment);
        assertTrue(tap(activity, R.id.item4) instanceof ProSendMessageFragment);
        assertTrue(tap(activity, R.id.item5) instanceof UserFragment);
        assertTrue(tap(activity, R.id.item2) instanceof CaptureFragment);
        assertTrue(tap(activity, R.id.item1) instanceof MainFragment);
        // The bottom bar's selection follows the taps as well.
        assertEquals(R.id.item1, ((BottomNavigationView) activity.findViewById(R.id.bottom_view)).getSelectedItemId());
    }

    @Test
    public void scanItemAsksForTheCameraAndOpensItOnceGranted() throws Exception {
        MainActivity activity = start(backend, "13800000001");
        // MainActivity asks for permissions when it starts; answering that request first means the
        // next recorded request comes from the scan page.
        UserTest.answer(activity, PackageManager.PERMISSION_DENIED); // MainActivity's own request at start
        tap(activity, R.id.item2);
        // Advancing the clock 1.3 s lets work that the scan page schedules with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        UserTest.answer(activity, PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // The answer reaches the fragment, which then opens the camera: this test gives Robolectric none.
        assertEquals("请开启照相机权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void startPageComesFromTheCodeExtra() throws Exception {
        backend.signIn(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        // code 2 selects pager index 2 directly.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("code", 2)).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void homeTabsKeepTheirFeedsWhenTheScreenIsRecreated() throws Exception {
        backend.signIn(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys the activity and builds a new one from saved state, so fragments are
        // looked up in the new fragment manager rather than assumed fresh.
        c.recreate();
        Fragment main = c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).findFirst().get();
        // The home page's push feed is a child fragment of MainFragment.
        MessageFragment2 pushed = (MessageFragment2) main.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageFragment2).findFirst().get();
        Backend.waitFor(() -> pushed.getList().size() == 1); // 张伟's pushed message, not another feed
        // Code 2 marks the restored feed as the push list.
        assertEquals(2, pushed.getCode());
        // Tapping scan shows that the restored scan page still makes its camera request.
        tap(c.get(), R.id.item2); // the scan page shown is the restored one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(Manifest.permission.CAMERA, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity activity = start(backend, "13800000001");
        // A key-up with no key-down before it raises no dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A full press raises the confirmation dialog while the activity stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出?", shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog and keeps the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On the next press, the positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
