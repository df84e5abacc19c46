/*
 * Reads the app-open unit id from DataStore once, when constructed.
 */
package com.github.shadowsocks.utils

import com.github.shadowsocks.App
import com.github.shadowsocks.preference.DataStore

class AppOpenManager(val app: App) {
    val adUnitId = DataStore.admobAppOpenUnitId
}
