/*
 * Collects the parameter names used for third-party login. With SOURCE retention the annotation
 * type is dropped from class files, while its String constants are copied into the code that uses
 * them.
 */
package com.pridalio.android.hangameid;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 3rd party login parameter names
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ThirdLoginParameterFields {
    String SNS_CODE = "thirdPartyCode";
    String CLIENT_ID = "clientId";
    String TOKEN = "token";
    String TOKEN_TYPE = "tokenType";
    String AUTH_CODE = "authCode";
    String REDIRECT_URI = "redirectUri";
}
