/*
 * Tests TaskCenter delivery and the error types CHBClient reports. A local HttpServer is bound to
 * the port of R.string.server_url, so the client's requests reach it. Each test shapes the replies
 * through status, body and stall, and hits counts the requests that arrive. listen sets a Receiver
 * and triggers a handle. hear then runs the main looper until a result or exception arrives,
 * because the receiver is called on the main looper.
 */
package com.calberen.chihuobangseller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calberen.chihuobangseller.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.Notification;
import galvorix.magi.tasks.Receiver;
import galvorix.magi.tasks.Task;
import galvorix.magi.tasks.TaskCenter;
import galvorix.magi.tasks.TaskHandle;
import galvorix.magi.tasks.TaskMonitor;

/** Task delivery; error types against a faulty server on the server_url port. */
@RunWith(RobolectricTestRunner.class)
public class ClientTaskTest {
    /**
     * The handler runs on pool threads. shutdownNow in stopServer interrupts a stalled sleep, and
     * the handler then returns without replying.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    /**
     * These are volatile because the test thread writes them and the server's pool threads read
     * them.
     */
    private volatile int status;
    private volatile String body;
    private volatile boolean stall;

    @Before
    public void startServer() throws Exception {
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            try {
                // With stall set, the reply is held for 25 seconds, which is still within
                // waitFor's 30-second limit. This is used for the last case of errorTypes.
                Thread.sleep(stall ? 25000 : 0);
            } catch (InterruptedException e) {
                return;
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        pool.shutdownNow();
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and fails the test once 30 seconds pass without done becoming true.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Triggers h; out: result, throwable, id of the handle heard, heard on main thread. */
    private static Object[] listen(TaskHandle h) {
        // Slots: 0 is the result, 1 the throwable, 2 the handle id seen in onResult, and 3 whether
        // onResult ran on the main looper. The receiver fills them and the caller reads them after
        // running the looper.
        final Object[] out = new Object[4];
        h.setReceiver(new Receiver<Object>() {
            public void onNotify(TaskHandle th, Notification n) {
            }

            public void onResult(TaskHandle th, Object result) {
                out[0] = result;
                out[2] = th.id();
                out[3] = Looper.myLooper() == Looper.getMainLooper();
            }

            public void onException(TaskHandle th, Throwable t) {
                out[1] = t;
            }
        });
        h.pullTrigger();
        return out;
    }

    private static Object[] hear(TaskHandle h) throws InterruptedException {
        Object[] out = listen(h);
        waitFor(() -> {
            // Each poll runs the work queued on the main looper, which is where the receiver gets
            // called, so out can only fill while this loop idles the looper.
            shadowOf(Looper.getMainLooper()).idle();
            return out[0] != null || out[1] != null;
        });
        return out;
    }

    /**
     * Sets the reply status and body before the request is triggered, then returns the delivered
     * throwable cast to HttpProcessException.
     */
    private HttpProcessException failure(TaskHandle h, int status, String body) throws InterruptedException {
        this.status = status;
        this.body = body;
        return (HttpProcessException) hear(h)[1];
    }

    private static TaskHandle arrange(TaskCenter center, Callable<Object> work) {
        return center.arrange(new Task<Object>() {
            public Object execute(TaskMonitor m) throws Exception {
                return work.call();
            }
        });
    }

    @Test
    public void resultExceptionAndCancel() throws Exception {
        TaskCenter center = new TaskCenter();
        TaskHandle h = arrange(center, () -> "done");
        // The id set on the handle comes back as th.id() in onResult, and onResult ran on the main
        // looper.
        h.setId(7);
        Object[] out = hear(h);
        assertEquals("done", out[0]);
        assertEquals(7, out[2]);
        assertEquals(true, out[3]);
        IllegalStateException boom = new IllegalStateException();
        // An exception thrown by the task reaches onException as the very same object.
        assertSame(boom, hear(arrange(center, () -> {
            throw boom;
        }))[1]);

        TaskHandle c = arrange(center, () -> "late");
        Object[] late = listen(c);
        // Waits until the background result is queued on the main looper but not yet run, then
        // cancels. After idling, onResult must not have stored anything.
        waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        c.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(late[0]);
    }

    @Test
    public void errorTypes() throws Exception {
        CHBClient client = new CHBClient(RuntimeEnvironment.getApplication(), new TaskCenter());
        // Without a login, feedback fails as RequestWithoutLogin and hits stays 0, so the request
        // never reached the server.
        assertEquals(CHBClient.RequestWithoutLogin, failure(client.arrangeFeedback("x"), 200, "{}").getErrorType());
        assertEquals(0, hits.get());
        // A 401 reply also maps to RequestWithoutLogin, 500 maps to BadRequest, and a 200 body
        // that is not JSON maps to BadResponse with the body text as the message.
        assertEquals(CHBClient.RequestWithoutLogin, failure(client.arrangeGetOnlineActTag(), 401, "{}").getErrorType());
        assertEquals(CHBClient.BadRequest, failure(client.arrangeGetOnlineActTag(), 500, "{}").getErrorType());
        HttpProcessException bad = failure(client.arrangeGetOnlineActTag(), 200, "not json");
        assertEquals(CHBClient.BadResponse, bad.getErrorType());
        assertEquals("not json", bad.getMessage());
        stall = true;
        // A stalled reply yields error type 2, which has no named constant in this test.
        assertEquals(2, failure(client.arrangeGetOnlineActTag(), 200, "{}").getErrorType());
    }
}
