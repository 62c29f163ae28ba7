// Stands in for ML Kit's sample live-barcode screen (needs a camera and ML Kit's native libraries): the
// camera's picture is the frame a run sets beforehand; its PDF417 code is read through BarcodeScanning and
// answered as "rawValue", or "scan_failed" when there is no frame or no PDF417 code in it.
package com.google.mlkit.md

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class LiveBarcodeScanningActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "Scanning…"
            gravity = Gravity.CENTER
        })
        val picture = frame
        if (picture == null) {
            answer(null)
            return
        }
        BarcodeScanning.getClient().process(InputImage.fromBitmap(picture, 0))
            .addOnSuccessListener { barcodes ->
                answer(barcodes.firstOrNull { it.format == Barcode.FORMAT_PDF417 }?.rawValue)
            }
            .addOnFailureListener { answer(null) }
    }

    private fun answer(rawValue: String?) {
        val data = if (rawValue != null) Intent().putExtra("rawValue", rawValue) else Intent().putExtra("scan_failed", true)
        setResult(RESULT_OK, data)
        finish()
    }

    companion object {
        /** The camera's picture: a run (or a test) sets it before the scanner opens. */
        @JvmStatic
        var frame: Bitmap? = null
    }
}
