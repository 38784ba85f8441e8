/*
 * Callbacks from ScannerBottomSheet for a view action and for dismissal.
 */
package com.payu.ppiscanner.widgets;

import android.view.View;

public interface WidgetCallback {

    void onViewAction(View view, ScannerBottomSheet bottomSheet);

    void onDismiss();
}
