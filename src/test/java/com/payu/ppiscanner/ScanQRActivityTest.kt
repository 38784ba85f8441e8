/*
 * Covers ScanQRActivity's own lifecycle. It checks the launch through openScannerActivity, the
 * opening analytics event, and the exits for a missing key or config. It also checks the camera
 * permission request with code 200, the two denial dialogs, and camera start with and without a
 * back camera. Permission results go straight into onRequestPermissionsResult. After each dialog
 * click the main looper is idled so posted work runs before the assertions. Robolectric's camera
 * manager lists no camera unless a test adds one, so a granted permission alone yields failure
 * 101.
 */
package com.payu.ppiscanner

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.provider.Settings
import android.util.Size
import android.view.View
import androidx.camera.view.PreviewView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.StreamConfigurationMapBuilder

class ScanQRActivityTest : ScannerTest() {

    @Test
    fun openScannerActivityShowsTheScreenLogsTheOpeningAndCloses() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PayUQRScanner.openScannerActivity(host, PayUScannerConfig("demoKey", false, null, txnId = "T1"), listener)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ScanQRActivity::class.java.name, intent.component!!.className)
        // The screen is built from the exact intent the host started, so it sees what
        // openScannerActivity put in it.
        val screen = Robolectric.buildActivity(ScanQRActivity::class.java, intent).setup().get()

        assertTrue(screen.findViewById<View>(R.id.qrPreviewView) is PreviewView)
        // The progress bar shows while no camera has started yet.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.progressBar).visibility)
        val event = JSONObject(ShadowLog.getLogsForTag("PayUAnalytics").last().msg)
        assertEquals("QR scanner opened", event.getString("evtName"))
        // The identity is the txnId followed by the key: "T1" and "demoKey" give "T1demoKey".
        assertEquals("T1demoKey", event.getString("identity"))
        val data = event.getJSONObject("evtData")
        assertEquals("demoKey", data.getString("Merchant Identifier"))
        assertEquals("T1", data.getString("Transaction identifier"))
        assertEquals("Android", data.getString("Device"))
        // The opening event carries no status, unlike the scan event.
        assertFalse(data.has("status"))
        assertTrue(listener.failures.isEmpty())

        screen.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun missingMerchantKeyReportsFailureOneAndFinishes() {
        val screen = openScanner(PayUScannerConfig("", false, null))
        // An empty key is reported as failure 1 and closes the screen before any camera or
        // permission step.
        assertEquals(listOf(1 to app.getString(R.string.payu_key_null_error)), listener.failures)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aScreenRecreatedAfterProcessDeathClosesForWantOfAConfig() {
        // A process restarted after its death has run no openScannerActivity.
        PayUQRScanner::class.java.getDeclaredField("scannerConfig").apply { isAccessible = true }.set(null, null)
        // create() alone is enough, because the screen finishes already in onCreate once the
        // static config is null.
        val screen = Robolectric.buildActivity(ScanQRActivity::class.java).create().get()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withoutPermissionTheScreenRequestsItAndAGrantStartsTheCamera() {
        val screen = openScanner()
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(200, request.requestCode)
        // Only the camera is requested, and no failure is reported while the answer is pending.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        assertTrue(listener.failures.isEmpty())

        screen.onRequestPermissionsResult(200, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // A grant starts the camera. With no back camera registered this reports 101, yet the
        // screen stays open.
        assertEquals(listOf(101 to app.getString(R.string.payu_back_camera_unavailable)), listener.failures)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun otherRequestCodesAndEmptyResultsStartNoCamera() {
        val screen = openScanner()
        // A foreign request code is ignored even though it carries a grant.
        screen.onRequestPermissionsResult(7, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(listener.failures.isEmpty())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // Empty results are treated as a denial: the rationale dialog appears and no camera
        // starts.
        screen.onRequestPermissionsResult(200, arrayOf(Manifest.permission.CAMERA), intArrayOf())
        assertTrue(listener.failures.isEmpty())
        assertEquals(app.getString(R.string.payu_camera_permission_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    private fun deny(screen: ScanQRActivity, rationale: Boolean): AlertDialog {
        // The rationale flag picks the dialog: true gives the hint dialog, false the mandatory
        // dialog that leads to settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale)
        screen.onRequestPermissionsResult(200, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    @Test
    fun rationaleDialogOkAsksAgainAndCancelFinishes() {
        val screen = openScanner()
        val first = shadowOf(screen).lastRequestedPermission
        val dialog = deny(screen, rationale = true)
        assertEquals(app.getString(R.string.payu_camera_permission_hint), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // assertNotSame proves that a new request was made, not that the old one is still
        // recorded.
        assertNotSame(first, shadowOf(screen).lastRequestedPermission)
        assertEquals(200, shadowOf(screen).lastRequestedPermission.requestCode)
        assertFalse(screen.isFinishing)

        deny(screen, rationale = true).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun mandatoryDialogOkOpensAppSettingsAndComingBackAsksAgain() {
        val screen = openScanner()
        val dialog = deny(screen, rationale = false)
        assertEquals(app.getString(R.string.payu_camera_permission_mandatory), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        // The settings intent targets this app's own details page via a "package:" URI.
        assertEquals("package:" + app.packageName, settings.intent.dataString)

        val beforeReturn = shadowOf(screen).lastRequestedPermission
        // Returning with RESULT_CANCELED still leads to a fresh request with code 200, so the
        // result code from settings is not relied on.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertNotSame(beforeReturn, shadowOf(screen).lastRequestedPermission)
        assertEquals(200, shadowOf(screen).lastRequestedPermission.requestCode)

        deny(screen, rationale = false).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun grantedAtStartTheCameraStartsAndReportsNoBackCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = openScanner()
        assertEquals(listOf(101 to app.getString(R.string.payu_back_camera_unavailable)), listener.failures)
        // After the camera attempt the progress bar is gone even though that attempt failed.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progressBar).visibility)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun withABackCameraTheUseCasesAreBound() {
        // The camera is set up facing back, with full hardware level and a sensor orientation of
        // 90.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        val streams = StreamConfigurationMapBuilder.newBuilder()
        // Each of the three formats gets a 320×240 output size, so there is a stream size for the
        // use cases to bind to.
        for (format in intArrayOf(0x21, 0x22, 0x23)) streams.addOutputSize(format, Size(320, 240))
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build())
        shadowOf(app.getSystemService(CameraManager::class.java)!!).addCamera("0", characteristics)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val screen = openScanner()
        // Idling lets CameraX finish binding on the main thread. The failure list is the message,
        // so any unexpected code shows when the assertion fails.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(listener.failures.toString(), listener.failures.isEmpty())
        assertFalse(screen.isFinishing)
    }
}
