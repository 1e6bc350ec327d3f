/*
 * Drives ActivityDishCenter against the stub server from ServerTestBase. Most tests log in, open
 * the screen and wait for three separate replies: the first page of selectable dishes, the shop's
 * dishes and the category names. They then act on the tabs, the filter popup, paging,
 * pull-to-refresh and row taps. Rows are read back through the adapters as DishListShopCanSelect
 * items, and a detail open is checked through the next started intent. The paging test bypasses
 * the network and feeds crafted JSON replies straight into each fragment's onResult, counting
 * load-more calls in the shared loads field.
 */
package com.calberen.chihuobangseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberen.chihuobangseller.base.BaseFragment;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.calberen.chihuobangseller.client.DishListShopCanSelect;
import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateGridViewWithHead;
import com.meldavel.ui_library.ultimateListView.BasicUltimateListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class DishCenterTest extends ServerTestBase {
    private ActivityDishCenter center;
    private BasicUltimateListView list;
    private BasicUltimateGridViewWithHead grid;
    /**
     * Bumped by the load-more listeners on both views; assertPagingRule resets it before each run
     * of four replies and compares the running total after each one.
     */
    private int loads;

    /**
     * login() must come first because the lists load for the logged-in shop. The wait needs all
     * three replies: at least 10 selectable rows, both shop dishes, and childNameArray read by
     * reflection, which the filter popup lists. After the idle the count must be exactly 10, one
     * page with no extra load.
     */
    private void open() throws Throwable {
        login();
        center = start(ActivityDishCenter.class);
        list = (BasicUltimateListView) center.findViewById(R.id.autoLoadListView);
        grid = (BasicUltimateGridViewWithHead) center.findViewById(R.id.autoLoadGridView);
        waitUntil(() -> list.getCount() >= 10 && grid.getCount() == 2
                && ReflectionHelpers.getField(center, "childNameArray") != null);
        idle();
        assertEquals(10, list.getCount());
    }

    /**
     * Moves the paused main looper's clock on by 500 ms and runs the delayed tasks that fall due,
     * such as pager settling or scroll-triggered loads; waitUntil's idle() only runs tasks already
     * due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Joins every row's dish_name in adapter order, each followed by a comma, so expected strings
     * end in a comma; rows a and b give "a,b,".
     */
    private String names() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            sb.append(((DishListShopCanSelect) list.getItemAtPosition(i)).dish_name).append(',');
        }
        return sb.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent. The default given to getBooleanExtra is the opposite of
     * flag, so a missing extra fails instead of matching by chance.
     */
    private static void assertDetail(String id, boolean flag) {
        Intent next = nextStarted();
        assertEquals(ActivityDishDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("dishId"));
        assertEquals(flag, next.getBooleanExtra("flag", !flag));
    }

    @Test
    public void tabTapShowsPageAndSwipeMarksTab() throws Throwable {
        open();
        ViewPager pager = (ViewPager) center.findViewById(R.id.tab_viewPager);
        // The indicator's first child holds the tab views in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) center.findViewById(R.id.tab_indicator)).getChildAt(0);
        MenuItem filter = shadowOf(center).getOptionsMenu().findItem(R.id.action_filter);
        assertEquals("挑选菜品", ((TextView) tabs.getChildAt(0)).getText().toString());
        // A tap on tab 1 must move the pager there and mark that tab selected; the filter item is
        // expected to show only while page 0 is current.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(filter.isVisible());
        pager.beginFakeDrag();
        // A drag of 70% of the width passes the halfway point, so on release the pager settles
        // back on page 0. That swipe must move the selection mark and bring the filter item back.
        pager.fakeDragBy(pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
        assertTrue(filter.isVisible());
    }

    @Test
    public void categoryFilterReloadsSelectableDishes() throws Throwable {
        open();
        // The filter item opens a popup holding a group list and a child list of 4 categories;
        // index 1 is the one tapped.
        shadowOf(center).clickMenuItem(R.id.action_filter);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView groups = (ListView) popup.getContentView().findViewById(R.id.listView1);
        ListView children = (ListView) popup.getContentView().findViewById(R.id.listView2);
        assertEquals("菜品分类", groups.getAdapter().getItem(0));
        assertEquals(4, children.getAdapter().getCount());
        assertEquals("川菜", children.getAdapter().getItem(1));
        // Choosing a child must close the popup and refetch the selectable list for that category,
        // which the test expects to hold 4 dishes.
        children.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        waitUntil(() -> list.getCount() == 4);
        assertEquals("麻婆豆腐,宫保鸡丁,水煮鱼,回锅肉,", names());
    }

    // The filter takes categories that arrive after it first opened; an unreadable reply is reported.
    @Test
    public void filterTakesLateCategoriesAndReportsUnreadableOnes() throws Throwable {
        // The categories are fetched while the server is up, then the server is stopped, so the
        // activity's own requests get no answer and the test feeds replies by hand through
        // onResult.
        CHBRsp categories = await(client().arrangeGetDishCategory());
        server.stop();
        center = start(ActivityDishCenter.class);
        // A reply whose payload is a bare string can't be read as categories, so the activity
        // shows the bad_response toast.
        center.onResult(null, new CHBRsp(1, "", "x"));
        assertEquals(center.getString(R.string.bad_response), ShadowToast.getTextOfLatestToast());
        shadowOf(center).clickMenuItem(R.id.action_filter);
        ListView children = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView2);
        // With no categories yet the child list is empty. Feeding the saved reply later must fill
        // this same open adapter, so the popup needs no reopening.
        assertEquals(0, children.getAdapter().getCount());
        center.onResult(null, categories);
        assertEquals("川菜", children.getAdapter().getItem(1));
    }

    @Test
    public void selectableDishesLoadNextPageOnceAtTheEnd() throws Throwable {
        open();
        assertEquals("番茄炒蛋", text(list.getChildAt(0), R.id.txt_dish_name));
        assertEquals("¥18", text(list.getChildAt(0), R.id.txt_dish_price));
        // Row 9 is the last of the first page; reaching it triggers one load that brings the last
        // 2 dishes, 12 in all.
        list.setSelection(9);
        waitUntil(() -> list.getCount() == 12);
        assertTrue(names().endsWith("腊味煲仔饭,杨枝甘露,红豆沙,"));
        // From here any load-more call fails the test: all 12 dishes are in, so scrolling to row
        // 11 must not ask again.
        list.setOnLoadMoreListener(() -> fail("loaded past the last page"));
        list.setSelection(11);
        idle();
        assertEquals(12, list.getCount());
    }

    @Test
    public void pullingDownReloadsSelectableDishes() throws Throwable {
        open();
        // Changes the shop's dishes on the server, so a reloaded first page differs from the one
        // on screen.
        await(client().arrangeShopAddDish("2"));
        // the next page, still on its way when the pull starts, is dropped
        ((FragmentSelectDish) fragment(FragmentSelectDish.class)).loadMore();
        // Waits until that page's reply sits queued on the main looper but hasn't run, so the
        // refresh starts while it is still pending.
        awaitQueued();
        PullRefreshLayout pull = (PullRefreshLayout) list.getParent();
        // Down at y=10, moves at 60, 160, … 460 in steps of 100, then up at 460: a 450-pixel pull
        // that must leave the layout refreshing.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 100) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
        assertTrue(pull.isRefreshing());
        // Once refreshing stops, the list must begin with the new first page rather than the stale
        // queued page appended.
        waitUntil(() -> !pull.isRefreshing());
        assertTrue(names().startsWith("土豆炖牛腩,"));
    }

    @Test
    public void tapOnSelectableDishOpensItsDetail() throws Throwable {
        open();
        // Row 1 of the selectable list is dish 3, and opening from this list passes flag false.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertDetail("3", false);
    }

    @Test
    public void myDishesShowShopDishesAndOpenDetail() throws Throwable {
        open();
        assertEquals("红烧肉", text(grid.getChildAt(0), R.id.txt_dish_name));
        assertEquals("双皮奶", text(grid.getChildAt(1), R.id.txt_dish_name));
        assertEquals("¥12", text(grid.getChildAt(1), R.id.txt_dish_price));
        // Opening from the shop's grid passes flag true.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertDetail("12", true);
    }

    @Test
    public void listsLoadMoreOnlyWhileCountExceedsPagesTimesRows() throws Throwable {
        open();
        // Both views bump the same counter; only the view scrolled inside assertPagingRule is
        // expected to cause loads.
        list.setOnLoadMoreListener(() -> loads++);
        grid.setOnLoadMoreListener(() -> loads++);
        // the shop's 2 dishes leave my dishes on page 1, the 12 selectable ones moved it to page 2
        assertPagingRule(FragmentMyDish.class, grid, "data", 1);
        assertPagingRule(FragmentSelectDish.class, list, "list", 2);
    }

    /**
     * Feeds four replies of two items each, with counts page*10, page*10+1, none, and (page+2)*10,
     * scrolling to the end after each; the expected totals are 0, 1, 2, 2. For page 2: count 20
     * equals 2 pages times 10 rows, so no load. 21 exceeds it, so one load. A missing count still
     * loads. After the two loads, 40 equals pages times rows again, so none.
     */
    private void assertPagingRule(Class<?> cls, AbsListView view, String key, int page) throws Exception {
        Integer[] counts = {page * 10, page * 10 + 1, null, (page + 2) * 10};
        int[] expected = {0, 1, 2, 2};
        loads = 0;
        for (int i = 0; i < counts.length; i++) {
            // The list sits under key, "data" for the shop's dishes and "list" for selectable
            // ones, with two entries with ids a and b.
            JSONObject data = new JSONObject().put(key, new JSONArray().put(new JSONObject().put("id", "a"))
                    .put(new JSONObject().put("id", "b")));
            if (counts[i] != null) {
                data.put("count", counts[i]);
            }
            // The reply goes to the fragment's onResult with a null handle, so no request is made.
            fragment(cls).onResult(null, new CHBRsp(1, "", data));
            idle();
            view.setSelection(view.getCount() - 1);
            idle();
            // The message names the fragment and count, so a failure shows which case broke.
            assertEquals(cls.getSimpleName() + " count " + counts[i], expected[i], loads);
        }
    }

    /**
     * Returns the first fragment of the given class in the activity's manager, or throws an
     * AssertionError naming the class if there is none.
     */
    private BaseFragment fragment(Class<?> cls) {
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (BaseFragment) f;
            }
        }
        throw new AssertionError(cls);
    }
}
