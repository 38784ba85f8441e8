/*
 * Stand-in for the maker's analytics library (not served by any registry): its settings, client
 * types and clients. A client's log writes the event JSON to Logcat under the tag "PayUAnalytics"
 * instead of sending it to the analytics service.
 */
package com.payu.payuanalytics.analytics.model

import android.util.Log

class AnalyticsConfig {
    var initiatorIdentifier: String? = null
    var ctAccountId: String? = null
    var ctPassCode: String? = null
}

enum class AnalyticsType { CLEVERTAP, PAYU_ANALYTICS }

class ClevertapAnalytics {
    fun log(event: String) {
        Log.i("PayUAnalytics", event)
    }
}

class PayUAnalytics {
    fun log(event: String) {
        Log.i("PayUAnalytics", event)
    }
}
