/*
 * Turns the hash map the host app produced into an authenticated GET request for one outlet's
 * details. The request is sent asynchronously with OkHttp. The map's outlet_hash becomes the HMAC
 * signature in the authorization header, and the configured key becomes the username. The endpoint
 * is the production or test URL, chosen by scannerConfig.isProduction. Early exits and the final
 * response all report through a NetworkRequestHandler built around the scanner view model.
 * OutletResponseCallback then takes over the reply.
 */
package com.payu.ppiscanner.network

import com.payu.ppiscanner.PayUQRScanner
import com.payu.ppiscanner.ScannerViewModel
import com.payu.ppiscanner.interfaces.Callback
import com.payu.ppiscanner.interfaces.ScannerHashGeneratedListener
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

internal class OutletHashRequestListener(
    private val repository: NetworkConfig,
    private val outletId: Int?,
    viewModel: ScannerViewModel,
) : ScannerHashGeneratedListener {

    private val callback: Callback = viewModel

    override fun onHashGenerated(hash: HashMap<String, String>) {
        val params = HashMap<String, String?>()
        // outletId must be non-null at this point, because the !! throws NullPointerException
        // otherwise. It becomes the only query parameter.
        params["id"] = outletId!!.toString()
        val isProd = PayUQRScanner.scannerConfig.isProduction
        val baseUrl = if (isProd) "https://info.scanner.example/api/v1/outlet" else "https://pp22api.scanner.example/api/v1/outlet"
        // If the map has no outlet_hash entry, this is null and the string template writes the
        // word null as the signature.
        val outletHash = hash["outlet_hash"]
        val headers = HashMap<String, String>()
        // The date the host signed: the view model stores it before asking for the hash.
        headers["date"] = AuthHeaders.date.orEmpty()
        headers["Content-Type"] = "application/json"
        val authHeader = "hmac username=\"${PayUQRScanner.scannerConfig.key}\", algorithm=\"sha512\", headers=\"date\", signature=\"$outletHash\""
        headers["authorization"] = authHeader
        val validator = JsonValidator()
        val httpMethod = "GET"
        // The early-exit branches below and OutletResponseCallback all report through this one
        // handler, which wraps the view model as its callback.
        val requestHandler = NetworkRequestHandler(repository, callback)
        val startTime: Long = System.currentTimeMillis()
        if ("GET" == "POST") {
            System.currentTimeMillis()
            requestHandler.handleResponse(
                1,
                "Request body missing"
            )
            return
        }
        if (baseUrl.isEmpty()) {
            System.currentTimeMillis()
            requestHandler.handleResponse(
                1,
                "API endpoint path missing"
            )
            return
        }
        val mediaType: MediaType = "application/json".toMediaType()
        // A new client is built on every call, with 10-second connect, write and read limits. A
        // timeout reaches OutletResponseCallback.onFailure as an IOException, which yields the
        // generic retry message.
        val client = OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .build()
        val requestBuilder = Request.Builder().addHeader("accept", "application/json")
        if (httpMethod == "POST") {
            val body = "".toRequestBody(mediaType)
            requestBuilder.post(body)
            requestBuilder.url(baseUrl)
        } else {
            var queryString = ""
            // Worked example: params {id=42} builds "id=42&", and dropLast(1) strips the trailing
            // ampersand to give "?id=42". Keys and values are appended without URL encoding.
            for ((key, value) in params) {
                val keyValue = "$key=$value&"
                queryString += keyValue
            }
            requestBuilder.url(baseUrl + "?" + queryString.dropLast(1))
        }
        // Caller headers are added after the accept header, so the request carries date,
        // Content-Type and authorization as well.
        for ((key, value) in headers) {
            requestBuilder.addHeader(key, value)
        }
        // enqueue returns at once. The reply is handled on an OkHttp worker thread, which posts
        // the real work to the main thread.
        client.newCall(requestBuilder.build()).enqueue(
            OutletResponseCallback(
                requestHandler,
                startTime,
                validator,
            ),
        )
    }

}
