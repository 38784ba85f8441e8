/*
 * Sends one analytics event to CleverTap through the PayU analytics library. The first call
 * creates and caches a ClevertapAnalytics instance from a config whose account ID and pass code
 * are each built by joining three parts with hyphens, and later calls reuse that instance. Each
 * event is sent as a JSON string holding the event name, an identity and a nested map of device,
 * SDK and scanner-config details.
 */
package com.payu.ppiscanner.utils

import android.content.Context
import android.os.Build
import com.payu.payuanalytics.analytics.factory.AnalyticsFactory
import com.payu.payuanalytics.analytics.model.AnalyticsConfig
import com.payu.payuanalytics.analytics.model.AnalyticsType
import com.payu.payuanalytics.analytics.model.ClevertapAnalytics
import com.payu.ppiscanner.PayUQRScanner
import org.json.JSONObject

internal object EventTracker {
    private var clevertapAnalytics: ClevertapAnalytics? = null

    @Suppress("NestedBlockDepth", "SpreadOperator")
    fun logEvent(context: Context, event: String, status: String) {
        val (accountFirstpart, accountSecondPart, accountThirdPart) =
            Triple(
                "ACCOUNT_ID_PART1",
                "ACCOUNT_ID_PART2",
                "ACCOUNT_ID_PART3"
            )
        val (codeFirstpart, codeSecondpart, codeThirdPart) = Triple(
            "PASS_CODE_PART1",
            "PASS_CODE_PART2",
            "PASS_CODE_PART3"
        )

        // Only the first call's context reaches AnalyticsFactory; later calls ignore their
        // context.
        if (clevertapAnalytics == null) {
            val analyticsConfig = AnalyticsConfig()
            analyticsConfig.initiatorIdentifier = "com.payu.ppiscanner"
            analyticsConfig.ctAccountId =
                "$accountFirstpart-$accountSecondPart-$accountThirdPart"
            analyticsConfig.ctPassCode = "$codeFirstpart-$codeSecondpart-$codeThirdPart"

            clevertapAnalytics =
                AnalyticsFactory(context, analyticsConfig).getAnalyticsClass(AnalyticsType.CLEVERTAP) as ClevertapAnalytics
        }

        val events: MutableMap<String, Any> = HashMap()
        val evtData: MutableMap<String, String> = HashMap()
        val deviceManufacturer = Build.MANUFACTURER
        val deviceName = Build.MODEL
        val deviceOsVersion = Build.VERSION.RELEASE
        val txnId = PayUQRScanner.scannerConfig.txnId
        val merchantId = PayUQRScanner.scannerConfig.key

        events["evtName"] = event
        // txnId and key are joined with no separator, and a null value becomes the text null in
        // the template, so txnId T1 with a null key gives T1null.
        events["identity"] = "$txnId$merchantId"
        events["type"] = "event"

        // An empty status and null IDs are left out of evtData rather than sent as blank values.
        if (status.isNotEmpty()) evtData["status"] = status
        if (merchantId != null) evtData["Merchant Identifier"] = merchantId
        evtData["Device"] = "Android"
        evtData["Device name"] = "$deviceManufacturer $deviceName"
        evtData["Device version"] = deviceOsVersion
        evtData["SDK version"] = "0.1.5"

        if (txnId != null) evtData["Transaction identifier"] = txnId
        events["evtData"] = evtData

        clevertapAnalytics?.log(JSONObject(events).toString())
    }
}
