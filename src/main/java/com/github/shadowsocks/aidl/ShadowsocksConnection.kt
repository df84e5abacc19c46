/*
 * Binds to BaseService and passes its binder, cast to IShadowsocksService, to a callback the
 * caller supplies. connect stores the callback before binding so that onServiceConnected can reach
 * it. disconnect clears the callback and then unbinds, so it must only follow a connect on the
 * same Context.
 */
package com.github.shadowsocks.aidl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.github.shadowsocks.bg.BaseService

class ShadowsocksConnection : ServiceConnection {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun onServiceConnected(service: IShadowsocksService)
    }

    private var callback: Callback? = null

    fun connect(context: Context, callback: Callback) {
        this.callback = callback
        context.bindService(Intent(context, BaseService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect(context: Context) {
        callback = null
        context.unbindService(this)
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // The cast holds for binders from BaseService.onBind, which implement IShadowsocksService;
        // a null callback after disconnect makes this a no-op.
        callback?.onServiceConnected(binder as IShadowsocksService)
    }

    override fun onServiceDisconnected(name: ComponentName?) {}
}
