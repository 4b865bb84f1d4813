package com.solvedex.core.constants

/**
 * Each key names an application manifest meta-data entry read by SolveDexConfig; renaming a value
 * breaks existing manifests.
 */
internal enum class SolveDexConfigConstants(val key: String) {
    APIKEY("com.melletia.plugin.Apikey"),
    ENV("com.melletia.plugin.Environment"),
    RECEPTION_TYPE("com.melletia.plugin.ReceptionType"),
    STORE("com.melletia.plugin.StoreType"),
    SDK_VERSION("com.melletia.plugin.Version"),
    USE_AGE_TEST("com.melletia.plugin.UseAgeTest"),
    GATEWAY_URL("com.melletia.plugin.GatewayUrl");
}
