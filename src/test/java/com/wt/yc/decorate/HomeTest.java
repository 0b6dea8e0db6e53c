/*
 * Robolectric tests of the home page, the first fragment of MainActivity. open starts the main
 * shell through MainShellTest.start, clears the intents started during startup and waits for the
 * three project rows. It leaves activity and home set for the text, clicked and tab helpers.
 * clicked taps a view, idles the main looper and returns the next started intent, or null when the
 * tap started nothing. tab selects a home tab, waits for that page's list to fill and lets frames
 * lay out its rows before they are read.
 */
package com.wt.yc.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.wt.yc.decorate.activity.CheckInActivity;
import com.wt.yc.decorate.activity.DetailsActivity;
import com.wt.yc.decorate.activity.FaActivity;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.activity.MessageDetailActivity;
import com.wt.yc.decorate.activity.MessageDetailActivity2;
import com.wt.yc.decorate.activity.MyMessageActivity;
import com.wt.yc.decorate.adapter.MainPageNewAdapter;
import com.wt.yc.decorate.fragment.MainFragment;
import com.wt.yc.decorate.info.CommentInfo;
import com.wt.yc.decorate.info.CommentInfo2;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule public Backend backend = new Backend();

    private MainActivity activity;
    private View home;

    /** Opens the main screen as the account and waits for the home page's project rows. */
    private RecyclerView open(String account) throws Exception {
        activity = MainShellTest.start(backend, account);
        // Drops intents started while the shell opened, so clicked sees only those the test
        // causes.
        shadowOf(activity).clearNextStartedActivities();
        // Entry 0 of the activity's fragment list is the home page, whose view exists once start
        // returns.
        home = activity.getList().get(0).requireView();
        RecyclerView rows = home.findViewById(R.id.recycler_view);
        // Three seeded projects fill the list. Waiting on the count covers the network reply.
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        return rows;
    }

    /** Lets the main looper run its frames, so new rows get laid out. */
    static void frames() {
        // Advances the looper clock 100 ms and runs the frame callbacks due in that time.
        // RecyclerView lays out rows added after a data change there, and getChildAt needs them
        // laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private Intent clicked(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started no activity, and some tests assert exactly that.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsBannerUnreadLatestCommentProjectsAndMore() throws Exception {
        open("13800000001");
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_message_num).getVisibility());
        // This account has four unread messages.
        assertEquals("4", text(R.id.tv_message_num));
        // The strip shows the latest comment with its project's title.
        assertEquals("翠湖小区8栋502旧房翻新", text(R.id.adTvTitle));
        assertEquals("客厅吊顶方案已更新。", text(R.id.adTvContent));
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals("项目动态 推送消息 签到消息 罚款信息", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());

        // tv_more switches the shell to pager page 2 and selects the matching bottom item, item3.
        home.findViewById(R.id.tv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(R.id.item3, ((BottomNavigationView) activity.findViewById(R.id.bottom_view)).getSelectedItemId());
    }

    @Test
    public void searchReplacesTheRowsOrSaysNothingFound() throws Exception {
        RecyclerView rows = open("13800000001");
        SearchView search = home.findViewById(R.id.homeSearch);
        // setQuery with submit set to true fires the query listener. The term narrows the rows to
        // one.
        search.performClick();
        search.setQuery("翠湖", true);
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        frames();
        assertEquals("翠湖小区8栋502旧房翻新", ((TextView) rows.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        Intent details = clicked(rows.getChildAt(0).findViewById(R.id.item_kan_bt));
        // The found row's button opens details with project id 2 under "name".
        assertEquals(2, details.getIntExtra("name", 0));

        search.performClick();
        // A query with no match only toasts. The rows from the last search remain.
        search.setQuery("不存在的项目", true);
        Backend.waitFor(() -> "无搜索的数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void shortcutsCommentStripAndRowsOpenTheirScreens() throws Exception {
        RecyclerView rows = open("13800000001");
        frames();
        // The two shortcuts open their list screens with code 1 for check-ins and code 2 for
        // fines.
        Intent checkIn = clicked(home.findViewById(R.id.homeCheckIn));
        assertEquals(CheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals(1, checkIn.getIntExtra("code", 0));
        Intent fa = clicked(home.findViewById(R.id.homeFa));
        assertEquals(FaActivity.class.getName(), fa.getComponent().getClassName());
        assertEquals(2, fa.getIntExtra("code", 0));
        assertEquals(MyMessageActivity.class.getName(), clicked(home.findViewById(R.id.messageLayout)).getComponent().getClassName());
        // The comment strip opens the project of the latest comment, id 2. The third row is
        // project 1.
        Intent comment = clicked(home.findViewById(R.id.adLinear));
        assertEquals(DetailsActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(2, comment.getIntExtra("name", 0));
        Intent row = clicked(rows.getChildAt(2).findViewById(R.id.item_kan_bt));
        assertEquals(DetailsActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(1, row.getIntExtra("name", 0));
    }

    @Test
    public void aTapOnTheCommentStripBeforeAnyCommentOpensNothing() throws Exception {
        backend.signIn(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        System.setProperty("http.proxyPort", "1"); // the server can't be reached, so no comment arrives
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        home = activity.getList().get(0).requireView();
        // With no comment loaded, a tap on the strip starts nothing, so clicked returns null.
        assertNull(clicked(home.findViewById(R.id.adLinear)));
    }

    /** Selects a home tab and returns its list once it shows rows. */
    private RecyclerView tab(int index) {
        MainFragment main = (MainFragment) activity.getList().get(0);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Each tab's page is the fragment at the same index in getAdapter2's list.
        Fragment page = main.getAdapter2().getList().get(index);
        RecyclerView list = page.requireView().findViewById(R.id.recycle_view_parent);
        // Waits for the page to have an adapter with at least one row.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        frames();
        return list;
    }

    private static String text(RecyclerView list, int id) {
        // Reads the first laid-out child, so the list must have been through frames, as tab does.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTheirFourFeedsAndRowsOpenDetails() throws Exception {
        // A check-in by uid 1 on project 1 gives the sign tab a row for the account opened next.
        backend.post("/App/Public/user_sign", "{\"uid\":1,\"project_id\":1}", "");
        open("13800000002");
        assertEquals("4", text(R.id.tv_message_num));

        RecyclerView progress = tab(0);
        assertEquals(2, progress.getAdapter().getItemCount());
        // Row 1 has a picture. Rebinding its holder to row 0, which has none, must clear the
        // image, so a recycled view does not keep the other row's picture.
        RecyclerView.ViewHolder pictured = progress.findViewHolderForAdapterPosition(1);
        ImageView picture = pictured.itemView.findViewById(R.id.pic_image_view);
        Backend.waitFor(() -> picture.getDrawable() != null);
        ((MainPageNewAdapter) progress.getAdapter()).onBindViewHolder(pictured, 0); // recycled for the row without one
        assertNull(picture.getDrawable());
        assertEquals("客厅吊顶方案已更新。", text(progress, R.id.message_content));
        // A progress row opens MessageDetailActivity with its CommentInfo parcelled under "name".
        Intent detail = clicked(progress.getChildAt(0));
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("客厅吊顶方案已更新。", ((CommentInfo) detail.getParcelableExtra("name")).getContent());
        // The intent from the second row is used to build the detail screen itself, to check its
        // publisher line and its single picture.
        MessageDetailActivity shown = Robolectric.buildActivity(MessageDetailActivity.class, clicked(progress.getChildAt(1))).setup().get();
        assertEquals("发布人: 阳光花园3栋1202全屋装修-李强-张伟", ((TextView) shown.findViewById(R.id.tvMessageName)).getText().toString());
        RecyclerView pictures = shown.findViewById(R.id.messageRecyclerView);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(1, pictures.getAdapter().getItemCount());

        RecyclerView pushed = tab(1);
        // Pushed rows show a 未读: prefix before the message text.
        assertEquals("未读: 明天上午九点现场交底，请工长准时到场。", text(pushed, R.id.message_content));
        detail = clicked(pushed.getChildAt(0));
        assertEquals(MessageDetailActivity2.class.getName(), detail.getComponent().getClassName());
        // The pushed message is type 2 and the sign message is type 1. Both open
        // MessageDetailActivity2.
        assertEquals(2, ((CommentInfo2) detail.getParcelableExtra("name")).getType());
        // After the pushed message is opened, the server's msg_count for uid 2 falls from the four
        // shown earlier to three. It is polled because the update arrives asynchronously, and
        // IOException is wrapped because the lambda cannot throw it.
        Backend.waitFor(() -> {
            try {
                return backend.post("/App/Project/projectList", "{\"uid\":2,\"type\":1}", "")
                        .getAsJsonObject("result").get("msg_count").getAsInt() == 3;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });

        RecyclerView signs = tab(2);
        assertEquals("未读: 张伟 已在项目签到", text(signs, R.id.message_content));
        detail = clicked(signs.getChildAt(0));
        assertEquals(MessageDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((CommentInfo2) detail.getParcelableExtra("name")).getType());

        RecyclerView fines = tab(3);
        // Fine rows show the reason and the signed amount. Tapping one starts nothing.
        assertEquals("罚款原因:施工现场未佩戴安全帽", text(fines, R.id.tvContent));
        assertEquals("-200", text(fines, R.id.tvFaMoney));
        assertNull(clicked(fines.getChildAt(0)));
    }
}
