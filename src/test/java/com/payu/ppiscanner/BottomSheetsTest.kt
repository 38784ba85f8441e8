/*
 * Drives the scanner's bottom sheets: the amount sheet that a found outlet opens, and the error
 * sheets that a failed lookup or a lost network opens. Each test opens the screen through
 * openScanner and pushes a result straight into the screen's ScannerViewModel. It then reads views
 * from the dialog that sheetDialog returns and checks the callbacks that RecordingListener
 * recorded. Tests that go through the camera grant the permission before the screen opens.
 */
package com.payu.ppiscanner

import android.Manifest
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.payu.ppiscanner.model.OutletTxnDetails
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BottomSheetsTest : ScannerTest() {

    /**
     * ViewModelProvider scoped to the activity returns the activity's single ScannerViewModel, so
     * results pushed here reach whatever the screen observes.
     */
    private fun ScanQRActivity.viewModel() = ViewModelProvider(this).get(ScannerViewModel::class.java)

    /** Opens the amount sheet the way a lookup does: the view model gets an active outlet. */
    private fun amountSheet(config: PayUScannerConfig = PayUScannerConfig("demoKey", false, null)): Pair<ScanQRActivity, Dialog> {
        val screen = openScanner(config)
        // Calling onSuccess directly replaces a scan and a lookup. isActive must be true, because
        // an inactive outlet finishes with failure 105 instead of opening a sheet.
        screen.viewModel().onSuccess(OutletTxnDetails().apply { id = 7; outletName = "Chai Corner"; isActive = true })
        // sheetDialog idles the main looper first, so the sheet posted by the observer is shown
        // before its dialog is read.
        return screen to screen.sheetDialog()
    }

    private fun Dialog.amount() = findViewById<EditText>(R.id.et_payu_qr_bottomsheet_amount)
    private fun Dialog.proceed() = findViewById<Button>(R.id.btn_payu_qr_bottomsheet_proceedtopay)
    private fun Dialog.error() = findViewById<TextView>(R.id.tv_payu_qr_bottomsheet_error)
    private fun Dialog.logo() = findViewById<ImageView>(R.id.iv_payu_qr_merchant_logo)

    @Test
    fun anEnteredAmountIsReportedWithTheOutletOnProceed() {
        // The typed "250" comes back as the Double 250.0, together with the outlet name from the
        // view model, in exactly one success.
        val (screen, sheet) = amountSheet()
        assertEquals("Chai Corner", sheet.findViewById<TextView>(R.id.tv_merchant_name).text.toString())
        assertFalse(sheet.proceed().isEnabled)
        sheet.amount().setText("250")
        assertTrue(sheet.proceed().isEnabled)
        sheet.proceed().performClick()
        assertEquals(250.0, listener.successes.single().amount!!, 0.0)
        assertEquals("Chai Corner", listener.successes.single().outletName)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun closeOnTheAmountSheetFinishesWithoutACallback() {
        // Closing the amount sheet records neither a success nor a failure, so the host gets no
        // result at all.
        val (screen, sheet) = amountSheet()
        sheet.findViewById<View>(R.id.iv_payu_qr_bottomsheet_close).performClick()
        assertTrue(screen.isFinishing)
        assertTrue(listener.successes.isEmpty() && listener.failures.isEmpty())
    }

    @Test
    fun amountsBelowOneOrNotNumbersAreInvalid() {
        val (_, sheet) = amountSheet()
        val red = ContextCompat.getColor(app, R.color.payu_color_de350b)
        // The two texts fail for different reasons: "0.5" parses but is below 1, and "." passes
        // the decimal filter yet is not a number.
        for (text in listOf("0.5", ".")) {
            // Setting a valid "5" first makes each bad text a change away from a valid state, so
            // the assertions see the error that this text caused and not one left over from the
            // last pass.
            sheet.amount().setText("5")
            sheet.amount().setText(text)
            assertEquals(text, "Invalid Amount", sheet.error().text.toString())
            assertEquals(View.VISIBLE, sheet.error().visibility)
            assertFalse(sheet.proceed().isEnabled)
            assertEquals(red, shadowOf(sheet.amount().background as GradientDrawable).strokeColor)
        }
        // A valid amount must undo everything the error set: the message is hidden and emptied,
        // the button is enabled and the stroke goes back to the normal colour.
        sheet.amount().setText("12.5")
        assertEquals(View.GONE, sheet.error().visibility)
        assertEquals("", sheet.error().text.toString())
        assertTrue(sheet.proceed().isEnabled)
        assertEquals(ContextCompat.getColor(app, R.color.payu_color_25272C), shadowOf(sheet.amount().background as GradientDrawable).strokeColor)
    }

    @Test
    fun theDecimalFilterKeepsNineWholeDigitsAndOneDecimal() {
        // The filter refuses the keystroke instead of trimming it: "1.2" plus "5" stays "1.2", and
        // a tenth whole digit is dropped. A decimal point with one digit after nine whole digits
        // is still accepted.
        val (_, sheet) = amountSheet()
        sheet.amount().setText("1.2")
        sheet.amount().append("5")
        assertEquals("1.2", sheet.amount().text.toString())
        sheet.amount().setText("123456789")
        sheet.amount().append("0")
        assertEquals("123456789", sheet.amount().text.toString())
        sheet.amount().append(".5")
        assertEquals("123456789.5", sheet.amount().text.toString())
    }

    @Test
    fun theLogoComesFromTheUrlElseTheDrawableElseIsHidden() {
        val logoServer = MockWebServer()
        logoServer.enqueue(MockResponse().setBody(Buffer().write(javaClass.getResourceAsStream("/logo.png")!!.readBytes())))
        val (_, fromUrl) = amountSheet(PayUScannerConfig("demoKey", false, null, merchantLogoUrl = logoServer.url("/logo.png").toString()))
        // The URL logo loads asynchronously, so the main looper is spun until the ImageView gets a
        // drawable.
        awaitMain { fromUrl.logo().drawable != null }
        // A width of 16 shows that the bitmap was decoded from the served test resource, not taken
        // from a placeholder.
        assertEquals(16, (fromUrl.logo().drawable as BitmapDrawable).bitmap.width)
        assertEquals("/logo.png", logoServer.takeRequest().path)
        logoServer.shutdown()

        val (_, fromDrawable) = amountSheet(PayUScannerConfig("demoKey", false, null, merchantLogoDrawable = R.drawable.ic_warning))
        assertEquals(R.drawable.ic_warning, shadowOf(fromDrawable.logo().drawable).createdFromResId)
        assertEquals(View.VISIBLE, fromDrawable.logo().visibility)

        val (_, none) = amountSheet()
        assertEquals(View.GONE, none.logo().visibility)
    }

    @Test
    fun onlyValidConfiguredColoursAreApplied() {
        val (_, valid) = amountSheet(PayUScannerConfig("demoKey", false, null, primaryColor = "#FF1A73E8", baseTextColor = "#FFFFFF"))
        assertEquals(Color.WHITE, valid.proceed().currentTextColor)
        // "blue" and "white" are not in #RRGGBB or #AARRGGBB form, so neither is applied and the
        // button keeps a colour other than white.
        val (_, invalid) = amountSheet(PayUScannerConfig("demoKey", false, null, primaryColor = "blue", baseTextColor = "white"))
        assertNotEquals(Color.WHITE, invalid.proceed().currentTextColor)
    }

    /** Taps a sheet button and checks that the sheet is gone. */
    private fun ScanQRActivity.tap(sheet: Dialog, button: Int) {
        sheet.findViewById<View>(button).performClick()
        // Dismissal is posted, so the looper must idle before the fragment lookup can come back
        // null.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(supportFragmentManager.findFragmentByTag("bottomSheetFragment"))
    }

    @Test
    fun invalidQrSheetScanAgainRestartsTheCameraAndCloseFinishes() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = openScanner()
        screen.viewModel().onFailure(400, "Outlet not found")
        val sheet = screen.sheetDialog()
        assertErrorSheet(sheet, R.drawable.ic_warning, R.string.payu_invalid_qr, R.string.payu_invalid_qr_subtitle)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.qrPreviewView).visibility)
        screen.tap(sheet, R.id.btn_scan_again)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.qrPreviewView).visibility)
        // Both failures are camera code 101. One comes from the camera start when the screen
        // opens, the other from the restart after "scan again". The lookup failure itself reaches
        // no listener callback.
        assertEquals(listOf(101, 101), listener.failures.map { it.first })
        assertFalse(screen.isFinishing)

        // A second failure opens a fresh sheet. This time its close button finishes the screen.
        screen.viewModel().onFailure(504, "Gateway timeout.")
        screen.tap(screen.sheetDialog(), R.id.iv_payu_qr_bottomsheet_close)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun internetIssueSheetScanAgainRestartsTheCameraAndCloseFinishes() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        disconnect()
        val screen = openScanner()
        // Offline, a valid outlet id still ends in the network error sheet instead of a hash
        // request.
        screen.viewModel().handleScanResult("outletId=101")
        val sheet = screen.sheetDialog()
        assertErrorSheet(sheet, R.drawable.ic_network_issue, R.string.payu_network_error, R.string.payu_network_error_subtitle)
        screen.tap(sheet, R.id.btn_scan_again)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.qrPreviewView).visibility)
        assertEquals(listOf(101, 101), listener.failures.map { it.first })

        screen.viewModel().handleScanResult("outletId=101")
        screen.tap(screen.sheetDialog(), R.id.iv_payu_qr_bottomsheet_close)
        assertTrue(screen.isFinishing)
    }
}
