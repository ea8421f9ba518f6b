/*
 * Stores and reads values in named private SharedPreferences files of the application through one
 * shared instance. savePreference writes under a lock, choosing a typed setter for Int, Float,
 * String, Boolean and Long and storing anything else as Gson JSON text. getPreference reverses
 * this according to the requested reified type. Each write is committed before savePreference
 * returns.
 */
package com.torravex.api

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torravex.HsbApplication

/**
 * Preferences Manager
 */
class PrefsManager private constructor() {

    private val lock = Any()

    /**
     * Exposes the write lock so callers can group their own work with savePreference.
     * getPreference does not take this lock.
     */
    fun getLock(): Any {
        return lock
    }

    fun savePreference(fileName: String, key: String, value: Any) {
        synchronized(lock) {
            val sharedPreferences = HsbApplication.instance.getSharedPreferences(
                    fileName, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // Each primitive type uses its own setter, so getPreference must ask for the same
            // type. For example, 5 saved as Int reads back only as Int.
            if (value is Int) {
                editor.putInt(key, Integer.parseInt(value.toString()))
            } else if (value is Float) {
                editor.putFloat(key, value)
            } else if (value is String) {
                editor.putString(key, value.toString())
            } else if (value is Boolean) {
                editor.putBoolean(key, java.lang.Boolean.parseBoolean(value.toString()))
            } else if (value is Long) {
                editor.putLong(key, java.lang.Long.parseLong(value.toString()))
            } else {
                // Any other object becomes JSON text, so a list of the ids 1 and 2 is stored as
                // "[1,2]".
                editor.putString(key, Gson().toJson(value))
            }
            // commit writes synchronously, so the value is on disk before the lock is released.
            editor.commit()
        }
    }

    /**
     * Reads back what savePreference stored. A missing String reads "", a missing Boolean false
     * and a missing number 0; any other type is parsed from its Gson JSON, null when "" is stored.
     */
    inline fun <reified T> getPreference(fileName: String, key: String): T {
        val sharedPreferences = HsbApplication.instance.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        // The anonymous TypeToken subclass keeps T's full generic type, so a List<Foo> is parsed
        // with its element type. For Int this type is java.lang.Integer, which matches the
        // javaObjectType cases.
        val type = object : TypeToken<T>() {}.type
        val value: Any? = when (type) {
            String::class.javaObjectType -> sharedPreferences.getString(key, "")
            Boolean::class.javaObjectType -> sharedPreferences.getBoolean(key, false)
            Long::class.javaObjectType -> sharedPreferences.getLong(key, 0L)
            Int::class.javaObjectType -> sharedPreferences.getInt(key, 0)
            Float::class.javaObjectType -> sharedPreferences.getFloat(key, 0f)
            else -> sharedPreferences.getString(key, "").takeUnless { it.isNullOrEmpty() }
                    ?.let { Gson().fromJson<T>(it, type) }
        }
        return value as T
    }

    companion object PrefsHolder {
        private var instance: PrefsManager? = null

        private fun setInstance(manager: PrefsManager)  {
            instance = manager
        }

        private fun getStoredInstance() : PrefsManager?  {
            return instance
        }

        /**
         * Synchronized on the companion, so concurrent first calls create only one manager.
         */
        @Synchronized
        fun getInstance() : PrefsManager {
            if (getStoredInstance() == null) setInstance(PrefsManager())
            return getStoredInstance()!!
        }
    }
}
