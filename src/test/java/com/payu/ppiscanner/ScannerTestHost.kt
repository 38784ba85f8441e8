package com.payu.ppiscanner

import android.app.Activity
import android.app.Dialog
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import com.payu.ppiscanner.interfaces.PayUScannerListener
import com.payu.ppiscanner.interfaces.ScannerHashGeneratedListener
import com.payu.ppiscanner.model.OutletTxnDetails
import com.payu.ppiscanner.widgets.ScannerBottomSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** A host app's listener that records every callback the SDK makes. */
class RecordingListener : PayUScannerListener {
    val successes = mutableListOf<OutletTxnDetails>()
    val failures = mutableListOf<Pair<Int, String>>()
    val hashRequests = mutableListOf<Pair<HashMap<String, String>, ScannerHashGeneratedListener>>()

    override fun onSuccess(result: OutletTxnDetails) { successes += result }
    override fun onFailure(errorCode: Int, errorMessage: String) { failures += errorCode to errorMessage }
    override fun generateHash(map: HashMap<String, String>, scannerHashGeneratedListener: ScannerHashGeneratedListener) {
        hashRequests += map to scannerHashGeneratedListener
    }
}

@RunWith(RobolectricTestRunner::class)
abstract class ScannerTest {
    val app = RuntimeEnvironment.getApplication()
    val listener = RecordingListener()

    /** ProcessCameraProvider outlives a test: Robolectric reuses the sandbox. */
    @After
    fun shutDownCameraX() {
        ProcessCameraProvider.getInstance(app).get().shutdownAsync().get()
    }

    /** Opens the scanner the way a host app does and builds the screen it started. */
    internal fun openScanner(config: PayUScannerConfig = PayUScannerConfig("demoKey", false, null, txnId = "T1")): ScanQRActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PayUQRScanner.openScannerActivity(host, config, listener)
        return Robolectric.buildActivity(ScanQRActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    fun assertErrorSheet(sheet: Dialog, icon: Int, title: Int, subtitle: Int) {
        assertEquals(icon, shadowOf(sheet.findViewById<ImageView>(R.id.iv_error_icon).drawable).createdFromResId)
        assertEquals(app.getString(title), sheet.findViewById<TextView>(R.id.tv_error_title).text.toString())
        assertEquals(app.getString(subtitle), sheet.findViewById<TextView>(R.id.tv_error_subtitle).text.toString())
    }
}

/** The host's signature of the SDK's hash string: HMAC-SHA512 under the merchant's secret, in hex. */
fun hostSignature(secret: String, hashString: String): String {
    val mac = Mac.getInstance("HmacSHA512")
    mac.init(SecretKeySpec(secret.toByteArray(), "HmacSHA512"))
    return mac.doFinal(hashString.toByteArray()).joinToString("") { "%02x".format(it) }
}

/** Robolectric's active network has a cellular transport: leaving it none takes the device offline. */
fun disconnect() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance())
}

/** Runs the main looper until the condition holds: network replies are posted to it from OkHttp's threads. */
fun awaitMain(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The dialog of the sheet the screen shows, once it is up. */
internal fun ScanQRActivity.sheetDialog(): Dialog {
    shadowOf(Looper.getMainLooper()).idle()
    return (supportFragmentManager.findFragmentByTag("bottomSheetFragment") as ScannerBottomSheet).requireDialog()
}
