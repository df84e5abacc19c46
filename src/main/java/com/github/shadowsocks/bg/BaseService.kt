/*
 * A service whose binder reports the current State as its enum ordinal, read live on each call.
 * The state starts as Stopped.
 */
package com.github.shadowsocks.bg

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.github.shadowsocks.aidl.IShadowsocksService

class BaseService : Service() {
    enum class State { Idle, Connecting, Connected, Stopping, Stopped }

    var state = State.Stopped

    override fun onBind(intent: Intent?): IBinder = object : Binder(), IShadowsocksService {
        // Idle is 0, Connecting 1, Connected 2.
        override val state get() = this@BaseService.state.ordinal
    }
}
