/*
 * Names of the HTTP headers the SDK sets; key is the exact header name.
 */
package com.solvedex.core.network.entity

enum class SolveDexRequestHeader(val key: String) {
    BUNDLE_ID("X-SolveDex-Bundle-Id"),
    API_KEY("X-SolveDex-Api-Key"),
    SDK_VERSION("X-SolveDex-Sdk-Version"),
    CONTENT_TYPE("Content-Type"),
    ENV("X-SolveDex-Env"),
}
