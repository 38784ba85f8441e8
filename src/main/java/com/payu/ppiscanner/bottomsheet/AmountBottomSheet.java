/*
 * Drives the amount entry bottom sheet. onViewAction looks up the views, shows the merchant logo
 * and name, applies the configured colors, resets the field to a disabled state and binds the
 * listeners. AmountTextWatcher then toggles the proceed button as the user types. Proceed stores a
 * valid amount in the session's transaction details, reports them to the global scanner listener
 * and finishes the activity. Close finishes the activity without reporting anything.
 */
package com.payu.ppiscanner.bottomsheet;

import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.payu.assetprovider.AssetManager;
import com.payu.ppiscanner.PayUQRScanner;
import com.payu.ppiscanner.R;
import com.payu.ppiscanner.ScanSession;
import com.payu.ppiscanner.interfaces.PayUScannerListener;
import com.payu.ppiscanner.utils.ColorValidator;
import com.payu.ppiscanner.utils.DecimalInputFilter;
import com.payu.ppiscanner.utils.ViewUtils;
import com.payu.ppiscanner.widgets.ScannerBottomSheet;
import com.payu.ppiscanner.widgets.WidgetCallback;

import kotlin.text.StringsKt;

public final class AmountBottomSheet implements WidgetCallback, View.OnFocusChangeListener {

    /**
     * Set from outside before the sheet's buttons are used. Both click handlers dereference it
     * without a null check.
     */
    public ScanSession sessionParams;
    public String merchantName;
    /**
     * logoUrl takes precedence over logoResId when the logo source is chosen. With neither set,
     * the logo view is hidden.
     */
    public String logoUrl;
    public Integer logoResId;

    public EditText amountInput;
    public TextView merchantNameView;

    public ImageView merchantLogoView;
    public TextView errorView;
    public Button proceedButton;
    public ImageView closeButton;

    public AmountBottomSheet(FragmentManager fragmentManager) {
    }

    /**
     * The sheet is dismissed first, whatever the input. The amount is then checked again, so an
     * invalid entry only closes the sheet and leaves the activity open. A valid "250" is stored as
     * 250.0 on the transaction details before they are reported.
     */
    public static final void onProceedClicked(ScannerBottomSheet sheet, AmountBottomSheet amountBottomSheet, View view) {
        sheet.dismiss();
        Double amount = StringsKt.toDoubleOrNull(amountBottomSheet.amountInput.getText().toString());
        if (amount != null && amount >= 1.0d) {
            ScanSession sessionParams = amountBottomSheet.sessionParams;
            double parsedAmount = Double.parseDouble(amountBottomSheet.amountInput.getText().toString());
            sessionParams.txnDetails.setAmount(parsedAmount);
            PayUScannerListener payUScannerListener = PayUQRScanner.INSTANCE.getPayUScannerListener$android_qr_scanner_release();
            // With no listener registered, the activity still finishes and the amount is not
            // reported to anyone.
            if (payUScannerListener != null) {
                payUScannerListener.onSuccess(sessionParams.txnDetails);
            }
            sessionParams.activity.finish();
        }
    }

    public static final void onCloseClicked(AmountBottomSheet amountBottomSheet, View view) {
        amountBottomSheet.sessionParams.activity.finish();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onViewAction(View view, ScannerBottomSheet scannerBottomSheet) {
        // The view fields are filled only here, so bindListeners and AmountTextWatcher rely on
        // this method having run first.
        this.merchantNameView = view.findViewById(R.id.tv_merchant_name);
        this.merchantLogoView = view.findViewById(R.id.iv_payu_qr_merchant_logo);
        this.amountInput = view.findViewById(R.id.et_payu_qr_bottomsheet_amount);
        this.closeButton = view.findViewById(R.id.iv_payu_qr_bottomsheet_close);
        this.errorView = view.findViewById(R.id.tv_payu_qr_bottomsheet_error);
        this.proceedButton = view.findViewById(R.id.btn_payu_qr_bottomsheet_proceedtopay);
        this.amountInput.setOnFocusChangeListener(this);
        if (this.logoUrl != null) {
            // The logo loads asynchronously, and MerchantLogoCallback sets it when the bitmap
            // arrives.
            AssetManager.Companion.getInstance(this.merchantLogoView.getContext()).getBitmapFromURL(this.logoUrl, new MerchantLogoCallback(this));
        } else if (this.logoResId != null) {
            this.merchantLogoView.setImageResource(this.logoResId.intValue());
        } else {
            this.merchantLogoView.setVisibility(View.GONE);
        }
        String merchantName = this.merchantName;
        if (merchantName != null) {
            this.merchantNameView.setText(merchantName);
        }
        PayUQRScanner payUQRScanner = PayUQRScanner.INSTANCE;
        // The button tint uses the configured primary color, with a default color resource passed
        // alongside it.
        ViewUtils.applyButtonTint(this.proceedButton.getContext(), this.proceedButton, payUQRScanner.getScannerConfig$android_qr_scanner_release().getPrimaryColor(), R.color.payu_color_25272C);
        String baseTextColor = payUQRScanner.getScannerConfig$android_qr_scanner_release().getBaseTextColor();
        // Only apply the configured text color when it is a valid color code and the button has text
        if (baseTextColor != null && baseTextColor.length() != 0 && this.proceedButton != null
                && this.proceedButton.getText() != null && this.proceedButton.getText().length() != 0
                && ColorValidator.COLOR_PATTERN.matcher(baseTextColor).matches()) {
            this.proceedButton.setTextColor(Color.parseColor(baseTextColor));
        }
        // Starts in the neutral state: no error, the default border and a disabled proceed button,
        // which stays disabled until the watcher sees a valid amount.
        this.errorView.setText("");
        ViewUtils.applyStrokeColor(this.amountInput.getContext(), this.amountInput, R.color.payu_color_25272C);
        this.errorView.setVisibility(View.GONE);
        ViewUtils.disableButton(this.proceedButton);
        // Replaces any existing filters on the field with a single DecimalInputFilter.
        this.amountInput.setFilters(new InputFilter[]{new DecimalInputFilter()});
        bindListeners(scannerBottomSheet);
        // Focus is requested last, after the listeners are bound. The focus change listener does
        // nothing.
        this.amountInput.requestFocus();
    }

    /**
     * Each call adds another text watcher, because addTextChangedListener appends to the field's
     * watchers while setOnClickListener replaces the previous click listener.
     */
    public final void bindListeners(final ScannerBottomSheet sheet) {
        this.amountInput.addTextChangedListener(new AmountTextWatcher(this));
        this.proceedButton.setOnClickListener(view -> onProceedClicked(sheet, this, view));
        this.closeButton.setOnClickListener(view -> onCloseClicked(this, view));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
