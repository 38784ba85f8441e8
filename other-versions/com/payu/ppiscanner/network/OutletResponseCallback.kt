/*
 * Receives the outlet lookup reply on an OkHttp thread and re-posts it to the main looper. There
 * it is mapped either to the view model's data holders or to an error code through
 * NetworkRequestHandler. A successful body becomes an OutletTxnDetails. Whether the scan completes
 * directly or goes on to a status step depends on whether a payment amount was configured. The
 * order of the status-code checks decides which error code and message the user sees.
 */
package com.payu.ppiscanner.network

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.payu.ppiscanner.PayUQRScanner
import com.payu.ppiscanner.R
import com.payu.ppiscanner.ScannerViewModel
import com.payu.ppiscanner.model.OutletTxnDetails
import com.payu.ppiscanner.utils.AnalyticsLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class OutletResponseCallback(private val resultListener: NetworkRequestHandler, private val startTime: Long, private val hashVerifier: JsonValidator?) : Callback {
    override fun onFailure(call: Call, exception: IOException) {
        // Any transport failure, including a timeout, is reported as code 1 with the generic retry
        // message, and always on the main thread.
        Handler(Looper.getMainLooper()).post { reportFailure(resultListener, startTime) }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read here on the worker thread, before posting, because reading performs I/O
        // and a response body can be consumed only once. Only the resulting string crosses to the
        // main thread.
        val bodyText: String? = response.body?.string()
        Handler(Looper.getMainLooper()).post {
            handleResponse(
                response,
                resultListener,
                startTime,
                hashVerifier,
                bodyText,
            )
        }
    }

    companion object{
        private fun reportFailure(handler: NetworkRequestHandler, startTimeMs: Long) {
            val endTimeMs = System.currentTimeMillis()
            handler.handleResponse(
                1,
                "Something went wrong, please try again",
            )
        }

        private fun handleResponse(
            response: Response,
            resultListener: NetworkRequestHandler,
            startTimeMs: Long,
            hashVerifier: JsonValidator?,
            bodyText: String?,
        ) {
            // The 504 check must come before the general >= 500 check, or a gateway timeout would
            // lose its own code. For example, 504 gives "Gateway timeout." while 503 gives 500
            // with the generic message.
            if (response.code == 504) {
                val endTimeMs = System.currentTimeMillis()
                resultListener.handleResponse(
                    504,
                    "Gateway timeout.",
                )
            } else if (response.code >= 500) {
                val endTimeMs = System.currentTimeMillis()
                resultListener.handleResponse(
                    500,
                    "Something went wrong, please try again",
                )
            } else if (JsonValidator.isValidJson(hashVerifier, bodyText) && response.code == 200) {
                val responseStr = if (bodyText.isNullOrEmpty()) "" else bodyText
                val endTimeMs = System.currentTimeMillis()
                val jsonResponse = JSONObject(responseStr)
                // getInt throws JSONException if status is absent or not numeric, so a 200 body
                // must carry it.
                val status = jsonResponse.getInt("status")
                if (status == 1) {
                    val jsonObject: JSONObject?
                    var result: OutletTxnDetails? = null
                    if (jsonResponse.has("result")) {
                        jsonObject = jsonResponse.getJSONObject("result")
                        result = OutletTxnDetails()
                        result.id = jsonObject.optInt("id")
                        result.merchantId = jsonObject.optInt("merchantId")
                        // outletName is read with getString, so it is required and a missing key
                        // throws. The other fields use opt* defaults of 0 and false. amount is
                        // never filled from this reply.
                        result.outletName = jsonObject.getString("outletName")
                        result.isActive = jsonObject.optBoolean("isActive")
                    }
                    if (result != null) {
                        // The handler's listener must be the ScannerViewModel, otherwise this cast
                        // throws ClassCastException.
                        val viewModel = resultListener.listener as ScannerViewModel
                        if (result.isActive == true) {
                            // A null or 0.0 configured amount finishes the scan with the outlet
                            // details. Any other amount, such as 250.0, routes to statusData for
                            // the next step.
                            if (PayUQRScanner.scannerConfig.amount == null || PayUQRScanner.scannerConfig.amount == 0.0) {
                                viewModel.scanResultData.value = result
                            } else {
                                viewModel.statusData.value = result
                            }
                        } else {
                            val context = viewModel.getApplication<Application>()
                            // An inactive outlet is reported as error 105 with the inactive-QR
                            // string, and a QR Scanned failure event is logged.
                            viewModel.errorData.value = Pair(105, context.getString(R.string.payu_inactive_qr_error))
                            AnalyticsLogger.logEvent(context, "QR Scanned", "failure")
                        }
                    } else {
                        (resultListener.listener as ScannerViewModel).progressData.value = Any()
                    }
                } else {
                    val error = jsonResponse.optString("message")
                    if (!error.isNullOrEmpty()) {
                        resultListener.handleResponse(1, error)
                    }
                    (resultListener.listener as ScannerViewModel).progressData.value = Any()
                }
            } else if (JsonValidator.isValidJson(hashVerifier, bodyText) && response.code == 400) {
                val endTimeMs = System.currentTimeMillis()
                resultListener.handleResponse(
                    response.code,
                    if (JSONObject(
                            bodyText,
                        ).optString("message").isNullOrEmpty()
                    ) {
                        "Something went wrong, please try again"
                    } else {
                        JSONObject(bodyText).optString(
                            "message",
                        )
                    },
                )
            } else {
                // Any other outcome gets the generic message with code 500. That covers a 2xx
                // other than 200, a 3xx, a 4xx other than 400, and a 200 or 400 whose body fails
                // JsonValidator.
                val endTimeMs = System.currentTimeMillis()
                resultListener.handleResponse(
                    500,
                    "Something went wrong, please try again",
                )
            }
        }
    }

}
