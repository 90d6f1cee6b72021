/*
 * Holds an in-memory word list made of bundled asset entries plus user-added entries stored as
 * JSON in shared preferences. initialize must run before the other methods and loads both lists
 * once. getAllEntries joins them with built-in entries first, and addEntry validates input,
 * rejects duplicate zh values and rewrites the whole stored user list.
 */
package com.belneto.tetuntranslate.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object OfflineDictionary {
    data class Entry(val zh: String, val tet: String, val user: Boolean = false)

    private var builtinEntries: List<Entry> = emptyList()
    private var userEntries: List<Entry> = emptyList()
    private lateinit var appContext: Context

    @JvmStatic
    fun initialize(context: Context) {
        // Later calls return early, so both lists load only once per process.
        if (::appContext.isInitialized) return
        appContext = context.applicationContext
        // Built-in dictionary from assets
        val json = appContext.assets.open("dictionary.json").bufferedReader().use { it.readText() }
        builtinEntries = Gson().fromJson(json, object : TypeToken<List<Entry>>() {}.type)
        // User dictionary from SharedPreferences; falls back to an empty list on any failure
        var loaded: List<Entry> = emptyList()
        try {
            val saved = appContext.getSharedPreferences("user_dictionary", Context.MODE_PRIVATE)
                .getString("entries", null)
            if (saved != null) {
                // A null result or malformed JSON throws here, is swallowed, and leaves the user
                // list empty.
                loaded = Gson().fromJson<List<Entry>>(saved, object : TypeToken<List<Entry>>() {}.type)!!
            }
        } catch (_: Exception) {}
        userEntries = loaded
    }

    @JvmStatic
    fun getAllEntries(): List<Entry> =
        builtinEntries + userEntries

    fun addEntry(zh: String, tet: String) {
        val zhTrimmed = zh.trim()
        val tetTrimmed = tet.trim()
        if (zhTrimmed.isEmpty() || tetTrimmed.isEmpty()) return
        // Limits apply after trimming, so a 101-character zh is silently ignored.
        if (zhTrimmed.length > 100 || tetTrimmed.length > 300) return
        synchronized(this) {
            // Prevent duplicates
            if (getAllEntries().any { it.zh == zhTrimmed }) return
            userEntries = userEntries + Entry(zhTrimmed, tetTrimmed, user = true)
            appContext.getSharedPreferences("user_dictionary", Context.MODE_PRIVATE)
                .edit().putString("entries", Gson().toJson(userEntries)).apply()
        }
    }
}
