package com.syvobex.kinderparents.model.lunchmenu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LunchDetailModel {
    @SerializedName("StartDate")
    @Expose
    private var startDate: String? = null

    @SerializedName("LunchMenuCalendars")
    @Expose
    private var lunchMenuCalendars: List<LunchMenuCalendar?>? = null
    fun getLunchMenuCalendars(): List<LunchMenuCalendar?>? {
        return lunchMenuCalendars
    }


    /**
     * Only the lunch detail is exposed. The calendar id has no getter.
     */
    inner class LunchMenuCalendar {
        @SerializedName("LunchMenuCalendarId")
        @Expose
        private var lunchMenuCalendarId: String? = null

        @SerializedName("LunchDetail")
        @Expose
        private var lunchDetail: LunchDetail? = null
        /**
         * Returns the inner LunchDetail below, not the top-level data class of the same name in
         * this package.
         */
        fun getLunchDetail(): LunchDetail? {
            return lunchDetail
        }

    }

    /**
     * Inside this class, the name LunchDetail resolves to this inner class, which shadows the
     * same-package data class.
     */
    inner class LunchDetail {
        @SerializedName("LunchId")
        @Expose
        private var lunchId: String? = null

        @SerializedName("Name")
        @Expose
        private var name: String? = null
        fun getName(): String? {
            return name
        }

        @SerializedName("Serving")
        @Expose
        private var serving: Int? = null

        @SerializedName("TimeServed")
        @Expose
        private var timeServed: String? = null

        @SerializedName("MealTypeId")
        @Expose
        private var mealTypeId: Int? = null
        fun getMealTypeId(): Int? {
            return mealTypeId
        }

        @SerializedName("MealTypeName")
        @Expose
        private var mealTypeName: String? = null
        fun getMealTypeName(): String? {
            return mealTypeName
        }

        @SerializedName("PhotoMedia")
        @Expose
        private var photoMedia: PhotoMedia? = null
        fun getPhotoMedia(): PhotoMedia? {
            return photoMedia
        }

        @SerializedName("MenuItems")
        @Expose
        private var menuItems: List<MenuItem?>? = null
        fun getMenuItems(): List<MenuItem?>? {
            return menuItems
        }

    }

    /**
     * Items come from the JSON. Both the ingredient list and its entries may be null.
     */
    inner class MenuItem {
        @SerializedName("MenuItemId")
        @Expose
        private var menuItemId: String? = null

        @SerializedName("Name")
        @Expose
        private var name: String? = null
        fun getName(): String? {
            return name
        }

        @SerializedName("Ingredients")
        @Expose
        private var ingredients: List<Ingredient?>? = null
        fun getIngredients(): List<Ingredient?>? {
            return ingredients
        }

        var isExpand = false

    }

    /**
     * Allergies is one string, not a list. Nutritional details may be null at list or entry level.
     */
    inner class Ingredient {
        @SerializedName("IngredientId")
        @Expose
        private var ingredientId: String? = null

        @SerializedName("Name")
        @Expose
        private var name: String? = null
        fun getName(): String? {
            return name
        }

        @SerializedName("Allergies")
        @Expose
        private var allergies: String? = null
        fun getAllergies(): String? {
            return allergies
        }

        @SerializedName("NutritionalDetail")
        @Expose
        private var nutritionalDetail: List<NutritionalDetail?>? = null
        fun getNutritionalDetail(): List<NutritionalDetail?>? {
            return nutritionalDetail
        }

    }

    /**
     * The nutritional value is kept as a string, so any number parsing is left to the caller.
     */
    inner class NutritionalDetail {
        @SerializedName("NutritionId")
        @Expose
        private var nutritionId: Int? = null

        @SerializedName("Name")
        @Expose
        private var name: String? = null
        fun getName(): String? {
            return name
        }

        @SerializedName("NutritionalValue")
        @Expose
        private var nutritionalValue: String? = null
        fun getNutritionalValue(): String? {
            return nutritionalValue
        }

        @SerializedName("IngredientId")
        @Expose
        private var ingredientId: String? = null

    }

    /**
     * Only the url can be read. This version has no MediaTypeId, unlike lesson-plan Media.
     */
    inner class PhotoMedia {
        @SerializedName("MediaId")
        @Expose
        private var mediaId: String? = null

        @SerializedName("Url")
        @Expose
        private var url: String? = null
        fun getUrl(): String? {
            return url
        }

        @SerializedName("MediaEntityTypeId")
        @Expose
        private var mediaEntityTypeId: Int? = null

    }

}
