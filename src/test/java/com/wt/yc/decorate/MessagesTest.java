/*
 * Covers the message screens against the Backend rule's seeded data. It tests the three lists of
 * my messages with read marking, deletion and paging; the post and notice details and the picture
 * viewer; my publish with its time-limited edit and delete; and my comments with paging and a date
 * filter. Robolectric only queues screens opened from rows, so tap returns the started intent and
 * UserTest.open builds it. Extra data is posted straight to the backend with the signed-in token
 * before a screen loads. Server effects are checked by reloading a list rather than by trusting
 * the local change.
 */
package com.wt.yc.decorate;

import static com.wt.yc.decorate.ListsTest.daySecondsAgo;
import static com.wt.yc.decorate.ListsTest.pickDate;
import static com.wt.yc.decorate.ListsTest.pull;
import static com.wt.yc.decorate.ListsTest.reload;
import static com.wt.yc.decorate.ListsTest.rows;
import static com.wt.yc.decorate.UserTest.open;
import static com.wt.yc.decorate.UserTest.text;
import static com.wt.yc.decorate.UserTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.activity.MyCommentActivity;
import com.wt.yc.decorate.activity.MyMessageActivity;
import com.wt.yc.decorate.activity.MySendMessageActivity;
import com.wt.yc.decorate.fragment.MainFragment;
import com.wt.yc.decorate.info.CommentInfo;
import com.wt.yc.decorate.util.Share;
import java.time.LocalDate;
import java.util.function.LongSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** My messages, their details and the picture viewer; my publish and my comments. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Per-test backend; the row counts below depend on its seeded messages and comments.
     */
    @Rule public Backend backend = new Backend();
    /**
     * Application context used for sign-in, intents and the stored token.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Taps (or long-presses) row n of the list; returns the screen the tap starts, if any. */
    static Intent tap(RecyclerView list, int n, boolean longPress) {
        // Rows appear only after a request and a layout pass, so this waits until row n has a
        // bound view holder; if the row is never shown, the wait fails.
        Backend.waitFor(() -> list.findViewHolderForAdapterPosition(n) != null);
        View row = list.findViewHolderForAdapterPosition(n).itemView;
        // A long press opens the row's menu or delete dialog; a plain click opens its detail.
        if (longPress) row.performLongClick(); else row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap starts no screen, as in the long-press cases.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the button's handler and any work it posts run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity start(Class<? extends Activity> type) throws Exception {
        // Every start call signs in the first account, whoever was signed in before.
        backend.signIn(app, "13800000001", "123456");
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    /** Publishes a message as 张伟 now, so it can still be edited or deleted. */
    private void publishNow(String content) throws Exception {
        backend.signIn(app, "13800000001", "123456");
        // content goes raw into the JSON body, so it must not contain quotes or backslashes.
        backend.post("/App/Public/user_message", "{\"uid\":1,\"project_id\":\"1\",\"user_type\":\"all\",\"imgarr\":\"\",\"content\":\"" + content + "\"}", Share.getToken(app));
    }

    @Test
    public void meOpensMyMessagesInThreeListsAndAMessageDetail() throws Exception {
        MainActivity main = UserTest.me(backend, "13800000001");
        // Entry 4 of the user page opens my messages.
        Activity inbox = open(UserTest.tapEntry(main, 4));
        RecyclerView posts = inbox.findViewById(R.id.recycler_view_pro);
        // Seeded counts: one post, one notice and two sign-in messages.
        Backend.waitFor(() -> rows(posts) == 1);
        assertEquals(1, rows(inbox.findViewById(R.id.recycler_view_jpush)));
        assertEquals(2, rows(inbox.findViewById(R.id.recycler_view_sign)));
        assertTrue(text(inbox).contains("系统通知"));

        // Row 0 of the posts list opens its detail screen.
        Activity detail = open(tap(posts, 0, false));
        assertTrue(text(detail).contains("发布内容: 木工材料已进场，请各位注意现场安全。"));
        assertTrue(text(detail).contains("发布人: 阳光花园3栋1202全屋装修-李强-张伟"));
    }

    @Test
    public void anOpenedMessageShowsAsReadAfterARefresh() throws Exception {
        Activity inbox = start(MyMessageActivity.class);
        RecyclerView signs = inbox.findViewById(R.id.recycler_view_sign);
        Backend.waitFor(() -> rows(signs) == 2);
        assertTrue(text(inbox).contains("未读: 李强 已在项目签到"));
        tap(signs, 0, false);
        // Opening a row marks it read on the server. The reply is logged under the tag result, and
        // the test waits for it so that the refresh cannot run ahead of the write.
        Backend.waitFor(() -> ShadowLog.getLogsForTag("result").stream().anyMatch(l -> l.msg.contains("\"msg\":\"已读\"")));
        pull(inbox, R.id.message_refresh_view);
        // After the pull, the opened row shows as read while the other stays unread.
        Backend.waitFor(() -> text(inbox).contains("已读: 李强 已在项目签到"));
        assertTrue(text(inbox).contains("未读: 今日泥瓦收尾。"));
    }

    @Test
    public void aDeletedMessageLeavesForGood() throws Exception {
        Activity inbox = start(MyMessageActivity.class);
        RecyclerView signs = inbox.findViewById(R.id.recycler_view_sign);
        Backend.waitFor(() -> rows(signs) == 2);
        // Long-pressing a sign-in row asks for delete confirmation.
        tap(signs, 0, true);
        assertEquals("删除该条消息", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        confirm(DialogInterface.BUTTON_POSITIVE);
        Backend.waitFor(() -> toast().equals("删除成功"));
        // The row leaves the list at once; the reload then shows the server dropped it too.
        assertEquals(1, rows(signs));
        reload(signs, () -> pull(inbox, R.id.message_refresh_view));
        assertEquals(1, rows(signs));
        assertTrue(text(inbox).contains("今日泥瓦收尾。"));
    }

    @Test
    public void theBottomOfMyMessagesAsksForOnePageAtATime() throws Exception {
        // Ten posts from the second account with no uid field: my messages fills a 10-row first
        // page, and the seeded post falls onto page two.
        backend.signIn(app, "13800000002", "123456");
        for (int i = 0; i < 10; i++) {
            backend.post("/App/Public/user_message", "{\"project_id\":\"1\",\"user_type\":\"all\",\"imgarr\":\"\",\"content\":\"材料" + i + "\"}", Share.getToken(app));
        }
        // start signs back in as the first account, which sees messages posted for all users.
        Activity inbox = start(MyMessageActivity.class);
        RecyclerView posts = inbox.findViewById(R.id.recycler_view_pro);
        Backend.waitFor(() -> rows(posts) == 10);
        HomeTest.frames();
        // Counts logged replies to the my-messages request; each loaded page adds one.
        LongSupplier replies = () -> ShadowLog.getLogsForTag("result").stream().filter(l -> l.msg.startsWith("我的消息")).count();
        long before = replies.getAsLong();
        NestedScrollView scroll = inbox.findViewById(R.id.message_scroll_view);
        // The view reaches the bottom, steps up slightly and reaches it again; of those two bottom
        // hits, only one may send a page request.
        scroll.scrollTo(0, 100000);
        scroll.scrollTo(0, scroll.getScrollY() - 10);
        scroll.scrollTo(0, 100000); // at the bottom again before the next page came
        Backend.waitFor(() -> rows(posts) == 11);
        // Sleeping and idling give a duplicate request time to answer before the count, so a
        // second reply would be caught.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one more reply than before.
        assertEquals(before + 1, replies.getAsLong());
    }

    @Test
    public void noticeDetailHidesThePublisherAndPicturesOpenInTheViewer() throws Exception {
        Activity inbox = start(MyMessageActivity.class);
        RecyclerView notices = inbox.findViewById(R.id.recycler_view_jpush);
        Backend.waitFor(() -> rows(notices) == 1);
        Activity notice = open(tap(notices, 0, false));
        // Notices hide the publisher name view.
        assertEquals(View.GONE, notice.findViewById(R.id.tvMessageName).getVisibility());
        assertTrue(text(notice).contains("消息内容: 节假日施工安排请提前报备。"));
        assertTrue(text(notice).contains("消息时间: "));

        Activity post = open(tap(inbox.findViewById(R.id.recycler_view_pro), 0, false));
        // Tapping the post's first picture opens the viewer with its image list.
        Activity viewer = open(tap(post.findViewById(R.id.messageRecyclerView), 0, false));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.show_pic_view_pager)).getAdapter().getCount());
        // The viewer gets picture paths in the list extra; here that is the single seeded image
        // path.
        assertEquals("/Uploads/seed/m11.png", viewer.getIntent().getStringArrayListExtra("list").get(0));
        // Waits until the image loader has set a drawable on the pager's first page.
        Backend.waitFor(() -> ((ImageView) ((ViewPager) viewer.findViewById(R.id.show_pic_view_pager)).getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void homePushTabOpensTheSecondDetailScreenWithItsPictures() throws Exception {
        backend.signIn(app, "13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment home = (MainFragment) main.getList().get(0);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The feed's list lives in the home adapter's second page fragment, whose view exists once
        // the tab has been selected.
        RecyclerView pushes = home.getAdapter2().getList().get(1).requireView().findViewById(R.id.recycle_view_parent);
        Backend.waitFor(() -> rows(pushes) == 1);
        Activity detail = open(tap(pushes, 0, false));
        // Checked by simple name: the push feed opens a different detail class from the inbox, yet
        // it shows the same content.
        assertEquals("MessageDetailActivity2", detail.getClass().getSimpleName());
        assertTrue(text(detail).contains("发布内容: 木工材料已进场，请各位注意现场安全。"));
        assertTrue(text(detail).contains("发布人: 阳光花园3栋1202全屋装修-李强-张伟"));
        Activity viewer = open(tap(detail.findViewById(R.id.messageRecyclerView), 0, false));
        assertEquals("/Uploads/seed/m11.png", viewer.getIntent().getStringArrayListExtra("list").get(0));
    }

    @Test
    public void meOpensMyPublishWhereAFreshPostCanBeDeleted() throws Exception {
        // A post made just now is still inside the edit and delete window.
        publishNow("今天下午停水");
        MainActivity main = UserTest.me(backend, "13800000001");
        // Entry 3 of the user page opens my publish.
        Activity mine = open(UserTest.tapEntry(main, 3));
        RecyclerView list = mine.findViewById(R.id.my_send_recycler_view);
        // The fresh post plus the one seeded post.
        Backend.waitFor(() -> rows(list) == 2);
        assertTrue(text(mine).contains("今天下午停水"));
        tap(list, 0, true);
        // The long press shows a menu dialog; its delete item then asks for confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        Backend.waitFor(() -> toast().equals("删除成功"));
        // After the delete, a reload shows the server no longer returns that post; the seeded post
        // remains.
        reload(list, () -> pull(mine, R.id.swipe_refresh_layout));
        assertEquals(1, rows(list));
        assertTrue(text(mine).contains("明天上午九点现场交底"));
    }

    @Test
    public void oldPostsAreLockedFreshOnesOpenTheEditorAndDatesFilter() throws Exception {
        publishNow("今天下午停水");
        Activity mine = start(MySendMessageActivity.class);
        RecyclerView list = mine.findViewById(R.id.my_send_recycler_view);
        Backend.waitFor(() -> rows(list) == 2);
        // Row 1 is the older seeded post, past the allowed time, so only a toast appears.
        tap(list, 1, true);
        assertEquals("已过操作时间", toast());
        tap(list, 0, true);
        // Edit on the fresh post starts SendMessageActivity with code 3 and the post as the
        // parcelable content extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        assertEquals("com.wt.yc.decorate.activity.SendMessageActivity", edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("code", 0));
        assertEquals("今天下午停水", ((CommentInfo) edit.getParcelableExtra("content")).getContent());

        // The day 90000 s (25 h) back is used as both start and end, so the filter covers that
        // single day.
        LocalDate day = daySecondsAgo(90000);
        pickDate(mine, R.id.tv_start_time, day);
        pickDate(mine, R.id.tv_end_time, day);
        // kan_bt applies the date range, and the list reloads with only the older seeded post.
        reload(list, () -> mine.findViewById(R.id.kan_bt).performClick());
        assertEquals(1, rows(list));
        assertTrue(text(mine).contains("明天上午九点现场交底"));
    }

    @Test
    public void myCommentsNeedBothDatesAndFilterByThem() throws Exception {
        backend.signIn(app, "13800000001", "123456");
        for (int i = 0; i < 10; i++) {
            // Ten new comments fill the first page, which pushes the seeded comment onto page two.
            backend.post("/App/Project/comment", "{\"uid\":1,\"project_id\":1,\"content\":\"今天复查\",\"imgarr\":\"\",\"pid\":0}", Share.getToken(app));
        }
        Activity mine = start(MyCommentActivity.class);
        RecyclerView list = mine.findViewById(R.id.my_send_recycler_view);
        Backend.waitFor(() -> rows(list) == 10);
        assertTrue(text(mine).contains("今天复查"));
        // Scrolling to the end loads page two, which adds the one seeded comment.
        list.scrollBy(0, 100000);
        Backend.waitFor(() -> rows(list) == 11);
        list.scrollBy(0, 100000);
        assertTrue(text(mine).contains("收到，明天上午验收。"));
        // A pull refresh goes back to page one; scrolling up while it loads must not add rows, so
        // ten remain.
        pull(mine, R.id.swipe_refresh_layout);
        list.scrollBy(0, -300); // before the reply comes
        Backend.waitFor(() -> rows(list) == 10);

        // The filter needs both dates; each missing one is reported by a toast and nothing loads.
        mine.findViewById(R.id.kan_bt).performClick();
        assertEquals("请选择开始时间", toast());
        // 850000 s is about 9.8 days back, the day of the seeded comment.
        LocalDate day = daySecondsAgo(850000);
        pickDate(mine, R.id.tv_start_time, day);
        mine.findViewById(R.id.kan_bt).performClick();
        assertEquals("请选择结束时间", toast());
        pickDate(mine, R.id.tv_end_time, day);
        mine.findViewById(R.id.kan_bt).performClick();
        // Only the seeded comment falls in that one-day range.
        Backend.waitFor(() -> rows(list) == 1);
        assertTrue(text(mine).contains("收到，明天上午验收。"));
    }
}
