/*
 * Polls a subscription's reconciliation status and turns each response into one of three outcomes
 * for a PollingListener. getSubsReconData makes one request through SubsReconRepo and classifies
 * the result. startSubsRecon wraps that request in an unstarted CountDownTimer that repeats it
 * every five seconds until a final outcome or the timeout. All requests of an instance share the
 * repo built in the constructor.
 */
package com.cashfree.pg.core.hidden.dao;

import android.os.CountDownTimer;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.hidden.network.ISubsReconResponseListener;
import com.cashfree.pg.core.hidden.network.response.models.SubsReconResponse;
import com.cashfree.pg.core.hidden.repo.SubsReconRepo;
import com.cashfree.pg.core.hidden.utils.ValidationUtil;
import com.cashfree.pg.network.NetworkChecks;

import java.util.concurrent.ExecutorService;

public class SubsPaymentVerificationDAO {

    private final SubsReconRepo subsReconRepo;

    public SubsPaymentVerificationDAO(ExecutorService executorService,
                                      NetworkChecks networkChecks) {
        this.subsReconRepo = new SubsReconRepo(executorService, networkChecks);
    }

    /**
     * SUCCESS gives onComplete, other statuses that ValidationUtil treats as terminal give onFail,
     * and anything else gives onPending; a failed request also counts as onFail.
     */
    public void getSubsReconData(CFSession cfSession, PollingListener pollingListener) {
        ISubsReconResponseListener iSubsReconResponseListener = new ISubsReconResponseListener() {

            @Override
            public void onFailure() {
                pollingListener.onFail();
            }

            @Override
            public void onSuccess(SubsReconResponse response) {
                if (response.getTxStatus() == TxnState.SUCCESS) {
                    pollingListener.onComplete();
                } else if (ValidationUtil.isSubscriptionTransactionTerminal(response.getTxStatus())) {
                    pollingListener.onFail();
                } else {
                    pollingListener.onPending();
                }
            }
        };

        subsReconRepo.getSubsReconData(cfSession, iSubsReconResponseListener);
    }

    /**
     * The timer comes back unstarted, so the caller decides when polling begins. E.g. a timeout of
     * 5 gives 5 * 60_000L = 300000 ms, about 60 ticks at 5 s, and the long literal keeps the
     * product from overflowing int.
     */
    public CountDownTimer startSubsRecon(CFSession cfSession,
                                         int timeoutInMinutes,
                                         PollingListener pollingListener) {
        return new CountDownTimer(timeoutInMinutes * 60_000L, 5_000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick asks the repo to cancel whatever the previous tick started before
                // polling again.
                subsReconRepo.cancel();
                getSubsReconData(cfSession, new PollingListener() {
                    @Override
                    public void onComplete() {
                        pollingListener.onComplete();
                        // Here cancel() belongs to the enclosing CountDownTimer, since
                        // PollingListener has none, so a final result stops further ticks.
                        cancel();
                    }

                    @Override
                    public void onPending() {
                        pollingListener.onPending();
                    }

                    @Override
                    public void onFail() {
                        pollingListener.onFail();
                        cancel();
                    }
                });
            }

            @Override
            public void onFinish() {
                // When time runs out without a final status, the open request is cancelled and the
                // wait is reported as a failure.
                subsReconRepo.cancel();
                pollingListener.onFail();
            }
        };
    }

    public interface PollingListener {
        void onComplete();

        void onPending();

        void onFail();
    }
}
