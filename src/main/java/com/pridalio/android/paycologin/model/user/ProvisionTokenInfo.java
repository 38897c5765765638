/*
 * Mutable bean for a pending login that still needs terms agreement. Callers fill it through
 * setters, and Serializable lets it travel as an intent extra to the web view.
 */
package com.pridalio.android.paycologin.model.user;

import java.io.Serializable;

/** An app-to-app login waiting for the member to agree to the terms. */
public class ProvisionTokenInfo implements Serializable {
    private String id;
    private String onetimeCode;
    /**
     * Decides which query parameter name UrlMakeHelper uses for the provision token:
     * provisionToken when true, termsToken when false.
     */
    private boolean thirdParty;
    private String provisionToken;
    private String extraInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOnetimeCode() {
        return onetimeCode;
    }

    public void setOnetimeCode(String onetimeCode) {
        this.onetimeCode = onetimeCode;
    }

    public boolean is3rdParty() {
        return thirdParty;
    }

    public void set3rdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    public String getProvisionToken() {
        return provisionToken;
    }

    public void setProvisionToken(String provisionToken) {
        this.provisionToken = provisionToken;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
