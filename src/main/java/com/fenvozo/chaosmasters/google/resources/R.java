package com.fenvozo.chaosmasters.google.resources;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int default_web_client_id = 2131493027;
        public static final int facebook_app_id = 2131493038;
        public static final int firebase_database_url = 2131493060;
        public static final int gcm_defaultSenderId = 2131493062;
        public static final int google_api_key = 2131493063;
        public static final int google_app_id = 2131493064;
        public static final int google_crash_reporting_api_key = 2131493065;
        public static final int google_storage_bucket = 2131493071;
        public static final int project_id = 2131493153;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131427328;
        public static final int ic_launcher_foreground = 2131427329;
        public static final int ic_launcher_round = 2131427330;

        private mipmap() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230724;


        private integer() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131099886;
        public static final int ic_small = 2131099901;

        private drawable() {
        }
    }
}
