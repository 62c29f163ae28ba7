/*
 * Starts a camera barcode scanner and reports the scanned order number back through a callback.
 * openMlkitScanner defers the launch by 100 ms on the calling thread's looper.
 * scanBarcodeWithMlkit then stores the listener and launches the scanner activity. When that
 * activity returns, the launcher's result handler reads the stored listener. Both launchers are
 * registered while the manager is constructed, so it must be created before the activity reaches
 * the started state.
 */
package com.velsalor.driver.orderscanner

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.velsalor.driver.DeliveryListActivity
import com.quanelia.barcodescanning.CamActivity

class OrderScanManager(var activity: DeliveryListActivity) {
    /**
     * This is overwritten on every launch, so only the most recent caller's listener receives a
     * result.
     */
    private var scanResultListener: ScanResultListener? = null


    interface ScanResultListener {
        fun onScanComplete(orderNumber: String?)
    }

    private val scanResultLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result?.resultCode == Activity.RESULT_OK) {
                val dataIntent = result.data
            }
        }

    /**
     * If the current thread has no looper, myLooper returns null and no scan is started.
     */
    fun openMlkitScanner(scanResultListener: ScanResultListener?) {
        val looper = Looper.myLooper()
        looper?.let {
            android.os.Handler(it).postDelayed({
                scanBarcodeWithMlkit(scanResultListener)
            }, 100)
        }
    }

    /**
     * A non-OK result, such as a cancelled scan, or an OK result without a data intent never calls
     * the listener.
     */
    private val barcodeLauncherMlkit =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it?.resultCode == Activity.RESULT_OK) {
                val data: Intent? = it.data
                if (data != null) {
                    // A scan_failed extra takes precedence over any barcode value and is reported
                    // as null.
                    if (data.hasExtra("scan_failed")) {
                        scanResultListener?.onScanComplete(null)
                    } else {
                        // This can still be null if the scanner returned no BarcodeResult extra.
                        val orderNumber = data.getStringExtra("BarcodeResult")
                        scanResultListener?.onScanComplete(orderNumber)
                    }
                }

            }
        }

    private fun scanBarcodeWithMlkit(scanResultListener: ScanResultListener?) {
        this@OrderScanManager.scanResultListener = scanResultListener
        val intent = Intent(activity, CamActivity::class.java)
        intent.putExtra("type", "all")
        barcodeLauncherMlkit.launch(intent)
    }
}
