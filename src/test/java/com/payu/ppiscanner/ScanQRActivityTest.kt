package com.payu.ppiscanner

import android.app.Activity
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import com.payu.ppiscanner.interfaces.PayUScannerListener
import com.payu.ppiscanner.interfaces.ScannerHashGeneratedListener
import com.payu.ppiscanner.model.OutletTxnDetails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanQRActivityTest {

    @After
    fun shutDownCameraX() {
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().shutdownAsync().get()
    }

    @Test
    fun openScannerActivityStartsTheScreen() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PayUQRScanner.openScannerActivity(host, PayUScannerConfig("mKey", false, null), object : PayUScannerListener {
            override fun onSuccess(result: OutletTxnDetails) {}
            override fun onFailure(errorCode: Int, errorMessage: String) {}
            override fun generateHash(map: HashMap<String, String>, scannerHashGeneratedListener: ScannerHashGeneratedListener) {}
        })
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ScanQRActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(ScanQRActivity::class.java, intent).setup().get()
        assertNotNull(screen.findViewById<View>(R.id.qrPreviewView))
        assertNotNull(screen.findViewById<View>(R.id.progressBar))
        assertNotNull(screen.findViewById<View>(R.id.ivClose))
    }
}
