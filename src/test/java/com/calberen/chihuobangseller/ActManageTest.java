/*
 * Robolectric tests of the act screens: the paged, pull-to-refresh act list, the act detail with
 * its server-named tags and two tab pages, and the participant grid. Acts are published and listed
 * through the real client against the test server. The tests then read the row views built by the
 * list adapter, the started intents and the fragment views. The publishing tests reuse the list
 * helpers here to check that a new act shows up.
 */
package com.calberen.chihuobangseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberen.chihuobangseller.client.ActInfo;
import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActManageTest extends ServerTestBase {
    /**
     * Reads a TextView's text under root; the publishing tests use it as well.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first row of the act list, waiting until the list holds count acts. */
    static View firstRow(ActivityActManage a, int count) {
        ListView list = (ListView) a.findViewById(R.id.autoLoadListView);
        // Pages arrive asynchronously, so the adapter count is polled. The row is then built fresh
        // by the adapter, which works even if the list has not laid that row out.
        waitUntil(() -> list.getAdapter().getCount() == count);
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Drags 590 px down at x 100. It goes down at y 10, moves to y 30, 220, 410 and 600, each
     * stamped y ms after the down, and lifts at y 600 at 700 ms. The assertions after it expect
     * the layout to have started refreshing.
     */
    static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 190) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void manageListsActsReloadsOnPullAndOpensDetail() throws Throwable {
        login();
        ActivityActManage a = start(ActivityActManage.class);
        View row = firstRow(a, 1);
        // A row shows name, status, price behind "RMB: " and time, with a tab between the date and
        // the time.
        assertEquals("周末厨艺交流会|审核通过|RMB: 50|2016-04-02\t14:00:00", text(row, R.id.txt_act_name) + "|"
                + text(row, R.id.txt_act_status) + "|" + text(row, R.id.txt_act_price) + "|" + text(row, R.id.txt_act_time_data));
        ActInfo act = new ActInfo();
        act.title = "新活动";
        // An act published on the server appears only after the pull. It then leads the list with
        // its own status, so the newest act comes first.
        await(client().arrangePublishAct(act));
        PullRefreshLayout pull = (PullRefreshLayout) a.findViewById(R.id.refreshLayout);
        pullDown(pull);
        row = firstRow(a, 2);
        assertEquals("新活动审核中", text(row, R.id.txt_act_name) + text(row, R.id.txt_act_status));
        // By the time the new rows are in, the refresh must have ended.
        assertFalse(pull.isRefreshing());
        ListView list = (ListView) a.findViewById(R.id.autoLoadListView);
        // Position 1 is the older act, and its ActInfo travels to the detail as the serializable
        // "act" extra.
        list.performItemClick(row, 1, 1);
        Intent next = nextStarted();
        assertEquals(ActivityActDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("周末厨艺交流会", ((ActInfo) next.getSerializableExtra("act")).title);
    }

    @Test
    public void listLoadsTenActsAPageWithoutRepeats() throws Throwable {
        login();
        // Eleven more acts make 12 in all, two more than the ten-act first page, which starts with
        // the last one published.
        for (int i = 2; i <= 12; i++) {
            ActInfo act = new ActInfo();
            act.title = "活动" + i;
            await(client().arrangePublishAct(act));
        }
        ActivityActManage a = start(ActivityActManage.class);
        ListView list = (ListView) a.findViewById(R.id.autoLoadListView);
        assertEquals("活动12", text(firstRow(a, 10), R.id.txt_act_name));
        // Selecting row 9 brings the page's last row into view, and the list then fetches page two
        // with the two remaining acts.
        list.setSelection(9);
        waitUntil(() -> list.getCount() == 12);
        // A set of titles catches any act listed twice. Twelve distinct titles, with the original
        // act last, mean the pages did not overlap.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            titles.add(((ActInfo) list.getItemAtPosition(i)).title);
        }
        assertEquals(12, titles.size());
        assertEquals("周末厨艺交流会", ((ActInfo) list.getItemAtPosition(11)).title);
        list.setSelection(0);
        waitUntil(() -> list.getFirstVisiblePosition() == 0);
        PullRefreshLayout pull = (PullRefreshLayout) a.findViewById(R.id.refreshLayout);
        pullDown(pull);
        // The refresh is already running when the finger lifts. Once it has ended and the queued
        // main-thread work has run, the list holds only the first page again: a refresh replaces
        // the rows instead of adding to them.
        assertTrue(pull.isRefreshing());
        waitUntil(() -> !pull.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getCount());
        // a pull while the next page is still on its way drops that page
        a.loadMore();
        awaitQueued();
        pullDown(pull);
        waitUntil(() -> !pull.isRefreshing());
        // After the pull, the list still starts with the newest act.
        assertEquals("活动12", ((ActInfo) list.getItemAtPosition(0)).title);
    }

    // The picture picked for an act is uploaded, then loaded back from the server for its row.
    @Test
    public void publishedPictureShowsInManagement() throws Throwable {
        login();
        // An 8 by 8 bitmap filled with rgb 30, 90, 200 is uploaded, and the path the server
        // returns becomes the act's picture.
        Bitmap picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(30, 90, 200));
        ActInfo act = new ActInfo();
        act.title = "带图活动";
        act.img = await(client().arrangeUploadImg(picked)).parsePath();
        await(client().arrangePublishAct(act));
        // Row 0 of the two is the newest act, the one with the picture.
        ImageView photo = (ImageView) firstRow(start(ActivityActManage.class), 2).findViewById(R.id.img_act_photo);
        long end = System.currentTimeMillis() + 10000;
        // The image loads in the background, so the main looper is advanced 100 ms at a time, for
        // at most 10 seconds, until a bitmap is shown. If time runs out, the cast below fails.
        while (!(photo.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The centre pixel is compared channel by channel with a tolerance of 8, so a re-encoded
        // image can shift slightly and still pass. The message shows the channels actually read.
        int shown = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(4, 4);
        int[] want = {30, 90, 200};
        int[] got = {Color.red(shown), Color.green(shown), Color.blue(shown)};
        for (int c = 0; c < 3; c++) {
            assertTrue(Arrays.toString(got), Math.abs(want[c] - got[c]) <= 8);
        }
    }

    @Test
    public void detailShowsFieldsServerTagNamesAndTabs() throws Throwable {
        login();
        // The detail is opened with the first act on page 1 of the shop's list, exactly as the
        // server returns it.
        ActInfo act = (ActInfo) ((List<?>) await(client().arrangeGetActListByShop(1, 10)).parseActList().data).get(0);
        ActivityActDetail d = start(ActivityActDetail.class, new Intent().putExtra("act", act));
        View v = d.getWindow().getDecorView();
        // Tag names are fetched after the screen opens, so the test waits until the first tag
        // shows.
        waitUntil(() -> text(v, R.id.txt_tag_one).length() > 0);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.txt_act_status, R.id.txt_act_name, R.id.txt_begin_time_data, R.id.txt_start_time_data,
                R.id.txt_close_time_data, R.id.txt_act_compere_data, R.id.txt_people_limit_data, R.id.txt_act_loaction_data,
                R.id.txt_act_contact_people_data, R.id.txt_act_contact_phone_data, R.id.txt_tag_one, R.id.txt_tag_two, R.id.txt_tag_three}) {
            shown.append(text(v, id)).append('|');
        }
        // Thirteen fields joined by "|". The third tag is empty because this act carries two tags,
        // and the times keep the tab between date and time.
        assertEquals("审核通过|周末厨艺交流会|2016-03-30\t12:00:00|2016-04-02\t14:00:00|2016-04-02\t17:00:00|张三|20|东直门内大街1号|张三|13800000001|餐厅互动|室内游戏||",
                shown.toString());
        // The indicator's first child holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) d.findViewById(R.id.tab_indicator)).getChildAt(0);
        assertEquals("活动简介活动流程", ((TextView) tabs.getChildAt(0)).getText() + "" + ((TextView) tabs.getChildAt(1)).getText());
        tabs.getChildAt(1).performClick();
        waitUntil(() -> ((ViewPager) d.findViewById(R.id.tab_viewPager)).getCurrentItem() == 1);
        // Fragments are read in page order: the brief on page 0 and the process on page 1.
        List<Fragment> pages = d.getSupportFragmentManager().getFragments();
        assertEquals("和大厨一起学做家常菜。", text(pages.get(0).getView(), R.id.txt_act_breif));
        assertEquals("签到、示范、动手、品尝", text(pages.get(1).getView(), R.id.txt_act_process));
    }

    // Tag ids may carry spaces or empty items; a detail opened without an act closes and goes away.
    @Test
    public void detailReadsLooseTagIdsAndClosesWithoutAct() throws Throwable {
        ActInfo act = new ActInfo();
        // Ids 1 and 3, with spaces and an empty item between them, must fill the first two tag
        // slots in order and leave the third empty.
        act.tag = " 1, ,3 ";
        ActivityActDetail d = start(ActivityActDetail.class, new Intent().putExtra("act", act));
        View v = d.getWindow().getDecorView();
        waitUntil(() -> text(v, R.id.txt_tag_one).length() > 0);
        assertEquals("餐厅互动|室内游戏|", text(v, R.id.txt_tag_one) + "|" + text(v, R.id.txt_tag_two) + "|" + text(v, R.id.txt_tag_three));
        // Without an act extra, the detail finishes during create. The controller is destroyed so
        // that the activity does not outlive the test.
        ActivityController<ActivityActDetail> none = Robolectric.buildActivity(ActivityActDetail.class, new Intent()).create();
        assertTrue(none.get().isFinishing());
        none.destroy();
    }

    @Test
    public void participantGridHasHeaderAndNineCellsThatOpenNothing() {
        ActivityActParticipant p = start(ActivityActParticipant.class);
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) p.findViewById(R.id.gridView_with_head);
        // The grid has one header and nine cells in the wrapped adapter. Clicking position 3
        // starts nothing and keeps the screen open.
        assertEquals(1, grid.getHeaderViewCount());
        assertEquals(9, grid.getOriginalAdapter().getCount());
        grid.performItemClick(null, 3, 0);
        assertNull(nextStarted());
        assertFalse(p.isFinishing());
    }
}
