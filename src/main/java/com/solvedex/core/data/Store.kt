/*
 * The two supported app stores, each with a lowercase text key.
 */
package com.solvedex.core.data

enum class Store(val key: String) {
    PLAY_STORE("playstore"),
    ONE_STORE("onestore"),
}
