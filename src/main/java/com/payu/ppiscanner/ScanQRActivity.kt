/*
 * Hosts the QR scanning screen: it binds its views, gets camera permission, starts
 * CameraController once permission is held, and passes each decoded value to
 * ScannerViewModel.handleScanResult. The view model's LiveData streams then drive the screen. A scan
 * result opens the amount sheet, and two other streams open error sheets. Status, error and
 * key-error emissions report to PayUQRScanner.payUScannerListener and close the activity. A
 * permission denial leads, through a rationale dialog or the app settings screen, back to a fresh
 * permission request.
 */
package com.payu.ppiscanner

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.payu.ppiscanner.bottomsheet.AmountBottomSheet
import com.payu.ppiscanner.bottomsheet.ErrorBottomSheet
import com.payu.ppiscanner.databinding.ScannerBinding
import com.payu.ppiscanner.model.QRErrorType
import com.payu.ppiscanner.utils.AnalyticsLogger
import com.payu.ppiscanner.widgets.ScannerBottomSheet

internal class ScanQRActivity : AppCompatActivity() {

    private lateinit var viewModel: ScannerViewModel
    lateinit var binding: ScannerBinding
    /**
     * Stays null until startCamera runs, which happens only once camera permission is held.
     */
    private var cameraController: CameraController? = null
    /**
     * Every camera permission request uses this code, and onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private val cameraPermissionRequestCode = 200
    /**
     * Opening app settings through this launcher causes a new permission request when the user
     * comes back.
     */
    private lateinit var settingsLauncher: ActivityResultLauncher<Intent>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after process death, the screen has no config to scan for: it closes.
        if (!PayUQRScanner.hasScannerConfig()) {
            finish()
            return
        }

        // The layout is inflated without a parent, so its root ConstraintLayout can be handed to
        // setContentView itself.
        val rootView = layoutInflater.inflate(R.layout.activity_scan_qr, null, false)
        val root = rootView as ConstraintLayout
        // Every view of the layout is required; the id checked last names the missing one
        var missingId = R.id.id_footer
        // The block returns null at the first view it cannot find. The footer, title, subtitle and
        // surface views are only checked for presence, while the close button, progress bar and
        // preview are kept in ScannerBinding.
        val boundViews = run bind@{
            ViewBindings.findChildViewById<LinearLayout>(rootView, missingId) ?: return@bind null
            missingId = R.id.ivClose
            val ivClose = ViewBindings.findChildViewById<TextView>(rootView, missingId) ?: return@bind null
            missingId = R.id.ivTitle
            ViewBindings.findChildViewById<TextView>(rootView, missingId) ?: return@bind null
            missingId = R.id.ivTitleSub
            ViewBindings.findChildViewById<TextView>(rootView, missingId) ?: return@bind null
            missingId = R.id.progressBar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(rootView, missingId) ?: return@bind null
            missingId = R.id.qrPreviewView
            val previewView = ViewBindings.findChildViewById<PreviewView>(rootView, missingId) ?: return@bind null
            missingId = R.id.surfaceView
            ViewBindings.findChildViewById<View>(rootView, missingId) ?: return@bind null
            ScannerBinding(root, ivClose, progressBar, previewView)
        }
        // If any view is missing, creation stops with an exception that names the resource of the
        // id stored in missingId.
        binding = boundViews ?: throw NullPointerException(
            "Missing required view with ID: " + rootView.resources.getResourceName(missingId)
        )
        setContentView(root)

        AnalyticsLogger.logEvent(this, "QR scanner opened", "")

        // The order matters. viewModel is set up here, before startCamera, because the camera's
        // detection callback calls into it. The launcher must also be registered during onCreate,
        // before the activity is started, as the Activity Result API requires.
        observeViewModel()
        setupCloseButton()
        registerPermissionLauncher()

