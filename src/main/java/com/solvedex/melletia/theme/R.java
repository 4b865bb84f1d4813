package com.solvedex.melletia.theme;

public final class R {
    private R() {}
}
