/*
 * Keeps the offline dictionary in step with the app server. pullDictionary fetches entries newer
 * than a stored timestamp and adds each one to OfflineDictionary, and submitEntry posts one word
 * pair. Each call starts its own thread, and appContext must be set first for prefs.
 */
package com.belneto.tetuntranslate.net

import android.content.Context
import android.content.SharedPreferences
import com.belneto.tetuntranslate.util.OfflineDictionary
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray

/** 众包词库：从本应用服务器拉取新词条并入离线词库，上传学到的中德词对；网络失败一律忽略 */
object DictSync {
    var appContext: Context? = null

    fun prefs(): SharedPreferences =
        appContext!!.getSharedPreferences("dict_sync", Context.MODE_PRIVATE)

    /** 后台拉取上次之后的新词条 */
    fun pullDictionary() {
        Thread {
            try {
                // A value of 0 on the first run asks for every entry.
                val since = prefs().getLong("last_pull", 0L)
                val request = Request.Builder().url(AiSettings.serverUrl + "/dictionary?since=" + since).build()
                val entries = AiSettings.client.newCall(request).execute().use {
                    // A non-2xx status throws here and is swallowed below, leaving last_pull
                    // unchanged.
                    check(it.isSuccessful)
                    JSONArray(it.body!!.string())
                }
                var newest = since
                for (i in 0 until entries.length()) {
                    val entry = entries.getJSONObject(i)
                    OfflineDictionary.addEntry(entry.getString("zh"), entry.getString("tet"))
                    // The stored mark only moves forward, to the largest ts seen. For example,
                    // since 100 with entries at 120 and 110 stores 120.
                    newest = maxOf(newest, entry.getLong("ts"))
                }
                // Saved only after every entry was added, so a failure midway repeats the same
                // pull next time and passes those entries to addEntry again.
                prefs().edit().putLong("last_pull", newest).apply()
            } catch (_: Exception) {
            }
        }.start()
    }

    /** 后台上传一个词对 */
    fun submitEntry(zh: String, tet: String) {
        Thread {
            try {
                val body = "{\"zh\":${AiSettings.esc(zh)},\"tet\":${AiSettings.esc(tet)},\"device\":${AiSettings.esc(prefs().getString("device_id", "") ?: "")}}"
                val request = Request.Builder().url(AiSettings.serverUrl + "/dictionary")
                    .post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
                // The response is closed unread, and the outcome is not checked.
                AiSettings.client.newCall(request).execute().close()
            } catch (_: Exception) {
            }
        }.start()
    }
}
