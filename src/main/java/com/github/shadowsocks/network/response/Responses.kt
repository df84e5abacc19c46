/*
 * Gson shapes of API bodies. Every payload sits under a nullable data field, so callers must
 * handle a missing data, serverList or config.
 */
package com.github.shadowsocks.network.response

import com.github.shadowsocks.network.model.ServerProfile

data class GenericResponse<T>(val data: T?)

data class ServerProfileResponse(val serverList: List<ServerProfile>?)

data class ConfigResponse(val config: Config?) {
    /**
     * Gson fills these fields by matching JSON keys and can leave non-null Kotlin types null when
     * a key is missing. The fields match DataStore's settings one for one.
     */
    data class Config(
        val isAdsEnabled: Boolean,
        val admobAppId: String,
        val isConnectInterstitialEnabled: Boolean,
        val isDisconnectInterstitialEnabled: Boolean,
        val isBannerEnabled: Boolean,
        val isNativeEnabled: Boolean,
        val isAppopenEnabled: Boolean,
        val admobBannerUnitId: String,
        val admobNativeUnitId: String,
        val admobConnectInterstitialUnitId: String,
        val admobDisconnectInterstitialUnitId: String,
        val admobAppOpenUnitId: String,
        val aboutUrl: String,
        val privacyUrl: String,
    )
}
