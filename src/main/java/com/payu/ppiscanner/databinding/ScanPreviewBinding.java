/*
 * Holds direct references to the views of a camera scan screen: a CameraX preview surface, a
 * status label and a progress bar, all under one ConstraintLayout root that getRoot returns for
 * use as the screen's content view.
 */
package com.payu.ppiscanner.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ScanPreviewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * CameraX view that shows the live camera feed; a Preview use case must be given its surface
     * provider before any frames appear.
     */
    @NonNull
    public final PreviewView previewView;

    public ScanPreviewBinding(@NonNull ConstraintLayout root,
        @NonNull ConstraintLayout cameraContainer, @NonNull ScanContainerBinding diagnosticOverlay,
        @NonNull TextView statusText, @NonNull TextView statusBanner, @NonNull TextView errorText,
        @NonNull ProgressBar progressBar, @NonNull PreviewView previewView,
        @NonNull View frameGuide) {
        this.root = root;
        this.statusText = statusText;
        this.progressBar = progressBar;
        this.previewView = previewView;
    }

    @NonNull
    public View getRoot() {
        // Returns the outer ConstraintLayout that contains the other views.
        return root;
    }
}
