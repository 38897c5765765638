package com.pridalio.android.paycologin.auth;

import android.os.Build;

public class PaycoLoginConstants {
    /** Links from the web pages that ask the app to fill in the phone number or the SMS code. */
    public static final String AUTH_SMS_INFO_BY_PHONE_NUMBER = "paycologin://phoneNumber";
    public static final String AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER = "paycologin://smsAuthNumber";
    public static final String AUTH_SMS_INFO_BY_PHONE_NUMBER_HOST = "phoneNumber";
    public static final String AUTH_SMS_INFO_CALLBACK_KEY = "callback";

    public static final String DEVICE_MODEL = Build.MODEL;
    public static final String OS_VERSION = Build.VERSION.RELEASE;
}
