/*
 * Stand-in for the maker's analytics library (not served by any registry): the factory hands out
 * a client of the asked type. Only the members that the SDK calls exist.
 */
package com.payu.payuanalytics.analytics.factory

import android.content.Context
import com.payu.payuanalytics.analytics.model.AnalyticsConfig
import com.payu.payuanalytics.analytics.model.AnalyticsType
import com.payu.payuanalytics.analytics.model.ClevertapAnalytics
import com.payu.payuanalytics.analytics.model.PayUAnalytics

class AnalyticsFactory(context: Context, config: AnalyticsConfig? = null) {

    fun getAnalyticsClass(type: AnalyticsType): Any = when (type) {
        AnalyticsType.CLEVERTAP -> ClevertapAnalytics()
        AnalyticsType.PAYU_ANALYTICS -> PayUAnalytics()
    }
}
