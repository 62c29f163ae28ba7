/*
 * Converts raw barcode text into ScanData with DLParser. It returns null for null or empty input,
 * a missing birthdate, or any exception while parsing.
 */
package com.velsalor.driver.idscanner

import com.dalvolia.dlparserkotlin.parsers.DLParser

class ScannerDataParser {
    companion object {
        fun parse(data: String?): ScanData? {
            return if (data.isNullOrEmpty()) {
                null
            } else {
                try {
                    val license = DLParser(data).parse()
                    if (license.birthdate == null) {
                        null
                    } else{
                        // The full name is the first and last name joined by one space.
                        ScanData("${license.firstName} ${license.lastName}", license.birthdate)
                    }
                }catch (e: Exception){
                    null
                }
            }
        }
    }
}
