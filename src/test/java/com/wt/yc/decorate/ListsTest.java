/*
 * Robolectric tests of the check-in log, fines and money screens. rows reports -1 while a list has
 * no adapter. reload runs an action and waits for a new adapter (a first page) or a higher count
 * (a next page). pull fires the SwipeRefreshLayout listener directly, and pickDate answers the
 * date dialog a label opens. Dates come from seed times given as seconds back from now, for
 * example 90000 s is 25 hours back. start signs in only when no uid is stored.
 */
package com.wt.yc.decorate;

import static com.wt.yc.decorate.UserTest.text;
import static com.wt.yc.decorate.UserTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.wt.yc.decorate.activity.CheckInActivity;
import com.wt.yc.decorate.activity.FaActivity;
import com.wt.yc.decorate.activity.MainActivity;
import com.wt.yc.decorate.activity.SendRecordActivity;
import com.wt.yc.decorate.adapter.MyMoneyAdapter;
import com.wt.yc.decorate.info.UserInfo;
import com.wt.yc.decorate.util.Share;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.LongSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Check-in log, fines and money lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule public Backend backend = new Backend();
    private final Context app = RuntimeEnvironment.getApplication();

    static int rows(RecyclerView list) {
        // -1 keeps "no adapter yet" apart from an empty list, so a wait for 0 rows cannot pass
        // before the first load.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Runs the action and waits until the list has a new adapter (a first page) or more rows (a next page). */
    static void reload(RecyclerView list, Runnable action) {
        RecyclerView.Adapter<?> before = list.getAdapter();
        int count = rows(list);
        action.run();
        // The adapter is compared by identity because a first-page load installs a new adapter
        // even when the count does not change, for example 10 rows refreshed to 10.
        Backend.waitFor(() -> list.getAdapter() != before || rows(list) > count);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down as the user does. */
    static void pull(Activity activity, int refreshId) {
        // mListener is SwipeRefreshLayout's private listener field. It is read by reflection so
        // onRefresh can fire without a touch gesture.
        SwipeRefreshLayout view = activity.findViewById(refreshId);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view, "mListener")).onRefresh();
    }

    /** Taps the date label and picks the day in the dialog it opens. */
    static void pickDate(Activity activity, int labelId, LocalDate day) {
        activity.findViewById(labelId).performClick();
        // DatePicker months count from 0, so LocalDate's month 1 to 12 is passed minus one. The
        // positive button is clicked only if the dialog is still open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        if (dialog.isShowing()) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The local day of a seed time given in seconds before the server started. */
    static LocalDate daySecondsAgo(long seconds) {
        // Uses the JVM's default zone, so the result is the local calendar day of that moment.
        return LocalDate.ofInstant(Instant.now().minusSeconds(seconds), ZoneId.systemDefault());
    }

    /** Opens the screen signed in as 李强, as the Me grid does. */
    private <T extends Activity> T start(Class<T> type, int code) throws Exception {
        // Signs in only when no uid is stored, so a test that already signed in keeps its account.
        if (Share.getUid(app) == 0) backend.signIn(app, "13800000002", "123456");
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra("code", code)).setup().get();
    }

    @Test
    public void meOpensMyCheckInLog() throws Exception {
        MainActivity main = UserTest.me(backend, "13800000002");
        // Entry 1 of the Me grid opens the check-in log.
        Activity log = UserTest.open(UserTest.tapEntry(main, 1));
        RecyclerView list = log.findViewById(R.id.fa_recycler_view);
        Backend.waitFor(() -> rows(list) == 2);
        assertEquals("我的签到日志", ((TextView) log.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(text(log).contains("项目名称: 翠湖小区8栋502旧房翻新"));
        assertTrue(text(log).contains("今日泥瓦收尾。"));
    }

    @Test
    public void checkInLogPagesSearchesRefreshesAndFiltersByDate() throws Exception {
        backend.signIn(app, "13800000002", "123456");
        // Nine check-ins plus this account's two seeded ones make eleven rows: a full page of ten
        // and one more.
        for (int i = 0; i < 9; i++) backend.post("/App/Public/user_sign", "{\"uid\":2,\"project_id\":\"1\"}", Share.getToken(app));
        ActivityController<CheckInActivity> c = Robolectric.buildActivity(CheckInActivity.class, new Intent(app, CheckInActivity.class).putExtra("code", 1)).setup();
        CheckInActivity log = c.get();
        RecyclerView list = log.findViewById(R.id.fa_recycler_view);
        Backend.waitFor(() -> rows(list) == 10);
        // The first scroll appends the eleventh row. The second finds no further page and only
        // toasts.
        reload(list, () -> list.scrollBy(0, 100000));
        assertEquals(11, rows(list));
        list.scrollBy(0, 100000);
        Backend.waitFor(() -> toast().equals("无更多数据"));
        assertEquals(11, rows(list));

        // A row's 发布 and back: the log starts again from page 1.
        DetailsTest.row(list, 0).findViewById(R.id.button_send).performClick();
        assertEquals(SendRecordActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
        // Stopping and restarting the activity brings the log back to a first page of ten, and
        // load-more works again from there.
        reload(list, () -> c.pause().stop().restart().start().resume());
        assertEquals(10, rows(list));
        reload(list, () -> list.scrollBy(0, 100000));
        assertEquals(11, rows(list));

        ((TextView) log.findViewById(R.id.et_search)).setText("翠湖");
        // The term 翠湖 matches one check-in.
        reload(list, () -> log.findViewById(R.id.bt_search).performClick());
        assertEquals(1, rows(list));
        // Load more keeps to the search: 阳光花园 has 10 check-ins, all on the first page.
        ((TextView) log.findViewById(R.id.et_search)).setText("阳光");
        reload(list, () -> log.findViewById(R.id.bt_search).performClick());
        assertEquals(10, rows(list));
        // Cleared so the wait sees a new toast, not the one from the earlier scroll.
        ShadowToast.reset();
        list.scrollBy(0, 100000);
        Backend.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rows(list));
        // A pull refresh keeps the search term: ten rows again, in a new adapter.
        reload(list, () -> pull(log, R.id.swipe_refresh_view));
        assertEquals(10, rows(list));

        // Start and end on the same day, 25 hours back, keep the one seeded check-in from then.
        LocalDate day = daySecondsAgo(90000);
        pickDate(log, R.id.tv_start_time, day);
        pickDate(log, R.id.tv_end_time, day);
        reload(list, () -> log.findViewById(R.id.kan_bt).performClick());
        assertEquals(1, rows(list));
        assertTrue(text(log).contains("今日泥瓦收尾。"));
    }

    @Test
    public void aCheckInOlderThanTwoHoursCanNoLongerBePublished() throws Exception {
        // This account's only check-in is older than two hours, so publishing is refused with a
        // toast and no screen opens.
        backend.signIn(app, "13800000004", "123456");
        Activity log = Robolectric.buildActivity(CheckInActivity.class, new Intent(app, CheckInActivity.class).putExtra("code", 1)).setup().get();
        RecyclerView list = log.findViewById(R.id.fa_recycler_view);
        Backend.waitFor(() -> rows(list) == 1);
        DetailsTest.row(list, 0).findViewById(R.id.button_send).performClick();
        assertEquals("已过时间，无法发布！", toast());
        assertNull(shadowOf(log).getNextStartedActivity());
    }

    @Test
    public void finesNeedBothDatesOrANameAndShowOnlyWhatMatches() throws Exception {
        FaActivity fines = start(FaActivity.class, 2);
        RecyclerView list = fines.findViewById(R.id.fa_recycler_view);
        Backend.waitFor(() -> rows(list) == 1);
        assertEquals("我的罚款信息", ((TextView) fines.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(text(fines).contains("罚款原因:施工现场未佩戴安全帽") && text(fines).contains("监察: 赵敏"));
        assertTrue(text(fines).contains("-200"));

        // The date filter asks for the start date, then the end date, before anything is loaded.
        fines.findViewById(R.id.kan_bt).performClick();
        assertEquals("请选择开始时间", toast());
        LocalDate yesterday = daySecondsAgo(86400);
        pickDate(fines, R.id.tv_start_time, yesterday);
        fines.findViewById(R.id.kan_bt).performClick();
        assertEquals("请选择结束时间", toast());
        pickDate(fines, R.id.tv_end_time, yesterday);
        // No fine falls on the day 24 hours back, so the filtered list is empty.
        reload(list, () -> fines.findViewById(R.id.kan_bt).performClick());
        assertEquals(0, rows(list));

        // An empty search box is refused with a toast. A name term then brings the one fine back.
        fines.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入查询条件", toast());
        ((TextView) fines.findViewById(R.id.et_search)).setText("安全帽");
        reload(list, () -> fines.findViewById(R.id.bt_search).performClick());
        assertEquals(1, rows(list));
    }

    @Test
    public void moneyShowsTopUpsAndDeductionsLoadsMoreRefreshesAndFiltersByDate() throws Exception {
        // Entry 7 of the Me grid opens the money screen.
        Activity money = UserTest.open(UserTest.tapEntry(UserTest.me(backend, "13800000002"), 7));
        RecyclerView list = money.findViewById(R.id.my_money_recycler_view);
        // The first page holds 14 rows of top-ups and deductions.
        Backend.waitFor(() -> rows(list) == 14);
        String shown = text(money);
        assertTrue(shown.contains("+500.00") && shown.contains("充值信息"));
        assertTrue(shown.contains("-200.00") && shown.contains("罚款：施工现场未佩戴安全帽"));

        // Scrolling to the end adds the next page once; past the last page nothing is added.
        list.scrollBy(0, 100000);
        Backend.waitFor(() -> rows(list) == 17);
        // All 17 create times are distinct, so page 2 added three new rows and did not repeat rows
        // from page 1.
        assertEquals(17, ((MyMoneyAdapter) list.getAdapter()).getList().stream().map(UserInfo::getCreate_time).distinct().count());
        // Counts log lines under tag "result" that start with the user-info marker. One more line
        // means the server answered the next page request, so the unchanged count of 17 is checked
        // after a reply rather than before one.
        LongSupplier replies = () -> ShadowLog.getLogsForTag("result").stream().filter(l -> l.msg.startsWith("我的用户信息")).count();
        long answered = replies.getAsLong();
        list.scrollBy(0, 100000);
        Backend.waitFor(() -> replies.getAsLong() > answered);
        assertEquals(17, rows(list));
        // A pull refresh goes back to the first page of 14.
        pull(money, R.id.user_money_refresh);
        Backend.waitFor(() -> rows(list) == 14);

        money.findViewById(R.id.money_kan_bt).performClick();
        assertEquals("请选择开始时间", toast());
        // 172800 s is 48 hours back. Filtering on that day leaves only the one deduction.
        LocalDate day = daySecondsAgo(172800);
        pickDate(money, R.id.tv_money_start_time, day);
        pickDate(money, R.id.tv_money_end_time, day);
        money.findViewById(R.id.money_kan_bt).performClick();
        Backend.waitFor(() -> rows(list) == 1);
        assertTrue(text(money).contains("-200.00"));
    }
}
