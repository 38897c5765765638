/*
 * Defines the SDK's numeric client error codes and builds GamebaseException objects from them.
 * Negative result codes from the server are translated by newClientErrorCode, which for two codes
 * also looks at the name of the requesting API. newErrorMessage turns a client code into fixed
 * English text. Every newError and newErrorWithAppendMessage overload ends in the five-argument
 * newErrorWithAppendMessage, which builds the message, creates the exception and copies any Intent
 * extras onto it. All fields and methods are static and nothing here is changed after class load,
 * so the class keeps no shared mutable state.
 */
package com.pridalio.android.gamebase.base;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.util.ValidationUtil;
import com.pridalio.android.gamebase.GamebaseLogoutManager;
import com.pridalio.android.gamebase.result.GamebaseResultChecker;

/**
 * Class for Gamebase exception handling.
 *
 */
public class GamebaseError {
    /** Success. */
    public static final int SUCCESS = 0;

    /** The Gamebase SDK must be initialized. */
    public static final int NOT_INITIALIZED = 1;

    /** Call this API after log in. */
    public static final int NOT_LOGGED_IN = 2;

    /** Invalid parameter. */
    public static final int INVALID_PARAMETER = 3;

    /** Invalid JSON format. */
    public static final int INVALID_JSON_FORMAT = 4;

    /** Permission error. */
    public static final int USER_PERMISSION = 5;

    /** This user is invalid. */
    public static final int INVALID_MEMBER = 6;

    /** This user is banned. */
    public static final int BANNED_MEMBER = 7;

    /** Same requestor. */
    public static final int SAME_REQUESTOR = 8;

    /** Not guest or has others. */
    public static final int NOT_GUEST_OR_HAS_OTHERS = 9;

    /** Not supported. */
    public static final int NOT_SUPPORTED = 10;

    /** Not supported by android. */
    public static final int NOT_SUPPORTED_ANDROID = 11;

    /** Not supported by ios. */
    public static final int NOT_SUPPORTED_IOS = 12;

    /** Not supported by unity editor. */
    public static final int NOT_SUPPORTED_UNITY_EDITOR = 13;

    /** Not supported by unity standalone. */
    public static final int NOT_SUPPORTED_UNITY_STANDALONE = 14;

    /** Not supported on unity webgl. */
    public static final int NOT_SUPPORTED_UNITY_WEBGL = 15;

    /** Activity is destroyed. */
    public static final int ANDROID_ACTIVITY_DESTROYED = 31;

    /** Call Gamebase.activeApp() first. */
    public static final int ANDROID_ACTIVEAPP_NOT_CALLED = 32;

    /** Preference Data Encryption Error */
    public static final int ANDROID_PREFERENCES_ENCRYPTION_ERROR = 33;

    /** Gamecenter denied. */
    public static final int IOS_GAMECENTER_DENIED = 51;

    /** Socket unknown error. */
    public static final int SOCKET_UNKNOWN_ERROR                         = 999;

    /** Socket response timeout. */
    public static final int SOCKET_RESPONSE_TIMEOUT                      = 101;

    /** Socket error. */
    public static final int SOCKET_ERROR                                 = 110;

    /** Launching server error. */
    public static final int LAUNCHING_SERVER_ERROR                       = 2001;

    /** The client ID does not exist. */
    public static final int LAUNCHING_NOT_EXIST_CLIENT_ID                = 2002;

    /** This app is not registered. */
    public static final int LAUNCHING_UNREGISTERED_APP                   = 2003;

    /** This client is not registered. */
    public static final int LAUNCHING_UNREGISTERED_CLIENT                = 2004;

    /** External library error. */
    public static final int AUTH_EXTERNAL_LIBRARY_ERROR                  = 3009;

    /** Previous authentication process is not finished yet. */
    public static final int AUTH_ALREADY_IN_PROGRESS_ERROR               = 3010;

    /** You have been logged out because your Gamebase Access Token is not valid. Please try logging in again. */
    public static final int AUTH_INVALID_GAMEBASE_TOKEN                  = 3011;

    /** An error occurred from the authentication server. */
    public static final int AUTH_AUTHENTICATION_SERVER_ERROR             = 3012;

    /** User cancel. */
    public static final int AUTH_USER_CANCELED                           = 3001;

    /** Not supported provider. */
    public static final int AUTH_NOT_SUPPORTED_PROVIDER                  = 3002;

    /** Not exist member. */
    public static final int AUTH_NOT_EXIST_MEMBER                        = 3003;

    /** Login failed. */
    public static final int AUTH_TOKEN_LOGIN_FAILED                      = 3101;

    /** Invalid token info. */
    public static final int AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO          = 3102;

    /** Invalid last logged in provider. */
    public static final int AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP  = 3103;

    /** Login failed. */
    public static final int AUTH_IDP_LOGIN_FAILED                        = 3201;

    /** Invalid IDP information. */
    public static final int AUTH_IDP_LOGIN_INVALID_IDP_INFO              = 3202;

    /** Mapping failed. */
    public static final int AUTH_ADD_MAPPING_FAILED                      = 3301;

    /** Already mapped to other member. */
    public static final int AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;

