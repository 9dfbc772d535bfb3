/*
 * Holds the bank account details for a subscription paid through net banking, as an immutable
 * value whose only source is the nested builder's build method. The builder fixes the channel to
 * the name of Constants.Channel.link and starts the auth mode at "net_banking". Callers set the
 * holder name, account number, bank code, account type and optionally the auth mode. build rejects
 * any of those five that is null or empty, one at a time in a fixed order. Otherwise it copies all
 * six values into a new instance, read back through getters and getDescription.
 */
package com.cashfree.pg.core.api.subscription.enach;

import com.cashfree.pg.base.MapRequestBody;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.hidden.utils.Constants;

public final class CFSubsNetBanking implements MapRequestBody {
    private final String channel;
    private final String authMode;
    private final String accountHolderName;
    private final String accountNumber;
    private final String accountBankCode;
    private final String accountType;

    public String getAccountBankCode() {
        return accountBankCode;
    }

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAuthMode() {
        return authMode;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String getDescription() {
        // Prints every field as stored, the account number included, one "key: value" line each;
        // none of them can be null after build.
        return "Subs NETBANKING DETAILS\n" +
                "------------------\n" +
                "channel: " + channel + "\n" +
                "auth_mode: " + authMode + "\n" +
                "account_holder_name: " + accountHolderName + "\n" +
                "account_number: " + accountNumber + "\n" +
                "account_bank_code: " + accountBankCode + "\n" +
                "account_type: " + accountType + "\n" +
                "------------------";
    }

    /**
     * Private, so every instance has passed the builder's checks.
     */
    private CFSubsNetBanking(String channel, String authMode, String accountHolderName, String accountNumber, String accountBankCode, String accountType) {
        this.channel = channel;
        this.authMode = authMode;
        this.accountHolderName = accountHolderName;
        this.accountNumber = accountNumber;
        this.accountBankCode = accountBankCode;
        this.accountType = accountType;
    }

    public static final class CFSubsNetBankingBuilder {
        /**
         * Final with no setter, so every object from this builder carries the name of Channel.link
         * as its channel.
         */
        private final String channel = Constants.Channel.link.name();
        /**
         * Used when setAuthMode is never called; calling setAuthMode with null or "" makes build
         * fail with SUBSCRIPTION_NB_AUTH_MODE_MISSING.
         */
        private String authMode = "net_banking";
        private String accountHolderName;
        private String accountNumber;
        private String accountBankCode;
        private String accountType;

        /**
         * Builds a SubsNetBanking object
         *
         * @return CFSubsNetBanking
         */
        public CFSubsNetBanking build() throws CFInvalidArgumentException {
            // Only null and the zero-length string are rejected, so whitespace counts as a value.
            // The checks stop at the first failure in the order holder name, account number, bank
            // code, account type, auth mode. With the number and type both unset, the caller gets
            // SUBSCRIPTION_NB_ACCOUNT_NUMBER_MISSING.
            if (accountHolderName == null || accountHolderName.isEmpty()) {
                throw CFError.SUBSCRIPTION_NB_ACCOUNT_HOLDER_NAME_MISSING.getException();
            }
            if (accountNumber == null || accountNumber.isEmpty()) {
                throw CFError.SUBSCRIPTION_NB_ACCOUNT_NUMBER_MISSING.getException();
            }
            if (accountBankCode == null || accountBankCode.isEmpty()) {
                throw CFError.SUBSCRIPTION_NB_BANK_CODE_MISSING.getException();
            }
            if (accountType == null || accountType.isEmpty()) {
                throw CFError.SUBSCRIPTION_NB_ACCOUNT_TYPE_MISSING.getException();
            }
            // Checked last even though it starts with a default, because setAuthMode can clear it.
            if (authMode == null || authMode.isEmpty()) {
                throw CFError.SUBSCRIPTION_NB_AUTH_MODE_MISSING.getException();
            }

            return new CFSubsNetBanking(channel, authMode, accountHolderName,
                    accountNumber, accountBankCode, accountType);
        }

        /**
         * @param accountBankCode bank code for the selected bank
         * @return CFSubsNetBankingBuilder
         */
        public CFSubsNetBankingBuilder setAccountBankCode(String accountBankCode) {
            this.accountBankCode = accountBankCode;
            return this;
        }

        /**
         * @param accountHolderName Account Holder name of the account
         * @return CFSubsNetBankingBuilder
         */
        public CFSubsNetBankingBuilder setAccountHolderName(String accountHolderName) {
            this.accountHolderName = accountHolderName;
            return this;
        }

        /**
         * @param accountNumber Account Number of the account
         * @return CFSubsNetBankingBuilder
         */
        public CFSubsNetBankingBuilder setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
            return this;
        }

        /**
         * @param accountType Account Type of the account
         * @return CFSubsNetBankingBuilder
         */
        public CFSubsNetBankingBuilder setAccountType(String accountType) {
            this.accountType = accountType;
            return this;
        }

        /**
         * @param authMode the mode of authentication. Default: net_banking
         * @return CFSubsNetBankingBuilder
         */
        public CFSubsNetBankingBuilder setAuthMode(String authMode) {
            this.authMode = authMode;
            return this;
        }
    }
}
