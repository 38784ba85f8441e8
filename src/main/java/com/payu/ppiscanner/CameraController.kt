/*
 * Sets up CameraX for the scanner. initCamera gets the process camera provider, checks that a back
 * camera exists, and then binds a preview and an image analysis use case to the activity's
 * lifecycle. Decoded frames pass from BarcodeAnalyzer through UrlLoggingCallback to onUrlDetected
 * on a single background thread. Failures go to onError with code 101, 102 or 103.
 * bindCameraUseCases runs only from the provider future's listener on the main thread.
 */
package com.payu.ppiscanner

import android.content.Context
import android.util.DisplayMetrics
import android.view.Surface
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.payu.ppiscanner.constants.PayuScannerConstants
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max

internal class CameraController(
    private val activity: AppCompatActivity?,
    private val context: Context,
    private val previewView: PreviewView?,
    private val onUrlDetected: (String) -> Unit,
    private val onError: (Int, String) -> Unit
) {

    /**
     * A single thread runs every analysis call, so frames are analyzed in order and never at the
     * same time.
     */
    private val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var cameraProvider: ProcessCameraProvider? = null


    fun initCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // get() waits for the future, so the provider is known before the availability check. The
        // future is then already complete, so the listener added below runs as soon as the main
        // executor takes it.
        cameraProvider = cameraProviderFuture.get()

        val backCameraAvailable =
            cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
        if (backCameraAvailable) {
            cameraProviderFuture.addListener(
                { bindCameraUseCases() },
                ContextCompat.getMainExecutor(context)
            )
        } else {
            // Without a back camera nothing is bound, and code 101 is reported.
            onError.invoke(
                PayuScannerConstants.BACK_CAMERA_UNAVAILABLE_ERROR_CODE,
                context.getString(R.string.payu_back_camera_unavailable)
            )
        }
    }

    private fun bindCameraUseCases() {
        lensFacing = CameraSelector.LENS_FACING_BACK
        // Copying the field into a local value lets the null check smart-cast it.
        val cameraProvider = cameraProvider
        if (cameraProvider == null) {
            onError.invoke(
                PayuScannerConstants.CAMERA_INITIALIZATION_FAILED_ERROR_CODE,
                context.getString(R.string.payu_camera_init_failed)
            )
        } else {
            val cameraSelector =
                CameraSelector.Builder().requireLensFacing(lensFacing).build()

            // Both use cases use the display rotation. If the preview is absent or not attached to
            // a display, they fall back to ROTATION_0.
            val rotation = previewView?.display?.rotation ?: Surface.ROTATION_0
            val preview = Preview.Builder()
                .setTargetAspectRatio(aspectRatio(previewView))
                .setTargetRotation(rotation).build()


            // Only the newest frame is kept for analysis, so older frames are dropped while the
            // analyzer is busy.
            val analysis = ImageAnalysis.Builder()
                .setTargetAspectRatio(aspectRatio(previewView))
                .setTargetRotation(rotation)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setImageQueueDepth(10)
                .build().also {
                    it.setAnalyzer(
                        analysisExecutor,
                        BarcodeAnalyzer(
                            UrlLoggingCallback(
                                onUrlDetected
                            )
                        )
                    )
                }

            // Unbinding first clears any use cases left from an earlier call, so the new pair can
            // be bound.
            cameraProvider.unbindAll()

            try {

                // With a null activity nothing is bound, but the surface provider is still
                // attached.
                activity?.let {
                    cameraProvider.bindToLifecycle(
                        it,
                        cameraSelector,
                        preview,
                        analysis
                    )
                }
                previewView?.let { preview.setSurfaceProvider(it.surfaceProvider) }
            } catch (e: Exception) {
                // Any binding failure becomes code 103, with the exception's text formatted into
                // the message string.
                onError.invoke(
                    PayuScannerConstants.USE_CASE_BINDING_FAILED_ERROR_CODE,
                    String.format(
                        context.getString(R.string.payu_use_case_binding_failed),
                        e.toString()
                    )
                )
            }
        }
    }

    // Picks 4:3 or 16:9, whichever is closer to the display's real size ratio
    private fun aspectRatio(previewView: PreviewView?): Int {
        val metrics = DisplayMetrics()
        previewView?.display?.getRealMetrics(metrics)
        // The ratio is long side over short side. A 1080x2400 display gives 2.22, which is 0.44
        // from 16:9 and 0.89 from 4:3, so 16:9 is chosen, while 1536x2048 gives 1.33 and picks
        // 4:3. With no display the metrics stay zero, the ratio is NaN, the comparison fails, and
        // 16:9 is returned.
        val ratio = max(metrics.widthPixels, metrics.heightPixels).toDouble() /
            metrics.widthPixels.coerceAtMost(metrics.heightPixels)
        return if (abs(ratio - 4.0 / 3.0) <= abs(ratio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }
}
