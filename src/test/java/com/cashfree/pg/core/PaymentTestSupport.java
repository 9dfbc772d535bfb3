package com.cashfree.pg.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cashfree.pg.core.api.CFCorePaymentGatewayService;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.callback.CFSubscriptionCheckoutCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.network.NetworkRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpServer;

import stubs.PaymentApiStub;

/**
 * What the tests share: the payment-API stand-in the SDK is pointed at, the merchant's callback,
 * and waiting on the main looper while the SDK's requests run.
 */
public final class PaymentTestSupport {
    /**
     * Port 0 lets the system choose a free port. The stub starts when this class loads.
     */
    public static final PaymentApiStub STUB = PaymentApiStub.start(0);
    private static final Deque<Intent> STARTED = new ArrayDeque<>();
    private static int subscriptions;

    static {
        // Set in the static block, so it is in place before any test's request. NetworkRequest
        // reads it on every run, so all SDK calls reach the stub.
        System.setProperty(NetworkRequest.BASE_URL_PROPERTY, STUB.baseUrl());
    }

    private PaymentTestSupport() {
    }

    /** The merchant's callback, registered as a merchant app registers it. */
    public static final class MerchantCallback implements CFSubscriptionCheckoutCallback {
        public volatile CFSubscriptionResponse verified;
        public volatile CFErrorResponse failed;

        public MerchantCallback() {
            // Constructing one registers it and replaces any earlier callback, so create it before
            // starting the payment.
            CFCorePaymentGatewayService.getInstance().setSubscriptionCheckoutCallback(this);
        }

        @Override
        public void onSubscriptionVerify(CFSubscriptionResponse subscriptionResponse) {
            verified = subscriptionResponse;
        }

        @Override
        public void onSubscriptionFailure(CFErrorResponse errorResponse) {
            failed = errorResponse;
        }

        public CFSubscriptionResponse awaitVerified() {
            return await(() -> verified != null || failed != null ? verified : null);
        }

        public CFErrorResponse awaitFailed() {
            return await(() -> verified != null || failed != null ? failed : null);
        }
    }

    /** A subscription that the merchant's server created on the stand-in, and its session. */
    public static CFSubscriptionSession newSession(CFSubscriptionSession.Environment environment) {
        // Each call gets a new subscription id, unique within the JVM.
        String subscriptionId = "sub_" + (++subscriptions);
        return new CFSubscriptionSession.CFSubscriptionSessionBuilder()
                .setSubscriptionSessionID(STUB.createSubscriptionSession(subscriptionId, 499.0, environment.name()))
                .setSubscriptionId(subscriptionId)
                .setEnvironment(environment)
                .build();
    }

    /**
     * Runs the main looper, its clock 10 ms on at a time, until the value shows up, while the SDK's
     * requests run in the background.
     */
    public static <T> T await(Supplier<T> value) {
        // A 10-second wall-clock limit; fail() throws, which ends the loop.
        long deadline = System.currentTimeMillis() + 10_000;
        T result;
        while ((result = value.get()) == null) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            // Idling the main looper runs the callbacks posted with runOnUIThread. The short sleep
            // gives the executor's threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    /** The activities the SDK started, oldest first (Robolectric hands out the newest first). */
    public static Intent awaitStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        return await(() -> {
            // Robolectric returns the newest first, and pushing each one to the front leaves the
            // oldest at the head.
            Deque<Intent> newestLast = new ArrayDeque<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                newestLast.push(intent);
            }
            // STARTED keeps intents not yet returned across calls, so each call yields the next
            // oldest.
            STARTED.addAll(newestLast);
            return STARTED.poll();
        });
    }

    public static void clearStartedActivities() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Both lists must be cleared, or an older intent would be returned later.
        STARTED.clear();
    }

    /** A plain HTTP POST to the stand-in, as its authentication page sends it. */
    public static String post(String path, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(STUB.baseUrl() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the body with the SDK pointed at a captive portal: a server that answers every request
     * with its sign-in page, a 200 that holds no JSON.
     */
    public static <T> T behindCaptivePortal(Callable<T> body) throws Exception {
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html>Sign in to the Wi-Fi</html>".getBytes(StandardCharsets.UTF_8);
            // A 200 with HTML, so the SDK gets a successful status with a body that is not JSON.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        // Requests that start running inside body go to the portal, because the property is read
        // when each run starts.
        System.setProperty(NetworkRequest.BASE_URL_PROPERTY, "http://127.0.0.1:" + portal.getAddress().getPort());
        try {
            return body.call();
        } finally {
            // Restored even when body throws, so later tests reach the stub again.
            System.setProperty(NetworkRequest.BASE_URL_PROPERTY, STUB.baseUrl());
            portal.stop(0);
        }
    }
}
