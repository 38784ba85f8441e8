/*
 * Callback for amount changes and for clearing the amount.
 */
package com.payu.ppiscanner.interfaces

interface AmountListener {
    fun onAmountChanged(amount: Double)
    fun onReset()
}
