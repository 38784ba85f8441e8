/*
 * Follows scanned text through the outlet lookup. handleScanResult parses the text, then asks the
 * host through generateHash to sign "|date|". Once the host answers, a signed GET goes to the
 * OutletServer that @Before starts. The reply opens the amount sheet, finishes with a callback or
 * opens the invalid-QR sheet. Analytics events are read back as JSON from Robolectric's log under
 * the tag PayUAnalytics.
 */
package com.payu.ppiscanner

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.payu.ppiscanner.network.AuthHeaders
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import outletserver.OutletServer
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class OutletLookupTest : ScannerTest() {
    /**
     * JUnit builds a new instance per test, so each test gets its own server, which startServer
     * and stopServer bracket.
     */
    private val outletServer = OutletServer()

    @Before
    fun startServer() {
        outletServer.start()
    }

    @After
    fun stopServer() {
        outletServer.stop()
    }

    private fun ScanQRActivity.scan(text: String) =
        ViewModelProvider(this).get(ScannerViewModel::class.java).handleScanResult(text)

    /** Answers generateHash as a host app does, then waits for the reply to reach the screen. */
    private fun answerHash(secret: String = "demoSecret") {
        // single() fails the test unless exactly one hash was requested. The reply is keyed
        // "outlet_hash", the hashName the view model asks for.
        val (map, fetcher) = listener.hashRequests.single()
        fetcher.onHashGenerated(hashMapOf("outlet_hash" to hostSignature(secret, map["hashString"]!!)))
    }

    private fun takeGet(): RecordedRequest {
        while (true) {
            // The 10-second wait turns a lookup that never arrives into a failed test through the
            // !! on null. CONNECT requests are skipped, so the lookup itself is returned.
            val request = outletServer.server.takeRequest(10, TimeUnit.SECONDS)!!
            if (request.method != "CONNECT") return request
        }
    }

    /**
     * Only the latest PayUAnalytics line is parsed, so each assertion sees the most recent event.
     */
    private fun lastEvent() = JSONObject(ShadowLog.getLogsForTag("PayUAnalytics").last().msg)

    @Test
    fun textWithoutANumericOutletIdShowsTheInvalidQrSheet() {
        val screen = openScanner()
        screen.scan("upi://pay?pa=x")
        assertErrorSheet(screen.sheetDialog(), R.drawable.ic_warning, R.string.payu_invalid_qr, R.string.payu_invalid_qr_subtitle)
        assertEquals("QR Scanned", lastEvent().getString("evtName"))
        assertEquals("failure", lastEvent().getJSONObject("evtData").getString("status"))
        // Rejected text never reaches the host, so nothing is signed or sent.
        assertTrue(listener.hashRequests.isEmpty())
    }

    @Test
    fun withoutANetworkTheInternetIssueSheetShows() {
        disconnect()
        val screen = openScanner()
        screen.scan("outletId=101")
        assertErrorSheet(screen.sheetDialog(), R.drawable.ic_network_issue, R.string.payu_network_error, R.string.payu_network_error_subtitle)
        assertTrue(listener.hashRequests.isEmpty())
    }

    @Test
    fun anActiveOutletOpensTheAmountSheetAfterASignedLookup() {
        val screen = openScanner()
        screen.scan("https://pay.example/qr?outletId=101&v=1")
        assertEquals("success", lastEvent().getJSONObject("evtData").getString("status"))
        val (map, _) = listener.hashRequests.single()
        // The string to sign is the date header wrapped in bars, so the signature covers only the
        // date.
        assertEquals(hashMapOf("hashName" to "outlet_hash", "hashString" to "|${AuthHeaders.date}|"), map)

        answerHash()
        val request = takeGet()
        assertEquals("pp22api.scanner.example", request.getHeader(":authority"))
        assertEquals("/api/v1/outlet?id=101", request.path)
        assertEquals(AuthHeaders.date, request.getHeader("date"))
        assertEquals("application/json", request.getHeader("Content-Type"))
        val signature = hostSignature("demoSecret", map["hashString"]!!)
        // The header names the merchant key as username, and its signature must equal the
        // HMAC-SHA512 of the same hash string under "demoSecret".
        assertEquals("hmac username=\"demoKey\", algorithm=\"sha512\", headers=\"date\", signature=\"$signature\"",
            request.getHeader("authorization"))
        awaitMain { screen.supportFragmentManager.findFragmentByTag("bottomSheetFragment") != null }
        assertEquals("Chai Corner", screen.sheetDialog().findViewById<TextView>(R.id.tv_merchant_name).text.toString())
        // No success is reported yet, because the amount sheet waits for the user's amount.
        assertTrue(listener.successes.isEmpty())
    }

    @Test
    fun theSignedDateIsTheCurrentGmtTimeInEnglishWhateverTheDeviceZoneAndLanguage() {
        val screen = openScanner()
        val (zone, locale) = TimeZone.getDefault() to Locale.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
            Locale.setDefault(Locale.FRANCE)
            // The scan runs under a New York zone and a French locale. The finally block restores
            // both, so later tests keep the defaults.
            screen.scan("outletId=101")
        } finally {
            TimeZone.setDefault(zone)
            Locale.setDefault(locale)
        }
        val httpDate = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
        assertEquals("|${AuthHeaders.date}|", listener.hashRequests.single().first["hashString"])
        // The date must parse with English names in GMT and lie within 60 seconds of now, whatever
        // the device's zone or language.
        assertTrue(AuthHeaders.date, abs(System.currentTimeMillis() - httpDate.parse(AuthHeaders.date!!)!!.time) < 60_000)
    }

    @Test
    fun aPresetAmountReportsTheOutletAndFinishesOnTheProductionHost() {
        // With the flag set to true the lookup goes to the production host. With the preset amount
        // of 250.0, no sheet opens before the success callback.
        val screen = openScanner(PayUScannerConfig("demoKey", true, 250.0))
        screen.scan("outletId=102")
        answerHash()
        assertEquals("info.scanner.example", takeGet().getHeader(":authority"))
        awaitMain { screen.isFinishing }
        assertEquals("Book Stall", listener.successes.single().outletName)
        assertEquals(102, listener.successes.single().id)
    }

    @Test
    fun anInactiveOutletReportsFailure105AndFinishes() {
        val screen = openScanner()
        screen.scan("outletId=103")
        answerHash()
        awaitMain { screen.isFinishing }
        assertEquals(listOf(105 to app.getString(R.string.payu_inactive_qr_error)), listener.failures)
    }

    @Test
    fun aFailedLookupShowsTheInvalidQrSheet() {
        val screen = openScanner()
        screen.scan("outletId=999")
        answerHash()
        assertEquals("/api/v1/outlet?id=999", takeGet().path)
        awaitMain { screen.supportFragmentManager.findFragmentByTag("bottomSheetFragment") != null }
        assertErrorSheet(screen.sheetDialog(), R.drawable.ic_warning, R.string.payu_invalid_qr, R.string.payu_invalid_qr_subtitle)
        // After a failed lookup the screen stays open, so the user can scan again.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun scanRulesNeedOneNumericOutletIdPart() {
        openScanner()
        // A second numeric outletId part does not rescue a non-numeric first one. A part with no
        // value and the empty text are both rejected.
        for ((text, valid) in listOf(
            "upi://pay?outletId=7&am=1" to true,
            "pa=x&outletId=5&outletId=8" to true,
            "outletId=abc" to false,
            "outletId" to false,
            "outletId=abc&outletId=7" to false,
            "" to false,
        )) {
            // Each row gets a fresh view model and a cleared request list, so neither invalidQR
            // nor a hash request leaks from an earlier row.
            val viewModel = ScannerViewModel(app)
            listener.hashRequests.clear()
            viewModel.handleScanResult(text)
            assertEquals(text, valid, listener.hashRequests.size == 1)
            assertEquals(text, !valid, viewModel.invalidQR.value != null)
        }
    }
}
