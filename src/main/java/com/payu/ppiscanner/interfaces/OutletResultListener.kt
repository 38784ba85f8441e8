/*
 * Result of an outlet lookup, reported without timing.
 */
package com.payu.ppiscanner.interfaces

interface OutletResultListener {
    fun onSuccess(response: Any)
    fun onFailure(errorCode: Int, errorMessage: String)
}
