package com.solvedex.auth;

public final class R {
    private R() {}

    public static final class color {
        public static final int button_apple_login = 2131099738;
        public static final int button_email_login = 2131099739;
        public static final int button_email_login_cwc = 2131099740;
        public static final int button_facebook_login = 2131099741;
        public static final int button_google_login = 2131099742;
        public static final int button_google_play_login = 2131099743;
        public static final int button_google_play_login_cwc = 2131099744;

        private color() {}
    }

    public static final class drawable {
        public static final int background_sample = 2131230951;
        public static final int icon_apple_color = 2131231049;
        public static final int icon_apple_white = 2131231050;
        public static final int icon_email_filled = 2131231051;
        public static final int icon_email_outlined = 2131231052;
        public static final int icon_facebook_color = 2131231053;
        public static final int icon_facebook_white = 2131231054;
        public static final int icon_google_color = 2131231055;
        public static final int icon_googleplay_color = 2131231056;
        public static final int icon_googleplay_filled = 2131231057;
        public static final int logo_solvedex_black = 2131231067;
        public static final int logo_solvedex_white = 2131231068;

        private drawable() {}
    }

    public static final class string {
        public static final int access_date_nday = 2131886112;
        public static final int access_date_nmonth = 2131886113;
        public static final int access_date_today = 2131886114;
        public static final int solvedex_auth_existingaccount_desc1 = 2131886238;
        public static final int solvedex_auth_existingaccount_desc2 = 2131886239;
        public static final int solvedex_auth_existingaccount_loggedout = 2131886240;
        public static final int solvedex_button_existingaccount_login = 2131886241;
        public static final int solvedex_button_newaccount_login = 2131886242;
        public static final int devplaysdk_guestlogin_alert_content = 2131886255;
        public static final int devplaysdk_guestlogin_alert_content_simple = 2131886256;
        public static final int devplaysdk_guestlogin_alert_guestbtn = 2131886257;
        public static final int devplaysdk_guestlogin_alert_linkbtn = 2131886258;
        public static final int devplaysdk_guestlogin_alert_title = 2131886259;
        public static final int devplaysdk_socialauth_apple = 2131886260;
        public static final int devplaysdk_socialauth_email = 2131886261;
        public static final int devplaysdk_socialauth_facebook = 2131886262;
        public static final int devplaysdk_socialauth_google = 2131886263;
        public static final int devplaysdk_socialauth_googleplaygame = 2131886264;
        public static final int devplaysdk_socialauth_guest = 2131886265;
        public static final int devplaysdk_socialauth_scaffolding = 2131886266;

        private string() {}
    }
}
