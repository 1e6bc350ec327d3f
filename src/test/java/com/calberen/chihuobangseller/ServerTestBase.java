package com.calberen.chihuobangseller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calberen.chihuobangseller.base.CHBApplication;
import com.calberen.chihuobangseller.client.CHBClient;
import com.calberen.chihuobangseller.client.CHBRsp;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import galvorix.magi.tasks.Notification;
import galvorix.magi.tasks.Receiver;
import galvorix.magi.tasks.TaskHandle;
import stubserver.StubServer;

/** Starts a fresh server stand-in for each test and waits for the replies the app gets from it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(8731);
    }

    @After
    public void stopServer() {
        server.stop();
        // Picasso's singleton outlives the test's app; a load it left pending would take over the
        // same address in the next test, so it goes with the app, as in a new process.
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        if (picasso != null) {
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
            picasso.shutdown();
        }
    }

    /** Runs the main looper until the condition holds (replies come from a background thread). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, without running the main looper, until a reply is queued on it. */
    protected static void awaitQueued() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected static CHBClient client() {
        return CHBApplication.getInstance().getCHBClient();
    }

    /** Triggers the handle and waits for its reply; throws what onException got. */
    protected static CHBRsp await(TaskHandle handle) throws Throwable {
        final Object[] out = new Object[2];
        handle.setReceiver(new Receiver<CHBRsp>() {
            public void onNotify(TaskHandle h, Notification n) {
            }

            public void onResult(TaskHandle h, CHBRsp result) {
                out[0] = result;
            }

            public void onException(TaskHandle h, Throwable t) {
                out[1] = t;
            }
        });
        handle.pullTrigger();
        waitUntil(() -> out[0] != null || out[1] != null);
        if (out[1] != null) {
            throw (Throwable) out[1];
        }
        return (CHBRsp) out[0];
    }

    protected static void login() throws Throwable {
        await(client().arrangeLogin(PHONE, PASSWORD));
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
