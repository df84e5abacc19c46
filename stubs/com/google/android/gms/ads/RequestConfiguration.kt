// Stand-in for Google Mobile Ads' RequestConfiguration, an ad service that is not rebuilt here.
package com.google.android.gms.ads

class RequestConfiguration {
    class Builder {
        fun setTestDeviceIds(ids: List<String>) = this
        fun setTagForChildDirectedTreatment(tag: Int) = this
        fun build() = RequestConfiguration()
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
    }
}
