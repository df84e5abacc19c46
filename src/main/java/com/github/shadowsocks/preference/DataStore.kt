/*
 * Typed app settings backed by the settings SharedPreferences file. Each property delegates to a
 * Setting keyed by the property's own name, with a fixed default when the key is absent.
 */
package com.github.shadowsocks.preference

import android.content.Context
import com.github.shadowsocks.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object DataStore {
    private class Setting<T>(private val default: T) : ReadWriteProperty<DataStore, T> {
        /**
         * Fetched on every access, so App.app must already be set.
         */
        private val prefs get() = App.app.getSharedPreferences("settings", Context.MODE_PRIVATE)

        /**
         * Looks the key up in prefs.all. A missing key gives the default, e.g. "" for admobAppId.
         * A stored value of another type fails the unchecked cast only where it is used.
         */
        override fun getValue(thisRef: DataStore, property: KProperty<*>) = prefs.all[property.name] as T? ?: default

        override fun setValue(thisRef: DataStore, property: KProperty<*>, value: T) = prefs.edit().apply {
            // Only Boolean and String are handled; any other type fails the String cast. The outer
            // apply is Kotlin's scope function, the final one is Editor.apply, which updates
            // memory at once and writes to disk in the background.
            if (value is Boolean) putBoolean(property.name, value) else putString(property.name, value as String)
        }.apply()
    }

    var isAdsEnabled by Setting(false)
    var admobAppId by Setting("")
    var isConnectInterstitialEnabled by Setting(false)
    var isDisconnectInterstitialEnabled by Setting(false)
    var isBannerEnabled by Setting(false)
    var isNativeEnabled by Setting(false)
    var isAppopenEnabled by Setting(false)
    var admobBannerUnitId by Setting("")
    var admobNativeUnitId by Setting("")
    var admobConnectInterstitialUnitId by Setting("")
    var admobDisconnectInterstitialUnitId by Setting("")
    var admobAppOpenUnitId by Setting("")
    var aboutUrl by Setting("")
    var privacyUrl by Setting("")
}
