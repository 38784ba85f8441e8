/*
 * Declares the callbacks a host app implements to receive the scanned outlet details or an error
 * code, and to compute request hashes.
 */
package com.payu.ppiscanner.interfaces

import androidx.annotation.Keep
import com.payu.ppiscanner.model.OutletTxnDetails

@Keep
interface PayUScannerListener {

    fun onSuccess(result: OutletTxnDetails)

    fun onFailure(errorCode: Int, errorMessage: String)

    fun generateHash(map: HashMap<String, String>, scannerHashGeneratedListener: ScannerHashGeneratedListener)

}
