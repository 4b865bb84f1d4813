/*
 * One member's login on this device: provider, email, last login time and auto-login flag.
 */
package com.solvedex.core

data class DeviceIdpLoginData(
    val memberId: Long,
    val idp: String,
    val email: String,
    val lastLoginDt: Long,
    val canAutoLogin: Boolean
)
