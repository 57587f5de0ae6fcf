/*
 * Text helpers: one shows a date formatted by Utils.formatDate, the other marks a label as
 * required.
 */
package com.syvobex.kinderparents.extension

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.appcompat.widget.AppCompatTextView
import com.syvobex.kinderparents.utils.Utils

fun AppCompatTextView.setDate(format: String, date: String) {
    setText(Utils.formatDate(format, date))
}

/**
 * Appends a red asterisk, so "Name" becomes "Name*" with the span on 4..5; a second call adds
 * another asterisk.
 */
fun AppCompatTextView.markRequired() {
    val builder = SpannableStringBuilder()
    builder.append(text)

    val start = builder.length
    builder.append("*")
    val end = builder.length
    builder.setSpan(ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = builder
}
