/*
 * Wraps a single LinearLayout in the ViewBinding interface, exposing it both as a public field and
 * as the binding root.
 */
package com.payu.ppiscanner.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ScanContainerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    public ScanContainerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public View getRoot() {
        // Returns the same instance held in the public field.
        return rootView;
    }
}
