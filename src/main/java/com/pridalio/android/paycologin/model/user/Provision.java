package com.pridalio.android.paycologin.model.user;

/** The provision (or terms) part of a token request; the SDK agrees to nothing on its own, so it is empty. */
public class Provision {
}
