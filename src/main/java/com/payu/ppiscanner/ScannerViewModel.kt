/*
 * Turns scanned QR text into an outlet id, then asks the host app to produce a hash for an outlet
 * lookup, and reports every outcome through separate LiveData streams. A valid id passes a
 * connectivity check, then a date header is stored in AuthHeaders and the hash request goes to
 * PayUQRScanner.payUScannerListener together with an OutletDetailsFetcher. The view model passes
 * itself to that fetcher as its OutletResultListener, so results come back through onSuccess and
 * onFailure. Active outlets go to amountDetails or txnDetails depending on the configured amount.
 * Parse failures, fetch failures, inactive outlets, missing network and a missing key each have
 * their own stream.
 */
package com.payu.ppiscanner

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.ppiscanner.constants.APIConstants
import com.payu.ppiscanner.interfaces.OutletResultListener
import com.payu.ppiscanner.model.OutletTxnDetails
import com.payu.ppiscanner.network.ApiContext
import com.payu.ppiscanner.network.AuthHeaders
import com.payu.ppiscanner.network.OutletDetailsFetcher
import com.payu.ppiscanner.utils.ConnectivityChecker
import com.payu.ppiscanner.utils.EventTracker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ScannerViewModel(application: Application) : AndroidViewModel(application), OutletResultListener {
    /**
     * Both this stream and amountDetails carry OutletTxnDetails, and onSuccess fills exactly one
     * of them per response.
     */
    private val _txnDetails = MutableLiveData<OutletTxnDetails>()
    val txnDetails: LiveData<OutletTxnDetails> = _txnDetails

    private val _error = MutableLiveData<Pair<Int, String>>()
    val error: LiveData<Pair<Int, String>> = _error

    /**
     * A fresh Any() is posted each time, so observers only learn that the event happened.
     */
    private val _invalidQR = MutableLiveData<Any>()
    val invalidQR: LiveData<Any> = _invalidQR

    private val _amountDetails = MutableLiveData<OutletTxnDetails>()
    val amountDetails: LiveData<OutletTxnDetails> = _amountDetails

    private val _networkError = MutableLiveData<Any>()
    val networkError: LiveData<Any> = _networkError

    private val _configError = MutableLiveData<String>()
    val configError: LiveData<String> = _configError

    init {
        // A null or empty key is reported once, at construction, but scanning still goes ahead.
        if (PayUQRScanner.scannerConfig.key.isNullOrEmpty()) {
            _configError.value = getApplication<Application>().getString(R.string.payu_key_null_error)
        }
    }

    /**
     * For example, "a=1&outletId=42" splits into "a=1" and "outletId=42", and the second piece
     * gives 42.
     */
    fun handleScanResult(url: String) {
        val queryVariables = url.split("&")
        var outletId: Int? = null
        // A matching piece with no "=" or with a non-integer value throws here and ends the loop;
        // outletId keeps any value found in an earlier piece.
        try {
            for (queryVariable in queryVariables) {
                if (queryVariable.contains("outletId")) {
                    outletId = queryVariable.split("=")[1].toInt()
                }
            }
        } catch (e: Exception) { }
        if (outletId == null) {
            _invalidQR.value = Any()
            EventTracker.logEvent(getApplication(), "QR Scanned", "failure")
        } else {
            EventTracker.logEvent(getApplication(), "QR Scanned", "success")
            fetchOutletDetailsFromPayU(outletId)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun fetchOutletDetailsFromPayU(outletId: Int) {
        // Without a network, no date header is written and no hash is requested.
        if(!ConnectivityChecker.isNetworkAvailable(getApplication())) {
            _networkError.value = Any()
            return
        }

        val apiContext = ApiContext()
        val hashName = "outlet_hash"
        // The formatter below prints in UTC, so the date reads as GMT on any device.
        val timeZone = TimeZone.getTimeZone("UTC")

        // Create a SimpleDateFormat object with the desired format, in English as HTTP dates are
        val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        dateFormat.timeZone = timeZone

        // Format the current date and time
        val formattedDate : String = dateFormat.format(Date())
        // This shared date is set before the headers are built, because hashString reads it back.
        AuthHeaders.date = formattedDate
        val hashAccess = ""

        val headers: HashMap<String, String> = HashMap()
        headers["hashName"] = hashName
        headers["hashString"] = hashAccess + "|" + AuthHeaders.date + "|"

        val outletDetailsFetcher = OutletDetailsFetcher(apiContext, outletId, this)
        // If no listener is registered, the safe call does nothing and no stream is updated.
        PayUQRScanner.payUScannerListener?.generateHash(headers, outletDetailsFetcher)
    }

    override fun onSuccess(response: Any) {
        val txnDetails = response as OutletTxnDetails
        // A null isActive is treated the same as false.
        if (txnDetails.isActive == true) {
            // A configured amount of 150.0 sends the details to amountDetails, while null or 0.0
            // sends them to txnDetails.
            if (PayUQRScanner.scannerConfig.amount != null && PayUQRScanner.scannerConfig.amount != 0.0) {
                _amountDetails.value = txnDetails
            } else {
                _txnDetails.value = txnDetails
            }
        } else {
            // The outlet exists but is not active.
            _error.value = Pair(APIConstants.INACTIVE_QR_ERROR_CODE, getApplication<Application>().getString(R.string.payu_inactive_qr_error))
            EventTracker.logEvent(getApplication(), "QR Scanned", "failure")
        }
    }

    /**
     * Code and message are ignored, so every failure is shown as an invalid QR.
     */
    override fun onFailure(code: Int, message: String) {
        _invalidQR.value = Any()
    }
}
