/*
 * Tests the Me page: the account shown after sign-in, changing the avatar through the gallery with
 * and without storage permission, and the screen or page each of the nine grid entries leads to.
 * Its static helpers are shared with other screens' tests. The usual order is me to sign in and
 * show the page, then tapEntry to click an entry and take the started intent, then open to build
 * the activity that intent names. Alongside these, text gathers visible texts, toast reads the
 * latest toast, and answer feeds a permission result back to an activity.
 */
package com.wt.yc.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.wt.yc.decorate.activity.MainActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Me page (UserFragment, page 4 of MainActivity); its helpers serve the other screens' tests too. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    @Rule public Backend backend = new Backend();

    /** Signs in, opens the main screen as the login does and taps Me; returns once the user is shown. */
    static MainActivity me(Backend backend, String account) throws Exception {
        // Every account is signed in with the same password, "123456".
        backend.signIn(RuntimeEnvironment.getApplication(), account, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item5).performClick();
        // The balance label is filled only once the user's data has arrived, so a non-empty label
        // means the page is ready.
        Backend.waitFor(() -> ((TextView) main.findViewById(R.id.user_money)).getText().length() > 0);
        return main;
    }

    /** Taps entry n of the Me grid; returns the intent it starts (null if none). */
    static Intent tapEntry(MainActivity main, int n) {
        RecyclerView grid = main.findViewById(R.id.content_recycler_view);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // grid is scrolled there first and then polled.
        grid.scrollToPosition(n);
        Backend.waitFor(() -> grid.findViewHolderForAdapterPosition(n) != null);
        grid.findViewHolderForAdapterPosition(n).itemView.performClick();
        // Runs what the click posted, such as a startActivity or a page switch, before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric removes the intent it returns, so a second call gives null unless another
        // activity was started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the screen the intent names, as Android would. */
    static Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component of an Activity subclass; otherwise
        // getComponent is null or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Every visible text under the view, one per line. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden or gone view contributes nothing, not even from its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // An empty TextView still adds a line, so a visible "充值" label followed by an empty label
        // gives "充值\n\n".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    static String toast() {
        String t = ShadowToast.getTextOfLatestToast();
        // Mapped to an empty string so callers can call equals in waitFor lambdas before any toast
        // has appeared.
        return t == null ? "" : t;
    }

    /** Answers the activity's last permission request as the system does once the user has chosen. */
    static void answer(Activity activity, int result) {
        // This fails if the activity never asked for a permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, result);
        // These are the extra keys that the framework's permission-result dispatch reads for the
        // names and the grant results.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Calls the hidden Activity method through reflection, so the result reaches
        // onRequestPermissionsResult as it would from the system.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, data));
    }

    /** Taps the avatar and then 相册 in the popup it opens. */
    private static void pickFromGallery(MainActivity main) {
        main.findViewById(R.id.user_head).performClick();
        // Assumes the avatar click showed a popup; the latest popup of the whole application is
        // used.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.pop_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void meShowsTheUserAndChangesTheAvatar() throws Exception {
        // Granted in advance, so tapping the gallery entry goes straight to the picker without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = me(backend, "13800000001");
        assertEquals("张伟", ((TextView) main.findViewById(R.id.user_nick)).getText().toString());
        assertEquals("￥ 1280.00", ((TextView) main.findViewById(R.id.user_money)).getText().toString());

        pickFromGallery(main);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(main.getCacheDir(), "face.png");
        // Writes a real 400×400 PNG into the cache, so the app has an image it can decode from the
        // returned file Uri.
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Delivers the pick result to onActivityResult with the photo's file Uri as the data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Backend.waitFor(() -> toast().equals("头像修改成功"));
        // The latest dialog, shown while the avatar changes, must be closed once the success toast
        // appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void galleryWaitsForTheStoragePermission() throws Exception {
        MainActivity main = me(backend, "13800000001");
        // MainActivity has already asked for permissions while starting up, so that earlier
        // request is answered first.
        answer(main, PackageManager.PERMISSION_DENIED);
        pickFromGallery(main);
        // Without the permission, tapping the gallery entry asks for storage access instead of
        // opening the picker.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answer(main, PackageManager.PERMISSION_DENIED);
        // A denial only shows this toast; no picker is started.
        assertEquals("请开启存储权限", toast());

        pickFromGallery(main);
        answer(main, PackageManager.PERMISSION_GRANTED);
        // Granting the permission on the second try starts the ACTION_PICK picker.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void gridEntriesOpenTheirScreens() throws Exception {
        MainActivity main = me(backend, "13800000001");
        ViewPager pager = main.findViewById(R.id.view_pager);
        // A null entry switches MainActivity's pager instead of starting a screen: entry 0 goes to
        // page 1 and entry 5 goes to page 2.
        String[] screens = {null, "CheckInActivity", "FaActivity", "MySendMessageActivity", "MyMessageActivity", null,
                "MyCommentActivity", "MyMoneyActivity", "SetActivity"};
        for (int n = 0; n < screens.length; n++) {
            Intent intent = tapEntry(main, n);
            if (screens[n] == null) {
                assertEquals(n == 0 ? 1 : 2, pager.getCurrentItem());
                // Returns to the Me page so the next tapEntry finds the grid again.
                main.findViewById(R.id.item5).performClick();
            } else {
                assertEquals("com.wt.yc.decorate.activity." + screens[n], intent.getComponent().getClassName());
            }
            // Entries 1 and 2 carry an int extra "code" equal to their own index; for example,
            // entry 2 opens FaActivity with code 2.
            if (n == 1 || n == 2) assertEquals(n, intent.getIntExtra("code", 0));
        }
        // The top-up label on the Me page opens a screen whose visible text includes "充值".
        main.findViewById(R.id.tv_in_money).performClick();
        Activity inMoney = open(shadowOf(main).getNextStartedActivity());
        assertTrue(text(inMoney).contains("充值"));
    }
}