    /** Already has same IDP. */
    public static final int AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP        = 3303;

    /** Invalid IDP information. */
    public static final int AUTH_ADD_MAPPING_INVALID_IDP_INFO            = 3304;

    /** Mapping with guest IdP is unavailable. */
    public static final int AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP        = 3305;

    /** The forcingMappingKey does not exist. */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY      = 3311;

    /** This forcingMappingKey was already used. */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY   = 3312;

    /** This forcingMappingKey has expired. */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY        = 3313;

    /** Failed as trying to mapping with different idP. */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP = 3314;

    /** Failed as trying to mapping with different authKey(account). */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY = 3315;

    /** Logout failed. */
    public static final int AUTH_LOGOUT_FAILED                           = 3501;

    /** Remove mapping failed. */
    public static final int AUTH_REMOVE_MAPPING_FAILED                   = 3401;

    /** Remove mapping failed because this provider is last mapped IDP. */
    public static final int AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP          = 3402;

    /** Currently logged-in provider can not be removed. */
    public static final int AUTH_REMOVE_MAPPING_LOGGED_IN_IDP            = 3403;

    /** Withdraw failed. */
    public static final int AUTH_WITHDRAW_FAILED                         = 3601;

    /** You are already applying for withdrawal. */
    public static final int AUTH_WITHDRAW_ALREADY_TEMPORARY_WITHDRAW     = 3602;

    /** You have never asked withdraw. */
    public static final int AUTH_WITHDRAW_NOT_TEMPORARY_WITHDRAW     = 3603;

    /** This user is not playable. */
    public static final int AUTH_NOT_PLAYABLE                            = 3701;

    /** The transfer account has expired. */
    public static final int AUTH_TRANSFERACCOUNT_EXPIRED                 = 3041;

    /** The transfer account has been blocked due to multiple trials of invalid id and password. */
    public static final int AUTH_TRANSFERACCOUNT_BLOCK                   = 3042;

    /** Invalid ID. */
    public static final int AUTH_TRANSFERACCOUNT_INVALID_ID              = 3043;

    /** Invalid Password. */
    public static final int AUTH_TRANSFERACCOUNT_INVALID_PASSWORD        = 3044;

    /** The transfer account configuration is not set in Console. */
    public static final int AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION    = 3045;

    /** There does not exist issued transfer account. Please issue it first. */
    public static final int AUTH_TRANSFERACCOUNT_NOT_EXIST               = 3046;

    /** Transfer Account already exists. */
    public static final int AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID        = 3047;

    /** This transfer account was already used. */
    public static final int AUTH_TRANSFERACCOUNT_ALREADY_USED            = 3048;

    /** Failed to initialize external library. */
    public static final int AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR   = 3006;

    /** Auth unknown error. */
    public static final int AUTH_UNKNOWN_ERROR                           = 3999;

    /** Not initialized. */
    public static final int PURCHASE_NOT_INITIALIZED                     = 4001;

    /** User canceled purchase. */
    public static final int PURCHASE_USER_CANCELED                       = 4002;

    /** Not finished previous purchasing yet. */
    public static final int PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING    = 4003;

    /** Not enough cash. */
    @Deprecated
    public static final int PURCHASE_NOT_ENOUGH_CASH                     = 4004;

    /** GamebaseProductID is not activated. */
    public static final int PURCHASE_INACTIVE_PRODUCT_ID                 = 4005;

    /** GamebaseProductID is not exist. */
    public static final int PURCHASE_NOT_EXIST_PRODUCT_ID                = 4006;

    /** Purchase limit exceeded. */
    public static final int PURCHASE_LIMIT_EXCEEDED                      = 4007;

    /** Further action is required to complete payment. */
    public static final int PURCHASE_PENDING                             = 4008;

    /** Store code is invalid. */
    public static final int PURCHASE_NOT_SUPPORTED_MARKET                = 4010;

    /** External library error. */
    public static final int PURCHASE_EXTERNAL_LIBRARY_ERROR              = 4201;

    /** Purchase unknown error. */
    public static final int PURCHASE_UNKNOWN_ERROR                       = 4999;

    /** Push API is already in progress. */
    public static final int PUSH_ALREADY_IN_PROGRESS_ERROR               = 5102;

    /** External library error. */
    public static final int PUSH_EXTERNAL_LIBRARY_ERROR                  = 5101;

    /** Push unknown error. */
    public static final int PUSH_UNKNOWN_ERROR                           = 5999;

    /** Logger not initialized. */
    public static final int LOGGER_NOT_INITIALIZED                       = 6001;

    /** Logger external library error. */
    public static final int LOGGER_EXTERNAL_LIBRARY_ERROR                = 6048;

    /** Logger unknown error. */
    public static final int LOGGER_UNKNOWN_ERROR                         = 6049;

    /** Timeout occurred while displaying image notices. */
    public static final int UI_IMAGE_NOTICE_TIMEOUT                      = 6901;

    /** Rolling type image notice is not supported on devices with OS version <= 19. */
    public static final int UI_IMAGE_NOTICE_NOT_SUPPORTED_OS             = 6902;

    /** Service center URL generation failed. */
    public static final int UI_CONTACT_FAIL_INVALID_URL                  = 6911;

