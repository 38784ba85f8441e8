/*
 * Sends one asynchronous HTTP request with OkHttp and reports the result to a TimedResultListener,
 * along with the milliseconds since execute was called. execute checks the method and URL, builds
 * a client with 10-second timeouts, adds the accept header, the query string and the caller's
 * headers, then enqueues the call. HttpCallback reads the body on OkHttp's thread and posts to the
 * main looper, so network results reach the listener on the main thread. Input errors are reported
 * at once, on the caller's thread.
 */
package com.payu.ppiscanner.network

import com.payu.ppiscanner.constants.APIConstants
import com.payu.ppiscanner.constants.PayUScannerErrorConstants
import com.payu.ppiscanner.constants.PayuScannerConstants
import com.payu.ppiscanner.interfaces.TimedResultListener
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class HttpRequestExecutor {
    /**
     * Holds the most recently enqueued call; it is written here and not read.
     */
    private var currentCall: Call? = null
    fun execute(method: String, config: RequestConfig, callback: TimedResultListener) {
        val startTime = System.currentTimeMillis()

        // Every POST is rejected before any network work, so only GET requests reach OkHttp.
        if (method == APIConstants.HTTP_REQUEST_TYPE_POST) {
            callback.onFailure(
                PayUScannerErrorConstants.SDK_RESPONSE_STATUS_CODE_1,
                PayUScannerErrorConstants.REQUEST_BODY_CANNOT_BE_NULL,
                System.currentTimeMillis() - startTime
            )
            return
        }

        // The return inside this inline apply exits execute itself, so a null or empty URL stops
        // before a client is built.
        val url = config.url.apply {
            if (isNullOrEmpty()) {
                callback.onFailure(
                    PayUScannerErrorConstants.SDK_RESPONSE_STATUS_CODE_1,
                    PayUScannerErrorConstants.REST_API_PATH_CANNOT_BE_NULL,
                    System.currentTimeMillis() - startTime
                )
                return
            }
        }

        // A new client is built on each call.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        // Throws IllegalArgumentException if contentType is not a valid media type; the default
        // form-encoded type is valid.
        val mediaType = config.contentType.toMediaType()

        val requestBuilder = Request.Builder()
            .addHeader(APIConstants.HEADER_ACCEPT, APIConstants.APPLICATION_JSON)

        when (method) {
            APIConstants.HTTP_REQUEST_TYPE_POST -> {
                requestBuilder.post(PayuScannerConstants.EMPTY_STRING.toRequestBody(mediaType)).url(url!!)
            }
            else -> {
                // Each pair is appended as "key=value&" and dropLast removes the trailing
                // ampersand. For example, {id=42} gives "id=42&", which becomes "url?id=42". With
                // null or empty params the URL ends in a bare "?". Values are inserted as given,
                // without encoding.
                var paramsString = PayuScannerConstants.EMPTY_STRING
                config.params?.forEach { (key, value) ->
                    paramsString += "$key=$value&"
                }
                requestBuilder.url("$url?${paramsString.dropLast(1)}")
            }
        }

        // Every header value must be non-null; a null value throws NullPointerException from
        // execute before anything is sent.
        config.headers?.forEach { (key, value) -> requestBuilder.addHeader(key, value!!) }
        currentCall = client.newCall(requestBuilder.build())
        currentCall?.enqueue(HttpCallback(callback, startTime, this))
    }

    /**
     * Moves OkHttp results onto the main thread. It keeps the start time so every branch can
     * report elapsed time.
     */
    class HttpCallback(private val listener: TimedResultListener, private val startTime: Long, private val executor: HttpRequestExecutor) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            // Connection, timeout and I/O errors all become the same generic code 1 failure.
            Handler(Looper.getMainLooper()).post {
                notifyFailure(listener, startTime)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read here on OkHttp's worker thread, because it can be consumed only
            // once and reading it is blocking I/O; the main-thread handler gets only the string.
            val bodyString = response.body?.string()
            Handler(Looper.getMainLooper()).post {
                handleResponse(response, listener, startTime, executor, bodyString)
            }
        }

        private fun notifyFailure(listener: TimedResultListener, startTime: Long) {
            listener.onFailure(
                PayUScannerErrorConstants.SDK_RESPONSE_STATUS_CODE_1,
                PayUScannerErrorConstants.SOMETHING_WENT_WRONG_ERROR_MESSAGE,
                System.currentTimeMillis() - startTime
            )
        }

        private fun handleResponse(
            response: Response,
            listener: TimedResultListener,
            startTime: Long,
            executor: HttpRequestExecutor,
            bodyString: String?
        ) {
            // Order matters: 504 must be checked before the >= 500 branch, or it would be reported
            // as 500. For example, 504 gives "Gateway timeout." and 503 gives code 500. A 200 or
            // 400 reply counts only if its body is a JSON object; anything else, such as 200 with
            // plain text or 404, falls to the generic 500 failure.
            when {
                response.code == PayUScannerErrorConstants.GATEWAY_TIMEOUT_ERROR_CODE -> {
                    listener.onFailure(PayUScannerErrorConstants.GATEWAY_TIMEOUT_ERROR_CODE, PayUScannerErrorConstants.GATEWAY_TIMEOUT_ERROR_MESSAGE, System.currentTimeMillis() - startTime)
                }
                response.code >= PayUScannerErrorConstants.SOMETHING_WENT_WRONG_ERROR_CODE -> {
                    listener.onFailure(PayUScannerErrorConstants.SOMETHING_WENT_WRONG_ERROR_CODE, PayUScannerErrorConstants.SOMETHING_WENT_WRONG_ERROR_MESSAGE, System.currentTimeMillis() - startTime)
                }
                executor.isValidJson(bodyString) && response.code == APIConstants.SUCCESS_API_CODE -> {
                    val responseBody = bodyString.takeIf { it.isNullOrEmpty().not() } ?: PayuScannerConstants.EMPTY_STRING
                    listener.onSuccess(responseBody, System.currentTimeMillis() - startTime)
                }
                // A 400 reply passes its own code and its "message" field, or the generic message
                // when that field is missing or empty.
                executor.isValidJson(bodyString) && response.code == APIConstants.BAD_REQUEST_API_CODE -> {
                    listener.onFailure(
                        response.code,
                        if (JSONObject(bodyString!!).optString(APIConstants.OUTLET_INFO_ERROR_MESSAGE).isNullOrEmpty()) PayUScannerErrorConstants.SOMETHING_WENT_WRONG_ERROR_MESSAGE
                        else JSONObject(bodyString).optString(APIConstants.OUTLET_INFO_ERROR_MESSAGE),
                        System.currentTimeMillis() - startTime
                    )
                }
                else -> {
                    listener.onFailure(PayUScannerErrorConstants.SOMETHING_WENT_WRONG_ERROR_CODE, PayUScannerErrorConstants.SOMETHING_WENT_WRONG_ERROR_MESSAGE, System.currentTimeMillis() - startTime)
                }
            }
        }
    }

    /**
     * True only when the text parses as a JSON object. Null makes the !! throw, which is caught
     * and gives false, and a JSON array also gives false.
     */
    private fun isValidJson(json: String?) : Boolean = try {
        JSONObject(json!!)
        true
    } catch (e: Exception) {
        false
    }
}
