// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it logs initialize.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    fun initialize(context: Context, appId: String) = Log.i("MobileAds", "initialize $appId")

    fun setRequestConfiguration(config: RequestConfiguration) {}
}
