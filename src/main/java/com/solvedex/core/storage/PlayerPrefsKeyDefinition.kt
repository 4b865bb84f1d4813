package com.solvedex.core.storage

import com.solvedex.core.data.SolveDexConfig
import com.solvedex.core.di.SolveDexKoinComponent
import org.koin.core.component.inject

internal object PlayerPrefsKeyDefinition : SolveDexKoinComponent {
    private val solveDexConfig: SolveDexConfig by inject()

    /** SolveDex 사용자의 마지막 로그인 정보를 저장하기 위한 키*/
    val LAST_LOGGED_IN_MID: String = "wFwHXB9CzKjvYycB" + solveDexConfig.env.internalString
}
