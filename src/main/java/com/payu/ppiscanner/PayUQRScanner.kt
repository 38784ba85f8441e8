package com.payu.ppiscanner

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.payu.ppiscanner.interfaces.PayUScannerListener

@Keep
object PayUQRScanner {

    /**
     * Reading this before openScannerActivity has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var scannerConfig: PayUScannerConfig

    /** False in a process that never ran openScannerActivity, such as one restarted after process death. */
    internal fun hasScannerConfig() = ::scannerConfig.isInitialized

    /**
     * The listener and config are stored before the activity starts because ScanQRActivity can
     * only reach them through this object; a second call replaces both for any scan already open.
     */
    fun openScannerActivity(context: Context, scannerConfig: PayUScannerConfig ,callback: PayUScannerListener) {
        payUScannerListener = callback
        PayUQRScanner.scannerConfig = scannerConfig
        context.startActivity(Intent(context, ScanQRActivity::class.java))
    }

    internal var payUScannerListener: PayUScannerListener? = null
}
