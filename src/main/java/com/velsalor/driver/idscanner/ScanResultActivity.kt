/*
 * Hosts the ID scan result screens and decides which one opens first. onCreate reads a ScanData
 * from the launching intent. Without one, the graph starts at the manual-entry fragment; otherwise
 * the age is computed and the graph starts at the success fragment.
 */
package com.velsalor.driver.idscanner

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment

import com.velsalor.driver.R

import java.util.Date
import kotlin.math.floor

class ScanResultActivity : AppCompatActivity() {

    var customerName: String ?= null
    var scanData: ScanData ?= null
    /**
     * Stays false while age is -1, which marks a missing date of birth.
     */
    var isAge20plus = false
    var age = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_result)
        fetchData()
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        val navController = navHostFragment!!.navController
        val navInflater = navController.navInflater
        val graph = navInflater.inflate(R.xml.nav_graph_scan)

        if (this.scanData == null) {
            graph.setStartDestination(R.id.scanFailedFragment)
        } else {
            verifyNameAngAge()
            graph.setStartDestination(R.id.scanSuccessFragment)
        }
        navController.graph = graph
    }

    fun verifyNameAngAge() {
        this.scanData?.let {
            age = calculateAge(it.dateOfBirth)
            // age > 20 means 21 or older. Each call sets the flag anew, so a later younger date
            // clears it.
            isAge20plus = age > 20
        }
    }

    private fun fetchData() {
        scanData = intent.getParcelableExtra(SCAN_DATA)
        customerName = intent.getStringExtra("customer_name")
    }

    /**
     * Divides the elapsed milliseconds by a 365.25-day year and rounds down. For example, 7671
     * days gives 21.002 and an age of 21, while 7670 days gives 20.999 and an age of 20.
     */
    private fun calculateAge(dateOfBirth: Date?): Int {
        if (dateOfBirth == null) return -1
        val today = Date()
        val diff: Double = (today.time - dateOfBirth.time).toDouble()
        val yearMillis = 1000L * 60 * 60 * 24 * 365.25
        return floor(diff / yearMillis).toInt()
    }

    /**
     * Called by ScanFailedFragment's "scan again" action, and the result code is RESULT_OK even
     * for that retry request.
     */
    fun closeActivity(intent: Intent) {
        setResult(RESULT_OK, intent)
        finish()
    }
}
