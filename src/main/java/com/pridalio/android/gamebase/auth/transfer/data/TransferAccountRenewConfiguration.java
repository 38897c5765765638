/*
 * Immutable renewal settings that can only be built through the three factories, which fix the
 * mode and target pairs: manual with password, manual with id and password, or auto with a chosen
 * target. GamebaseAuth passes the object to the transfer renew call, which reads it through the
 * getters.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

/** How to renew a transfer account: the server picks (AUTO) or the user gives (MANUAL) the values. */
public class TransferAccountRenewConfiguration {
    private final RenewalModeType renewalModeType;
    private final RenewalTargetType renewalTargetType;
    private final String accountId;
    private final String accountPassword;

    /**
     * Private, so only the pairs the factories build can exist.
     */
    private TransferAccountRenewConfiguration(RenewalModeType modeType, RenewalTargetType targetType,
                                              String accountId, String accountPassword) {
        this.renewalModeType = modeType;
        this.renewalTargetType = targetType;
        this.accountId = accountId;
        this.accountPassword = accountPassword;
    }

    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountPassword) {
        // For example, newManualRenewConfiguration("pw") gives MANUAL, PASSWORD, a null id and
        // "pw".
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, accountPassword);
    }

    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountId, String accountPassword) {
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountId, accountPassword);
    }

    public static TransferAccountRenewConfiguration newAutoRenewConfiguration(RenewalTargetType targetType) {
        // Auto renewal carries no id or password, so both getters return null; a null target is
        // stored as given.
        return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, targetType, null, null);
    }

    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }
}
