package com.quanelia.barcodescanning

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Image
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.core.content.FileProvider
import com.velsalor.driver.R
import java.io.File

/**
 * Takes a full picture with the device's camera app, shows it and reads its barcode with BarcodeAnalyzer.
 * Answers RESULT_OK with "BarcodeResult" (the scanned text), or with "scan_failed" when the
 * picture holds none; RESULT_CANCELED when no picture was taken.
 */
class CamActivity : AppCompatActivity() {

    private var answered = false

    /** The camera app writes the full picture here, through the app's FileProvider. */
    private val pictureFile get() = File(cacheDir, "order_scan.jpg")

    private val takePicture =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
            val picture = if (taken) BitmapFactory.decodeFile(pictureFile.path) else null
            if (picture == null) finish() else analyze(picture)
        }

    private val cameraPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) takePicture.launch(FileProvider.getUriForFile(this, "$packageName.fileprovider", pictureFile))
            else finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cam)
        if (savedInstanceState == null) cameraPermission.launch(Manifest.permission.CAMERA)
    }

    private fun analyze(picture: Bitmap) {
        findViewById<ImageView>(R.id.iv_cam_preview).setImageBitmap(picture)
        try {
            // The analyzer closes the frame when it is done; a frame closed before any barcode
            // was found is a failed scan.
            BarcodeAnalyzer { value -> answer(Intent().putExtra("BarcodeResult", value)) }
                .analyze(PictureFrame(picture) { answer(Intent().putExtra("scan_failed", true)) })
        } catch (e: Exception) {
            // the picture is smaller than the scanning area
            answer(Intent().putExtra("scan_failed", true))
        }
    }

    private fun answer(data: Intent) {
        if (answered) return
        answered = true
        setResult(RESULT_OK, data)
        finish()
    }

    /** The picture as an upright camera frame. */
    private class PictureFrame(private val picture: Bitmap, private val onClose: () -> Unit) : ImageProxy {
        override fun getImage(): Image = PictureImage(picture.width, picture.height)
        override fun getImageInfo(): ImageInfo = ImageInfo { 0 }
        override fun toBitmap(): Bitmap = picture
        override fun close() = onClose()
    }

    /** Carries only the frame's size, which is all the analyzer reads of it. */
    private class PictureImage(private val w: Int, private val h: Int) : Image() {
        override fun getFormat() = 0
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = emptyArray()
        override fun close() {}
    }
}
