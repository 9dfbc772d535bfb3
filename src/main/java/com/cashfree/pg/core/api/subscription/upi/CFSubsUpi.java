/*
 * Holds the UPI mode and UPI ID for a subscription payment as an immutable value created only
 * through CFSubsUpiBuilder. build requires a mode and a non-empty ID, checking the mode first. The
 * result exposes both through getters and getDescription.
 */
package com.cashfree.pg.core.api.subscription.upi;

import utils.TextUtils;

import com.cashfree.pg.base.MapRequestBody;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.utils.CFError;

public final class CFSubsUpi implements MapRequestBody {

    private final Mode mode;
    private final String upiID;

    @Override
    public String getDescription() {
        // mode.name() cannot throw here, because build rejects a null mode and the constructor is
        // private.
        return "Subs UPI DETAILS\n" +
                "-----------\n" +
                "Mode: " + mode.name() + "\n" +
                "UPI ID: " + upiID + "\n" +
                "-----------";
    }

    public Mode getMode() {
        return mode;
    }

    public String getUpiID() {
        return upiID;
    }

    private CFSubsUpi(Mode mode, String upiID) {
        this.mode = mode;
        this.upiID = upiID;
    }

    /**
     * The two modes a caller can choose; build requires one of them but treats them alike.
     */
    public enum Mode {
        COLLECT,
        INTENT
    }

    public static final class CFSubsUpiBuilder {
        private Mode mode;
        private String upiID;

        /**
         * Builds a CFSubsUpi object
         *
         * @return CFSubsUpi
         */
        public CFSubsUpi build() throws CFInvalidArgumentException {
            // With both unset the caller gets UPI_MODE_MISSING, since the mode is checked before
            // the ID.
            if (mode == null) {
                throw CFError.UPI_MODE_MISSING.getException();
            }
            if (TextUtils.isNullOrEmpty(upiID)) {
                throw CFError.UPI_ID_MISSING.getException();
            }

            return new CFSubsUpi(mode, upiID);
        }

        /**
         * @param mode UPI mode
         * @return CFSubsUpiBuilder
         */
        public CFSubsUpiBuilder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * @param upiID VPA of the customer
         * @return CFSubsUpiBuilder
         */
        public CFSubsUpiBuilder setUPIID(String upiID) {
            this.upiID = upiID;
            return this;
        }
    }
}
