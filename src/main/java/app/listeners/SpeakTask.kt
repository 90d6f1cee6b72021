/*
 * Speaks text by fetching audio from the app server's /tts endpoint and playing the file. The
 * network step runs on the IO dispatcher and is skipped when a usable file already exists. Either
 * way, ttsProgress is hidden before playback or before the error toast.
 */
package app.listeners

import android.view.View
import com.belneto.tetuntranslate.MainActivity
import com.belneto.tetuntranslate.net.AiSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/** 德顿语朗读：向服务器取一次语音存到 cacheDir/tts/<fileName>，之后直接播放缓存 */
class SpeakTask(private val activity: MainActivity, private val fileName: String, private val text: String) {
    suspend fun run() {
        val file = File(File(activity.cacheDir, "tts"), fileName)
        try {
            // A file under 1024 bytes counts as missing and is fetched again.
            if (!file.exists() || file.length() < 1024) withContext(Dispatchers.IO) {
                val body = """{"text":${AiSettings.esc(text)}}""".toRequestBody("application/json".toMediaType())
                val request = Request.Builder().url(AiSettings.serverUrl + "/tts").post(body).build()
                AiSettings.client.newCall(request).execute().use { resp ->
                    if (!resp.isSuccessful) throw Exception("语音生成失败(${resp.code})")
                    file.parentFile?.mkdirs()
                    // Bytes go to a .part file first, so the final name only appears after the
                    // whole body was copied.
                    val tmp = File(file.path + ".part")
                    tmp.outputStream().use { out -> resp.body!!.byteStream().copyTo(out) }
                    tmp.renameTo(file)
                }
            }
            activity.binding.ttsProgress.visibility = View.GONE
            activity.playAudio(file)
        } catch (e: Exception) {
            activity.binding.ttsProgress.visibility = View.GONE
            activity.showToast(e.message ?: "语音生成失败")
        }
    }
}
