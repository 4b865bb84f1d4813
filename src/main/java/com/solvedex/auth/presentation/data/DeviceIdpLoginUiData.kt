package com.solvedex.auth.presentation.data

import com.solvedex.auth.domain.model.LoginPlatform

/** One previous account as DeviceIdpView lists it; [id] is the member id. */
data class DeviceIdpLoginUiData(
    val id: Long,
    val idp: LoginPlatform,
    val email: String,
    val lastLoginDate: LastLoginDateType,
    val canAutoLogin: Boolean
)
