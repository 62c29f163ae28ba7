/*
 * Cuts a central region from each camera frame, rotates it and runs ML Kit barcode detection on
 * it, reporting each decoded raw value to the callback given at construction. Detection is
 * asynchronous, so the frame stays open after analyze returns until the scanner task's listeners
 * close it.
 */
package com.quanelia.barcodescanning

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

class BarcodeAnalyzer(
    private val barcodeListener: (String) -> Unit
) : ImageAnalysis.Analyzer {

    /**
     * One scanner client is created per analyzer and reused for every frame.
     */
    private val scanner: BarcodeScanner = BarcodeScanning.getClient()

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (mediaImage != null) {
            // Central scanning area of the frame
            val cropRect = Rect(
                ((mediaImage.width * 0.125).toInt() + 150),
                ((mediaImage.height * 0.25).toInt() - 25),
                ((mediaImage.width * 0.875).toInt() - 150),
                ((mediaImage.height * 0.75).toInt()) + 25
            )

            // For a 1280x720 frame the crop starts at 310,155 and is 660 wide and 410 high.
            val bitmap: Bitmap = imageProxy.toBitmap()
            val croppedBitmap = Bitmap.createBitmap(
                bitmap,
                cropRect.left,
                cropRect.top,
                cropRect.width(),
                cropRect.height()
            )

            val rotatedBitmap = croppedBitmap.rotate(90f)

            val inputImage = InputImage.fromBitmap(
                rotatedBitmap,
                imageProxy.imageInfo.rotationDegrees
            )

            scanner.process(inputImage)
                .addOnSuccessListener { barcodeList ->
                    barcodeList.forEach { barcode ->
                        val value = barcode.rawValue.orEmpty()
                        // A barcode without a raw value is reported as an empty string, and a
                        // frame holding several barcodes calls the listener once for each.
                        barcodeListener(value)
                        imageProxy.close()
                    }
                }
                .addOnFailureListener {
                    imageProxy.close()
                }
                .addOnCompleteListener {
                    imageProxy.close()
                }
        }
    }
}
