/*
 * Builds a CleverTap event for the scanner and logs it as a JSON string. The client is created on
 * the first call and kept in the static field for every later call. Each event takes the
 * transaction id and merchant key from PayUQRScanner's config and adds device details.
 */
package com.payu.ppiscanner.utils;

import android.content.Context;
import android.os.Build;

import com.payu.payuanalytics.analytics.factory.AnalyticsFactory;
import com.payu.payuanalytics.analytics.model.AnalyticsConfig;
import com.payu.payuanalytics.analytics.model.AnalyticsType;
import com.payu.payuanalytics.analytics.model.ClevertapAnalytics;
import com.payu.ppiscanner.PayUQRScanner;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class AnalyticsLogger {
    public static ClevertapAnalytics analytics;

    public static void logEvent(Context context, String eventType, String orderDetails) {
        // The client is created only once, so the settings below are applied only once per
        // process.
        if (analytics == null) {
            AnalyticsConfig analyticsConfig = new AnalyticsConfig();
            analyticsConfig.setInitiatorIdentifier("com.payu.ppiscanner");
            analyticsConfig.setCtAccountId("CLEVERTAP_ACCOUNT_ID_PLACEHOLDER");
            analyticsConfig.setCtPassCode("CLEVERTAP_PASSCODE_PLACEHOLDER");
            analytics = (ClevertapAnalytics) new AnalyticsFactory(context, analyticsConfig)
                    .getAnalyticsClass(AnalyticsType.CLEVERTAP);
        }

        HashMap<Object, Object> evtMap = new HashMap<>();
        HashMap<Object, Object> evtData = new HashMap<>();

        PayUQRScanner scanner = PayUQRScanner.INSTANCE;
        // The scanner config must already be set, or a NullPointerException is thrown here.
        String txnId = scanner.getScannerConfig$android_qr_scanner_release().getTxnId();
        String merchantKey = scanner.getScannerConfig$android_qr_scanner_release().getKey();

        evtMap.put("evtName", eventType);
        // Concatenation turns a missing part into "null"; for example, txnId "T1" with a null key
        // gives "T1null".
        evtMap.put("identity", txnId + merchantKey);
        evtMap.put("type", "event");
        // orderDetails must not be null; an empty string simply leaves out the status entry.
        if (orderDetails.length() != 0) {
            evtData.put("status", orderDetails);
        }
        if (merchantKey != null) {
            evtData.put("Merchant Identifier", merchantKey);
        }
        evtData.put("Device", "Android");
        evtData.put("Device name", Build.MANUFACTURER + ' ' + Build.MODEL);
        evtData.put("Device version", Build.VERSION.RELEASE);
        evtData.put("SDK version", "0.1.7");
        if (txnId != null) {
            evtData.put("Transaction identifier", txnId);
        }
        evtMap.put("evtData", evtData);

        // If the factory returned no client, the event is dropped silently.
        if (analytics != null) {
            analytics.log(new JSONObject(evtMap).toString());
        }
    }
}
