/*
 * Process-wide mutable holder for the date and authorization header values shared between
 * requests.
 */
package com.payu.ppiscanner.network

object AuthHeaders {
    var date: String? = null
    /**
     * Overwritten by OutletDetailsFetcher on every request; there is no locking, so concurrent
     * requests may see each other's value.
     */
    var authorization: String? = null
}
