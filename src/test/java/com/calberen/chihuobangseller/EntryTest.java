/*
 * Covers the entry flow through splash, guide, login and home. Splash runs are driven by letting 5
 * seconds of main-looper time pass and then reading the intent that was started. The guide-once
 * check relies on state kept between two splash starts in the same test. Login fields are set
 * directly on the views, and the kept account is read from the spAutoLogin preferences;
 * keptAccountLogsInByItself fills those preferences beforehand to make the login screen sign in
 * alone. The home test clicks each button in turn and takes the intent it started.
 */
package com.calberen.chihuobangseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class EntryTest extends ServerTestBase {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void assertOpened(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * Starts the splash, lets 5 seconds of looper time pass so its delayed hand-off runs, requires
     * the splash to have finished, and returns the intent it started.
     */
    private static Intent runSplash() {
        Activity splash = start(ActivityWelcome.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        return nextStarted();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    // The splash goes to the guide on the first start only, then to home.
    @Test
    public void splashOpensGuideOnceThenHome() {
        assertOpened(ActivityGuide.class, runSplash());
        // The second run, in the same test, must skip the guide already shown and go home.
        assertOpened(ActivityHome.class, runSplash());
    }

    // Back within the splash's first second: the splash goes away and opens nothing later.
    @Test
    public void backOnSplashOpensNothingLater() {
        // Built step by step instead of with setup(), so back can be pressed and the splash
        // destroyed before any looper time passes.
        ActivityController<ActivityWelcome> splash = Robolectric.buildActivity(ActivityWelcome.class).create().start().resume();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 seconds nothing must have been started: the delayed hand-off must not outlive
        // the destroyed splash.
        assertNull(nextStarted());
    }

    @Test
    public void guideLastPageButtonOpensHome() {
        ActivityGuide guide = start(ActivityGuide.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        // Jumps to the last page; idle() lets the pager lay out the page views it keeps as
        // children.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Any visible enter button is clicked; it is expected to show only on the last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_guide_enter);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        assertOpened(ActivityHome.class, nextStarted());
        assertTrue(guide.isFinishing());
    }

    // Home without a login hands over to the login screen, which checks its fields and keeps the account.
    @Test
    public void homeAsksForLoginThatKeepsAccount() {
        // Without a login, home must start the login screen and finish itself.
        ActivityHome home = start(ActivityHome.class);
        Intent toLogin = nextStarted();
        assertOpened(ActivityLogin.class, toLogin);
        assertTrue(home.isFinishing());
        ActivityLogin login = start(ActivityLogin.class, toLogin);
        // An empty phone and then an empty password each get their own toast before any request is
        // sent.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_input_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_phone, PHONE);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_input_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password goes to the server, and its error text comes back as a toast.
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertOpened(ActivityHome.class, nextStarted());
        // A successful login stores both the phone and the password under spAutoLogin.
        assertEquals(PHONE, prefs("spAutoLogin").getString("account", null));
        assertEquals(PASSWORD, prefs("spAutoLogin").getString("password", null));
    }

    @Test
    public void keptAccountLogsInByItself() {
        // commit() writes synchronously, so the login screen finds the values as it starts and
        // signs in with no clicks.
        prefs("spAutoLogin").edit().putString("account", PHONE).putString("password", PASSWORD).commit();
        ActivityLogin login = start(ActivityLogin.class);
        waitUntil(login::isFinishing);
        assertOpened(ActivityHome.class, nextStarted());
        assertEquals(PHONE, client().getLoginUser().login_phone);
    }

    // Each home button opens its screen; basic information gets the server's shop photo.
    @Test
    public void homeOpensEachScreen() throws Throwable {
        login();
        ActivityHome home = start(ActivityHome.class);
        Intent[] info = new Intent[1];
        // The button is clicked again until its intent carries shop_photo, which home gets from
        // its own server reply. The one-slot array lets the lambda hand the intent out.
        waitUntil(() -> (info[0] = nextStartedAfter(home, R.id.btn_basic_information))
                .getStringExtra("shop_photo") != null);
        assertOpened(ActivityBasicInformation.class, info[0]);
        assertEquals("shop/1.jpg", info[0].getStringExtra("shop_photo"));
        int[] ids = {R.id.btn_dish_center, R.id.btn_act_manage, R.id.btn_publish_act,
                R.id.btn_act_participant, R.id.btn_feedback, R.id.btn_apply_cash};
        Class<?>[] screens = {ActivityDishCenter.class, ActivityActManage.class, ActivityPublishAct.class,
                ActivityActParticipant.class, ActivityFeedback.class, ActivityApplyCash.class};
        // Each remaining button must start its own screen, in matching order.
        for (int i = 0; i < ids.length; i++) {
            assertOpened(screens[i], nextStartedAfter(home, ids[i]));
        }
    }

    /**
     * Clicks the view and returns the next started intent, failing if none was started.
     */
    private static Intent nextStartedAfter(Activity a, int id) {
        click(a, id);
        Intent next = nextStarted();
        assertNotNull(next);
        return next;
    }
}
