/*
 * Request result callbacks that also report elapsed milliseconds.
 */
package com.payu.ppiscanner.interfaces

interface TimedResultListener {
    fun onSuccess(response: Any, timeTaken: Long)
    fun onFailure(errorCode: Int, errorMessage: String, timeTaken: Long)
}
