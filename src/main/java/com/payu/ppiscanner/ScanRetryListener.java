/*
 * Acts as the ScannerController that a sheet calls on retry or dismissal. close ends the activity,
 * while start makes the preview view visible and asks the activity to restart the camera.
 */
package com.payu.ppiscanner;

import android.view.View;

import com.payu.ppiscanner.interfaces.ScannerController;

public final class ScanRetryListener implements ScannerController {

    public final ScanQRActivity activity;

    public ScanRetryListener(ScanQRActivity scanQRActivity) {
        this.activity = scanQRActivity;
    }

    @Override
    public final void close() {
        this.activity.finish();
    }

    @Override
    public final void start() {
        // The activity's binding is read directly, so it must already be inflated when start is
        // called.
        this.activity.binding.previewView.setVisibility(View.VISIBLE);
        this.activity.startCamera();
    }
}
