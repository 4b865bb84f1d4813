/*
 * Compose age prompt that switches between an age picker and a minimum-age warning. An age that
 * passes isAboveMinAge is submitted through AgetestInteractor, and the activity finishes.
 * Otherwise the country's minimum is shown until the warning is dismissed. The submitted flag
 * links the two endings: onDestroy reports failure only when the activity finishes without a
 * submit.
 */
package com.solvedex.provisioning.presentation.view

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.solvedex.core.CultureManager
import com.solvedex.core.di.SolveDexKoinComponent
import com.solvedex.provisioning.domain.interactor.AgetestInteractor
import org.koin.core.component.inject

/** The age test: a confirmed age of at least the country's minimum is saved and reported; a lower one shows the warning. */
class AgetestActivity : ComponentActivity(), SolveDexKoinComponent {
    private val agetestInteractor by inject<AgetestInteractor>()
    /**
     * Set before submitResult and finish, so onDestroy does not also report a failure.
     */
    private var submitted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Null shows AgeCheck and a number shows the warning. Because it is saved, the warning
            // stays up after rotation.
            var warningMinAge by rememberSaveable { mutableStateOf<Int?>(null) }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                AgetestLayout {
                    val minAge = warningMinAge
                    if (minAge != null) {
                        Warning(minAge) { warningMinAge = null }
                    } else {
                        AgeCheck { age ->
                            val country = CultureManager.getCurrentCountry()
                            if (agetestInteractor.isAboveMinAge(age, country)) {
                                submitted = true
                                agetestInteractor.submitResult(age)
                                finish()
                            } else {
                                // Example: age 12 where the minimum is 14 stores 14 and switches
                                // to Warning(14). Dismissing resets it to null.
                                warningMinAge = agetestInteractor.getMinAge(country)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Leaving without an age reports a failure to the waiting provisioning.
        if (isFinishing && !submitted) agetestInteractor.notifyFailure()
        super.onDestroy()
    }
}
