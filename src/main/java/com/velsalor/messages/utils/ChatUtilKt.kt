/*
 * Shared plan constants and small Android extension helpers for hiding the keyboard, logging
 * errors, hiding a word in text, setting titles and detecting an Arabic locale. JvmName fixes the
 * Java class name to ChatUtilKt.
 */
@file:JvmName("ChatUtilKt")

package com.velsalor.messages.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.velsalor.messages.views.activities.MessageRoomActivity

/**
 * These are plan names; in the shown code only STARTER is read, by ChatUtil.shouldChatEnable.
 */
const val STARTER = "STARTER"
const val BRANDED_PREMIUM = "BRANDED_PREMIUM"
const val BRANDED_PREMIUM_PLUS = "BRANDED_PREMIUM_PLUS"
const val BRANDED_PREMIUM_WITHOUT_SMS = "BRANDED_PREMIUM_WITHOUT_SMS"
const val BUSINESS_ADVANCED = "BUSINESS_ADVANCED"

const val DEBUG = true
const val MY_TAG = "simul"

// Hide the soft keyboard
fun Activity.hideKeyboard() {
    // With nothing focused, a fresh View is used; its window token is null, so the hide request
    // may have no effect.
    hideKeyboard(currentFocus ?: View(this))
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager =
        getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Null messages are skipped instead of being passed to Log.e.
 */
fun String?.logError() {
    if (this != null) {
        Log.e(MY_TAG, this)
    }
}

//note: hide the first occurrence of the given word by colouring it transparent
fun makeExtraWordInvisible(original: String, extraWord: String): SpannableString {

    val spannable = SpannableString(original)
    // extraWord must occur in original, or start is -1 and setSpan throws; for example, "Hi Bob"
    // with "Bob" gives span 3 to 6.
    val start = original.indexOf(extraWord)
    val end = start + extraWord.length

    // A transparent foreground makes the word invisible
    val color = Color.TRANSPARENT
    spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

fun Context?.setTitle(title: String) {
    // Only a MessageRoomActivity is affected, through its own setTitle; other contexts and null do
    // nothing.
    if (this is MessageRoomActivity) {
        this.setTitle(title)
    }
}

fun Context.isArabicSelected(): Boolean{
    try {
        val config = resources.configuration
        // API 24 added the locale list, and its first entry is the primary locale; older versions
        // use the single locale field.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
        // Only the language code is compared, so Arabic in any region counts.
        return locale.language == "ar";
    }
    catch (e: Exception){
        return false
    }
}
