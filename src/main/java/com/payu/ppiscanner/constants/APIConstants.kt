/*
 * Constant strings and numbers for building the outlet-lookup HTTP request and reading its reply:
 * content types, header names, pieces of the HMAC authorization header, the base URLs and path,
 * JSON field keys and the status codes that HttpRequestExecutor and OutletDetailsFetcher branch
 * on.
 */
package com.payu.ppiscanner.constants

import androidx.annotation.Keep

@Keep
class APIConstants {
    @Keep
    companion object {
        const val APPLICATION_JSON = "application/json"
        const val UTC = "UTC"
        /**
         * SimpleDateFormat pattern with a literal GMT suffix, so the formatter it feeds must be
         * set to the UTC zone above for the text to be correct.
         */
        const val V2_API_TIME_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'"
        const val PIPE_SEPARATOR = "|"
        const val DATE = "date"
        const val PAYU_CONTENT_TYPE = "Content-Type"
        /**
         * OutletDetailsFetcher builds the header as this, then the merchant key, then
         * AUTH_HEADER_PARAM_2, then the outlet hash, then a closing quote.
         */
        const val AUTH_HEADER_PARAM_1 = "hmac username=\""
        const val AUTH_HEADER_PARAM_2 = "\", algorithm=\"sha512\", headers=\"date\", signature=\""
        const val AUTHORIZATION = "authorization"
        const val APPLICATION_FORM_URL_ENCODED     = "application/x-www-form-urlencoded"
        const val FEBE_BASE_URL                    = "https://info.scanner.example/"
        const val UAT_FEBE_BASE_URL                = "https://pp22api.scanner.example/"
        const val OUTLET_DETAIL_API_PATH           = "api/v1/outlet"
        const val HTTP_REQUEST_TYPE_GET            = "GET"
        const val HTTP_REQUEST_TYPE_POST           = "POST"
        const val HEADER_ACCEPT                    = "accept"
        const val STATUS                           = "status"
        const val OUTLET_INFO_RESULT               = "result"
        /**
         * These OUTLET_INFO keys name the fields ApiContext.parseOutlet reads from the "result"
         * object.
         */
        const val OUTLET_INFO_ID                   = "id"
        const val OUTLET_INFO_MERCHANT_ID          = "merchantId"
        const val OUTLET_INFO_OUTLET_NAME          = "outletName"
        const val OUTLET_INFO_IS_ACTIVE            = "isActive"
        const val OUTLET_INFO_ERROR_MESSAGE        = "message"
        const val INACTIVE_QR_ERROR_CODE           = 105
        const val GET_OUTLET_API_QUERY_PARAM       = "id"
        /**
         * HttpRequestExecutor treats only 200 as success and reads a message only from a 400 body;
         * other codes get generic errors.
         */
        const val SUCCESS_API_CODE                 = 200
        const val BAD_REQUEST_API_CODE             = 400
        const val CTID1                            = "YOUR_CT_ID_1"
        const val CTID2                            = "YOUR_CT_ID_2"
        const val CTID3                            = "YOUR_CT_ID_3"
        const val CTPASS1                          = "YOUR_CT_PASS_1"
        const val CTPASS2                          = "YOUR_CT_PASS_2"
        const val CTPASS3 = "YOUR_CT_PASS_3"
    }
}
