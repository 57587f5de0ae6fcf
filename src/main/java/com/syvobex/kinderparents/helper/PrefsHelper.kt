/*
 * Gives typed get, put and remove access to one private SharedPreferences file taken from the
 * application context. Each call fetches the file again through the instance getter. Writes use
 * apply, so they return before the change reaches disk. Reads return the caller's default when the
 * key is absent.
 */
package com.syvobex.kinderparents.helper

import android.content.Context
import android.content.SharedPreferences
import com.syvobex.kinderparents.application.KinderLinkParent

object PrefsHelper {
    private lateinit var appPrefs: SharedPreferences
    /**
     * The getter calls getSharedPreferences again on every access and overwrites appPrefs each
     * time. It needs KinderLinkParent.context to be set before the first call.
     */
    private val instance: SharedPreferences
        get() {
            appPrefs =
                KinderLinkParent.context.getSharedPreferences("KinderLinkParent_Pref", Context.MODE_PRIVATE)
            return appPrefs
        }

    fun removePref(tag: String) {
        instance.edit().remove(tag).apply()
    }

    fun removeAllPrefs() {
        instance.edit().clear().apply()
    }

    fun putValue(tag: String, value: Int) {
        instance.edit().putInt(tag, value).apply()
    }

    /**
     * SharedPreferences throws ClassCastException if the key was stored with another type.
     */
    fun getValue(tag: String, value: Int): Int {
        return instance.getInt(tag, value)
    }

    fun putValue(tag: String, value: String?) {
        instance.edit().putString(tag, value).apply()
    }

    fun getValue(tag: String, value: String): String? {
        return instance.getString(tag, value)
    }

    fun putValue(tag: String, value: Boolean) {
        instance.edit().putBoolean(tag, value).apply()
    }

    fun getValue(tag: String, value: Boolean): Boolean {
        return instance.getBoolean(tag, value)
    }
    fun putValue(tag: String, value: Long) {
        instance.edit().putLong(tag, value).apply()
    }

    fun getValue(tag: String, value: Long): Long {
        return instance.getLong(tag, value)
    }
}
