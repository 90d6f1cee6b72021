/*
 * Reads the AI model settings and the app server address from the ai_settings preferences on every
 * access, and provides one shared OkHttpClient. appContext must be set before any getter runs, or
 * getPrefs throws on the null.
 */
package com.belneto.tetuntranslate.net

import android.content.Context
import android.content.SharedPreferences
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/** AI 大模型设置（SaveConfigListener 写入的 base_url / api_key / model）与共用的 HTTP 客户端 */
object AiSettings {
    @JvmField
    var appContext: Context? = null

    @JvmStatic
    fun getPrefs(): SharedPreferences =
        appContext!!.getSharedPreferences("ai_settings", Context.MODE_PRIVATE)

    /**
     * A missing key reads as an empty string.
     */
    val baseUrl: String get() = getPrefs().getString("base_url", "") ?: ""
    val apiKey: String get() = getPrefs().getString("api_key", "") ?: ""
    val model: String get() = getPrefs().getString("model", "") ?: ""

    /** 本应用自己的服务器（更新、词库、报错、语音）；server_url 可指向本机 */
    val serverUrl: String get() = (getPrefs().getString("server_url", null) ?: "https://storage.example").trimEnd('/')

    /**
     * All three settings must be non-blank, so a value of only spaces counts as missing.
     */
    @JvmStatic
    fun isConfigured(): Boolean = baseUrl.isNotBlank() && apiKey.isNotBlank() && model.isNotBlank()

    /** JSON 字符串字面量（含引号） */
    fun esc(s: String): String = JSONObject.quote(s)

    /**
     * Built on first use and shared by every caller, and carries SessionStore cookies across
     * requests.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cookieJar(SessionStore)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