    /** Failed to create ShortTermTicket. */
    public static final int UI_CONTACT_FAIL_ISSUE_SHORT_TERM_TICKET      = 6912;

    /** Service center is already open. */
    public static final int UI_CONTACT_FAIL_ANDROID_DUPLICATED_VIEW      = 6913;

    /** Failed to generate the game notice URL. */
    public static final int UI_GAME_NOTICE_FAIL_INVALID_URL              = 6941;

    /** The webview of the game notice is already open. */
    public static final int UI_GAME_NOTICE_FAIL_ANDROID_DUPLICATED_VIEW  = 6942;

    /** The terms and conditions information is not registered on the console. */
    public static final int UI_TERMS_NOT_EXIST_IN_CONSOLE                = 6921;

    /** The terms and conditions information corresponding to the device country code is not registered on the console. */
    public static final int UI_TERMS_NOT_EXIST_FOR_DEVICE_COUNTRY        = 6922;

    /** The unregistered terms Seq value. */
    public static final int UI_TERMS_UNREGISTERED_SEQ                    = 6923;

    /** Terms API is already in progress. */
    public static final int UI_TERMS_ALREADY_IN_PROGRESS_ERROR           = 6924;

    /** The terms and conditions web view is already open. */
    public static final int UI_TERMS_ANDROID_DUPLICATED_VIEW             = 6925;

    /** Gamebase community URL generation failed. */
    public static final int UI_COMMUNITY_FAIL_INVALID_URL                = 6931;

    /** Failed to create ShortTermTicket. */
    public static final int UI_COMMUNITY_FAIL_ISSUE_SHORT_TERM_TICKET    = 6932;

    /** Gamebase community is already open. */
    public static final int UI_COMMUNITY_FAIL_ANDROID_DUPLICATED_VIEW    = 6933;

    /** UI unknown error. */
    public static final int UI_UNKNOWN_ERROR                             = 6999;

    /** The url is invalid. Please check it first. */
    public static final int WEBVIEW_INVALID_URL                          = 7001;

    /** Timeout occurred while displaying web view. */
    public static final int WEBVIEW_TIMEOUT                              = 7002;

    /** Display of the webview failed due to an HTTP error. */
    public static final int WEBVIEW_HTTP_ERROR                           = 7003;

    /** A new webview is opened before closing the browser type webview. */
    public static final int WEBVIEW_OPENED_NEW_BROWSER_BEFORE_CLOSE      = 7004;

    /** Web view unknown error. */
    public static final int WEBVIEW_UNKNOWN_ERROR                        = 7999;

    /** Gamebase Server internal error. */
    public static final int SERVER_INTERNAL_ERROR                        = 8001;

    /** Gamebase Server remote system error. */
    public static final int SERVER_REMOTE_SYSTEM_ERROR                  = 8002;

    /** Gamebase Server invalid response. */
    public static final int SERVER_INVALID_RESPONSE                      = 8003;

    /** Gamebase Server unknown error. */
    public static final int SERVER_UNKNOWN_ERROR                         = 8999;

    /** Unknown error. */
    public static final int UNKNOWN_ERROR                                = 9999;

    /**
     * If result code is success(0), it returns true, otherwise it returns false.
     *
     * @param exception Exception thrown from Gamebase API
     * @return true if the result is a success
     */
    public static boolean isSuccess(GamebaseException exception) {
        // Hands the check to GamebaseResultChecker.isSuccess unchanged, so how a null exception or
        // a nonzero code is judged is decided there, not here.
        return GamebaseResultChecker.isSuccess(exception);
    }

