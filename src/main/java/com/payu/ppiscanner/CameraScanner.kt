package com.payu.ppiscanner

import android.annotation.SuppressLint
import android.content.Context
import android.util.DisplayMetrics
import android.view.Surface
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.payu.ppiscanner.constants.PayuScannerConstants
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max

/**
 * Helper class used to set up and bind a camera for scanning barcodes.
 */
class CameraScanner(val activity: AppCompatActivity?, val context: Context?, val viewFinder: PreviewView?,  val onResult: (String?) -> Unit, val onError: (Int, String) -> Unit) {

    /**
     * Image analysis is performed using this executor.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * The lens facing that is currently being used.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK

    /**
     * Camera provider used to bind the use cases to the lifecycle owner.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Start camera and this will bind the lifecycle of cameraProvider to the LifeCycleOwner
     */
    fun startCamera() {
        // get() blocks the calling thread until the camera provider is ready, so this call waits
        // here instead of returning at once.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context!!)
        cameraProvider = cameraProviderFuture.get()

        val hasBack = cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
        if (hasBack) {
            // The future is already complete here, so the listener runs soon after on the main
            // thread, which CameraX requires for binding.
            cameraProviderFuture.addListener({ bindUseCases()}, ContextCompat.getMainExecutor(context))
        } else {
            // Code 101 is reported when no back camera exists; nothing is bound in that case.
            onError(PayuScannerConstants.BACK_CAMERA_UNAVAILABLE_ERROR_CODE, context.getString(R.string.payu_back_camera_unavailable))
        }
    }

    /** Declare and bind preview and analysis use cases */
    private fun bindUseCases() {

        // Always reset to the back lens, the only one startCamera checks for.
        lensFacing = CameraSelector.LENS_FACING_BACK

        // Reports code 102 and stops if the provider was never obtained.
        val localCameraProvider = cameraProvider ?: run {
            onError(PayuScannerConstants.CAMERA_INITIALIZATION_FAILED_ERROR_CODE, context!!.getString(R.string.payu_camera_init_failed))
            return
        }

        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Falls back to ROTATION_0 when the view has no display yet, such as before it is
        // attached.
        val rotation = viewFinder?.display?.rotation ?: Surface.ROTATION_0
        // Preview
        val preview = Preview.Builder()
                .setTargetAspectRatio(calculateAspectRatio())
                // Set initial target rotation
                .setTargetRotation(rotation)
                .build()


        // ImageAnalysis
        val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetAspectRatio(calculateAspectRatio())
                .setTargetRotation(viewFinder?.display?.rotation ?: Surface.ROTATION_0)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setImageQueueDepth(10)
                .build()

        // The analyzer can then be assigned to the instance
        imageAnalyzer.setAnalyzer(executor, BarcodeAnalyzer(ScanResultHandler(onResult)))
        // Must unbind the use-cases before rebinding them
        localCameraProvider.unbindAll()
        // Binding can throw when the use cases are not supported together; that is reported as
        // code 103 with the exception text.
        try {
            // Without an activity nothing is bound, but the surface provider is still set, so the
            // preview shows no frames.
            if (activity != null)
                localCameraProvider.bindToLifecycle(activity, cameraSelector, preview, imageAnalyzer)
            // Attach the viewfinder's surface provider to preview use case
            viewFinder?.let {
                preview.setSurfaceProvider(it.surfaceProvider)
            }
        } catch (exc: Exception) {
            onError(PayuScannerConstants.USE_CASE_BINDING_FAILED_ERROR_CODE, String.format(context!!.getString(R.string.payu_use_case_binding_failed), exc.toString()))
        }
    }

    /**
     * Calculate camera preview aspect ratio
     */
    private fun calculateAspectRatio(): Int {
        // If the viewfinder has no display, the metrics stay zero and the ratio below is NaN,
        // which selects 16:9.
        val metrics = DisplayMetrics().also { viewFinder?.display?.getRealMetrics(it) }
        // Long side over short side, so orientation does not matter: 1920x1080 gives 1.78, which
        // is closer to 16/9.
        val previewRatio = max(metrics.widthPixels, metrics.heightPixels).toDouble() /
                metrics.widthPixels.coerceAtMost(metrics.heightPixels).toDouble()
        // A tie picks 4:3.
        return if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }


    /**
     * MLKit barcode Analyzer for each frame
     * @param listener receives the display value of each detected barcode
     */
    private class BarcodeAnalyzer(listener: (String?) -> Unit) : ImageAnalysis.Analyzer {

        /**
         * listeners for tracking callback registration
         */
        private val listeners = ArrayList<(String?) -> Unit>().apply { add(listener) }

        /**
         * MLkit scanner initialisation for QR as BarcodeFormats
         */
        private val scannerOptions = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()

        /**
         * One MLkit client for every frame, made on the first one
         */
        private val scanner by lazy { BarcodeScanning.getClient(scannerOptions) }

        /**
         * callback function for analyzer with ImageProxy given
         */
        @SuppressLint("UnsafeExperimentalUsageError", "UnsafeOptInUsageError")
        override fun analyze(imageProxy: ImageProxy) {
            // A frame without an image is never closed here, and with KEEP_ONLY_LATEST an unclosed
            // proxy can stall later frames.
            val mediaImage = imageProxy.image
            if (mediaImage != null) {
                val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
                scanner.process(image)
                        .addOnSuccessListener { barcodes ->
                            // Pass barcodes to callback listener
                            onBarcodesDetected(imageProxy, this, barcodes)
                        }
                        .addOnFailureListener {
                            // Failed frames are closed silently with no error callback, and
                            // analysis carries on with the next frame.
                            onScanFailed(imageProxy, it)
                        }
            }
        }

        /**
         * Both callbacks must close the proxy so CameraX can deliver the next frame.
         */
        companion object {

            /**
             * callback when scanning succeeded; passes each barcode's display value to the listeners
             */
            private fun onBarcodesDetected(imageProxy: ImageProxy, analyzer: BarcodeAnalyzer, barcodes: List<Barcode>) {
                // One frame can hold several QR codes, and each display value goes to the
                // listeners, so the result callback may fire more than once per frame.
                for (barcode in barcodes) {
                    // Return each barcode to the listeners
                    analyzer.listeners.forEach { listener -> listener(barcode.displayValue) }
                }
                // The proxy is closed only after every listener has returned.
                imageProxy.close()
            }

            /**
             * callback when scanning has failed with an exception
             */
            private fun onScanFailed(imageProxy: ImageProxy, e: Exception) {
                imageProxy.close()
            }
        }
    }
}
