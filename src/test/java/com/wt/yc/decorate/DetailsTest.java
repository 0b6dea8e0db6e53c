/*
 * Robolectric tests that drive DetailsActivity against the server held by the Backend rule. Each
 * test signs in and opens a project through open, then clicks views and checks shown text, list
 * counts, toasts and started intents. open returns only once the project info and the comment
 * adapter exist, so later reads do not race the first load. row scrolls a RecyclerView and idles
 * the main looper so that a bound view holder exists before a test reads it. Comments or steps
 * posted with backend.post before open are part of the first load, and several counts depend on
 * that.
 */
package com.wt.yc.decorate;

import static com.wt.yc.decorate.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.wt.yc.decorate.activity.CheckInActivity;
import com.wt.yc.decorate.activity.DetailsActivity;
import com.wt.yc.decorate.activity.FaActivity;
import com.wt.yc.decorate.info.CommentInfo;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A project's details screen, its comments, process steps, sharing and calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class DetailsTest {
    /**
     * JUnit builds a new test instance, and so a new Backend, for each test method.
     */
    @Rule public Backend backend = new Backend();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in as 张伟 and opens the project's details as ProgramFragment does (id under "name"). */
    static ActivityController<DetailsActivity> open(Backend backend, int id) throws IOException {
        // Sign-in happens before the activity is built, so the requests it makes during setup
        // already run under this account.
        backend.signIn(app(), "13800000001", "123456");
        ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app(), DetailsActivity.class).putExtra("name", id)).setup();
        // setup() returns before the network replies arrive. Waiting for both the project info and
        // the comment adapter lets callers read the header and the first comment page at once.
        Backend.waitFor(() -> c.get().getProInfo() != null && c.get().getCommentAdapter() != null);
        return c;
    }

    /** The laid-out row at pos of a list. */
    static View row(RecyclerView list, int pos) {
        // scrollToPosition only requests a layout. Idling the main looper runs that layout, so
        // findViewHolderForAdapterPosition returns a bound holder instead of null for a row that
        // was off screen.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A real PNG file to pick as a picture. */
    static String png(String name) throws IOException {
        File f = new File(app().getCacheDir(), name);
        // A 64x48 RGB image, all black because the pixels are never set, which ImageIO encodes as
        // a real PNG file.
        ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    /**
     * Returns the content of every comment in adapter order, so tests can compare what is shown
     * and its order as plain string lists.
     */
    static List<String> contents(DetailsActivity d) {
        List<String> out = new ArrayList<>();
        for (CommentInfo c : d.getCommentAdapter().getList()) out.add(c.getContent());
        return out;
    }

    @Test
    public void detailsShowTheProjectAndItsComments() throws Exception {
        ActivityController<DetailsActivity> details = open(backend, 1);
        DetailsActivity d = details.get();
        RecyclerView comments = d.findViewById(R.id.detail_recycler_view);
        assertEquals("阳光花园3栋1202全屋装修", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("阳光花园3栋1202", ((TextView) d.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("当前进度: 泥瓦工程", ((TextView) d.findViewById(R.id.tv_index_jin)).getText().toString());
        assertEquals("三室两厅全屋翻新，含水电改造与定制柜。", ((TextView) d.findViewById(R.id.shop_ms)).getText().toString());
        // The seeded project 1 gives two children in the flex box and two pages in the picture
        // pager.
        assertEquals(2, ((android.view.ViewGroup) d.findViewById(R.id.flex_box_layout)).getChildCount());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) d.findViewById(R.id.shop_view_pager)).getAdapter().getCount());
        View first = row(comments, 0);
        assertEquals("李强", ((TextView) first.findViewById(R.id.user_name)).getText().toString());
        assertEquals("泥瓦工程已完工，请业主验收。", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        // Replies sit in a nested RecyclerView inside each comment row, so row is applied to it as
        // well to lay out and read the first reply.
        RecyclerView replies = first.findViewById(R.id.son_list_recycler);
        assertEquals("收到，明天上午验收。", ((TextView) row(replies, 0).findViewById(R.id.son_content)).getText().toString());

        details.destroy(); // leaving stops the picture carousel
        // handler is private and is read by reflection. The check is that destroy left no pending
        // call of the carousel runnable on it.
        assertFalse(((Handler) ReflectionHelpers.getField(d, "handler")).hasCallbacks(d.getViewpagerRunnable()));
    }

    @Test
    public void filterPanelNarrowsAndSortsCommentsAndLinksToLogs() throws Exception {
        // Uid 3 comments on project 1, so the project has two comments from different posters. The
        // default order puts this newer one first.
        backend.post("/App/Project/comment", "{\"uid\":3,\"project_id\":1,\"content\":\"设计图已确认\"}", "t");
        DetailsActivity d = open(backend, 1).get();
        assertEquals(List.of("设计图已确认", "泥瓦工程已完工，请业主验收。"), contents(d));

        d.findViewById(R.id.image_right).performClick();
        Backend.waitFor(() -> d.getPopupWindow() != null);
        View panel = d.getPopupWindow().getContentView();
        // button_qd applies the panel's choices. With user type 1 picked, only the seeded comment
        // remains.
        row(panel.findViewById(R.id.recycler_view1), 1).performClick(); // 工长
        panel.findViewById(R.id.button_qd).performClick();
        Backend.waitFor(() -> contents(d).size() == 1);
        assertEquals("泥瓦工程已完工，请业主验收。", contents(d).get(0));

        d.findViewById(R.id.image_right).performClick(); // user types are kept: the panel opens at once
        panel = d.getPopupWindow().getContentView();
        // tv_all1 clears the user-type choice, so this round filters by time only. Time option 0
        // keeps only the comment posted during the test, so the seeded one is older than three
        // days.
        panel.findViewById(R.id.tv_all1).performClick();
        row(panel.findViewById(R.id.recycler_view2), 0).performClick(); // 三天内
        panel.findViewById(R.id.button_qd).performClick();
        Backend.waitFor(() -> contents(d).equals(List.of("设计图已确认")));

        d.findViewById(R.id.image_right).performClick();
        panel = d.getPopupWindow().getContentView();
        // tv_all2 clears the time choice. Sort option 1 turns the order to oldest first, so both
        // comments return with the seeded one leading.
        panel.findViewById(R.id.tv_all2).performClick();
        row(panel.findViewById(R.id.recycler_view3), 1).performClick(); // 由远到近
        panel.findViewById(R.id.button_qd).performClick();
        Backend.waitFor(() -> contents(d).equals(List.of("泥瓦工程已完工，请业主验收。", "设计图已确认")));

        d.findViewById(R.id.image_right).performClick();
        panel = d.getPopupWindow().getContentView();
        row(panel.findViewById(R.id.recycler_view1), 0).performClick(); // 项目经理: none of theirs
        panel.findViewById(R.id.button_qd).performClick();
        // An empty result must still replace the list, not leave the previous rows in place.
        Backend.waitFor(() -> contents(d).isEmpty());

        d.findViewById(R.id.image_right).performClick();
        panel = d.getPopupWindow().getContentView();
        // The panel's two buttons open the check-in log and the fines screen. Each
        // getNextStartedActivity call takes the next intent in turn.
        panel.findViewById(R.id.bt_searchSign).performClick();
        assertEquals(CheckInActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        panel.findViewById(R.id.bt_search_fa).performClick();
        assertEquals(FaActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThenStops() throws Exception {
        // Eleven new comments plus project 2's one seeded comment make twelve. With ten per page,
        // that is one full page and two rows on page 2.
        for (int i = 1; i <= 11; i++) {
            backend.post("/App/Project/comment", "{\"uid\":2,\"project_id\":2,\"content\":\"进度" + i + "\"}", "t");
        }
        DetailsActivity d = open(backend, 2).get();
        RecyclerView comments = d.findViewById(R.id.detail_recycler_view);
        assertEquals(10, comments.getAdapter().getItemCount());
        // A scroll far past the end reaches the last row, which loads page 2 and appends its two
        // rows.
        comments.scrollBy(0, 100000);
        Backend.waitFor(() -> comments.getAdapter().getItemCount() == 12);
        // The seeded comment is the oldest, so it is last, at index 11.
        assertEquals("客厅吊顶方案已更新。", contents(d).get(11));
        comments.scrollBy(0, 100000);
        // A second scroll to the end asks for page 3. The page counter stays at 2, the no-more
        // toast shows and the count stays 12.
        Backend.waitFor(() -> d.getPage() == 2 && "无更多的评论信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, comments.getAdapter().getItemCount());
    }

    @Test
    public void replyIsSentUnderTheTappedComment() throws Exception {
        DetailsActivity d = open(backend, 2).get();
        // Idling a second lets any delayed load-more run. With one comment the page must stay at 1
        // and the no-more toast must not appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitFor(() -> d.getPage() == 1);
        assertFalse(ShadowToast.showedToast("无更多的评论信息")); // a list this short asks for no second page
        // Sending with an empty input box is refused with a toast.
        d.findViewById(R.id.bt_send).performClick();
        assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast());

        RecyclerView comments = d.findViewById(R.id.detail_recycler_view);
        // tv_ping on a comment row shows the reply bar, tying the next send to that comment.
        row(comments, 0).findViewById(R.id.tv_ping).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.send_linear).getVisibility());
        ((TextView) d.findViewById(R.id.et_comment_et)).setText("方案收到，周五前确认");
        d.findViewById(R.id.bt_send).performClick();
        // The shared LoginTest.toast helper is given the expected success text.
        toast("评论成功");
        // Waits until some comment's reply data holds the sent text, then checks that the
        // top-level list still has only the original comment, so the reply was not added as a new
        // comment.
        Backend.waitFor(() -> d.getCommentAdapter().getList().stream().anyMatch(c -> c.getSonList().contains("方案收到")));
        assertEquals(List.of("客厅吊顶方案已更新。"), contents(d));
        RecyclerView replies = row(comments, 0).findViewById(R.id.son_list_recycler);
        assertEquals("方案收到，周五前确认", ((TextView) row(replies, 0).findViewById(R.id.son_content)).getText().toString());
    }

    @Test
    public void processStepsShowDoneOnesAndConfirmTheChosenNext() throws Exception {
        DetailsActivity d = open(backend, 1).get();
        // tv_kan_details loads the step lists and shows kanPop. The wait covers the network reply.
        d.findViewById(R.id.tv_kan_details).performClick();
        Backend.waitFor(() -> d.getKanPop() != null && d.getKanPop().isShowing());
        View pop = d.getKanPop().getContentView();
        RecyclerView done = pop.findViewById(R.id.kan_recycler_view);
        // Project 1 has two finished steps, and the spinner offers three steps still to pick.
        assertEquals(2, done.getAdapter().getItemCount());
        assertEquals("泥瓦工程", ((TextView) row(done, 0).findViewById(R.id.tv_content)).getText().toString());
        Spinner next = pop.findViewById(R.id.sp_project);
        assertEquals(3, next.getAdapter().getCount());
        next.setSelection(1); // 油漆工程
        // Idling delivers the spinner's selection before the confirm button reads it.
        shadowOf(Looper.getMainLooper()).idle();
        pop.findViewById(R.id.bt_determine).performClick();
        toast("已确认工序: 油漆工程");
        // Asks the step endpoint directly: end_list now holds three entries, the two done steps
        // plus the one just confirmed.
        JsonObject steps = backend.post("/App/Project/project_gongxu", "{\"id\":1}", "t").getAsJsonObject("data");
        assertEquals(3, steps.getAsJsonArray("end_list").size());

        d.findViewById(R.id.tv_kan_details).performClick(); // the steps are kept: no new request
        ((Spinner) d.getKanPop().getContentView().findViewById(R.id.sp_project)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking position 1 again from the kept lists sends the step that was just confirmed, and
        // the app answers that it is already confirmed.
        d.getKanPop().getContentView().findViewById(R.id.bt_determine).performClick();
        toast("该工序已确认");
    }

    @Test
    public void confirmingWithEveryStepDoneSendsNothing() throws Exception {
        // Marking steps 7 and 8 done on project 2 leaves no step to pick, so the spinner adapter
        // is empty.
        backend.post("/App/Project/addend_gongxu", "{\"id\":2,\"gongxu_id\":7}", "t");
        backend.post("/App/Project/addend_gongxu", "{\"id\":2,\"gongxu_id\":8}", "t");
        DetailsActivity d = open(backend, 2).get();
        d.findViewById(R.id.tv_kan_details).performClick();
        Backend.waitFor(() -> d.getKanPop() != null && d.getKanPop().isShowing());
        assertEquals(0, ((Spinner) d.getKanPop().getContentView().findViewById(R.id.sp_project)).getAdapter().getCount());
        // With nothing selectable, the confirm tap sends nothing and the popup stays open.
        d.getKanPop().getContentView().findViewById(R.id.bt_determine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.getKanPop().isShowing());
    }

    @Test
    public void shareOffersWeChatAndQq() throws Exception {
        DetailsActivity d = open(backend, 1).get();
        // The share popup is opened from a comment row's tv_share.
        row(d.findViewById(R.id.detail_recycler_view), 0).findViewById(R.id.tv_share).performClick();
        assertTrue(d.getSharePop().isShowing());
        d.getSharePop().getContentView().findViewById(R.id.shareImageWei).performClick();
        // No WeChat app is installed under Robolectric, so that button gives the install prompt.
        // The QQ button ends in the failure toast.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        d.getSharePop().getContentView().findViewById(R.id.shareImageQQ).performClick();
        toast("分享失败");
    }

    @Test
    public void callListsTheProjectPeopleAndDialsAfterPermission() throws Exception {
        DetailsActivity d = open(backend, 1).get();
        d.findViewById(R.id.bt_call_phone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView people = (ListView) shadowOf(dialog).getView();
        // Four entries, one per person on project 1. Each item reads name, role and phone,
        // separated by two spaces.
        assertEquals(4, people.getAdapter().getCount());
        assertEquals("李强  工长  13800000002", people.getAdapter().getItem(1));
        // The item at position 1 picks the second person. Without CALL_PHONE, the activity
        // requests it with code 444.
        people.performItemClick(null, 1, 1);
        assertEquals(444, shadowOf(d).getLastRequestedPermission().requestCode);
        // The denial is delivered by calling onRequestPermissionsResult directly, and the activity
        // answers with a toast.
        d.onRequestPermissionsResult(444, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("请开启拨打电话的权限", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the same tap dials at once: an ACTION_CALL intent with a
        // tel: URI of the chosen person's number.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        people.performItemClick(null, 1, 1);
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }
}
