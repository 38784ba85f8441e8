/*
 * Fills in and wires the amount-entry bottom sheet once the ScannerBottomSheet has inflated its
 * view. The merchant name, logo URL and fallback logo fields must be set before the sheet is
 * created, because onSheetCreated reads them only then. Proceed starts dimmed and disabled, and
 * AmountTextWatcher turns it on or off as the text changes. Clicks go through the companion
 * functions to amountListener, which must be assigned before any click because it is lateinit.
 */
package com.payu.ppiscanner.bottomsheet

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentManager
import com.payu.assetprovider.AssetManager
import com.payu.assetprovider.BitmapCallback
import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.model.ImageDetails
import com.payu.ppiscanner.PayUQRScanner
import com.payu.ppiscanner.R
import com.payu.ppiscanner.interfaces.AmountListener
import com.payu.ppiscanner.utils.ColorUtils
import com.payu.ppiscanner.utils.DecimalInputFilter
import com.payu.ppiscanner.utils.ValueChecker
import com.payu.ppiscanner.widgets.ScannerBottomSheet

/**
 * Acts as the sheet's SheetListener, and its lateinit view fields exist only after onSheetCreated
 * has run.
 */
class AmountSheetConfig(val fragmentManager: FragmentManager, tag: String): ScannerBottomSheet.SheetListener, View.OnFocusChangeListener {

    /**
     * Read once in onSheetCreated; if null, the layout's own merchant name text stays.
     */
    var merchantNameText: String? = null
    var logoUrl: String? = null
    /**
     * Used only when logoUrl is null; if both are null the logo view is hidden.
     */
    var fallbackLogoResId: Int? = null

    lateinit var closeButton: ImageView
    lateinit var proceedButton: Button
    lateinit var merchantName: TextView
    lateinit var merchantLogo: ImageView
    lateinit var amountInput: EditText
    lateinit var errorText: TextView

    /**
     * Gets the parsed amount on proceed and onReset on close.
     */
    lateinit var amountListener: AmountListener

    override fun onFocusChange(p0: View?, p1: Boolean) {

    }

    override fun onSheetCreated(view: View, sheet: ScannerBottomSheet) {
        merchantName = view.findViewById(R.id.tv_merchant_name)
        merchantLogo = view.findViewById(R.id.iv_payu_qr_merchant_logo)
        amountInput = view.findViewById(R.id.et_payu_qr_bottomsheet_amount)
        closeButton = view.findViewById(R.id.iv_payu_qr_bottomsheet_close)
        errorText = view.findViewById(R.id.tv_payu_qr_bottomsheet_error)
        proceedButton = view.findViewById(R.id.btn_payu_qr_bottomsheet_proceedtopay)

        amountInput.onFocusChangeListener = this

        // Logo order: load from logoUrl when set, else use fallbackLogoResId, else hide the view.
        logoUrl?.apply {
            AssetManager.getInstance(merchantLogo.context).getBitmapFromURL(this, object : BitmapCallback {
                override fun onBitmapReceived(types: String, data: ImageDetails) {
                    merchantLogo?.let { imageView ->
                        data?.let { imageDetails ->
                            if (imageDetails.drawableType == DrawableType.Bitmap) {
                                imageView.setImageBitmap(imageDetails.image as Bitmap)
                            } else if (imageDetails.drawableType == DrawableType.PictureDrawable) {
                                // The software layer is set before the PictureDrawable is shown;
                                // Bitmap results skip this step.
                                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                                imageView.setImageDrawable(imageDetails.image as Drawable)
                            }
                        }
                    }
                }
            })
        } ?: run {
            fallbackLogoResId?.apply {
                merchantLogo.setImageResource(this)
            } ?: run {
                merchantLogo.visibility = View.GONE
            }
        }
        merchantNameText?.apply {
            merchantName.text = this
        }
        val context = proceedButton.context
        val primaryColor = PayUQRScanner.scannerConfig.primaryColor
        // The configured colour is used only when it is non-empty, passes
        // ColorUtils.isColorPresent and the button has a background; otherwise the default colour
        // below is used.
        if (!primaryColor.isNullOrEmpty() && ColorUtils.isColorPresent(primaryColor) && proceedButton.background != null) {
            val wrappedDrawable: Drawable = DrawableCompat.wrap(proceedButton.background)
            // mutate() keeps the tint on this button's drawable and away from other views that
            // share the same drawable state.
            wrappedDrawable.mutate()
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(primaryColor))
        } else {
            // No usable primary colour configured: fall back to the default tint
            proceedButton.background?.let {
                val wrappedDrawable: Drawable = DrawableCompat.wrap(it)
                wrappedDrawable.mutate()
                DrawableCompat.setTint(wrappedDrawable, context.resources.getColor(R.color.payu_color_25272C))
            }
        }

        (PayUQRScanner.scannerConfig.baseTextColor)?.run {
            // The text colour changes only when baseTextColor is non-empty and a known colour and
            // the button already has text.
            if(this.isNotEmpty() && proceedButton.text != null && proceedButton.text.isNotEmpty() && ColorUtils.isColorPresent(this)) {
                proceedButton.setTextColor(Color.parseColor(this))
            }
        }
        // Start state: no error shown and Proceed disabled at half opacity until the watcher
        // accepts an amount.
        clearError()
        proceedButton.alpha = 0.5F
        proceedButton.isEnabled = false

        // Replaces every existing filter on the field with a single DecimalInputFilter built with
        // 10 and 2.
        amountInput.filters = arrayOf<InputFilter>(DecimalInputFilter(10, 2))
        addListeners(sheet)
        amountInput.requestFocus()
    }

    fun addListeners(sheet: ScannerBottomSheet) {
        amountInput.addTextChangedListener(AmountTextWatcher(this))
        proceedButton.setOnClickListener {
            onProceedClicked(sheet, this, it)
        }



        closeButton.setOnClickListener {
            onCloseClicked(this, it)
        }
    }

    /**
     * Hides the error and resets the input's 3px stroke to the neutral colour; a non-null
     * background that is not a GradientDrawable would throw here.
     */
    fun clearError() {
        errorText.text = ""
        val context = amountInput.context
        val strokeColor = ContextCompat.getColor(context, R.color.payu_color_25272C)
        if (amountInput.background != null) {
            val backgroundGradient = amountInput.background as GradientDrawable
            backgroundGradient.mutate()
            backgroundGradient.setStroke(3, strokeColor)
        }
        errorText.visibility = View.GONE
    }

    override fun onSheetCancelled() {

    }

    companion object {
        fun onProceedClicked(sheet: ScannerBottomSheet, config: AmountSheetConfig, view: View) {
            // The sheet is dismissed first, so it closes even when the amount fails the check and
            // no callback follows.
            sheet.dismiss()
            if (ValueChecker.instance.isAtLeastOne(config.amountInput.text.toString())) {
                config.amountListener.onAmountChanged(config.amountInput.text.toString().toDouble())
            }
        }
        fun onCloseClicked(config: AmountSheetConfig, view: View) {
            // Only notifies the listener; this function does not dismiss the sheet.
            config.amountListener.onReset()
        }
    }
}
