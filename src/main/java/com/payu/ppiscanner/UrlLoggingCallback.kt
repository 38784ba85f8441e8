/*
 * Prints each non-null decoded value and then forwards it to the wrapped callback, while null
 * values are dropped.
 */
package com.payu.ppiscanner

internal class UrlLoggingCallback(private val callback: (String) -> Unit) : (String?) -> Unit {

    override fun invoke(rawValue: String?) {

        if (rawValue != null) {
            println("BarcodeScanner url${rawValue}")
            callback(rawValue)
        }

    }
}
