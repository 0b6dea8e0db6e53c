/*
 * Tests publishing a message to a project's people from three places: the main screen's fourth
 * tab, a fresh SendMessageActivity, and SendMessageActivity opened with code 3 and a CommentInfo
 * to edit an existing entry. Each test drives the form and then reads back what the server stored
 * through my_message or my_publish. Projects are chosen in a list dialog through pickInDialog. The
 * tests show the client's checks in order: empty text, then a missing picture or project. Text
 * made only of spaces gets past the client, and the server refuses it.
 */
package com.wt.yc.decorate;

import static com.wt.yc.decorate.DetailsTest.app;
import static com.wt.yc.decorate.DetailsTest.png;
import static com.wt.yc.decorate.DetailsTest.row;
import static com.wt.yc.decorate.LoginTest.text;
import static com.wt.yc.decorate.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.activity.SendMessageActivity;
import com.wt.yc.decorate.fragment.ProSendMessageFragment;
import com.wt.yc.decorate.info.CommentInfo;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a message to a project's people, from the main screen or its own screen, and editing it from My publish. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class PublishTest {
    @Rule public Backend backend = new Backend();

    /** Taps the row at pos of the list dialog shown last. */
    static void pickInDialog(int pos) {
        // The isShowing check keeps a dialog dismissed earlier, which can still be the latest,
        // from being used.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        row(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.recycle_view_parent), pos).performClick();
    }

    /** The published messages the server hands to the user's message list. */
    JsonArray messagesFor(int uid) throws Exception {
        // The tests read get(0) of this array as the newest message the user received.
        return backend.post("/App/Public/my_message", "{\"uid\":" + uid + "}", "t").getAsJsonObject("result").getAsJsonArray("message");
    }

    @Test
    public void publishFromMainPageReachesTheChosenPeople() throws Exception {
        backend.signIn(app(), "13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item4).performClick();
        // Index 3 of getList is the fragment behind item4.
        ProSendMessageFragment f = (ProSendMessageFragment) main.getList().get(3);
        View v = f.getView();
        v.findViewById(R.id.pro_choose_layout).performClick();
        pickInDialog(2);
        assertEquals("阳光花园3栋1202", ((TextView) v.findViewById(R.id.tv_choose_pro)).getText().toString());
        v.findViewById(R.id.choose_popple).performClick();
        RecyclerView people = v.findViewById(R.id.people_recycler_view);
        // The adapter is set only once the people list for the chosen project has loaded.
        Backend.waitFor(() -> people.getAdapter() != null);
        assertEquals("所有人", ((TextView) row(people, 0).findViewById(R.id.tv_text)).getText().toString());
        row(people, 2).performClick(); // 工长
        ((TextView) v.findViewById(R.id.et_content)).setText("   ");
        v.findViewById(R.id.button_send).performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast()); // and nothing is sent
        // A refused send leaves the button clickable.
        assertTrue(v.findViewById(R.id.button_send).isClickable());
        f.takeSuccess(TResult.of(new TImage(png("notice.png"))));
        toast("上传成功");
        v.findViewById(R.id.button_send).performClick();
        // Spaces pass the client but not the server; its refusal also leaves the button usable.
        toast("请输入内容"); // the server's refusal leaves the button usable
        assertTrue(v.findViewById(R.id.button_send).isClickable());
        ((TextView) v.findViewById(R.id.et_content)).setText("明早八点水电验收，请工长到场。");
        v.findViewById(R.id.button_send).performClick();
        toast("发布成功");
        // After success the form is reset: empty text, a 0/200 counter, no project and only the
        // add tile.
        assertEquals("", ((TextView) v.findViewById(R.id.et_content)).getText().toString());
        assertEquals("0/200", ((TextView) v.findViewById(R.id.tv_text_num)).getText().toString());
        assertEquals("", ((TextView) v.findViewById(R.id.tv_choose_pro)).getText().toString());
        assertEquals(1, ((RecyclerView) v.findViewById(R.id.add_pic_view)).getAdapter().getItemCount());
        // No entry in the people list keeps check code 2 after the reset.
        assertFalse(f.getPeopleAdapter().getList().stream().anyMatch(p -> p.getCheckCode() == 2));
        v.findViewById(R.id.button_send).performClick();
        // Truly empty text now fails the first check, whose message differs from the picture
        // refusal above.
        assertEquals("请输入您的想法和内容", ShadowToast.getTextOfLatestToast());

        JsonObject got = messagesFor(2).get(0).getAsJsonObject();
        assertEquals("明早八点水电验收，请工长到场。", got.get("content").getAsString());
        assertEquals(1, got.get("project_id").getAsInt());
        assertEquals(1, got.getAsJsonArray("img").size());
        // uid 2 is in the chosen group and gets the message; uid 3 is not, so it still holds only
        // the seed message.
        assertEquals(1, messagesFor(3).size()); // 王芳 is no 工长: only the seed message to all
    }

    @Test
    public void messageScreenNeedsTextAndProjectThenSendsToAll() throws Exception {
        backend.signIn(app(), "13800000001", "123456");
        SendMessageActivity s = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        s.findViewById(R.id.button_send).performClick();
        // The text is checked before the project.
        assertEquals("请输入您的想法和内容", ShadowToast.getTextOfLatestToast());
        ((TextView) s.findViewById(R.id.et_content)).setText("周六停水，暂停施工。");
        // The counter shows the 10 characters typed.
        assertEquals("10/200", text(s, R.id.tv_text_num));
        s.findViewById(R.id.button_send).performClick();
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.pro_choose_layout).performClick();
        pickInDialog(0);
        assertEquals("滨江壹号12栋2单元", text(s, R.id.tv_choose_pro));
        // With no people chosen, the message goes to all of the project's users, as the loop over
        // uids 2, 3 and 4 checks.
        s.findViewById(R.id.button_send).performClick();
        Backend.waitFor(s::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        for (int uid : new int[] {2, 3, 4}) {
            JsonObject got = messagesFor(uid).get(0).getAsJsonObject();
            assertEquals("周六停水，暂停施工。", got.get("content").getAsString());
            assertEquals(3, got.get("project_id").getAsInt());
        }
    }

    @Test
    public void editFromMyPublishChangesTheEntryAndOnlyTheAuthorsOwn() throws Exception {
        MainActivity main = UserTest.me(backend, "13800000001");
        // A second entry from uid 1 is posted directly, so My publish shows the 2 rows waited for
        // below.
        backend.post("/App/Public/user_message", "{\"uid\":1,\"project_id\":\"2\",\"user_type\":\"all\",\"content\":\"新到一批瓷砖，请查收。\"}", "t");
        // The count is kept to show that the edit changes an entry rather than adding one.
        int sent = messagesFor(2).size();
        Activity mine = UserTest.open(UserTest.tapEntry(main, 3));
        RecyclerView list = mine.findViewById(R.id.my_send_recycler_view);
        Backend.waitFor(() -> ListsTest.rows(list) == 2);
        row(list, 0).performLongClick();
        // The long click's dialog offers edit, which starts the edit screen filled with the
        // entry's text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.tv_edit).performClick();
        Activity edit = UserTest.open(shadowOf(mine).getNextStartedActivity());
        assertEquals("新到一批瓷砖，请查收。", text(edit, R.id.et_content));
        ((TextView) edit.findViewById(R.id.et_content)).setText("瓷砖改到明天上午送到。");
        edit.findViewById(R.id.pro_choose_layout).performClick();
        // The send checks for a project, so one is chosen again before sending.
        pickInDialog(1);
        edit.findViewById(R.id.button_send).performClick();
        Backend.waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The list is reloaded by pulling to refresh, so the edited text shows.
        ListsTest.reload(list, () -> ListsTest.pull(mine, R.id.swipe_refresh_layout));
        assertEquals(2, ListsTest.rows(list));
        assertTrue(UserTest.text(mine).contains("瓷砖改到明天上午送到。"));
        assertFalse(UserTest.text(mine).contains("新到一批瓷砖，请查收。"));
        // uid 2 has the same number of messages, and the newest now holds the new text.
        assertEquals(sent, messagesFor(2).size());
        assertEquals("瓷砖改到明天上午送到。", messagesFor(2).get(0).getAsJsonObject().get("content").getAsString());

        backend.post("/App/Public/user_message", "{\"uid\":2,\"project_id\":\"1\",\"user_type\":\"all\",\"content\":\"李强的通知\"}", "t");
        // uid 2's own entry, turned into a CommentInfo and passed with code 3, opens the edit
        // screen for another author while uid 1 is signed in.
        JsonObject others = backend.post("/App/Project/my_publish", "{\"uid\":2}", "t").getAsJsonArray("result").get(0).getAsJsonObject();
        Intent intent = new Intent(app(), SendMessageActivity.class).putExtra("code", 3)
                .putExtra("content", new Gson().fromJson(others, CommentInfo.class));
        Activity foreign = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
        foreign.findViewById(R.id.pro_choose_layout).performClick();
        pickInDialog(0);
        foreign.findViewById(R.id.button_send).performClick();
        // The server refuses the edit, the screen stays open, and the stored text is unchanged.
        toast("无权修改");
        assertFalse(foreign.isFinishing());
        assertEquals("李强的通知", backend.post("/App/Project/my_publish", "{\"uid\":2}", "t").getAsJsonArray("result").get(0).getAsJsonObject().get("content").getAsString());
    }
}
