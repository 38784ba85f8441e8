/*
 * Names the two kinds of QR scan failure that are reported.
 */
package com.payu.ppiscanner.model

enum class QRErrorType {
    INVALID_QR,
    INTERNET_ISSUE,
}
