/*
 * Keeps the HTTP client's cookies in one in-memory list, guarded by that list's lock, and mirrors
 * the list to private preferences so a restart restores it. init loads the saved lines.
 * saveFromResponse replaces matching cookies and persists the list. loadForRequest prunes expired
 * cookies and returns those matching the URL. warmUp sends one request to the configured AI base
 * URL.
 */
package com.belneto.tetuntranslate.net

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/** 会话 Cookie：保存到本地，重启后恢复；warmUp 预热到 AI 服务的连接 */
object SessionStore : CookieJar {
    private val cookies = mutableListOf<Cookie>()
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        val p = context.getSharedPreferences("session_cookies", Context.MODE_PRIVATE)
        prefs = p
        synchronized(cookies) {
            cookies.clear()
            for (line in p.getStringSet("cookies", emptySet()).orEmpty()) {
                // Each saved line is a URL, a space, then the cookie text; a line is skipped when
                // either its URL part or its cookie part fails to parse.
                val url = line.substringBefore(' ').toHttpUrlOrNull() ?: continue
                Cookie.parse(url, line.substringAfter(' '))?.let { cookies.add(it) }
            }
        }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        synchronized(this.cookies) {
            for (c in cookies) {
                // A cookie with the same name, domain and path replaces the old one, so repeated
                // Set-Cookie headers never pile up duplicates.
                this.cookies.removeAll { it.name == c.name && it.domain == c.domain && it.path == c.path }
                this.cookies.add(c)
            }
            val scheme = url.scheme
            // Until init has run, prefs is null and cookies live only in memory.
            prefs?.edit()?.putStringSet("cookies", this.cookies.map { "$scheme://${it.domain}/ $it" }.toSet())?.apply()
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(cookies) {
        // Expired cookies leave only the in-memory list here; the saved set loses them at the next
        // save.
        cookies.removeAll { it.expiresAt < System.currentTimeMillis() }
        cookies.filter { it.matches(url) }
    }

    /** 配置了 AI 时向其地址发一次请求，建立连接；失败忽略 */
    fun warmUp() {
        try {
            if (!AiSettings.isConfigured()) return
            // execute blocks the calling thread. The response is closed unread, and any failure,
            // including an unreachable address, is swallowed.
            AiSettings.client.newCall(Request.Builder().url(AiSettings.baseUrl).build()).execute().close()
        } catch (_: Exception) {
        }
    }
}
