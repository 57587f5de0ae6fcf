/*
 * Gson-based Room converter that maps List<Any> to JSON text and back, using the same logic as
 * FeedingUnitsConverter.
 */
package com.syvobex.kinderparents.localstorage.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Collections

class FoodTypesConverter {
    @TypeConverter
    fun stringToList(data: String?): List<Any> {
        if (data == null) {
            return Collections.emptyList()
        }
        // The anonymous TypeToken subclass keeps the List<Any> type available at runtime, so Gson
        // can build a list from the JSON.
        val listType = object : TypeToken<List<Any>>() {

        }.type
        return Gson().fromJson(data, listType)
    }

    @TypeConverter
    fun listToString(items:List<Any>): String {
        return Gson().toJson(items)
    }
}
