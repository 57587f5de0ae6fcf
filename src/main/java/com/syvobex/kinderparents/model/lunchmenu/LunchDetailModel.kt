/*
 * Gson model of a lunch menu response: a start date and a list of calendar entries, each wrapping
 * one lunch. A lunch holds its meal type, photo and menu items, each item lists ingredients, and
 * each ingredient lists allergies and nutritional values, so data flows LunchMenuCalendar →
 * LunchDetail → MenuItem → Ingredient → NutritionalDetail. Public getters with private setters
 * expose the parsed values as read-only.
 */
package com.syvobex.kinderparents.model.lunchmenu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LunchDetailModel {
    @SerializedName("StartDate")
    @Expose
    private var startDate: String? = null

    @SerializedName("LunchMenuCalendars")
    @Expose
    var lunchMenuCalendars: List<LunchMenuCalendar?>? = null
        private set


    inner class LunchMenuCalendar {
        @SerializedName("LunchMenuCalendarId")
        @Expose
        private var lunchMenuCalendarId: String? = null

        /**
         * Holds the inner LunchDetail below, not the top-level data class of the same name in
         * this package.
         */
        @SerializedName("LunchDetail")
        @Expose
        var lunchDetail: LunchDetail? = null
            private set

    }

    /**
     * Shadows the top-level LunchDetail inside this class, so unqualified uses here mean this
     * inner version with typed menu items.
     */
    inner class LunchDetail {
        @SerializedName("LunchId")
        @Expose
        private var lunchId: String? = null

        @SerializedName("Name")
        @Expose
        var name: String? = null
            private set

        @SerializedName("Serving")
        @Expose
        private var serving: Int? = null

        @SerializedName("TimeServed")
        @Expose
        private var timeServed: String? = null

        @SerializedName("MealTypeId")
        @Expose
        var mealTypeId: Int? = null
            private set

        @SerializedName("MealTypeName")
        @Expose
        var mealTypeName: String? = null
            private set

        /**
         * Resolves to the inner PhotoMedia below.
         */
        @SerializedName("PhotoMedia")
        @Expose
        var photoMedia: PhotoMedia? = null
            private set

        @SerializedName("MenuItems")
        @Expose
        var menuItems: List<MenuItem?>? = null
            private set

    }

    inner class MenuItem {
        @SerializedName("MenuItemId")
        @Expose
        private var menuItemId: String? = null

        @SerializedName("Name")
        @Expose
        var name: String? = null
            private set

        @SerializedName("Ingredients")
        @Expose
        var ingredients: List<Ingredient?>? = null
            private set

        var isExpand = false

    }

    inner class Ingredient {
        @SerializedName("IngredientId")
        @Expose
        private var ingredientId: String? = null

        @SerializedName("Name")
        @Expose
        var name: String? = null
            private set

        /**
         * Allergy information arrives as a single string, not a list.
         */
        @SerializedName("Allergies")
        @Expose
        var allergies: String? = null
            private set

        @SerializedName("NutritionalDetail")
        @Expose
        var nutritionalDetail: List<NutritionalDetail?>? = null
            private set

    }

    inner class NutritionalDetail {
        @SerializedName("NutritionId")
        @Expose
        private var nutritionId: Int? = null

        @SerializedName("Name")
        @Expose
        var name: String? = null
            private set

        /**
         * Kept as a string, so units or text come through exactly as sent.
         */
        @SerializedName("NutritionalValue")
        @Expose
        var nutritionalValue: String? = null
            private set

        /**
         * Repeats the owning ingredient's id as sent in the JSON.
         */
        @SerializedName("IngredientId")
        @Expose
        private var ingredientId: String? = null

    }

    inner class PhotoMedia {
        @SerializedName("MediaId")
        @Expose
        private var mediaId: String? = null

        @SerializedName("Url")
        @Expose
        var url: String? = null
            private set

        @SerializedName("MediaEntityTypeId")
        @Expose
        private var mediaEntityTypeId: Int? = null

    }

}
