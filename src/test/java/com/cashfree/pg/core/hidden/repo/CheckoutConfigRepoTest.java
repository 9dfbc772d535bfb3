package com.cashfree.pg.core.hidden.repo;

import static com.cashfree.pg.core.PaymentTestSupport.behindCaptivePortal;
import static com.cashfree.pg.core.PaymentTestSupport.newSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.hidden.network.ICheckoutConfigResponseListener;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckoutConfigRepoTest {

    private static CFPayment payment(CFSubscriptionSession session) throws Exception {
        return new CFSubsUpiPayment.CFSubsUpiPaymentBuilder().setSubscriptionSession(session)
                .setSubsUpi(new CFSubsUpi.CFSubsUpiBuilder().setMode(CFSubsUpi.Mode.INTENT).setUPIID("asha@okbank").build())
                .build();
    }

    /** Fetches the configuration; completes with the response or the error. */
    private static Object fetch(CFPayment payment, boolean networkConnected) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        new CheckoutConfigRepo(Executors.newSingleThreadExecutor(), () -> networkConnected)
                .getCheckoutConfigData(payment, new ICheckoutConfigResponseListener() {
                    @Override
                    public void onSuccess(CheckoutConfigResponse response) {
                        result.complete(response);
                    }

                    @Override
                    public void onFailure(CFErrorResponse errorResponse) {
                        result.complete(errorResponse);
                    }
                });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void configurationOfTheSessionIsFetched() throws Exception {
        CFSubscriptionSession session = newSession(CFSubscriptionSession.Environment.SANDBOX);

        CheckoutConfigResponse response = (CheckoutConfigResponse) fetch(payment(session), true);

        assertEquals(session.getSubscriptionId(), response.getOrderDetails().getOrderId());
        assertEquals(499.0, response.getOrderDetails().getOrderAmount(), 0);
        assertEquals("Stub Merchant", response.getMerchantInfo().getMerchantName());
        assertEquals("com.google.android.apps.nbu.paisa.user", response.getQuickUPIApps().getQuickUPIApps().get(0).getAppPackage());
    }

    @Test
    public void appsWithoutAPackageAreDroppedAndMissingObjectsAreTaken() throws Exception {
        CheckoutConfigResponse response = CheckoutConfigResponse.GET(new JSONObject(
                "{\"quickUPIApps\":[{\"appName\":\"Nameless\"},{\"appPackage\":\"com.phonepe.app\",\"appName\":\"PhonePe\"}]}"));

        assertEquals(1, response.getQuickUPIApps().getQuickUPIApps().size());
        assertEquals("PhonePe", response.getQuickUPIApps().getQuickUPIApps().get(0).getAppName());
        assertNull(response.getOrderDetails().getOrderId());
        assertNull(response.getMerchantInfo().getMerchantName());
    }

    @Test
    public void anUnknownSessionNoNetworkOrAnUnreadableAnswerFails() throws Exception {
        CFPayment known = payment(newSession(CFSubscriptionSession.Environment.SANDBOX));
        CFSubscriptionSession unknown = new CFSubscriptionSession.CFSubscriptionSessionBuilder()
                .setSubscriptionSessionID("sub_session_unknown").setSubscriptionId("sub_x")
                .setEnvironment(CFSubscriptionSession.Environment.PRODUCTION).build();
        assertEquals("session_not_found", ((CFErrorResponse) fetch(payment(unknown), true)).getCode());
        assertEquals("No internet connection.", ((CFErrorResponse) fetch(known, false)).getMessage());
        assertTrue(behindCaptivePortal(() -> fetch(known, true)) instanceof CFErrorResponse);
    }
}