    /**
     * Translates a negative server result code into one of this class's client codes. Most labels
     * depend on code alone. -4010203 and -4000404 also use methodName to pick the result. Any code
     * without a label returns SERVER_UNKNOWN_ERROR (8999), including 0 and positive values. Labels
     * stacked above a single return fall through to it, so moving a label from one stack to
     * another changes the error callers see. Java rejects a repeated case label at compile time,
     * so one server code can never map to two results.
     */
    public static int newClientErrorCode(int code, String methodName) {
        // Trace: newClientErrorCode(-4040403, "anything") matches the -4040403 label and returns
        // AUTH_TRANSFERACCOUNT_NOT_EXIST (3046). newErrorMessage then gives "There does not exist
        // issued transfer account. Please issue it first."
        switch (code) {
            // The twelve labels from here down to -4000920 all fall through to the same return and
            // become SERVER_INTERNAL_ERROR (8001), whose text is "Gamebase Server internal error".
            case -5110920:
            case -5110201:
            case -5040202:
            case -5040201:
            case -5000202:
            case -5000101:
            case -5000001:
            case -4000924:
            case -4000923:
            case -4000922:
            case -4000921:
            case -4000920:
                return SERVER_INTERNAL_ERROR;

            // Only this one server code produces LAUNCHING_SERVER_ERROR (2001). Other launching
            // codes come from the -40403xx labels further down.
            case -5100201:
                return LAUNCHING_SERVER_ERROR;

            // -5000002 stands alone and is kept apart from the internal-error stack above, giving
            // SERVER_REMOTE_SYSTEM_ERROR (8002) instead of 8001.
            case -5000002:
                return SERVER_REMOTE_SYSTEM_ERROR;

            // Both labels give INVALID_JSON_FORMAT (4), which newErrorMessage renders as "Invalid
            // JSON format".
            case -4150101:
            case -4000201:
                return INVALID_JSON_FORMAT;

            // The two -41304xx codes separate the two withdrawal states: -4130404 gives 3602 and
            // -4130402 gives 3603. A general withdraw failure (3601) comes only from -4100401 or
            // from -4000404 with a withdraw method name.
            case -4130404:
                return AUTH_WITHDRAW_ALREADY_TEMPORARY_WITHDRAW;

            case -4130402:
                return AUTH_WITHDRAW_NOT_TEMPORARY_WITHDRAW;

            // The -41204xx labels cover adding a mapping. -4120405 gives 3305, -4120402 gives 3303
            // and -4120401 gives 3302.
            case -4120405:
                return AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP;

            // NOT_GUEST_OR_HAS_OTHERS (9) has no case in newErrorMessage, so an exception built
            // from -4120404 carries the text "Unknown error" while its code stays 9.
            case -4120404:
                return NOT_GUEST_OR_HAS_OTHERS;

            case -4120402:
                return AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP;

            case -4120401:
                return AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER;

            // The -41004xx labels split three ways. -4100405 and -4100404 concern the forcing
            // mapping key (3313, 3312), -4100403 and -4100402 the transfer account (3041, 3048),
            // and -4100401 withdrawal (3601).
            case -4100405:
                return AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY;

            case -4100404:
                return AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY;

            case -4100403:
                return AUTH_TRANSFERACCOUNT_EXPIRED;

            case -4100402:
                return AUTH_TRANSFERACCOUNT_ALREADY_USED;

            case -4100401:
                return AUTH_WITHDRAW_FAILED;

            // Removing a mapping has two distinct server codes here. -4060401 gives 3402 and
            // -4050201 gives 3403. The general 3401 comes only from -4000404 with a removeMapping
            // method name.
            case -4060401:
                return AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP;

            case -4050201:
                return AUTH_REMOVE_MAPPING_LOGGED_IN_IDP;

            // Gives PURCHASE_NOT_EXIST_PRODUCT_ID (4006). The inactive-product case is a separate
            // label, -4001001, which gives 4005.
            case -4041001:
                return PURCHASE_NOT_EXIST_PRODUCT_ID;

            // The -40409xx and -40404xx labels below map to transfer-account, forcing-key and
            // member codes. For example, -4040901 gives 3045 and -4040401 gives
            // AUTH_NOT_EXIST_MEMBER (3003).
            case -4040920:
                return AUTH_TRANSFERACCOUNT_INVALID_ID;

            case -4040901:
                return AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION;

            case -4040404:
                return AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY;

            case -4040403:
                return AUTH_TRANSFERACCOUNT_NOT_EXIST;

            case -4040401:
                return AUTH_NOT_EXIST_MEMBER;

            // The three -40403xx codes map one-to-one onto the launching codes: -4040301 gives
            // 2002, -4040302 gives 2003 and -4040303 gives 2004.
            case -4040303:
                return LAUNCHING_UNREGISTERED_CLIENT;

            case -4040302:
                return LAUNCHING_UNREGISTERED_APP;

            case -4040301:
                return LAUNCHING_NOT_EXIST_CLIENT_ID;

            // Both labels give the generic NOT_SUPPORTED (10), never one of the platform-specific
            // 11–15 codes, which no server code reaches.
            case -4040202:
            case -4040101:
                return NOT_SUPPORTED;

            // Thirteen labels, from -4040201 down to -4000001, fall through to INVALID_PARAMETER
            // (3). Adding another parameter-type server code only needs one more label in this
            // stack.
            case -4040201:
            case -4010202:
            case -4010004:
            case -4010002:
            case -4010001:
            case -4000401:
            case -4000202:
            case -4000006:
            case -4000005:
            case -4000004:
            case -4000003:
            case -4000002:
            case -4000001:
                return INVALID_PARAMETER;

            // Three server codes give BANNED_MEMBER (7), whose text is "This user is banned".
            case -4010205:
            case -4000406:
            case -4000405:
                return BANNED_MEMBER;

            // Three server codes give INVALID_MEMBER (6), whose text is "This user is invalid".
            case -4010204:
            case -4000403:
            case -4000402:
                return INVALID_MEMBER;

            case -4010203:
                // Depending on the requesting API, this is either an invalid token or an auth server error.
                if (GamebaseLogoutManager.isLogoutApi(methodName)) {
                    return AUTH_INVALID_GAMEBASE_TOKEN;
                }
                return AUTH_AUTHENTICATION_SERVER_ERROR;

            // Unlike -4010203, these two codes give AUTH_INVALID_GAMEBASE_TOKEN (3011) whatever
            // the requesting method is.
            case -4010101:
            case -4010003:
                return AUTH_INVALID_GAMEBASE_TOKEN;

            // The -40011xx labels map onto the terms codes: -4001110 gives 6922, -4001108 gives
            // 6921 and -4001106 gives 6923. UI_TERMS_ALREADY_IN_PROGRESS_ERROR and
            // UI_TERMS_ANDROID_DUPLICATED_VIEW are not reachable from any server code.
            case -4001110:
                return UI_TERMS_NOT_EXIST_FOR_DEVICE_COUNTRY;

            case -4001108:
                return UI_TERMS_NOT_EXIST_IN_CONSOLE;

            case -4001106:
                return UI_TERMS_UNREGISTERED_SEQ;

            // The counterpart of -4041001 above: this label gives PURCHASE_INACTIVE_PRODUCT_ID
            // (4005) rather than the missing-product code 4006.
            case -4001001:
                return PURCHASE_INACTIVE_PRODUCT_ID;

            // The -40009xx labels cover transfer-account credentials: -4000927 gives 3044,
            // -4000925 gives 3047 and -4000901 gives the blocked state 3042.
            case -4000927:
                return AUTH_TRANSFERACCOUNT_INVALID_PASSWORD;

            case -4000925:
                return AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID;

            case -4000901:
                return AUTH_TRANSFERACCOUNT_BLOCK;

            // -4000411 and -4000410 give the two forced-mapping mismatch codes, 3315 for a
            // different authKey and 3314 for a different IdP.
            case -4000411:
                return AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY;

            case -4000410:
                return AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP;

            // SAME_REQUESTOR (8) has no case in newErrorMessage, so its exception text is "Unknown
            // error".
            case -4000409:
                return SAME_REQUESTOR;

            // methodName is compared case-insensitively against six fixed names in order, and the
            // first match wins. For example, "WITHDRAW" gives AUTH_WITHDRAW_FAILED (3601) and
            // "tokenlogin" gives 3102. methodName must be non-null here, because equalsIgnoreCase
            // is called on it.
            case -4000404: {
                if (methodName.equalsIgnoreCase("tokenLogin")) {
                    return AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                } else if (methodName.equalsIgnoreCase("idPLogin")) {
                    return AUTH_IDP_LOGIN_FAILED;
                } else if (methodName.equalsIgnoreCase("addMapping")) {
                    return AUTH_ADD_MAPPING_FAILED;
                } else if (methodName.equalsIgnoreCase("removeMapping")) {
                    return AUTH_REMOVE_MAPPING_FAILED;
                } else if (methodName.equalsIgnoreCase("withdraw")) {
                    return AUTH_WITHDRAW_FAILED;
                } else if (methodName.equalsIgnoreCase("logout")) {
                    return AUTH_LOGOUT_FAILED;
                }

                // Any name other than the six above, such as an empty string, ends here with
                // AUTH_UNKNOWN_ERROR (3999).
                return AUTH_UNKNOWN_ERROR;
            }

            // The fallback for unlisted server codes is SERVER_UNKNOWN_ERROR (8999), not
            // UNKNOWN_ERROR (9999), so newErrorMessage gives "Gamebase Server unknown error".
            default:
                return GamebaseError.SERVER_UNKNOWN_ERROR;
        }
    }

