package com.solvedex.auth.domain.model

/** The platforms the gate offers; the metadata and the device accounts name them by text. */
enum class LoginPlatform {
    /**
     * Entry names are matched against IdP texts, so renaming one changes which texts it accepts.
     */
    GooglePlay, Google, Facebook, Apple, SolveDex, Guest;

    companion object {
        /** The platform an IdP text names in any case ("google", "GooglePlay"); null for an unknown text. */
        fun from(idp: String): LoginPlatform? = entries.firstOrNull { it.name.equals(idp, ignoreCase = true) }
    }
}
