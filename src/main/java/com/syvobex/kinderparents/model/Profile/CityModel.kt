/*
 * City record filled by Gson from the CityId, Name and StateId keys.
 */
package com.syvobex.kinderparents.model.profile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CityModel {
    @SerializedName("CityId")
    @Expose
    var cityId: Int? = null
        /**
         * Gson sets fields by reflection, so the private setter only stops other code from
         * changing the value.
         */
        private set

    @SerializedName("Name")
    @Expose
    var name: String? = null
        private set

    @SerializedName("StateId")
    @Expose
    private var stateId: Int? = null

}
