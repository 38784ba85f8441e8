/*
 * Fills an error bottom sheet for the given QRErrorType and routes its two buttons to a
 * ScannerController. onViewAction looks up the views and sets the icon and texts for an invalid QR
 * code or a network problem. It then binds retry to start and close to close, and both handlers
 * dismiss the sheet first.
 */
package com.payu.ppiscanner.bottomsheet;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.payu.ppiscanner.R;
import com.payu.ppiscanner.interfaces.ScannerController;
import com.payu.ppiscanner.model.QRErrorType;
import com.payu.ppiscanner.widgets.ScannerBottomSheet;
import com.payu.ppiscanner.widgets.WidgetCallback;

public final class ErrorBottomSheet implements WidgetCallback {

    public final QRErrorType errorType;

    /**
     * Must be assigned before either button is tapped, because both handlers call it without a
     * null check.
     */
    public ScannerController listener;
    public Button retryButton;
    public ImageView closeButton;
    public ImageView errorIcon;
    public TextView titleView;
    public TextView subtitleView;

    public ErrorBottomSheet(FragmentManager fragmentManager, QRErrorType errorType) {
        this.errorType = errorType;
    }

    public static final void onRetryClicked(ScannerBottomSheet sheet, ErrorBottomSheet errorBottomSheet, View view) {
        // dismissAllowingStateLoss lets the dismissal go through even after the host's state has
        // been saved. The controller then restarts the camera.
        sheet.dismissAllowingStateLoss();
        errorBottomSheet.listener.start();
    }

    public static final void onCloseClicked(ScannerBottomSheet sheet, ErrorBottomSheet errorBottomSheet, View view) {
        // The sheet is dismissed before the controller's close, which for the controllers shown
        // finishes the activity.
        sheet.dismissAllowingStateLoss();
        errorBottomSheet.listener.close();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onViewAction(View view, ScannerBottomSheet scannerBottomSheet) {
        this.retryButton = view.findViewById(R.id.btn_scan_again);
        this.closeButton = view.findViewById(R.id.iv_payu_qr_bottomsheet_close);
        this.errorIcon = view.findViewById(R.id.iv_error_icon);
        this.titleView = view.findViewById(R.id.tv_error_title);
        this.subtitleView = view.findViewById(R.id.tv_error_subtitle);
        // Any other error type keeps the icon and texts that the layout defines.
        if (this.errorType == QRErrorType.INVALID_QR) {
            this.errorIcon.setImageResource(R.drawable.ic_warning);
            this.titleView.setText(view.getContext().getString(R.string.payu_invalid_qr));
            this.subtitleView.setText(view.getContext().getString(R.string.payu_invalid_qr_subtitle));
        } else if (this.errorType == QRErrorType.INTERNET_ISSUE) {
            this.errorIcon.setImageResource(R.drawable.ic_network_issue);
            this.titleView.setText(view.getContext().getString(R.string.payu_network_error));
            this.subtitleView.setText(view.getContext().getString(R.string.payu_network_error_subtitle));
        }

        // bindListeners reads retryButton and closeButton, so it must run after the lookups above.
        bindListeners(scannerBottomSheet);
    }

    public final void bindListeners(final ScannerBottomSheet sheet) {
        this.retryButton.setOnClickListener(view -> onRetryClicked(sheet, this, view));
        this.closeButton.setOnClickListener(view -> onCloseClicked(sheet, this, view));
    }
}
