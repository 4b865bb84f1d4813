package com.melletia.solvedex.design;

public final class R {
    private R() {}

    public static final class color {
        public static final int backgroundActive = 2131099707;
        public static final int backgroundBase = 2131099708;
        public static final int backgroundBtnDisabled = 2131099709;
        public static final int backgroundElevation = 2131099710;
        public static final int backgroundEmphasis = 2131099711;
        public static final int backgroundFormDisabled = 2131099712;
        public static final int backgroundHover = 2131099713;
        public static final int backgroundIcon = 2131099714;
        public static final int backgroundIconWeak = 2131099715;
        public static final int backgroundLineBase = 2131099716;
        public static final int backgroundLineWeak = 2131099717;
        public static final int backgroundModal = 2131099718;
        public static final int backgroundOverlay = 2131099719;
        public static final int backgroundOverlayDark = 2131099720;
        public static final int backgroundOverlayLight = 2131099721;
        public static final int backgroundOverlayLightest = 2131099722;
        public static final int markDisabled = 2131099824;
        public static final int primaryBase = 2131099825;
        public static final int primaryDark = 2131099826;
        public static final int primaryLight = 2131099827;
        public static final int primaryLighter = 2131099828;
        public static final int primaryLightest = 2131099829;
        public static final int primaryTransparent = 2131099830;
        public static final int shadowGray = 2131099845;
        public static final int shadowOrange = 2131099846;
        public static final int statusBest = 2131099847;
        public static final int statusError = 2131099848;
        public static final int statusSuccess = 2131099849;
        public static final int statusWarning = 2131099850;
        public static final int textDisabled = 2131099857;
        public static final int textEmphasis = 2131099858;
        public static final int textHighlight = 2131099859;
        public static final int textOverlayBlack = 2131099860;
        public static final int textOverlayWhite = 2131099861;
        public static final int textPlaceholder = 2131099862;
        public static final int textPrimary = 2131099863;
        public static final int textSecondary = 2131099864;
        public static final int textTertiary = 2131099865;

        private color() {}
    }

    public static final class dimen {
        public static final int radiusExtraLarge = 2131165371;
        public static final int radiusLarge = 2131165372;
        public static final int radiusMedium = 2131165373;
        public static final int radiusSmall = 2131165374;
        public static final int radiusXSmall = 2131165375;
        public static final int radiusXXSmall = 2131165376;
        public static final int spacing1 = 2131165377;
        public static final int spacing10 = 2131165378;
        public static final int spacing11 = 2131165379;
        public static final int spacing12 = 2131165380;
        public static final int spacing13 = 2131165381;
        public static final int spacing14 = 2131165382;
        public static final int spacing15 = 2131165383;
        public static final int spacing16 = 2131165384;
        public static final int spacing2 = 2131165385;
        public static final int spacing3 = 2131165386;
        public static final int spacing4 = 2131165387;
        public static final int spacing5 = 2131165388;
        public static final int spacing6 = 2131165389;
        public static final int spacing7 = 2131165390;
        public static final int spacing8 = 2131165391;
        public static final int spacing9 = 2131165392;

        private dimen() {}
    }

    public static final class drawable {
        public static final int add_box = 2131230809;
        public static final int add_box_line = 2131230810;
        public static final int add_circle = 2131230811;
        public static final int add_circle_line = 2131230812;
        public static final int alarm = 2131230859;
        public static final int alert_outline = 2131230860;
        public static final int alertbg = 2131230861;
        public static final int arrow_down = 2131230945;
        public static final int arrow_left = 2131230946;
        public static final int arrow_right = 2131230947;
        public static final int arrow_up = 2131230948;
        public static final int assessment = 2131230949;
        public static final int call = 2131230961;
        public static final int chat_bubble_outline = 2131230962;
        public static final int check = 2131230963;
        public static final int check_outline = 2131230964;
        public static final int checkbg = 2131230966;
        public static final int clear = 2131230969;
        public static final int close = 2131230970;
        public static final int communication = 2131231013;
        public static final int content_copy = 2131231014;
        public static final int delete = 2131231015;
        public static final int donut_small = 2131231038;
        public static final int edit = 2131231039;
        public static final int edit_box = 2131231040;
        public static final int endarrow_back = 2131231041;
        public static final int endarrow_next = 2131231042;
        public static final int filter_list = 2131231044;
        public static final int info = 2131231058;
        public static final int info_line = 2131231059;
        public static final int launch = 2131231060;
        public static final int linearrow_down = 2131231061;
        public static final int linearrow_left = 2131231062;
        public static final int linearrow_right = 2131231063;
        public static final int linearrow_up = 2131231064;
        public static final int link = 2131231065;
        public static final int list = 2131231066;
        public static final int mail_line = 2131231069;
        public static final int menu = 2131231070;
        public static final int minus = 2131231071;
        public static final int more_horiz = 2131231072;
        public static final int more_vert = 2131231073;
        public static final int plus = 2131231086;
        public static final int refresh = 2131231090;
        public static final int remove_box = 2131231091;
        public static final int remove_box_line = 2131231092;
        public static final int remove_circle = 2131231093;
        public static final int remove_circle_line = 2131231094;
        public static final int report = 2131231095;
        public static final int schedule = 2131231096;
        public static final int search = 2131231097;
        public static final int send = 2131231098;
        public static final int settings = 2131231099;
        public static final int shapearrow_down = 2131231100;
        public static final int shapearrow_down_circle = 2131231101;
        public static final int shapearrow_right = 2131231102;
        public static final int shapearrow_up = 2131231103;
        public static final int share = 2131231104;
        public static final int spinner = 2131231106;
        public static final int timeline = 2131231108;
        public static final int tipbg = 2131231109;
        public static final int trashcan = 2131231112;
        public static final int trending_down = 2131231113;
        public static final int trending_up = 2131231114;
        public static final int unfold_less = 2131231117;
        public static final int unfold_more = 2131231118;
        public static final int user = 2131231119;
        public static final int view_list = 2131231120;
        public static final int view_module = 2131231121;
        public static final int view_stream = 2131231122;
        public static final int visibility = 2131231123;
        public static final int visibility_off = 2131231124;

        private drawable() {}
    }

    public static final class font {
        public static final int notosans_bold = 2131296256;
        public static final int notosans_medium = 2131296257;
        public static final int notosans_regular = 2131296258;
        public static final int pretendard_bold = 2131296259;
        public static final int pretendard_medium = 2131296260;
        public static final int pretendard_regular = 2131296261;

        private font() {}
    }
}
