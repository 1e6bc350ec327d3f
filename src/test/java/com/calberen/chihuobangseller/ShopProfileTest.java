/*
 * Tests the shop profile screens against the stub server: basic information and the screens it
 * opens, the three-level region picker, rows edited through ActivityEdit, the certification view,
 * and the PageTableLayout and CountDownRunner widgets on their own. Edits follow the for-result
 * path: the test takes the request intent, starts ActivityEdit with it, presses complete, then
 * hands the edit's result code and intent back with receiveResult. Saved values are checked in the
 * cached login user and again after a fresh login(), which reloads them from the server.
 */
package com.calberen.chihuobangseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calberen.chihuobangseller.client.UserInfo;
import com.calberen.chihuobangseller.widget.CountDownRunner;
import com.calberen.chihuobangseller.widget.DialogSelectCity;
import com.calberen.chihuobangseller.widget.PageTableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ShopProfileTest extends ServerTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and loads the class of the started activity, so tests can compare classes
     * directly.
     */
    private static Class<?> clickAndNext(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return Class.forName(nextStarted().getComponent().getClassName());
    }

    @Test
    public void basicInformationShowsShopAndOpensItsScreens() throws Throwable {
        login();
        // The shop photo comes in as an extra and must be passed on unchanged to the
        // restaurant-information screen.
        ActivityBasicInformation a = start(ActivityBasicInformation.class,
                new Intent().putExtra("shop_photo", "shop/1.jpg"));
        assertEquals("吃货帮小馆", text(a, R.id.txt_restaurant_name));
        assertEquals(PHONE, text(a, R.id.txt_restaurant_phone));
        a.findViewById(R.id.layout_restaurant_information).performClick();
        Intent info = nextStarted();
        assertEquals(ActivityRestaurantInformation.class.getName(), info.getComponent().getClassName());
        assertEquals("shop/1.jpg", info.getStringExtra("shop_photo"));
        assertEquals(ActivityIdentification.class, clickAndNext(a, R.id.layout_restaurant_identification));
        assertEquals(ActivityAboutUs.class, clickAndNext(a, R.id.layout_about_us));
        assertEquals(ActivitySetting.class, clickAndNext(a, R.id.layout_setting));
    }

    @Test
    public void regionPickedInThreeLevelsIsSaved() throws Throwable {
        login();
        ActivityRestaurantInformation a = start(ActivityRestaurantInformation.class);
        // Province, city and district are shown joined with no separator.
        assertEquals("北京市北京市东城区", text(a, R.id.txt_location_city));
        a.findViewById(R.id.layout_location_city).performClick();
        DialogSelectCity d = (DialogSelectCity) ShadowDialog.getLatestDialog();
        // Item 1 of each list in turn picks a province, a city in it, then a district; complete
        // saves the choice and closes the dialog.
        for (ListView list : new ListView[]{d.getList1(), d.getList2(), d.getList3()}) {
            list.performItemClick(null, 1, 1);
        }
        d.getTxtComplete().performClick();
        waitUntil(() -> text(a, R.id.txt_location_city).equals("浙江省宁波市鄞州区"));
        assertFalse(d.isShowing());
        UserInfo u = client().getLoginUser();
        assertEquals("浙江省宁波市鄞州区", u.province_name + u.city_name + u.area_name);
        // A fresh login shows the server stored the district code, not just the names.
        login();
        assertEquals("330212", client().getLoginUser().area);
        // a new province alone drops the city and district picked before
        a.findViewById(R.id.layout_location_city).performClick();
        d.getList1().performItemClick(null, 0, 0);
        d.getTxtComplete().performClick();
        waitUntil(() -> text(a, R.id.txt_location_city).equals("北京市"));
        login();
        u = client().getLoginUser();
        // Joined with | so the emptied city and district show as two empty parts.
        assertEquals("北京市||", u.province_name + "|" + u.city_name + "|" + u.area_name);
    }

    @Test
    public void rowEditedThroughActivityEditIsSavedAndShown() throws Throwable {
        login();
        ActivityRestaurantInformation a = start(ActivityRestaurantInformation.class);
        a.findViewById(R.id.layout_linkman).performClick();
        // The row starts ActivityEdit for a result, passing the current contact under
        // KEY_MODIFICATION.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("张三", request.getStringExtra(ActivityRestaurantInformation.KEY_MODIFICATION));
        ActivityEdit edit = start(ActivityEdit.class, request);
        ((EditText) edit.findViewById(R.id.et_edit)).setText("李四");
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        waitUntil(edit::isFinishing);
        // Robolectric doesn't deliver the result itself, so the test hands it to the information
        // screen, which must show and save it.
        shadowOf(a).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("李四", text(a, R.id.txt_linkman));
        assertEquals("李四", client().getLoginUser().contact);
        login();
        assertEquals("李四", client().getLoginUser().contact);
    }

    // The two phone rows set their limit before the length watcher can run.
    @Test
    public void phoneRowsOpenWithTheirValueStopPastSixteenAndSave() throws Throwable {
        login();
        ActivityRestaurantInformation a = start(ActivityRestaurantInformation.class);
        int[][] rows = {{R.id.layout_ordering_phone, R.id.txt_ordering_phone}, {R.id.layout_linkphone, R.id.txt_linkphone}};
        String[] was = {"010-64000000", "13800000001"};
        // Each typed value is exactly 16 characters, the limit for these rows.
        String[] typed = {"0571-88887777666", "+86-138000000099"};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i][0]).performClick();
            Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
            ActivityEdit edit = start(ActivityEdit.class, request);
            EditText et = (EditText) edit.findViewById(R.id.et_edit);
            // Both phone rows open the editor with the phone input type and the row's current
            // value.
            assertEquals(InputType.TYPE_CLASS_PHONE, et.getInputType());
            assertEquals(was[i], et.getText().toString());
            et.setText(typed[i]);
            et.setSelection(et.length());
            // A 17th character inserted at the end is refused with a toast, and the text stays at
            // 16.
            et.getText().insert(et.getSelectionStart(), "1");
            assertEquals("字数超过限制", ShadowToast.getTextOfLatestToast());
            assertEquals(typed[i], et.getText().toString());
            shadowOf(edit).clickMenuItem(R.id.action_complete);
            waitUntil(edit::isFinishing);
            shadowOf(a).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            assertEquals(typed[i], text(a, rows[i][1]));
        }
        login();
        // After a fresh login both numbers come back from the server, joined with |.
        assertEquals(String.join("|", typed), client().getLoginUser().order_tel + "|" + client().getLoginUser().contact_tel);
    }

    @Test
    public void identificationShowsCertification() throws Throwable {
        login();
        ActivityIdentification a = start(ActivityIdentification.class);
        // The certification arrives asynchronously; the state field being filled marks its
        // arrival.
        waitUntil(() -> text(a, R.id.txt_certification_state).length() > 0);
        assertEquals("北京吃货帮小馆餐饮有限公司", text(a, R.id.txt_shop_full_name));
        assertEquals("2030-12-31", text(a, R.id.txt_expiry_date));
        assertEquals("张三", text(a, R.id.txt_operator_name));
        assertEquals("已生效", text(a, R.id.txt_certification_state));
    }

    @Test
    public void aboutUsShowsAppName() {
        assertEquals("吃货帮商家", text(start(ActivityAboutUs.class), R.id.txt_app_name));
    }

    @Test
    public void editStopsTypingPastItsLimit() {
        // With request code 4 the limit is 10 characters: nine given plus one fits with no toast
        // and shows the delete icon, and an eleventh is refused.
        ActivityEdit a = start(ActivityEdit.class, new Intent().putExtra("key_requestCode", 4)
                .putExtra("key_modification", "一二三四五六七八九"));
        EditText et = (EditText) a.findViewById(R.id.et_edit);
        et.setSelection(et.length());
        et.getText().insert(et.getSelectionStart(), "十");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_delete).getVisibility());
        et.getText().insert(et.getSelectionStart(), "多");
        assertEquals("字数超过限制", ShadowToast.getTextOfLatestToast());
        assertEquals("一二三四五六七八九十", et.getText().toString());
    }

    @Test
    public void pageTableBuildsTabsFromItsTextArray() {
        // A bare Activity hosts the widget, so it can be built from a hand-made attribute set.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Without menuText, no children are created.
        assertEquals(0, new PageTableLayout(a, Robolectric.buildAttributeSet().build()).getChildCount());
        PageTableLayout t = new PageTableLayout(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.menuText, "@android:array/emailAddressTypes").build());
        assertEquals(8, t.getChildCount());
        assertEquals("Work", t.getText(1).getText().toString());
        assertNull(t.getText(4));
        List<String> changes = new ArrayList<>();
        t.setOnChangeListener((table, now, old) -> changes.add(now + "<" + old));
        t.setSelectColor(Color.RED);
        // Clicking child 2 selects tab 1 and child 0 selects tab 0, so each tab spans two
        // children. The listener gets the new index and then the old one, with -1 before any
        // selection.
        t.getChildAt(2).performClick();
        t.getChildAt(0).performClick();
        assertEquals("[1<-1, 0<1]", changes.toString());
        // The selected tab takes the select color and the others are black.
        assertEquals(Color.RED, t.getText(0).getCurrentTextColor());
        assertEquals(Color.BLACK, t.getText(1).getCurrentTextColor());
    }

    @Test
    public void countDownRunsToDoneAndIgnoresRestart() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextView button = new TextView(a);
        a.setContentView(button);
        CountDownRunner runner = new CountDownRunner(button);
        // The second start, made while the first count is running, is ignored, so the count runs
        // from 2, not 9.
        runner.start(2, R.string.app_name);
        runner.start(9, R.string.app_name);
        List<String> shown = new ArrayList<>();
        // Sampled once per second: 2 and then 1 while the button is disabled, then the string
        // resource's text with the button enabled again.
        for (int i = 0; i < 3; i++) {
            shown.add(button.getText() + (button.isEnabled() ? "+" : "-"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("[2-, 1-, 吃货帮商家+]", shown.toString());
        runner.start(3, R.string.app_name);
        // stop() right after start cancels the count, so even after 5 seconds the button keeps its
        // resting text and stays enabled.
        runner.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("吃货帮商家+", button.getText() + (button.isEnabled() ? "+" : "-"));
    }
}
