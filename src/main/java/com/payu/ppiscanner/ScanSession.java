/*
 * Carries the scanning activity together with its transaction details, so a sheet can set the
 * amount and then finish the activity.
 */
package com.payu.ppiscanner;

import com.payu.ppiscanner.model.OutletTxnDetails;

public final class ScanSession {

    public final ScanQRActivity activity;

    public final OutletTxnDetails txnDetails;

    public ScanSession(ScanQRActivity activity, OutletTxnDetails outletTxnDetails) {
        this.txnDetails = outletTxnDetails;
        this.activity = activity;
    }
}
