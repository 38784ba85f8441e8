/*
 * Validates the amount field after every edit and updates the sheet's error text, field border and
 * proceed button to match. The entered text must parse as a double of at least 1. Valid input
 * clears the error and enables the button; any other input shows the error and disables the
 * button.
 */
package com.payu.ppiscanner.bottomsheet;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.payu.ppiscanner.R;
import com.payu.ppiscanner.utils.ViewUtils;

import kotlin.text.StringsKt;

public final class AmountTextWatcher implements TextWatcher {

    public final AmountBottomSheet sheet;

    public AmountTextWatcher(AmountBottomSheet amountBottomSheet) {
        this.sheet = amountBottomSheet;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is parsed twice, and the short-circuit skips the unboxing when parsing fails.
        // For example, "0.5" parses but is below 1 and "abc" yields null, so both are invalid,
        // while "12.50" passes.
        boolean isValidAmount = StringsKt.toDoubleOrNull(this.sheet.amountInput.getText().toString()) != null && StringsKt.toDoubleOrNull(this.sheet.amountInput.getText().toString()).doubleValue() >= 1.0d;
        if (!isValidAmount) {
            this.sheet.errorView.setText("Invalid Amount");
            ViewUtils.applyStrokeColor(this.sheet.amountInput.getContext(), this.sheet.amountInput, R.color.payu_color_de350b);
            this.sheet.errorView.setVisibility(View.VISIBLE);
            ViewUtils.disableButton(this.sheet.proceedButton);
            return;
        }
        ViewUtils.enableButton(this.sheet.proceedButton);
        this.sheet.errorView.setText("");
        ViewUtils.applyStrokeColor(this.sheet.amountInput.getContext(), this.sheet.amountInput, R.color.payu_color_25272C);
        this.sheet.errorView.setVisibility(View.GONE);
    }

    /**
     * Only afterTextChanged does any work; this callback and onTextChanged are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
