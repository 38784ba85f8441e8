/*
 * Callbacks for when the scanner starts and stops.
 */
package com.payu.ppiscanner.interfaces

interface ScannerLifecycleListener {
    fun onStart()
    fun onStop()
}
