/*
 * Checks ActivityDishDetail, started with a dishId and a boolean flag extra: the fields loaded
 * from the stub server, the computed earning, the tabs, an unreadable reply fed through onResult,
 * and a select action that succeeds only once per dish. open() waits until the name field is
 * filled, then lets 500 ms of looper time pass for pending UI work.
 */
package com.calberen.chihuobangseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberen.chihuobangseller.client.CHBRsp;

import galvorix.magi.tasks.TaskHandle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DishDetailTest extends ServerTestBase {
    private ActivityDishDetail detail;

    private void open(String id, boolean flag) {
        detail = start(ActivityDishDetail.class, new Intent(RuntimeEnvironment.getApplication(), ActivityDishDetail.class)
                .putExtra("dishId", id).putExtra("flag", flag));
        waitUntil(() -> text(R.id.txt_dish_name_data).length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDishFieldsEarningAndTabs() {
        open("5", true);
        // The name line shows the bracketed category, a \b character, then the dish name.
        assertEquals("[川菜]\b宫保鸡丁", text(R.id.txt_dish_name_data));
        assertEquals("等待选择", text(R.id.txt_dish_state_data));
        assertEquals("上传时间\b2016-03-05 12:00:00", text(R.id.txt_upload_time));
        assertEquals("¥28", text(R.id.txt_dish_unit_price_data));
        assertEquals("30%", text(R.id.txt_restaurant_divide_proportion));
        assertEquals("60%", text(R.id.txt_cook_divide_proportion));
        assertEquals("10%", text(R.id.txt_service_change));
        // Earning is the price times the restaurant share: 28 × 30% = 8.40, shown with two
        // decimals.
        assertEquals("¥8.40", text(R.id.txt_dish_earning));
        // With flag true the select button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_select).getVisibility());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.tab_indicator)).getChildAt(0);
        assertEquals("制作工艺", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.tab_viewPager)).getCurrentItem());
        assertEquals("李阿姨的拿手菜宫保鸡丁。", text(R.id.txt_dish_breif));
        assertEquals("鸡腿肉、花生、干辣椒", text(R.id.txt_dish_material));
        assertEquals("备料：鸡腿肉、花生、干辣椒；烹制后装盘。", text(R.id.txt_dish_practice));
    }

    @Test
    public void unreadableDishReplyIsReported() {
        detail = start(ActivityDishDetail.class, new Intent().putExtra("dishId", "99"));
        // The handle is never triggered; only its id and the null payload reach onResult, which
        // must report bad_response.
        TaskHandle load = client().arrangeGetDish("99");
        load.setId(0);
        detail.onResult(load, new CHBRsp(1, "", null));
        assertEquals(detail.getString(R.string.bad_response), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectingMovesDishToShopOnce() throws Throwable {
        login();
        open("3", false);
        // Selecting needs the login above; on success the screen shows the success toast and
        // finishes.
        detail.findViewById(R.id.btn_select).performClick();
        waitUntil(() -> detail.isFinishing());
        assertEquals("选择成功", ShadowToast.getTextOfLatestToast());
        // Reopening dish 3 shows it as taken. A second select must get the server's refusal toast
        // and leave the screen open.
        open("3", false);
        assertEquals("已有商家选择", text(R.id.txt_dish_state_data));
        detail.findViewById(R.id.btn_select).performClick();
        waitUntil(() -> "该餐品已被选择".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
    }
}
