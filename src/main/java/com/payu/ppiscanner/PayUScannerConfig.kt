package com.payu.ppiscanner

import androidx.annotation.Keep

/**
 * Kept from shrinking so callers can build it by name; only amount is read-only after
 * construction, and key, amount and txnId may all be null.
 */
@Keep
class PayUScannerConfig (

    /**
     * Your merchant key.
     */
    var key: String?,

    /**
     * Whether you are in production or test environment
     */
    var isProduction: Boolean,

    /**
     * Amount of the transaction
     */
    val amount: Double?,

    /**
     * Primary color for the UI elements
     */
    var primaryColor: String? = null,

    /**
     * Base text color for the UI elements
     */
    var baseTextColor: String? = null,

    /**
     * Merchant logo url
     */
    var merchantLogoUrl: String? = null,

    /**
     * Drawable resource to be used as merchant logo
     */
    var merchantLogoDrawable: Int? = null,

    /**
     * Unique identifier for the transaction
     */
    var txnId: String? = null,


)
