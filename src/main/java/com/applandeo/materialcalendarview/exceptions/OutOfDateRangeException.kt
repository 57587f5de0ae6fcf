package com.applandeo.materialcalendarview.exceptions

/**
 * This exception informs that date is out of date range
 */
data class OutOfDateRangeException(override val message: String) : Exception(message)
