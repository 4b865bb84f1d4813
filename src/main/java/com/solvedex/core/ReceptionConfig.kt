package com.solvedex.core

import com.solvedex.core.data.Environment
import com.solvedex.core.data.ReceptionType

/** Runtime overrides of the manifest's environment and reception server, read by SolveDexConfig. */
object ReceptionConfig {
    var currentEnvironment: Environment? = null
    var currentReceptionServerType: ReceptionType? = null
}
