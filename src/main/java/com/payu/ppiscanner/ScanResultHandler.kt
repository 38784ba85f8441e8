/*
 * Adapts a String listener into a nullable-String function, forwarding only non-null scan values.
 */
package com.payu.ppiscanner

class ScanResultHandler(private val listener: (String) -> Unit) : Function1<String?, Unit> {

    override fun invoke(url: String?) {

        if (url != null) {
            println("BarcodeScanner url$url")
            listener(url)
        }
    }

}
