package com.payu.ppiscanner

import android.Manifest
import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.payu.ppiscanner.interfaces.PayUScannerListener
import com.payu.ppiscanner.interfaces.ScannerHashGeneratedListener
import com.payu.ppiscanner.model.OutletTxnDetails
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import outletserver.OutletServer

/**
 * The README's start, not a test (the normal test run leaves it out): a host app on Robolectric
 * opens the scanner against the stand-in outlet server, hands in a scanned text, signs the hash
 * string as its backend would, enters an amount if the amount sheet opens and prints each callback.
 *
 *   mvn -B test -Dtest=ExampleHost -Dscan='upi://pay?outletId=101' -Damount=250
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun run() {
        val server = OutletServer().start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val listener = object : PayUScannerListener {
            override fun onSuccess(result: OutletTxnDetails) =
                println("host: onSuccess outlet ${result.id} '${result.outletName}' amount ${result.amount}")

            override fun onFailure(errorCode: Int, errorMessage: String) = println("host: onFailure $errorCode $errorMessage")

            override fun generateHash(map: HashMap<String, String>, scannerHashGeneratedListener: ScannerHashGeneratedListener) {
                println("host: generateHash $map")
                val signature = hostSignature("demoSecret", map["hashString"]!!)
                scannerHashGeneratedListener.onHashGenerated(hashMapOf(map["hashName"]!! to signature))
            }
        }
        PayUQRScanner.openScannerActivity(host, PayUScannerConfig("demoKey", false, null), listener)
        val screen = Robolectric.buildActivity(ScanQRActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // Robolectric has no camera: the text goes in where the camera's callback hands it.
        val scanned = System.getProperty("scan") ?: "upi://pay?outletId=101"
        println("host: scanned $scanned")
        ViewModelProvider(screen).get(ScannerViewModel::class.java).handleScanResult(scanned)
        awaitMain { screen.isFinishing || screen.supportFragmentManager.findFragmentByTag("bottomSheetFragment") != null }
        if (!screen.isFinishing) {
            val sheet = screen.sheetDialog()
            val amount = sheet.findViewById<EditText>(R.id.et_payu_qr_bottomsheet_amount)
            if (amount == null) {
                println("host: error sheet '${sheet.findViewById<TextView>(R.id.tv_error_title).text}'")
            } else {
                println("host: amount sheet for '${sheet.findViewById<TextView>(R.id.tv_merchant_name).text}'")
                amount.setText(System.getProperty("amount") ?: "100")
                sheet.findViewById<TextView>(R.id.btn_payu_qr_bottomsheet_proceedtopay).performClick()
            }
        }
        server.stop()
    }
}
