/*
 * Bottom-sheet dialog fragment that inflates a layout whose resource id arrives in its arguments
 * under layoutId, then passes the inflated view to two callbacks. A SheetListener, taken from the
 * host context when none is set, and the sheetContent WidgetCallback are both told when the view
 * is created and when the sheet is cancelled, listener first.
 */
package com.payu.ppiscanner.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.ppiscanner.R

internal class ScannerBottomSheet : BottomSheetDialogFragment() {

    private var layoutId: Int? = null
    private var listener: SheetListener? = null
    var sheetContent: WidgetCallback? = null
    private val viewMap: MutableMap<Int, View> = mutableMapOf()

    override fun getTheme(): Int = R.style.PayU_BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the theme from getTheme, so the dialog picks up PayU_BottomSheetDialogTheme.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener that is already set is kept; the context is adopted only if it implements
        // SheetListener.
        if (listener == null && context is SheetListener) {
            listener = context
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt yields 0 when the key is absent.
            layoutId = it.getInt("layoutId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws if no arguments were supplied, because layoutId then stays null.
        return inflater.inflate(layoutId!!, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.onSheetCreated(view, this)
        sheetContent?.onViewAction(view, this)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onSheetCancelled()
        sheetContent?.onDismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewMap.clear()
    }

    companion object

    interface SheetListener {
        fun onSheetCreated(view: View, sheet: ScannerBottomSheet)
        fun onSheetCancelled()
    }

}
