/*
 * Checks the amount after every edit and switches the sheet between two states. If the text passes
 * ValueChecker.isAtLeastOne, Proceed is enabled at full opacity and the error is cleared. If it
 * fails, "Invalid Amount" is shown, the field gets a red 3px stroke, and Proceed is dimmed and
 * disabled.
 */
package com.payu.ppiscanner.bottomsheet

import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import com.payu.ppiscanner.R
import com.payu.ppiscanner.utils.ValueChecker

class AmountTextWatcher(val sheet: AmountSheetConfig): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val context = sheet.amountInput.context
        // Reads the field directly rather than s; an empty field after deleting text is judged by
        // the same check.
        if (ValueChecker.instance.isAtLeastOne(sheet.amountInput.text.toString())) {
            sheet.proceedButton.alpha = 1F
            sheet.proceedButton.isEnabled = true
            sheet.clearError()
        } else {
            sheet.errorText.text = "Invalid Amount"
            val strokeColor = ContextCompat.getColor(context, R.color.payu_color_de350b)
            if (sheet.amountInput.background != null) {
                val backgroundGradient = sheet.amountInput.background as GradientDrawable
                backgroundGradient.mutate()
                backgroundGradient.setStroke(3, strokeColor)
            }
            sheet.errorText.visibility = View.VISIBLE
            sheet.proceedButton.alpha = 0.5F
            sheet.proceedButton.isEnabled = false
        }
    }
}
