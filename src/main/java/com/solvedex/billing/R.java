package com.solvedex.billing;

public final class R {
    private R() {}
}
