package com.payu.ppiscanner

import android.app.Activity
import androidx.camera.lifecycle.ProcessCameraProvider
import com.payu.ppiscanner.interfaces.PayUScannerListener
import com.payu.ppiscanner.interfaces.ScannerHashGeneratedListener
import com.payu.ppiscanner.model.OutletTxnDetails
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
    internal fun openScanner(config: PayUScannerConfig = PayUScannerConfig("mKey", false, null, txnId = "T1")): ScanQRActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PayUQRScanner.openScannerActivity(host, config, listener)
        return Robolectric.buildActivity(ScanQRActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }
}
