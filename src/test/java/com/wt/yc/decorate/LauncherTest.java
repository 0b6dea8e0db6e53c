/*
 * Robolectric tests of app start. launch resolves whichever activity the manifest marks
 * MAIN/LAUNCHER, loads its class by name, then creates and resumes it with that same intent, so
 * the tests follow the manifest rather than a fixed class. The tests cover the token fetch with
 * the login form and first-run notice, the jump to MainActivity when a uid is stored, and the
 * toast and close when the server is down.
 */
package com.wt.yc.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.util.Share;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule public Backend backend = new Backend();

    /** Starts the app as Android does: the manifest's MAIN/LAUNCHER activity, created and resumed. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // activityInfo.name is the fully qualified class name that Class.forName needs.
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launcherFetchesTokenThenShowsLoginFormAndFirstRunNotice() throws Exception {
        Activity activity = launch();
        View form = activity.findViewById(R.id.linear_layout);
        Backend.waitFor(() -> form.getVisibility() == View.VISIBLE);
        // Waiting for the form's visibility also gives the token time to be stored.
        assertTrue(Share.getToken(activity).length() > 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("登录", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void storedUidOpensMainActivityOnceTheTokenArrives() throws Exception {
        // A stored uid stands for an earlier sign-in, so the launcher skips the form once the
        // token is in.
        Share.saveUserId(RuntimeEnvironment.getApplication(), 1);
        Activity activity = launch();
        Backend.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), LoginTest.started(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout).getVisibility());
    }

    @Test
    public void agreeingToTheNoticeStopsItShowingNextStart() throws Exception {
        launch();
        // The second launch's latest dialog has no agree button, so the agreement was remembered
        // across launches.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_agree).performClick();
        launch();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.alert_agree));
    }

    @Test
    public void unreachableServerToastsAndCloses() throws Exception {
        // With the server stopped before launch, the token request fails.
        backend.server.stop();
        Activity activity = launch();
        Backend.waitFor(activity::isFinishing);
        assertEquals("网络连接失败,请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
