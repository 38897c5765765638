package com.pridalio.android.hangameid;

/**
 * This provider is used to get 3rd party cp platform code in login parameter.
 */
public interface SnsCodeProvider {
    /**
     * Returns the third-party platform code placed in the login parameters.
     */
    String getSnsCode();
}
