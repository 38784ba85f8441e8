/*
 * Turns any network reply into a fresh event object posted on the scanner view model's
 * responseEvent.
 */
package com.payu.ppiscanner.network;

import com.payu.ppiscanner.ScannerViewModel;
import com.payu.ppiscanner.interfaces.ScannerContract;

public final class NetworkRequestHandler {

    public final NetworkConfig client;
    public final ScannerContract listener;

    public NetworkRequestHandler(NetworkConfig client, ScannerContract listener) {
        this.client = client;
        this.listener = listener;
    }

    /**
     * statusCode and response are never read; the listener must be a ScannerViewModel, or the cast
     * throws ClassCastException.
     */
    public final void handleResponse(int statusCode, String response) {
        // Notify the view model regardless of status or body
        ((ScannerViewModel) listener).responseEvent.setValue(new Object());
    }

}
