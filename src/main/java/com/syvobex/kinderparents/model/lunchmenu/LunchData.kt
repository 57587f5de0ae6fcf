/*
 * Plain mutable holder for one meal entry; reading mealName before it is assigned throws.
 */
package com.syvobex.kinderparents.model.lunchmenu

class LunchData {
    lateinit var mealName: String
    var mealType = 0
    var headID = 0
    var isHead = false
    var date: String? = null
}
