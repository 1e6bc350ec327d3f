/*
 * Robolectric tests of the seller's account screens: settings, password change, email
 * verification, feedback and cash withdrawal. They also cover shared screen behaviour: the up
 * arrow, the edge swipe and the error toasts. Each test drives real views by setting text and
 * performing clicks, then reads the outcome from the latest toast, the next started intent or the
 * client's state. Tests that reach the server log in first and use waitUntil, because replies come
 * back as posts from background work.
 */
package com.calberen.chihuobangseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calberen.chihuobangseller.client.CHBClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.Receiver;

public class AccountTest extends ServerTestBase {

    /**
     * Fills a field by setting its text directly; no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * The latest toast is the one this click raised only when the screen shows it at once; where
     * the answer comes from the server, callers wait for the toast instead.
     */
    private static String clickToast(Activity a, int id) {
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Needs a started activity: if the next intent is null, the getComponent call fails.
     */
    private static String opened() {
        return nextStarted().getComponent().getClassName();
    }

    // Settings show the phone, open password change and email, and logout forgets the login.
    @Test
    public void settingsRowsAndLogout() throws Throwable {
        login();
        // Saved credentials are stored first so that the logout check below can see them
        // overwritten.
        RuntimeEnvironment.getApplication().getSharedPreferences("spAutoLogin", Context.MODE_PRIVATE).edit()
                .putString("account", PHONE).putString("password", PASSWORD).commit();
        ActivitySetting setting = start(ActivitySetting.class);
        assertEquals(PHONE, ((TextView) setting.findViewById(R.id.txt_phone)).getText().toString());
        setting.findViewById(R.id.layout_login_password).performClick();
        assertEquals(ActivityChangeLoginPassword.class.getName(), opened());
        setting.findViewById(R.id.layout_email).performClick();
        assertEquals(ActivityVerifyEmail.class.getName(), opened());
        // Logout must clear the client's login user and write "" into both saved fields. With null
        // as the default, a removed key would read as null and fail, so the empty string proves
        // the fields were written.
        setting.findViewById(R.id.btn_login_out).performClick();
        assertNull(client().getLoginUser());
        assertEquals("", setting.getSharedPreferences("spAutoLogin", Context.MODE_PRIVATE).getString("account", null));
        assertEquals("", setting.getSharedPreferences("spAutoLogin", Context.MODE_PRIVATE).getString("password", null));
        // With no login left, opening home must send the user to the login screen.
        start(ActivityHome.class);
        assertEquals(ActivityLogin.class.getName(), opened());
    }

    // The form stops at the first missing or differing field; the server checks the old password.
    @Test
    public void changePassword() throws Throwable {
        login();
        ActivityChangeLoginPassword a = start(ActivityChangeLoginPassword.class);
        // Each empty field gets its own toast, in the order old, new, confirm. The old password
        // "wrong" passes these local checks and is turned down only by the server.
        assertEquals(a.getString(R.string.need_old_pswd), clickToast(a, R.id.btn_confirm));
        type(a, R.id.edit_key_old_password, "wrong");
        assertEquals(a.getString(R.string.need_new_pswd), clickToast(a, R.id.btn_confirm));
        type(a, R.id.edit_key_new_password, "654321");
        assertEquals(a.getString(R.string.need_confirm_new_pswd), clickToast(a, R.id.btn_confirm));
        type(a, R.id.edit_confirm_new_password, "654320");
        // 654320 against 654321 is caught on the screen itself: the mismatch toast is there right
        // after the click.
        assertEquals(a.getString(R.string.different_new_pswd), clickToast(a, R.id.btn_confirm));
        type(a, R.id.edit_confirm_new_password, "654321");
        clickToast(a, R.id.btn_confirm);
        // The server's refusal comes back as a toast, and the confirm button must be enabled again
        // so the user can retry.
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.btn_confirm).isEnabled());
        type(a, R.id.edit_key_old_password, PASSWORD);
        clickToast(a, R.id.btn_confirm);
        waitUntil(a::isFinishing);
        assertEquals(a.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        // Logging in with the new password returns code 1, which shows the server really took the
        // change.
        assertEquals(1, await(client().arrangeLogin(PHONE, "654321")).code());
    }

