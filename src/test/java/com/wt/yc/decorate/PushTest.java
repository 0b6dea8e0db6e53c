/*
 * Checks the push receiver and the push alias and tag setup. broadcast() sends a push action to
 * the app's own receivers with a JSON extra, runs the main looper so the receiver handles it, and
 * returns any activity it started. The alias and tags that the app sets are read back from the
 * "jpush_stand_in" shared preferences. A log line under tag "result" shows the receiver was
 * reached. Alias and tags depend on the phone-state permission: they are set once it is granted,
 * at once or later.
 */
package com.wt.yc.decorate;

import static com.wt.yc.decorate.ListsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.wt.yc.decorate.activity.LoginActivity;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push notifications open My messages; alias and tags follow the phone-state permission. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule public Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();
    /** Where the JPushInterface stand-in keeps what the app set. */
    private final SharedPreferences jpush = app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);

    private Intent broadcast(String action) {
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", "{\"id\":1}"));
        // Idling runs the receiver before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean receiverHeard() {
        shadowOf(Looper.getMainLooper()).idle();
        // A log line under "result" with this prefix appears only once a push broadcast has
        // reached the receiver.
        return ShadowLog.getLogsForTag("result").stream().anyMatch(l -> l.msg.startsWith("---消息消息----"));
    }

    @Test
    public void anOpenedNotificationOpensMyMessages() throws Exception {
        backend.signIn(app, "13800000001", "123456");
        Intent started = broadcast("cn.jpush.android.intent.NOTIFICATION_OPENED");
        assertEquals("com.wt.yc.decorate.activity.MyMessageActivity", started.getComponent().getClassName());
        // Both flags must be set, and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        Activity inbox = UserTest.open(started);
        // The seed holds one message for this user.
        Backend.waitFor(() -> rows(inbox.findViewById(R.id.recycler_view_pro)) == 1);
    }

    @Test
    public void otherPushBroadcastsOpenNothing() {
        // Only NOTIFICATION_OPENED starts an activity.
        assertNull(broadcast("cn.jpush.android.intent.NOTIFICATION_RECEIVED"));
        assertNull(broadcast("cn.jpush.android.intent.MESSAGE_RECEIVED"));
    }

    @Test
    public void aliasAndTagsAreSetOnlyOnceThePhoneStatePermissionIsGranted() throws Exception {
        LoginActivity login = (LoginActivity) LauncherTest.launch();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        UserTest.answer(login, PackageManager.PERMISSION_DENIED);
        // After a refusal, no alias is stored and the receiver logs nothing.
        assertFalse(jpush.contains("alias") || receiverHeard());

        login = (LoginActivity) LauncherTest.launch();
        // Granting in the shadow first makes permission checks agree with the answer delivered
        // next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UserTest.answer(login, PackageManager.PERMISSION_GRANTED);
        // The alias and the single tag are both the id getUUID returns, which must not be empty.
        String id = login.getUUID(login);
        assertFalse(id.isEmpty());
        assertEquals(id, jpush.getString("alias", null));
        assertEquals(Collections.singleton(id), jpush.getStringSet("tags", null));
        assertTrue(receiverHeard());
    }

    @Test
    public void aliasIsSetAtStartWhenThePermissionIsAlreadyGranted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = (LoginActivity) LauncherTest.launch();
        // When the permission is already held, no request is made.
        assertNull(shadowOf(login).getLastRequestedPermission());
        assertEquals(login.getUUID(login), jpush.getString("alias", null));
        assertTrue(receiverHeard());
    }
}
