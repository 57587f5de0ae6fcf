package com.syvobex.kinderparents.localstorage.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Collections

class FoodTypesConverter {
    @TypeConverter
    @Suppress("UNCHECKED_CAST")
    fun stringToSomeObjectList(data: String?): List<Any> {
        if (data == null) {
            return Collections.emptyList()
        }
        val listType = object : TypeToken<List<Any>>() {

        }.type
        return Gson().fromJson(data, listType) as List<Any>
    }

    @TypeConverter
    fun someObjectListToString(someObjects:List<Any>): String {
        return Gson().toJson(someObjects)
    }
}
