/*
 * An immutable value object: the constructor sets all five strings once and the getters only read
 * them, so an instance can be passed between steps unchanged.
 */
package com.pridalio.android.paycologin.auth;

/** What the pay app returns after an app-to-app login. */
public class OnetimeCodeRequestInfo {
    private final String onetimeCode;
    private final String id;
    private final String clientId;
    private final String clientPackageName;
    private final String appName;

    /**
     * The parameters are positional and all strings, so swapping two arguments still compiles;
     * keep this order: code, id, client id, package name, app name.
     */
    public OnetimeCodeRequestInfo(String onetimeCode, String id, String clientId, String clientPackageName, String appName) {
        this.onetimeCode = onetimeCode;
        this.id = id;
        this.clientId = clientId;
        this.clientPackageName = clientPackageName;
        this.appName = appName;
    }

    public String getOnetimeCode() {
        return onetimeCode;
    }

    public String getId() {
        return id;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientPackageName() {
        return clientPackageName;
    }

    public String getAppName() {
        return appName;
    }
}
