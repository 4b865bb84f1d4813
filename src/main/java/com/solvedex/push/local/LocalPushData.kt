/*
 * Holds one scheduled local notification with its display fields and fire time. Its identity rests
 * on notificationId alone, and toString serializes the record to JSON through one shared Gson
 * instance.
 */
package com.solvedex.push.local

import com.google.gson.Gson
import com.google.gson.GsonBuilder

data class LocalPushData(
    val notificationId: Int,
    val iconResName: String?,
    val soundResName: String?,
    val title: String?,
    val body: String?,
    val textColor: String?,
    val jsonFireDateUtc: Long,
    val tag: String?
) {
    companion object {
        val gson: Gson = GsonBuilder().create()
    }


    /**
     * Two records are equal when their notificationIds match, even if other fields differ, in line
     * with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        return notificationId == (other as LocalPushData).notificationId
    }

    override fun hashCode(): Int {
        return notificationId
    }

    override fun toString(): String {
        return gson.toJson(this)
    }
}
