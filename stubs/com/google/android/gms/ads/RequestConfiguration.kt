// Stand-in for Google Mobile Ads' RequestConfiguration, an ad service that is not rebuilt here.
package com.google.android.gms.ads

data class RequestConfiguration(val testDeviceIds: List<String>, val tagForChildDirectedTreatment: Int) {
    class Builder {
        private var testDeviceIds = listOf<String>()
        private var tag = -1

        fun setTestDeviceIds(ids: List<String>) = apply { testDeviceIds = ids }
        fun setTagForChildDirectedTreatment(tag: Int) = apply { this.tag = tag }
        fun build() = RequestConfiguration(testDeviceIds, tag)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
    }
}
