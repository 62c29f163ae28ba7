/*
 * Lets the driver type a name and pick a date of birth when an ID scan has produced no data. The
 * entries become a ScanData handed to the hosting ScanResultActivity, which checks the age before
 * the fragment navigates to the success screen. The "scan again" action instead ends the activity
 * with a scan_again flag. The host must be ScanResultActivity, because the fragment casts its
 * activity to that type.
 */
package com.velsalor.driver.idscanner

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.velsalor.driver.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ScanFailedFragment : Fragment() {

    private lateinit var tvScanAgain: TextView
    private lateinit var llDob: LinearLayout
    private lateinit var tvDob: TextView
    private lateinit var tvSubmitButton: TextView
    private lateinit var etFullName: EditText
    /**
     * Starts at today and keeps the last picked date, so reopening the picker shows the previous
     * choice. The time of day stays at the moment the fragment was created.
     */
    private val myCalendar = Calendar.getInstance()
    private var selectedDate: Date? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_failed_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvScanAgain = view.findViewById(R.id.tv_scan_again)
        llDob = view.findViewById(R.id.ll_dob)
        tvDob = view.findViewById(R.id.tv_dob)
        tvSubmitButton = view.findViewById(R.id.tv_submit_button)
        etFullName = view.findViewById(R.id.et_full_name)

        // Ends the activity with RESULT_OK and a result intent carrying scan_again = true.
        tvScanAgain.setOnClickListener {
            val intent = Intent()
            intent.putExtra("scan_again", true)
            this.activity?.let { (it as ScanResultActivity).closeActivity(intent) }
        }
        // DatePickerDialog months are zero-based, like Calendar.MONTH, so monthOfYear is stored
        // unchanged.
        val datePickerListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->

            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            updateLabel()
        }
        llDob.setOnClickListener {
            activity?.let {
                DatePickerDialog(
                    it,
                    datePickerListener,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
                ).show()
            }

        }
        tvSubmitButton.setOnClickListener {
            // Only the date label is checked, so an empty name passes.
            if (isEmpty()) {
                Toast.makeText(activity, context?.getString(R.string.Please_enter_valid_information), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // scanData is set on the activity before verifyNameAngAge because that method reads it
            // from there to compute age and isAge20plus.
            val scanData = ScanData(etFullName.text.toString(), selectedDate)
            (activity as ScanResultActivity).scanData = scanData
            (activity as ScanResultActivity).verifyNameAngAge()
            this.activity?.also { activity ->
                val navHostFragment =
                    activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
                val navController = navHostFragment!!.navController
                navController.navigate(R.id.scanSuccessFragment)
            }
        }
    }

    private fun isEmpty(): Boolean {
        return tvDob.text == null || tvDob.text.isEmpty()
    }

    /**
     * selectedDate and the label come from the same calendar time, so a label of "03/15/99"
     * matches the stored Date. The two-digit year affects only what is displayed.
     */
    private fun updateLabel() {
        val myFormat = "MM/dd/yy"
        val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
        selectedDate = myCalendar.time
        tvDob.text = sdf.format(myCalendar.time)
    }
}
