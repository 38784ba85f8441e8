/*
 * Builds and wires the bottom sheet shown when a QR scan fails. build() makes a
 * ScannerBottomSheet, passes it the error layout through its arguments, registers the builder as
 * its listener and wraps it with the fragment manager and tag. Once the view exists,
 * onSheetCreated sets the icon and texts for errorType. Scan-again then calls listener.onStart and
 * close calls listener.onStop, so listener must be set before any click.
 */
package com.payu.ppiscanner.bottomsheet

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.payu.ppiscanner.R
import com.payu.ppiscanner.interfaces.ScannerLifecycleListener
import com.payu.ppiscanner.model.QRErrorType
import com.payu.ppiscanner.widgets.ScannerBottomSheet

class ErrorBottomSheet(val fragmentManager: FragmentManager,
                       val tag: String,
                       val fragment: ScannerBottomSheet) {

    class ErrorBottomSheetBuilder(val fragmentManager: FragmentManager,
                                  val tag: String,
                                  val errorType: QRErrorType): ScannerBottomSheet.SheetListener {

        lateinit var closeButton: ImageView
        lateinit var scanAgainButton: Button
        lateinit var errorIcon: ImageView
        lateinit var errorTitle: TextView
        lateinit var errorSubtitle: TextView

        lateinit var listener: ScannerLifecycleListener

        /**
         * Each call makes a new fragment bound to this builder, so view fields are rebound
         * whenever a sheet is created.
         */
        fun build(): ErrorBottomSheet {
            val frag = ScannerBottomSheet()
            val bundle = Bundle()
            // The sheet reads the layout to inflate from this "layoutId" argument.
            bundle.putInt("layoutId", R.layout.payu_qr_error_bottomsheet)
            frag.arguments = bundle
            frag.listener = this
            return ErrorBottomSheet(fragmentManager, tag, frag)
        }

        override fun onSheetCreated(view: View, sheet: ScannerBottomSheet) {

            scanAgainButton = view.findViewById<Button>(R.id.btn_scan_again)
            closeButton = view.findViewById<ImageView>(R.id.iv_payu_qr_bottomsheet_close)
            errorIcon = view.findViewById<ImageView>(R.id.iv_error_icon)
            errorTitle = view.findViewById<TextView>(R.id.tv_error_title)
            errorSubtitle = view.findViewById<TextView>(R.id.tv_error_subtitle)

            // Only INVALID_QR and INTERNET_ISSUE change the content; any other errorType keeps the
            // layout's default icon and texts.
            if (errorType == QRErrorType.INVALID_QR) {
                errorIcon.setImageResource(R.drawable.ic_warning)
                errorTitle.text = view.context.getString(R.string.payu_invalid_qr)
                errorSubtitle.text = view.context.getString(R.string.payu_invalid_qr_subtitle)
            } else if (errorType == QRErrorType.INTERNET_ISSUE) {
                errorIcon.setImageResource(R.drawable.ic_network_issue)
                errorTitle.text = view.context.getString(R.string.payu_network_error)
                errorSubtitle.text = view.context.getString(R.string.payu_network_error_subtitle)
            }
            addListeners(sheet)
        }

        override fun onSheetCancelled() {

        }

        fun addListeners(sheet: ScannerBottomSheet) {
            scanAgainButton.setOnClickListener {
                onScanAgainClicked(sheet, this, it)
            }
            closeButton.setOnClickListener {
                onErrorCloseClicked(sheet, this, it)
            }
        }

        companion object {
            fun onScanAgainClicked(sheet: ScannerBottomSheet, errorBuilder: ErrorBottomSheetBuilder, view: View) {
                // Dismissing with state loss allowed means the click works even after the host has
                // saved its state; the dismissal may then be lost if that state is restored.
                sheet.dismissAllowingStateLoss()
                errorBuilder.listener.onStart()
            }

            fun onErrorCloseClicked(sheet: ScannerBottomSheet, errorBuilder: ErrorBottomSheetBuilder, view: View) {
                sheet.dismissAllowingStateLoss()
                errorBuilder.listener.onStop()
            }
        }
    }
}
