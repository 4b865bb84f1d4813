package com.melletia.plugin.galaxystore

import android.app.Activity
import android.content.Context

/** Galaxy Store billing: only the host activity's lifecycle calls, as the store's client is not in this SDK. */
class GalaxyStoreBillingHelper private constructor() {
    fun onDestroy() {
        // Clears the singleton so the next onCreate builds a new helper.
        instance = null
    }

    companion object {
        private var instance: GalaxyStoreBillingHelper? = null

        @JvmStatic
        fun onCreate(activity: Activity) {
            // getInstance does not keep the activity; it only creates the singleton.
            getInstance(activity)
        }

        @JvmStatic
        fun getInstance(context: Context): GalaxyStoreBillingHelper =
            instance ?: GalaxyStoreBillingHelper().also { instance = it }
    }
}
