/*
 * Publishes the running Application as the static app when onCreate runs, and holds an optional
 * shared AppOpenManager.
 */
package com.github.shadowsocks

import android.app.Application
import com.github.shadowsocks.utils.AppOpenManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        lateinit var app: App
        var appOpenManager: AppOpenManager? = null
    }
}