    @Test
    public void verifyEmailNeedsAddressThenWaits() {
        ActivityVerifyEmail a = start(ActivityVerifyEmail.class);
        assertEquals(a.getString(R.string.key_email_address), clickToast(a, R.id.btn_send_email));
        // Once an address is in, sending turns the button into a disabled waiting label: the
        // confirm text followed by "...".
        type(a, R.id.edit_key_email_address, "shop@example.com");
        Button send = (Button) a.findViewById(R.id.btn_send_email);
        send.performClick();
        assertEquals(a.getString(R.string.confirm) + "...", send.getText().toString());
        assertFalse(send.isEnabled());
    }

    @Test
    public void feedbackIsSentAndThanked() throws Throwable {
        login();
        ActivityFeedback a = start(ActivityFeedback.class);
        // An empty suggestion is refused with a toast; a filled one is sent, and the screen closes
        // with a thank-you toast.
        assertEquals(a.getString(R.string.input_suggestion), clickToast(a, R.id.btn_commit));
        type(a, R.id.edit_feedback, "很好");
        clickToast(a, R.id.btn_commit);
        waitUntil(a::isFinishing);
        assertEquals(a.getString(R.string.thank_suggestion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyCashShowsItsTitle() {
        ActivityApplyCash a = start(ActivityApplyCash.class);
        // Opened without logging in, the cash screen still sets its toolbar title.
        assertEquals("申请提现", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
    }

    // AppCompat handles the up arrow through each screen's manifest parent (see ShadowNavigateUpActivity).
    @Test
    public void upArrowClosesScreenAndOpensHome() {
        // For each screen, clicking the toolbar's up arrow must finish it and start home.
        for (Class<? extends Activity> cls : Arrays.asList(ActivityFeedback.class, ActivityApplyCash.class,
                ActivityActParticipant.class)) {
            Activity a = start(cls);
            Toolbar bar = (Toolbar) a.findViewById(R.id.toolbar);
            // The arrow is found by its type rather than by its position among the toolbar's
            // children.
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof ImageButton) {
                    bar.getChildAt(i).performClick();
                }
            }
            // The class name is the assertion message, so a failure names the screen.
            assertTrue(cls.getSimpleName(), a.isFinishing());
            assertEquals(ActivityHome.class.getName(), opened());
        }
    }

    // A rightward swipe closes a sliding screen only when it starts at the left edge.
    @Test
    public void edgeSwipeClosesSlidingScreen() {
        ActivitySetting a = start(ActivitySetting.class);
        int width = a.getWindow().getDecorView().getWidth();
        // A swipe from mid-screen to the right edge must leave the screen open. A swipe from x 2
        // to width minus 2 must close it.
        swipe(a, width / 2f, width);
        assertFalse(a.isFinishing());
        swipe(a, 2, width - 2);
        assertTrue(a.isFinishing());
    }

    private static void swipe(Activity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Four events 20 ms apart, all at y 200: down at fromX, a move 40 px further that starts
        // the drag, a move to toX, and up there. For a 480 px window the edge swipe moves through
        // 42 and then 478.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {fromX, fromX + 40, toX, toX};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], 200, 0);
            a.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    // Both bases toast per HttpProcessException type; no login and -1 stay silent.
    @Test
    public void baseErrorToasts() {
        // The two activities are called directly as receivers with a null handle, so only their
        // exception-to-toast mapping is exercised.
        Receiver<?>[] bases = {start(ActivityApplyCash.class), start(ActivitySetting.class)};
        Context c = RuntimeEnvironment.getApplication();
        // Types and expected toasts pair by index. 2 is a timeout and 1 a network error,
        // BadRequest and BadResponse have their own texts, and a missing login or -1 must show
        // nothing.
        int[] types = {2, CHBClient.BadRequest, CHBClient.BadResponse, 1, CHBClient.RequestWithoutLogin, -1};
        String[] toasts = {c.getString(R.string.request_timeout), c.getString(R.string.bad_request),
                c.getString(R.string.bad_response), c.getString(R.string.error_network), null, null};
        for (Receiver<?> base : bases) {
            for (int i = 0; i < types.length; i++) {
                // Resetting before each call makes a null expectation mean that no toast was shown
                // at all, not that an earlier one is still latest.
                ShadowToast.reset();
                base.onException(null, new HttpProcessException(null, "x", types[i]));
                assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
