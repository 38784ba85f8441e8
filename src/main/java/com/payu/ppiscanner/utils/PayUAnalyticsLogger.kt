/*
 * Sends one analytics JSON event per call, under the fixed key "QR Scanner". The event combines
 * scanner config fields, the SDK version, device make, model and API level, and a free-memory
 * percentage. The PayUAnalytics client is created lazily on the first call and reused afterwards.
 */
package com.payu.ppiscanner.utils

import android.app.ActivityManager
import android.content.Context
import com.payu.payuanalytics.analytics.factory.AnalyticsFactory
import com.payu.payuanalytics.analytics.model.AnalyticsType
import com.payu.payuanalytics.analytics.model.PayUAnalytics
import com.payu.ppiscanner.PayUQRScanner
import com.payu.ppiscanner.ScanQRActivity
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

internal object PayUAnalyticsLogger {
    /**
     * Both fields are set only on the first call, while analytics is still null. Later calls keep
     * the first activity's package name even if a different activity is passed. Only the
     * application context is kept, so no activity outlives its screen here.
     */
    private var analytics: PayUAnalytics? = null
    private var appContext: Context? = null

    fun logEvent(activity: ScanQRActivity, eventValue: String?) {
        val eventKey = "QR Scanner"
        if (analytics == null) {
            appContext = activity.applicationContext
            analytics =
                AnalyticsFactory(activity).getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS) as PayUAnalytics?
        }
        val params = JSONObject()
        params.put(
            "ts",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        )
        // The stack trace is searched from the end, so this picks the outermost frame whose class
        // name starts with com.payu. It is null if there is none.
        params.put("sdkIntegration", Thread.currentThread().stackTrace.findLast {
            it.className.startsWith("com.payu")
        }?.className)
        params.put("SDK version", "0.1.7")
        params.put("application_version", appContext?.packageName)
        params.put("loggingSDK", "com.payu.ppiscanner 0.1.7")
        params.put("txnid", PayUQRScanner.scannerConfig.txnId)
        params.put("merchant_key", PayUQRScanner.scannerConfig.key)
        val manufacturer: String = android.os.Build.MANUFACTURER
        val model: String = android.os.Build.MODEL
        val sdkVersion: Int = android.os.Build.VERSION.SDK_INT
        val mi = ActivityManager.MemoryInfo()
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        // Worked example: totalMem of 4096 MiB and availMem of 1024 MiB give 100 × 1024 / 4096 =
        // 25. Long division truncates the result, so the event shows "25%".
        val totalMegs = mi.totalMem / 1048576L
        val availableMegs = mi.availMem / 1048576L
        val remaining = 100 * availableMegs / totalMegs
        params.put("device_details", "${manufacturer}_$model" + "_${sdkVersion}_$remaining%")
        params.put("event_key", eventKey)
        params.put("event_value", eventValue)
        // If the factory returned no PayUAnalytics instance, the safe call drops the event
        // silently.
        analytics?.log(params.toString())
    }

}
