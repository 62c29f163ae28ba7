package com.velsalor.messages.utils

import android.content.Context
import com.velsalor.driver.util.FunctionsNew

/**
 * The chat module's preferences: the same store as the driver's FunctionsNew, one file per key.
 */
class SessionManager {
    fun getPrefData(key: String, context: Context): String = FunctionsNew.getPrefData(key, context)

    fun setPrefData(key: String, value: String, context: Context) {
        FunctionsNew.setPrefData(key, value, context)
    }
}
