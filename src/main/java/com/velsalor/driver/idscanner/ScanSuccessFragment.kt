/*
 * Shows the outcome of an ID scan inside ScanResultActivity and turns the confirmed screen into a
 * proof image. It reads the name, age and the 20-plus flag from the host activity. When the age
 * check fails, it colours the age as an error and shows a cancel button. Finish renders the
 * fragment's view to a JPEG and either hands the path back to a re-scan caller or opens
 * PODActivity for the current delivery. Cancel returns verify_done=false through the host.
 */
package com.velsalor.driver.idscanner

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.velsalor.driver.DeliveryListActivity
import com.velsalor.driver.PODActivity
import com.velsalor.driver.R
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

class ScanSuccessFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_success_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvAge = view.findViewById<TextView>(R.id.tv_age)
        val tvResultText = view.findViewById<TextView>(R.id.tv_result_text)
        val tvFinish = view.findViewById<TextView>(R.id.tv_finish_button)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel_button)

        // The `as` cast throws ClassCastException unless the host is ScanResultActivity, so this
        // fragment only works inside it.
        val activity = activity as ScanResultActivity

        tvName.text = "${context?.getString(R.string.Name)} : ${activity.scanData?.name}"

        // The button and the result text are hidden only in the under-20 branch, so both stay as
        // laid out when the age is verified.
        if (activity.isAge20plus) {
            tvCancel.visibility = View.GONE
            tvAge.text = "${context?.getString(R.string.Age_verified)} : ${activity.age} years old"
        } else {
            tvCancel.visibility = View.VISIBLE
            tvAge.text = "${context?.getString(R.string.Age_not_verified)} : ${activity.age} years old"
            tvAge.setTextColor(ContextCompat.getColor(activity, R.color.error))
            tvResultText.visibility = View.GONE
        }

        tvFinish.setOnClickListener {
            // Hide the buttons so the saved snapshot only shows the scan result
            tvFinish.visibility = View.GONE
            tvCancel.visibility = View.GONE
            val bmp = loadBitmapFromView(view)
            val context = context ?: return@setOnClickListener
            // The name uses the current epoch milliseconds, such as "<millis>_idscan_pod.jpeg", so
            // each finish writes a new file in app-private storage.
            val file = File(context.filesDir, "${System.currentTimeMillis()}_idscan_pod.jpeg")
            val out = BufferedOutputStream(FileOutputStream(file))
            bmp?.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
            // The re_scan request takes priority over an open delivery. If neither branch matches,
            // the activity still finishes but sets no result and starts no screen.
            when {
                (activity.intent.hasExtra("re_scan") && activity.intent.getBooleanExtra("re_scan", false)) -> {
                    val result = Intent()
                        .putExtra("image", file.absolutePath)
                        .putExtra("re_scan", true)

                    // ScannerManager's result handler looks for the re_scan key and reads "image"
                    // from this intent.
                    activity.setResult(Activity.RESULT_OK, result)
                }
                // A static delivery from DeliveryListActivity sends the snapshot straight to
                // PODActivity, tagged as a scan.
                DeliveryListActivity.mDelivery != null -> {
                    val intent = Intent(context, PODActivity::class.java)
                        .putExtra("delivery_id", DeliveryListActivity.mDelivery!!.id)
                        .putExtra("image", file.absolutePath)
                        .putExtra("from", "ScannerActivity")
                        .putExtra("type", "scan")
                    activity.startActivity(intent)
                }
            }
            // Runs after either branch, so the result screen is always closed once the image is
            // saved.
            activity.finish()
        }

        tvCancel.setOnClickListener {
            val result = Intent()
            // An explicit false tells the caller that verification did not complete.
            result.putExtra("verify_done", false)
            activity.closeActivity(result)
        }
    }

    /**
     * Allocates an ARGB_8888 bitmap at the view's current size, at 4 bytes per pixel, so 1080×1920
     * takes about 8.3 MB. Bitmap.createBitmap throws if the width or height is 0, so this must run
     * after layout, as it does from the click handler.
     */
    fun loadBitmapFromView(v: View): Bitmap? {
        val bm = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bm)
        v.draw(c)
        return bm
    }

    private fun bitmapToFile(bitmap: Bitmap): Uri {
        val file = File(ContextWrapper(context?.applicationContext).getDir("Images", Context.MODE_PRIVATE), "${UUID.randomUUID()}" + ".jpg")
        try {
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return Uri.parse(file.absolutePath)
    }

}
