/*
 * Two reception server types, each with a lowercase text key.
 */
package com.solvedex.core.data

enum class ReceptionType(val key: String) {
    ORIGIN("origin"),
    CLONE("clone"),
}
