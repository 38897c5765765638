package com.pridalio.android.hangameid;

import android.text.TextUtils;

import haad.Logger;

/**
 * Class for receiving various setting values for SDK initialization<br>
 * Use IxrorioIDConfiguration.Builder to set values
 */
public class IxrorioIDConfiguration {
    /**
     * Builder for IxrorioIDConfiguration.
     */
    public static class Builder {
        /**
         * Builder defaults are the SDK default locale and server type, debug log off, and empty
         * strings rather than nulls.
         */
        private LocaleType mLocaleType = IxrorioIdConstants.DEFAULT_LOCALE_TYPE;
        private ServerType mServerType = IxrorioIdConstants.DEFAULT_SERVER_TYPE;
        private boolean mShowDebugLog;
        private String mClientId = "";
        private String mServiceName = "";
        /**
         * svcId and smsHash are not written to preferences by init, so initFromAccountManager
         * cannot restore them.
         */
        private String mSvcId = "";
        private String mSmsHash = "";

        public Builder(){
            mShowDebugLog = false;
        }

        /**
         * build() copies the builder's current values, so the builder can be reused and later
         * changes do not affect earlier builds.
         */
        public IxrorioIDConfiguration build(){
            return new IxrorioIDConfiguration(this);
        }

        /**
         * The setters do not reject null. A null locale or server type makes init fail when it
         * calls toString() on it.
         */
        public Builder setClientId(String clientId) {
            mClientId = clientId;
            return this;
        }

        public Builder setLocaleType(LocaleType localeType) {
            mLocaleType = localeType;
            return this;
        }

        public Builder setServerType(ServerType serverType) {
            mServerType = serverType;
            return this;
        }

        public Builder setServiceName(String serviceName) {
            mServiceName = serviceName;
            return this;
        }

        public Builder setShowDebugLog(boolean showDebugLog) {
            mShowDebugLog = showDebugLog;
            return this;
        }

        @Deprecated
        public Builder setSmsHash(String smsHash) {
            mSmsHash = smsHash;
            return this;
        }

        public Builder setSvcId(String svcId) {
            mSvcId = svcId;
            return this;
        }
    }

    private static final String TAG = "IxrorioIDConfiguration";
    private LocaleType mLocaleType;
    private ServerType mServerType;
    /**
     * This holds the builder's mShowDebugLog and is exposed through getShowDebugLog.
     */
    private boolean mDebugMode;
    private String mClientId;
    private String mServiceName;
    private String mSvcId;
    private String mSmsHash;

    /**
     * Get client id specified during initialization
     * @return returns client id
     */
    public String getClientId() {
        return mClientId;
    }

    /**
     * Get locale type specified during initialization
     * @return returns locale type
     */
    public LocaleType getLocaleType() {
        return mLocaleType;
    }

    /**
     * Get server type specified during initialization
     * @return returns server type
     */
    public ServerType getServerType() {
        return mServerType;
    }

    /**
     * Get service name specified during initialization
     * @return returns service name
     */
    public String getServiceName() {
        return mServiceName;
    }

    /**
     * Get whether to show logs
     * @return returns whether to show logs
     */
    public boolean getShowDebugLog() {
        return mDebugMode;
    }

    /**
     * @deprecated
     * Get SMS hash code
     * @return returns SMS hash code
     */
    @Deprecated
    public String getSmsHash() {
        return mSmsHash;
    }

    /**
     * Get service id
     * @return returns service id specified during initialization
     */
    public String getSvcId() {
        return mSvcId;
    }

    private IxrorioIDConfiguration(Builder builder) {
        mLocaleType = builder.mLocaleType;
        mServerType = builder.mServerType;
        mClientId = builder.mClientId;
        mDebugMode = builder.mShowDebugLog;
        mServiceName = builder.mServiceName;
        mSvcId = builder.mSvcId;
        mSmsHash = builder.mSmsHash;

        // An empty client ID or service name is only logged, never rejected here.
        // initFromAccountManager, by contrast, refuses to init without them.
        if (TextUtils.isEmpty(mClientId))
            Logger.error(TAG, "ClientID is empty. Call IxrorioIDConfiguration.Builder().setClientId()");

        if (TextUtils.isEmpty(mServiceName))
            Logger.error(TAG, "ServiceName is empty. Call IxrorioIDConfiguration.Builder().setServiceName()");
    }
}
