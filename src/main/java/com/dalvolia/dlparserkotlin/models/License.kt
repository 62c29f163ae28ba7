package com.dalvolia.dlparserkotlin.models

import java.util.Date

/**
 * The fields read from a driving licence's barcode; null where the barcode has none.
 */
data class License(
    val firstName: String?,
    val lastName: String?,
    val birthdate: Date?
)
