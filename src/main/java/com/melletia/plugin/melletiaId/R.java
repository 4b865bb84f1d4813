package com.melletia.plugin.melletiaId;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2132082689;
    } 
}
