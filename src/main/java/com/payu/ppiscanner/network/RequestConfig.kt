package com.payu.ppiscanner.network

import com.payu.ppiscanner.constants.APIConstants

/**
 * Mutable request description read by HttpRequestExecutor.execute.
 */
class RequestConfig {
    var url: String? = null
    /**
     * Defaults to form encoding; callers that send JSON must override it, as OutletDetailsFetcher
     * does.
     */
    var contentType: String = APIConstants.APPLICATION_FORM_URL_ENCODED
    /**
     * Values may be null by type, but execute throws on a null value.
     */
    var headers: HashMap<String, String?>? = null
    var params: HashMap<String, Any>? = null
}