    /**
     * Builds an exception with only the fixed message and no detail, Intent or cause. It calls the
     * five-argument form directly because newErrorWithAppendMessage(name, code, null, null) would
     * be ambiguous between the Intent and Throwable four-argument overloads and would not compile.
     */
    public static GamebaseException newError(String requestMethodName, int error) {
        return newErrorWithAppendMessage(requestMethodName, error, null, null, null);
    }

    /**
     * Returns the fixed English text for a client code. Each case assigns once and breaks, so no
     * text leaks into the next case. Any code without a case gets "Unknown error", including
     * SUCCESS (0), SAME_REQUESTOR, NOT_GUEST_OR_HAS_OTHERS and NOT_SUPPORTED_ANDROID through
     * NOT_SUPPORTED_UNITY_WEBGL. Several codes share one text, so text alone does not identify a
     * code.
     */
    public static String newErrorMessage(int error) {

        String errorMessage;

        // The case labels are the static final int constants above, which count as compile-time
        // constants. If two of them ever shared a value, this switch would stop compiling.
        switch (error) {
            case NOT_INITIALIZED:
                errorMessage = "The Gamebase SDK must be initialized";
                break;

            case NOT_LOGGED_IN:
                errorMessage = "Call this API after log in";
                break;

            case INVALID_PARAMETER:
                errorMessage = "Invalid parameter";
                break;

            case INVALID_JSON_FORMAT:
                errorMessage = "Invalid JSON format";
                break;

            case USER_PERMISSION:
                errorMessage = "Permission error";
                break;

            case INVALID_MEMBER:
                errorMessage = "This user is invalid";
                break;

            case BANNED_MEMBER:
                errorMessage = "This user is banned";
                break;

            case NOT_SUPPORTED:
                errorMessage = "Not supported";
                break;

            case ANDROID_ACTIVITY_DESTROYED:
                errorMessage = "Activity is destroyed";
                break;

            case SOCKET_UNKNOWN_ERROR:
                errorMessage = "Socket unknown error";
                break;

            case SOCKET_RESPONSE_TIMEOUT:
                errorMessage = "Socket response timeout";
                break;

            case SOCKET_ERROR:
                errorMessage = "Socket error";
                break;

            case AUTH_USER_CANCELED:
                errorMessage = "User cancel";
                break;

            case AUTH_NOT_SUPPORTED_PROVIDER:
                errorMessage = "Not supported provider";
                break;

            case AUTH_NOT_EXIST_MEMBER:
                errorMessage = "Not exist member";
                break;

            case AUTH_EXTERNAL_LIBRARY_ERROR:
                errorMessage = "External library error";
                break;

            case AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR:
                errorMessage = "Failed to initialize external library.";
                break;

            case AUTH_ALREADY_IN_PROGRESS_ERROR:
                errorMessage = "Previous authentication process is not finished yet.";
                break;

            case AUTH_INVALID_GAMEBASE_TOKEN:
                errorMessage = "You have been logged out because your Gamebase Access Token is not valid. Please try logging in again.";
                break;

            case AUTH_AUTHENTICATION_SERVER_ERROR:
                errorMessage = "An error occurred from the authentication server.";
                break;

            // AUTH_TOKEN_LOGIN_FAILED (3101) and AUTH_IDP_LOGIN_FAILED (3201) produce the
            // identical text "Login failed", so callers must read the code to tell them apart.
            case AUTH_TOKEN_LOGIN_FAILED:
                errorMessage = "Login failed";
                break;

            case AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO:
                errorMessage = "Invalid token info";
                break;

            case AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP:
                errorMessage = "Invalid last logged in provider";
                break;

            case AUTH_IDP_LOGIN_FAILED:
                errorMessage = "Login failed";
                break;

            case AUTH_IDP_LOGIN_INVALID_IDP_INFO:
                errorMessage = "Invalid IDP information";
                break;

            case AUTH_ADD_MAPPING_FAILED:
                errorMessage = "Mapping failed";
                break;

            case AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER:
                errorMessage = "Already mapped to other member";
                break;

            case AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP:
                errorMessage = "Already has same IDP";
                break;

            // AUTH_IDP_LOGIN_INVALID_IDP_INFO and AUTH_ADD_MAPPING_INVALID_IDP_INFO also share one
            // text, "Invalid IDP information".
            case AUTH_ADD_MAPPING_INVALID_IDP_INFO:
                errorMessage = "Invalid IDP information";
                break;

            case AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP:
                errorMessage = "Mapping with guest IdP is unavailable";
                break;

            case AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY:
                errorMessage = "The forcingMappingKey does not exist.";
                break;

            case AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY:
                errorMessage = "This forcingMappingKey was already used.";
                break;

            case AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY:
                errorMessage = "This forcingMappingKey has expired.";
                break;

            case AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP:
                errorMessage = "Failed as trying to mapping with different idP.";
                break;

            case AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY:
                errorMessage = "Failed as trying to mapping with different authKey(account).";
                break;

            case AUTH_REMOVE_MAPPING_FAILED:
                errorMessage = "Remove mapping failed";
                break;

            case AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP:
                errorMessage = "Remove mapping failed because this provider is last mapped IDP";
                break;

            case AUTH_REMOVE_MAPPING_LOGGED_IN_IDP:
                errorMessage = "Currently logged-in provider can not be remove mapping";
                break;

            case AUTH_NOT_PLAYABLE:
                errorMessage = "Not playable";
                break;

            case AUTH_LOGOUT_FAILED:
                errorMessage = "Logout failed";
                break;

            case AUTH_WITHDRAW_FAILED:
                errorMessage = "Withdraw failed";
                break;

            // The two withdrawal-state codes 3602 and 3603 get their own texts, unlike the generic
            // 3601 "Withdraw failed".
            case AUTH_WITHDRAW_ALREADY_TEMPORARY_WITHDRAW:
                errorMessage = "You are already applying for withdrawal.";
                break;
            case AUTH_WITHDRAW_NOT_TEMPORARY_WITHDRAW:
                errorMessage = "You have never asked withdraw.";
                break;
            case AUTH_TRANSFERACCOUNT_EXPIRED:
                errorMessage = "The transfer account has expired.";
                break;

            case AUTH_TRANSFERACCOUNT_BLOCK:
                errorMessage = "The transfer account has been blocked due to multiple trials of invalid id and password.";
                break;

            case AUTH_TRANSFERACCOUNT_INVALID_ID:
                errorMessage = "Invalid ID";
                break;

            case AUTH_TRANSFERACCOUNT_INVALID_PASSWORD:
                errorMessage = "Invalid Password";
                break;

            case AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION:
                errorMessage = "The transfer account configuration is not set in TOAST console.";
                break;

            case AUTH_TRANSFERACCOUNT_NOT_EXIST:
                errorMessage = "There does not exist issued transfer account. Please issue it first.";
                break;

            case AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID:
                errorMessage = "Transfer Account already exists.";
                break;

            case AUTH_TRANSFERACCOUNT_ALREADY_USED:
                errorMessage = "This transfer account was already used.";
                break;

            case AUTH_UNKNOWN_ERROR:
                errorMessage = "Auth unknown error";
                break;

            case PURCHASE_NOT_INITIALIZED:
                errorMessage = "Purchase not initialized";
                break;

            case PURCHASE_USER_CANCELED:
                errorMessage = "User canceled purchase";
                break;

            case PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING:
                errorMessage = "Not finished previous purchasing yet";
                break;

            // The deprecated PURCHASE_NOT_ENOUGH_CASH (4004) still has a case, so an exception
            // built with 4004 reads "Not enough cash" instead of "Unknown error".
            case PURCHASE_NOT_ENOUGH_CASH:
                errorMessage = "Not enough cash";
                break;

            case PURCHASE_INACTIVE_PRODUCT_ID:
                errorMessage = "GamebaseProductID is not activated.";
                break;

            case PURCHASE_NOT_EXIST_PRODUCT_ID:
                errorMessage = "GamebaseProductID is not exist.";
                break;

            case PURCHASE_LIMIT_EXCEEDED:
                errorMessage = "Purchase limit exceeded.";
                break;

            case PURCHASE_PENDING:
                errorMessage = "Further action is required to complete payment.";
                break;

            case PURCHASE_NOT_SUPPORTED_MARKET:
                errorMessage = "Store code is invalid";
                break;

            // PURCHASE_EXTERNAL_LIBRARY_ERROR and PUSH_EXTERNAL_LIBRARY_ERROR below, like
            // AUTH_EXTERNAL_LIBRARY_ERROR above, all yield "External library error". The three
            // differ only by code (4201, 5101, 3009).
            case PURCHASE_EXTERNAL_LIBRARY_ERROR:
                errorMessage = "External library error";
                break;

            case PURCHASE_UNKNOWN_ERROR:
                errorMessage = "Purchase unknown error";
                break;

            case PUSH_EXTERNAL_LIBRARY_ERROR:
                errorMessage = "External library error";
                break;

            case PUSH_ALREADY_IN_PROGRESS_ERROR:
                errorMessage = "Push API is already in progress";
                break;

            case PUSH_UNKNOWN_ERROR:
                errorMessage = "Push unknown error";
                break;

            case UI_IMAGE_NOTICE_TIMEOUT:
                errorMessage = "Timeout occurred while displaying image notices.";
                break;

            case UI_IMAGE_NOTICE_NOT_SUPPORTED_OS:
                errorMessage = "Rolling type image notice is not supported on devices with OS version <= 19.";
                break;

            case UI_GAME_NOTICE_FAIL_INVALID_URL:
                errorMessage = "Failed to generate the game notice URL.";
                break;

            case UI_GAME_NOTICE_FAIL_ANDROID_DUPLICATED_VIEW:
                errorMessage = "The webview of the game notice is already open.";
                break;

            case UI_CONTACT_FAIL_INVALID_URL:
                errorMessage = "Service center URL generation failed.";
                break;

            case UI_CONTACT_FAIL_ISSUE_SHORT_TERM_TICKET:
                errorMessage = "Failed to create ShortTermTicket.";
                break;
            case UI_CONTACT_FAIL_ANDROID_DUPLICATED_VIEW:
                errorMessage = "Service center is already open.";
                break;

            // Community and contact both have a ticket-failure code, 6932 and 6912, and both give
            // "Failed to create ShortTermTicket."
            case UI_COMMUNITY_FAIL_INVALID_URL:
                errorMessage = "Community URL generation failed.";
                break;
            case UI_COMMUNITY_FAIL_ISSUE_SHORT_TERM_TICKET:
                errorMessage = "Failed to create ShortTermTicket.";
                break;
            case UI_COMMUNITY_FAIL_ANDROID_DUPLICATED_VIEW:
                errorMessage = "Gamebase community is already open.";
                break;

            case UI_TERMS_NOT_EXIST_IN_CONSOLE:
                errorMessage = "The terms and conditions information is not registered on the console.";
                break;
            case UI_TERMS_NOT_EXIST_FOR_DEVICE_COUNTRY:
                errorMessage = "The terms and conditions information corresponding to the device country code is not registered on the console.";
                break;
            case UI_TERMS_UNREGISTERED_SEQ:
                errorMessage = "The unregistered terms Seq value.";
                break;
            case UI_TERMS_ALREADY_IN_PROGRESS_ERROR:
                errorMessage = "Terms API is already in progress";
                break;
            case UI_TERMS_ANDROID_DUPLICATED_VIEW:
                errorMessage = "The terms and conditions web view is already open.";
                break;
            case UI_UNKNOWN_ERROR:
                errorMessage = "UI unknown error";
                break;

            case WEBVIEW_INVALID_URL:
                errorMessage = "The url is invalid. Please check it first.";
                break;

            case WEBVIEW_TIMEOUT:
                errorMessage = "Timeout occurred while displaying web view.";
                break;

            case WEBVIEW_HTTP_ERROR:
                errorMessage = "Display of the webview failed due to an HTTP error.";
                break;

            case WEBVIEW_OPENED_NEW_BROWSER_BEFORE_CLOSE:
                errorMessage = "A new webview is opened before closing the browser type webview.";
                break;

            case WEBVIEW_UNKNOWN_ERROR:
                errorMessage = "Web view unknown error.";
                break;

            // The server texts here match what newClientErrorCode produces: 8001 for the
            // internal-error stack, 8002 for -5000002 and 8999 for its default.
            case SERVER_INTERNAL_ERROR:
                errorMessage = "Gamebase Server internal error";
                break;

            case SERVER_REMOTE_SYSTEM_ERROR:
                errorMessage = "Gamebase Server remote system error";
                break;

            case SERVER_UNKNOWN_ERROR:
                errorMessage = "Gamebase Server unknown error";
                break;

            // Logger codes 6001, 6048 and 6049 each have their own case. No server code in
            // newClientErrorCode maps to them.
            case LOGGER_NOT_INITIALIZED:
                errorMessage = "Logger not initialized.";
                break;

            case LOGGER_EXTERNAL_LIBRARY_ERROR:
                errorMessage = "Logger external library error";
                break;

            case LOGGER_UNKNOWN_ERROR:
                errorMessage = "Logger unknown error";
                break;

            // Each of the four launching codes reached from newClientErrorCode has its own text
            // here.
            case LAUNCHING_SERVER_ERROR:
                errorMessage = "Launching server error";
                break;

            case LAUNCHING_NOT_EXIST_CLIENT_ID:
                errorMessage = "The client ID does not exist.";
                break;

            case LAUNCHING_UNREGISTERED_APP:
                errorMessage = "This app is not registered.";
                break;

            case LAUNCHING_UNREGISTERED_CLIENT:
                errorMessage = "This client is not registered.";
                break;

            // Reached by codes with no case above, and also by UNKNOWN_ERROR (9999) itself, which
            // has no case of its own.
            default:
                errorMessage = "Unknown error";
                break;
        }

        return errorMessage;
    }

