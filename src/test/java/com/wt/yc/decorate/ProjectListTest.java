/*
 * Checks paging and pull-to-refresh on the projects page against a stub server seeded with 35
 * projects. The outer rule writes an enlarged copy of the seed data to a temp file and points the
 * stub.data system property at it before the chained Backend rule starts. open() lands on the
 * projects tab with its first page of 30 rows. Scrolling to the end loads the second page, and a
 * pull-to-refresh must bring the list back to the first 30.
 */
package com.wt.yc.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wt.yc.decorate.activity.DetailsActivity;
import com.wt.yc.decorate.activity.MainActivity;
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {
    public Backend backend = new Backend();

    /** The server starts with the seed's 3 projects and 32 older ones, so the list has a second page. */
    @Rule public RuleChain rules = RuleChain.outerRule(new ExternalResource() {
        @Override
        protected void before() throws Throwable {
            // The path is relative, so the tests must run from the directory that holds stubs/.
            JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getAsJsonObject();
            JsonArray projects = db.getAsJsonArray("projects");
            // Copies the third seed project as ids 4 to 35, 32 more, for 35 in all: one page of 30
            // and a second of 5.
            for (int id = 4; id <= 35; id++) {
                JsonObject p = projects.get(2).getAsJsonObject().deepCopy();
                p.addProperty("id", id);
                p.addProperty("title", "项目" + id);
                // The negative create times fall as the id grows, which keeps the copies in a
                // fixed order among themselves.
                p.addProperty("create_time", -3000000 - id);
                projects.add(p);
            }
            Path file = Files.createTempFile("projects", ".json");
            Files.write(file, db.toString().getBytes("UTF-8"));
            // Set here, before the chained backend starts, so the server begins with this file.
            System.setProperty("stub.data", file.toString());
        }

        @Override
        protected void after() {
            // Cleared so that later test classes start from the default seed.
            System.clearProperty("stub.data");
        }
    }).around(backend);

    /**
     * Set by open() and used by scrollToEnd and the tests.
     */
    private RecyclerView list;

    /** Opens the projects page from the bottom bar and waits for its first page. */
    private MainActivity open() throws Exception {
        MainActivity activity = MainShellTest.start(backend, "13800000001");
        MainShellTest.tap(activity, R.id.item3);
        // Index 2 of getList is the third tab's fragment, selected by item3; requireView throws if
        // it has no view yet.
        list = activity.getList().get(2).requireView().findViewById(R.id.progrom_recycler_view);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 30);
        // Letting frames run lays out the rows, so that view holders can be found by position.
        HomeTest.frames();
        return activity;
    }

    /** Scrolls the list to its end, where the page asks for more. */
    private void scrollToEnd() {
        // The huge offset is clamped at the end of the list, wherever that is.
        list.scrollBy(0, 1000000);
        HomeTest.frames();
    }

    @Test
    public void pagesOfThirtyLoadMoreStopAtTheEndAndRowOpensDetails() throws Exception {
        MainActivity activity = open();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_kan_bt).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 0 is project 3; the "name" extra carries the project id.
        assertEquals(3, details.getIntExtra("name", 0));

        scrollToEnd();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 35);
        scrollToEnd();
        // A second scroll at the end brings the no-more-data toast and no new rows.
        Backend.waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(35, list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshStartsAgainAtTheFirstPage() throws Exception {
        MainActivity activity = open();
        scrollToEnd();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 35);
        // The list goes back to the top first, so that the swipe view takes the downward drag as a
        // pull.
        list.scrollToPosition(0);
        HomeTest.frames();

        CustomSwipeRefreshView refresh = activity.getList().get(2).requireView().findViewById(R.id.pro_refresh_view);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // Down at y 10, moves to 100 and then 900, up at 900: an 890 px drag, all sharing the one
        // time t.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], x, step[1], 0));
        }
        // The refresh listener is told when the spinner's settle animation ends on a drawn frame;
        // Robolectric draws no frames, so that end is delivered here.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Only a child with a running animation gets the end call, which is where the spinner's
        // settle animation lives.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getAnimation() != null) animationEnd.invoke(refresh.getChildAt(i));
        }
        // A refresh starts again at page 1, so the 35 rows fall back to 30.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 30);
        HomeTest.frames();
        assertFalse(refresh.isRefreshing());
    }
}
