/*
 * Intent extra key that carries parsed ScanData to ScanResultActivity.
 */
@file:JvmName("ScannerManagerKt")

package com.velsalor.driver.idscanner

const val SCAN_DATA = "scan_data"
