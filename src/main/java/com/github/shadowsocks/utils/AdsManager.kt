/*
 * A singleton holding ad unit ids copied from DataStore. The fields stay empty until
 * setUnitIdFromDatastore runs, and later DataStore changes are not seen until it runs again.
 */
package com.github.shadowsocks.utils

import android.content.Context
import com.github.shadowsocks.preference.DataStore

class AdsManager private constructor() {
    var bannerUnitId = ""
    var nativeUnitId = ""
    var connectInterstitialUnitId = ""
    var disconnectInterstitialUnitId = ""

    fun setUnitIdFromDatastore() {
        bannerUnitId = DataStore.admobBannerUnitId
        nativeUnitId = DataStore.admobNativeUnitId
        connectInterstitialUnitId = DataStore.admobConnectInterstitialUnitId
        disconnectInterstitialUnitId = DataStore.admobDisconnectInterstitialUnitId
    }

    companion object {
        private val instance = AdsManager()

        /**
         * The context is ignored; every call returns the same instance.
         */
        fun getInstance(context: Context) = instance
    }
}
