/*
 * Queues error reports as JSON strings in a SharedPreferences array and sends them to the server's
 * /reports endpoint. saveReport and remove rewrite the whole array from pending(), and all three
 * lock on the ErrorReporter object, so concurrent edits do not drop entries. appContext must be
 * set before any call, or prefs() throws on the null.
 */
package app.translate

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.belneto.tetuntranslate.net.AiSettings
import com.belneto.tetuntranslate.net.BackgroundTask
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray

/** 错误与崩溃报告：先存入待发队列（prefs），再在后台发往本应用服务器的 /reports */
object ErrorReporter {
    @JvmField
    var appContext: Context? = null

    /**
     * A separate lock, so only one flush runs at a time while saves can still proceed during a
     * send.
     */
    private val sending = Any()

    private fun prefs(): SharedPreferences =
        appContext!!.getSharedPreferences("error_reports", Context.MODE_PRIVATE)

    @Synchronized
    private fun pending(): List<String> {
        val list = JSONArray(prefs().getString("pending", "[]"))
        return List(list.length()) { list.getString(it) }
    }

    /** 存入一条待发报告（崩溃时进程随即结束，所以同步写入） */
    @Synchronized
    fun saveReport(kind: String, title: String, trace: String) {
        val body = "{\"kind\":${AiSettings.esc(kind)},\"title\":${AiSettings.esc(title)},\"trace\":${AiSettings.esc(trace)}," +
            "\"device\":${AiSettings.esc(Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE)},\"time\":${System.currentTimeMillis()}}"
        prefs().edit().putString("pending", JSONArray(pending()).put(body).toString()).commit()
    }

    /** 记录一条错误并在后台发送 */
    fun reportError(tag: String, msg: String, e: Throwable) {
        // The stack trace is cut to 8000 characters before it is queued.
        saveReport(tag, msg, e.stackTraceToString().take(8000))
        Thread(BackgroundTask(4)).start()
    }

    /** 逐条发送待发报告，只删去服务器已接收（2xx）的；失败的留待下次 */
    fun flushPending() = synchronized(sending) {
        // Iterates the snapshot taken at the start, so reports saved meanwhile wait for the next
        // flush.
        for (body in pending()) {
            val ok = try {
                val request = Request.Builder().url(AiSettings.serverUrl + "/reports")
                    .post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
                AiSettings.client.newCall(request).execute().use { it.isSuccessful }
            } catch (_: Exception) {
                // A network failure counts as not sent, so the report stays queued.
                false
            }
            // remove rereads the stored list, so reports added during the flush are kept. The list
            // minus body drops only the first equal entry.
            if (ok) remove(body)
        }
    }

    @Synchronized
    private fun remove(body: String) {
        prefs().edit().putString("pending", JSONArray(pending() - body).toString()).commit()
    }
}
