package com.dalvolia.dlparserkotlin.parsers

import com.dalvolia.dlparserkotlin.models.FieldKey
import com.dalvolia.dlparserkotlin.models.License
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads the AAMVA text of a licence's PDF417 code: a header "ANSI " + 6-digit issuer id +
 * 2-digit version, then elements of a 3-letter id and a value, one per line.
 */
class DLParser(private val data: String) {

    private val fields: Map<String, String> by lazy { readFields() }

    fun parse(): License {
        var firstName = value(FieldKey.FIRST_NAME) ?: value(FieldKey.GIVEN_NAME)?.split(' ', ',')?.first()
        var lastName = value(FieldKey.LAST_NAME)
        // Version 1 may carry only the full name "LAST,FIRST,MIDDLE".
        val fullName = value(FieldKey.DRIVER_LICENSE_NAME)?.split(',')
        if (fullName != null) {
            if (lastName == null) lastName = fullName[0].trim()
            if (firstName == null && fullName.size > 1) firstName = fullName[1].trim()
        }
        return License(firstName, lastName, parseDate(value(FieldKey.BIRTH_DATE)))
    }

    private fun value(key: FieldKey): String? =
        elementIds[key]?.firstNotNullOfOrNull { id -> fields[id]?.takeIf { it.isNotEmpty() } }

    private fun readFields(): Map<String, String> {
        val result = HashMap<String, String>()
        data.split('\n', '\r').forEach { raw ->
            // The first element follows the header and the subfile type "DL" or "ID".
            val line = if (raw.contains("ANSI") || raw.startsWith("DL") || raw.startsWith("ID")) {
                Regex("(?:DL|ID)(D[A-Z]{2}.*)$").find(raw)?.groupValues?.get(1) ?: ""
            } else raw
            if (line.length > 3) result.putIfAbsent(line.substring(0, 3), line.substring(3).trim())
        }
        return result
    }

    /** Version 1 and Canadian cards write CCYYMMDD, the others MMDDCCYY. */
    private fun parseDate(text: String?): Date? {
        if (text == null || text.length < 8) return null
        val version = Regex("ANSI ?\\d{6}(\\d{2})").find(data)?.groupValues?.get(1)?.toIntOrNull() ?: 0
        val pattern = if (version <= 1 || fields["DCG"] == "CAN") "yyyyMMdd" else "MMddyyyy"
        val format = SimpleDateFormat(pattern, Locale.US)
        format.isLenient = false
        return try { format.parse(text.substring(0, 8)) } catch (e: Exception) { null }
    }

    companion object {
        private val elementIds = mapOf(
            FieldKey.FIRST_NAME to listOf("DAC"),
            FieldKey.GIVEN_NAME to listOf("DCT"),
            FieldKey.LAST_NAME to listOf("DCS", "DAB"),
            FieldKey.DRIVER_LICENSE_NAME to listOf("DAA"),
            FieldKey.BIRTH_DATE to listOf("DBB")
        )
    }
}
