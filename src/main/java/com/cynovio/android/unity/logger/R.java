package com.cynovio.android.unity.logger;

public final class R {
    private R() {
        // Empty
    }

    public static final class string {
        public static int app_name = 2131689523;

        private string() {
            // Empty
        }
    }
}
