/*
 * Runs a two-step activity flow. It launches the ML Kit live barcode scanner, parses its rawValue
 * into ScanData, and opens ScanResultActivity. It then reads that screen's result extras to notify
 * the listener or start scanning again. The customer name, re-scan flag and listener live in
 * fields shared by both result callbacks. Both launchers are registered in property initialisers,
 * so an instance must be built before the activity reaches STARTED.
 */
package com.velsalor.driver.idscanner

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.mlkit.md.LiveBarcodeScanningActivity

class ScannerManager(var activity: AppCompatActivity) {
    private var customerName: String? = null
    private var scanResultListener: ScanResultListener? = null
    private var reScan = false

    interface ScanResultListener {
        fun onScanComplete(isVerified: Boolean, imagePath: String?)
    }

    fun openMlkitScanner(customerName:String, scanResultListener: ScanResultListener?, reScan: Boolean = false) {
        this.customerName = customerName
        this.reScan = reScan
        // The scan starts 100 ms later on the calling thread's looper. On a thread without a
        // looper nothing is posted and no scan starts.
        Looper.myLooper()?.let {
            Handler(it).postDelayed({ scanPDF417WithMlkit(scanResultListener) }, 100)
        }
    }

    /**
     * Several extras can trigger in one result. A re_scan result reports the image path,
     * scan_again reopens the scanner, and verify_done=true reports success with no image.
     */
    private val scanResultLauncher: ActivityResultLauncher<Intent> = activity.registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                if (data.hasExtra("re_scan")) {
                    val imagePath = data.getStringExtra("image")
                    scanResultListener?.onScanComplete(data.getBooleanExtra("verify_done", false), imagePath)
                }
                if (data.hasExtra("scan_again") && data.getBooleanExtra("scan_again", false)) {
                    customerName?.let {
                        // A repeated scan always resets the re-scan flag to false.
                        openMlkitScanner(it, scanResultListener, false)
                    }
                }
                if (data.hasExtra("verify_done") && data.getBooleanExtra("verify_done", false)) {
                    scanResultListener?.onScanComplete(data.getBooleanExtra("verify_done", false), null)
                }
            }
        }
    }

    /**
     * A result without data is ignored. A scan_failed result still opens the result screen, but
     * without scan data.
     */
    private val barcodeLauncherMlkit: ActivityResultLauncher<Intent> = activity.registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (data != null) {
            if (data.hasExtra("scan_failed")) {
                launchScanResultActivity(null)
            } else {
                val rawValue = data.getStringExtra("rawValue")
                // The value is null when the barcode cannot be parsed, and the result screen gets
                // no ScanData.
                val scanData = ScannerDataParser.parse(rawValue)
                launchScanResultActivity(scanData)
            }
        }
    }

    private fun scanPDF417WithMlkit(scanResultListener: ScanResultListener?) {
        // The listener is stored only when the delayed scan actually runs, not when
        // openMlkitScanner is called.
        this.scanResultListener = scanResultListener
        val intent = Intent(activity, LiveBarcodeScanningActivity::class.java)
        barcodeLauncherMlkit.launch(intent)
    }

    private fun launchScanResultActivity(scanData: ScanData?) {
        val intent = Intent(activity, ScanResultActivity::class.java)
            .putExtra("customer_name", customerName)
            .putExtra("re_scan", reScan)
        // SCAN_DATA is added only when parsing succeeded, so ScanResultActivity must handle the
        // extra being absent.
        if (scanData != null) intent.putExtra(SCAN_DATA, scanData)
        scanResultLauncher.launch(intent)
    }

}
