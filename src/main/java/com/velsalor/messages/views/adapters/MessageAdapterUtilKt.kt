/*
 * Long extensions for epoch-millisecond values. One formats the value with a SimpleDateFormat
 * pattern in the default locale and time zone. The other reports whether the value falls on the
 * same yyyy-MM-dd day as now.
 */
@file:JvmName("MessageAdapterUtilKt")

package com.velsalor.messages.views.adapters

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Long.getDateFromMilliseconds(dateFormat: String): String {
    val simpleDateFormat = SimpleDateFormat(dateFormat, Locale.getDefault())
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    return simpleDateFormat.format(calendar.time)
}

fun Long.isToday(): Boolean {
    val date: Date = Date(this)

    val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    val todayDate = sdf.format(Date())

    return todayDate == sdf.format(date)
}