    /**
     * Adds a caller-supplied detail to the fixed message, with no Intent or cause. It goes to the
     * five-argument form directly to avoid the null-overload ambiguity described at newError.
     */
    public static GamebaseException newErrorWithAppendMessage(String requestMethodName, int errorCode, String errorMessage) {
        return newErrorWithAppendMessage(requestMethodName, errorCode, errorMessage, null, null);
    }

    /**
     * Used when an Intent's extras should travel with the error. The Intent's Bundle entries are
     * copied onto the exception, and no detail or cause is set.
     */
    public static GamebaseException newError(String requestMethodName, int errorCode, Intent intent) {
        return newErrorWithAppendMessage(requestMethodName, errorCode, null, intent, null);
    }

    /**
     * Combines a detail string and an Intent, with a null cause. It passes straight through to the
     * five-argument builder.
     */
    public static GamebaseException newErrorWithAppendMessage(String requestMethodName, int errorCode, String errorMessage, Intent intent) {
        return newErrorWithAppendMessage(requestMethodName, errorCode, errorMessage, intent, null);
    }

    /**
     * Wraps a Throwable as the cause with no detail text. The call chain is newError, then the
     * Throwable four-argument overload, then the five-argument builder with a null Intent.
     */
    public static GamebaseException newError(String requestMethodName, int errorCode, Throwable error) {
        return newErrorWithAppendMessage(requestMethodName, errorCode, null, error);
    }

