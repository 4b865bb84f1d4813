package com.solvedex.identifier;

public final class R {
    private R() {}
}
