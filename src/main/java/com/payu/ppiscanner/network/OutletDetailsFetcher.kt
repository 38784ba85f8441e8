/*
 * Fetches one outlet's details once a request hash is ready. onHashGenerated builds a GET config
 * for the production or UAT outlet URL, with the outlet id as the "id" query parameter. It signs
 * the request with an HMAC authorization header built from the merchant key and the hash, and
 * records that header in AuthHeaders. OutletDetailsCallback then checks the JSON "status" field,
 * parses the outlet through ApiContext and reports to the OutletResultListener, dropping the
 * timing.
 */
package com.payu.ppiscanner.network

import com.payu.ppiscanner.PayUQRScanner
import com.payu.ppiscanner.constants.APIConstants
import com.payu.ppiscanner.constants.PayUScannerErrorConstants
import com.payu.ppiscanner.constants.PayuScannerConstants
import com.payu.ppiscanner.interfaces.OutletResultListener
import com.payu.ppiscanner.interfaces.ScannerHashGeneratedListener
import com.payu.ppiscanner.interfaces.TimedResultListener
import org.json.JSONObject

class OutletDetailsFetcher(private val apiContext: ApiContext, private val outletId: Any, private val listener: OutletResultListener) : ScannerHashGeneratedListener {
    override fun onHashGenerated(hash: HashMap<String, String>) {

        val config = RequestConfig().apply {
            val paramsMap = hashMapOf<String, Any>(
                APIConstants.GET_OUTLET_API_QUERY_PARAM to (outletId as Int).toString()
            )
            url     = if (PayUQRScanner.scannerConfig.isProduction) APIConstants.FEBE_BASE_URL + APIConstants.OUTLET_DETAIL_API_PATH else APIConstants.UAT_FEBE_BASE_URL + APIConstants.OUTLET_DETAIL_API_PATH
            params  = paramsMap
            headers = HashMap<String, String?>().apply {
                // Sends whatever AuthHeaders.date holds at this moment; if it is null, the
                // executor's !! on header values throws.
                put(APIConstants.DATE, AuthHeaders.date)
                put(APIConstants.PAYU_CONTENT_TYPE, APIConstants.APPLICATION_JSON)
                // This produces hmac username="<key>", algorithm="sha512", headers="date",
                // signature="<hash>". A missing OUTLET_HASH entry is appended as the text "null".
                AuthHeaders.authorization = APIConstants.AUTH_HEADER_PARAM_1.plus(PayUQRScanner.scannerConfig.key).plus(APIConstants.AUTH_HEADER_PARAM_2).plus(hash[PayuScannerConstants.OUTLET_HASH]).plus("\"")
                put(APIConstants.AUTHORIZATION, AuthHeaders.authorization)
            }
            contentType = APIConstants.APPLICATION_JSON
        }
        HttpRequestExecutor().execute(APIConstants.HTTP_REQUEST_TYPE_GET, config, OutletDetailsCallback(apiContext, listener))

    }

    class OutletDetailsCallback(private val apiContext: ApiContext, private val listener: OutletResultListener) : TimedResultListener  {

        /**
         * The body has already passed the executor's JSON-object check. A missing or non-integer
         * "status" throws JSONException here on the main thread. Status 1 counts as success, but a
         * reply without a usable "result" is still reported as a failure.
         */
        override fun onSuccess(response: Any, timeTaken: Long) {
            val json = JSONObject(response.toString())
            val status  = json.getInt(APIConstants.STATUS)
            if (status == PayUScannerErrorConstants.SDK_RESPONSE_STATUS_CODE_1) {
                val result = apiContext.parseOutlet(json)
                if (result != null)
                    listener.onSuccess(result)
                else listener.onFailure(PayUScannerErrorConstants.SDK_RESPONSE_STATUS_CODE_1,PayUScannerErrorConstants.SOMETHING_WENT_WRONG_ERROR_MESSAGE)
            } else {
                // Any other status is reported as code 1 with the server's "message", or the
                // generic message when that field is empty.
                val message = json.optString(APIConstants.OUTLET_INFO_ERROR_MESSAGE).takeIf { it.isNotEmpty() } ?: PayUScannerErrorConstants.SOMETHING_WENT_WRONG_ERROR_MESSAGE
                listener.onFailure(PayUScannerErrorConstants.SDK_RESPONSE_STATUS_CODE_1, message)
            }
        }
        /**
         * Forwards the executor's code and message unchanged and drops the elapsed time.
         */
        override fun onFailure(errorCode: Int, errorMessage: String, timeTaken: Long) {
            listener.onFailure(errorCode, errorMessage)
        }
    }


}
