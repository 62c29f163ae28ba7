// Stands in for ML Kit's sample live-barcode screen (needs ML Kit's native libraries and a live camera preview):
// it asks the camera app for a full picture, written through the app's FileProvider, reads the picture's PDF417
// code through BarcodeScanning and answers it as "rawValue", or "scan_failed" when the picture holds none; with
// no picture taken it is cancelled.
package com.google.mlkit.md

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.io.File

class LiveBarcodeScanningActivity : Activity() {

    private val pictureFile get() = File(cacheDir, "id_scan.jpg")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "Scanning…"
            gravity = Gravity.CENTER
        })
        if (savedInstanceState == null) {
            val output = FileProvider.getUriForFile(this, "$packageName.fileprovider", pictureFile)
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION), CAMERA_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CAMERA_REQUEST) return
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val picture = BitmapFactory.decodeFile(pictureFile.path)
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

    private companion object {
        const val CAMERA_REQUEST = 1
    }
}
