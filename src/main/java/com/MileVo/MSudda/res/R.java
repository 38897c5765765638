package com.MileVo.MSudda.res;

public final class R {
    public static final class bool {
        public static int app_allow_multiple_resumed_activities = 2130968578;
        public static int app_resizeableActivity = 2130968579;
        public static int app_supportsPictureInPicture = 2130968580;

        private bool() {
        }
    }

    public static final class color {
        public static int notification_template_icon_bg = 2131034255;
        public static int notification_template_icon_low_bg = 2131034256;

        private color() {
        }
    }

    public static final class drawable {
        public static int msudda_mini = 2131165426;
        public static int msudda_mini_2 = 2131165427;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131689523;
        public static int com_pridalio_android_ixrorio_account_manager_auth_type = 2131689565;
        public static int default_web_client_id = 2131689606;
        public static int facebook_application_id = 2131689607;
        public static int firebase_database_url = 2131689612;
        public static int gcm_defaultSenderId = 2131689618;
        public static int google_api_key = 2131689619;
        public static int google_app_id = 2131689620;
        public static int project_id = 2131689648;
        public static int toast_project_id = 2131689659;

        private string() {
        }
    }

    private R() {
    }
}
