package com.solvedex.provisioning;

public final class R {
    private R() {}

    public static final class string {
        public static final int solvedex_agecheck_retry_desc = 2131886231;
        public static final int solvedex_agecheck_retry_title = 2131886232;
        public static final int solvedex_agecheck_title = 2131886233;
        public static final int solvedex_agetest_backAlert = 2131886234;
        public static final int solvedex_agreement_select_all = 2131886235;
        public static final int solvedex_agreement_title = 2131886236;
        public static final int solvedex_agreement_title_lb = 2131886237;
        public static final int solvedex_close = 2131886243;
        public static final int solvedex_confirm = 2131886244;
        public static final int solvedex_reenter = 2131886245;
        public static final int solvedex_start = 2131886246;
        public static final int solvedex_terms_allPushAgreement = 2131886247;
        public static final int solvedex_terms_backAlert = 2131886248;
        public static final int solvedex_terms_dayPushAgreement = 2131886249;
        public static final int solvedex_terms_dialogContent = 2131886250;
        public static final int solvedex_terms_dialogOK = 2131886251;
        public static final int solvedex_terms_dialogTermsOfService = 2131886252;
        public static final int solvedex_terms_dialogTitle = 2131886253;
        public static final int solvedex_terms_nightPushAgreement = 2131886254;

        private string() {}
    }

    public static final class style {
        public static final int transparentDialog = 2131952069;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 2132082689;
        public static final int data_extraction_rules = 2132082690;

        private xml() {}
    }
}
