/*
 * Persists translations in private preferences under a key joining source language, target
 * language, variant and text with '|'; init must run before get or put, or the lateinit field
 * throws.
 */
package com.belneto.tetuntranslate.util

import android.content.Context
import android.content.SharedPreferences

/** 译文长期缓存：同一语言对、辞典与原文只请求一次 */
object TranslationCache {
    private lateinit var prefs: SharedPreferences

    fun init(ctx: Context) {
        prefs = ctx.getSharedPreferences("translation_cache", Context.MODE_PRIVATE)
    }

    /**
     * For example, build("zh", "tet", "a", "你好") gives "zh|tet|a|你好".
     */
    fun build(src: String, tgt: String, variant: String, text: String): String = "$src|$tgt|$variant|$text"

    fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
