/*
 * Lets a bottom sheet control the scanning activity through ScannerController. close finishes the
 * activity, and start shows the camera preview again and then restarts the camera.
 */
package com.payu.ppiscanner;

import android.view.View;

import com.payu.ppiscanner.interfaces.ScannerController;

public final class ScanResumeListener implements ScannerController {

    public final ScanQRActivity activity;

    public ScanResumeListener(ScanQRActivity scanQRActivity) {
        this.activity = scanQRActivity;
    }

    @Override
    public final void close() {
        this.activity.finish();
    }

    @Override
    public final void start() {
        // Visibility is restored before startCamera so frames show as soon as the camera runs.
        this.activity.binding.previewView.setVisibility(View.VISIBLE);
        this.activity.startCamera();
    }
}
