package com.cynovio.android.unity.core;

/**
 * The string resources.
 */
public final class R {

    private R() {
    }

    /**
     * Defines string resources.
     */
    public static final class string {

        /**
         * The application name.
         */
        public static int app_name = 2131689523;

        private string() {
        }
    }
}