        // If permission is already held, the camera starts at once. Otherwise the answer arrives
        // in onRequestPermissionsResult, which starts the camera there.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            LifecycleCameraController(this).bindToLifecycle(ScanLifecycleOwner())
            startCamera()

        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.CAMERA),
                cameraPermissionRequestCode
            )
        }
    }


    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(ScannerViewModel::class.java)

        // A scan result hides the preview and shows a sheet with the amount form. The sheet gets
        // the result's outlet name plus the configured merchant logo URL and drawable, each only
        // if it is set.
        viewModel.txnDetails.observe(this) { scanResult ->
            binding.progressBar.visibility = View.GONE
            binding.previewView.visibility = View.GONE
            val bottomSheet = AmountBottomSheet(this.supportFragmentManager)
            bottomSheet.sessionParams = ScanSession(this, scanResult)
            bottomSheet.merchantName = scanResult.outletName
            PayUQRScanner.scannerConfig.merchantLogoUrl?.let { bottomSheet.logoUrl = it }
            PayUQRScanner.scannerConfig.merchantLogoDrawable?.let { bottomSheet.logoResId = it }
            val modalSheet = ScannerBottomSheet()
            modalSheet.arguments = Bundle().apply {
                putInt("layoutId", R.layout.payu_amount_bottomsheet)
            }
            modalSheet.sheetContent = bottomSheet
            modalSheet.isCancelable = false
            // Every sheet uses the same fragment tag and is non-cancelable, so back press and
            // touches outside it do not dismiss it.
            modalSheet.show(this.supportFragmentManager, "bottomSheetFragment")
        }

        // Status and error emissions are terminal: the listener receives the outcome and the
        // activity closes.
        viewModel.amountDetails.observe(this) { scanResult ->
            binding.progressBar.visibility = View.GONE
            PayUQRScanner.payUScannerListener?.onSuccess(scanResult)
            finish()
        }
        viewModel.error.observe(this) { (code, message) ->
            binding.progressBar.visibility = View.GONE
            PayUQRScanner.payUScannerListener?.onFailure(code, message)
            finish()
        }

        // This emission shows the INVALID_QR error sheet, paired with a ScanResumeListener built
        // from this activity.
        viewModel.invalidQR.observe(this) { message ->

            binding.progressBar.visibility = View.GONE
            binding.previewView.visibility = View.GONE
            val errorSheet = ErrorBottomSheet(supportFragmentManager, QRErrorType.INVALID_QR)
            errorSheet.listener = ScanResumeListener(this)
            val modalSheet = ScannerBottomSheet()
            modalSheet.arguments = Bundle().apply {
                putInt("layoutId", R.layout.payu_qr_error_bottomsheet)
            }
            modalSheet.sheetContent = errorSheet
            modalSheet.isCancelable = false
            modalSheet.show(this.supportFragmentManager, "bottomSheetFragment")

        }

        // This uses the same error sheet layout as above, but with the INTERNET_ISSUE type and a
        // ScanRetryListener.
        viewModel.networkError.observe(this) { error ->
            binding.progressBar.visibility = View.GONE
            binding.previewView.visibility = View.GONE
            val errorSheet = ErrorBottomSheet(supportFragmentManager, QRErrorType.INTERNET_ISSUE)
            errorSheet.listener = ScanRetryListener(this)
            val modalSheet = ScannerBottomSheet()
            modalSheet.arguments = Bundle().apply {
                putInt("layoutId", R.layout.payu_qr_error_bottomsheet)
            }
            modalSheet.sheetContent = errorSheet
            modalSheet.isCancelable = false
            modalSheet.show(this.supportFragmentManager, "bottomSheetFragment")
        }

        // Key errors report failure code 1 and close the activity without showing any sheet.
        viewModel.configError.observe(this) { message ->
            PayUQRScanner.payUScannerListener?.onFailure(1, message)
            finish()
        }

    }

    private fun setupCloseButton() {
        binding.ivClose.setOnClickListener {
            finish()
        }
    }

    private fun registerPermissionLauncher() {
        // Whatever result the settings screen returns, permission is requested again, so the grant
        // or denial is checked once more in onRequestPermissionsResult.
        settingsLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.CAMERA),
                    cameraPermissionRequestCode
                )
            }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode != cameraPermissionRequestCode) {
            return
        }

        // An empty result array counts as a denial.
        val isCameraPermissionGranted =
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (isCameraPermissionGranted) {

            LifecycleCameraController(this).bindToLifecycle(ScanLifecycleOwner())
            startCamera()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A true rationale flag leads to a dialog that either asks again or finishes. A false
            // flag after a denial is treated as permanent, so the dialog instead sends the user to
            // this app's details page in settings. Below API M neither dialog runs, and a denial
            // leaves the screen without a camera.
            val shouldProvideRationale = shouldShowRequestPermissionRationale(
                android.Manifest.permission.CAMERA
            )

            if (shouldProvideRationale) {
                val message: String = this.getString(R.string.payu_camera_permission_hint)
                val alertDialog = AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton(this.getString(R.string.payu_ok)) { _, _ ->
                        ActivityCompat.requestPermissions(
                            this@ScanQRActivity,
                            arrayOf(android.Manifest.permission.CAMERA),
                            cameraPermissionRequestCode
                        )
                    }.setNegativeButton(this.getString(R.string.payu_cancel)) { _, _ ->
                        // If canceled, exit the app.
                        finish()
                    }.setCancelable(false).create()

                alertDialog.show()
            } else {
                val message = this.getString(R.string.payu_camera_permission_mandatory)
                val alertDialog = AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton(this.getString(R.string.payu_ok)) { _, _ ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val intent =
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                                    Uri.fromParts("package", this.packageName, null)
                                )
                            // Launching through settingsLauncher means that returning from
                            // settings requests the permission again.
                            settingsLauncher.launch(intent)
                        }
                    }.setNegativeButton(this.getString(R.string.payu_cancel)) { _, _ ->
                        // If canceled, exit the app.
                        finish()
                    }.setCancelable(false).create()

                alertDialog.show()
            }
        }
    }


    fun startCamera() {
        // Each decoded value goes to the view model. Camera errors hide the progress bar and
        // report failure to the listener, but they leave the activity open.
        cameraController = CameraController(
            this,
            this,
            binding.previewView,
            onUrlDetected = { rawValue ->
                viewModel.handleScanResult(rawValue)
            },
            onError = { errorCode, message ->
                binding.progressBar.visibility = View.GONE
                PayUQRScanner.payUScannerListener?.onFailure(errorCode, message)
            }
        )
        cameraController?.initCamera()
    }


}