    /**
     * The typed Throwable parameter resolves this overload without ambiguity. It fills in a null
     * Intent and defers to the five-argument builder.
     */
    public static GamebaseException newErrorWithAppendMessage(String requestMethodName, int errorCode, String errorMessage, Throwable error) {
        return newErrorWithAppendMessage(requestMethodName, errorCode, errorMessage, null, error);
    }

    /**
     * Every overload ends here. The text comes from newErrorMessage, so the code decides the base
     * message and errorMessage can only be appended, never replace it. The cause and
     * requestMethodName go to the GamebaseException constructor unchanged.
     */
    public static GamebaseException newErrorWithAppendMessage(String requestMethodName, int errorCode, String errorMessage, Intent intent, Throwable error) {
        String message = newErrorMessage(errorCode);

        // Trace: errorCode 3601 with errorMessage "timeout" gives "Withdraw failed (timeout)".
        // When ValidationUtil.isNullOrEmpty rejects the detail, the message stays "Withdraw
        // failed".
        if (!ValidationUtil.isNullOrEmpty(errorMessage)) {
            message = message + " (" + errorMessage + ")";
        }

        // The exception is created before the extras are read, so a failure while reading the
        // Intent below still returns a usable exception.
        GamebaseException exception = new GamebaseException(requestMethodName, errorCode, message, error);

        // A null Intent skips copying entirely, so the exception has no extras from it.
        if (intent != null) {
            // Any exception thrown while reading or copying extras is caught and dropped. Keys
            // copied before the failure stay on the exception, the rest are lost, and the method
            // still returns normally.
            try {
                // Intent.getExtras returns null when the Intent carries no extras, which is why
                // the bundle is checked before iterating.
                Bundle bundle = intent.getExtras();

                if (bundle != null) {
                    // Every key in the Bundle is copied with its value through putExtra. A Bundle
                    // holds at most one value per key, so no key is copied twice.
                    for (String key : bundle.keySet()) {
                        exception.putExtra(key, bundle.get(key));
                    }
                }
            } catch (Exception ignored) { }
        }

        // Always returns a non-null exception and never throws for a bad Intent. The message holds
        // the fixed text, plus the detail when one was given.
        return exception;
    }
}
