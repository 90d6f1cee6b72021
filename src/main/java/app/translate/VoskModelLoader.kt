/*
 * Holds the model's download sources, its install directory name and the installed check, plus the
 * resumable HTTP download that VoskModelEnsure calls. The model counts as ready when one marker
 * file exists inside the directory. downloadModel continues the destination file from its current
 * length with a Range request and reports percentages when the total size is known.
 */
package app.translate

import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

/**
 * Vosk 离线中文模型：首次使用自动下载并解压到 app 私有目录。
 */
internal object VoskModelLoader {
    /** 模型 zip 的下载源 */
    val MODEL_URLS = listOf(
        "https://storage.example/storage/v1/object/public/apk/vosk-model-small-cn-0.22.zip",
        "https://mirror.example/vosk-model-small-cn-0.22.zip",
        "https://alphacephei.com/vosk/models/vosk-model-small-cn-0.22.zip"
    )
    internal const val MODEL_DIR = "model-small-cn"             // 解压后的目录

    /** 模型是否已就绪 */
    internal fun isModelInstalled(context: Context): Boolean {
        val dir = File(context.filesDir, MODEL_DIR)
        // A directory without am/final.mdl counts as not installed.
        return dir.isDirectory && File(dir, "am/final.mdl").exists()
    }

    /**
     * 下载语音模型到目标文件，支持 HTTP Range 断点续传。
     * @param progress 下载百分比 0~100（按已用+剩余算；服务器不给长度时不回调）
     */
    @Throws(Exception::class)
    internal fun downloadModel(url: String, dst: File, progress: (Int) -> Unit) {
        // 已下载的字节数 = 续传起点（.part 文件大小），写入过程中持续累加
        var downloadedBytes = if (dst.exists()) dst.length() else 0L
        fun doRequest(resumeFrom: Long): HttpURLConnection {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 20_000
                readTimeout = 60_000
                instanceFollowRedirects = true
                // The Range header is sent only when resuming; a 5,242,880-byte part file sends
                // "bytes=5242880-".
                if (resumeFrom > 0) setRequestProperty("Range", "bytes=$resumeFrom-")
            }
            connection.connect()
            return connection
        }

        val conn = doRequest(downloadedBytes)
        // A 416 status is treated as already complete, any other non-2xx status throws, and a 200
        // answer to a resume restarts the file from zero.
        val code = conn.responseCode
        // Range 416：已下完，直接返回
        if (code == 416) { conn.disconnect(); return }
        if (code !in 200..299) { conn.disconnect(); throw Exception("HTTP $code") }
        // 服务器忽略 Range 返回 200 → 删除旧文件从头写入
        if (downloadedBytes > 0 && code == 200) { dst.delete(); downloadedBytes = 0L }

        // The total is the bytes already on disk plus this response's length; for example, 30 MB
        // on disk and a 12 MB Content-Length give 42 MB, so reaching 36 MB reports 85.
        val total = if (conn.contentLengthLong > 0) downloadedBytes + conn.contentLengthLong else -1L
        conn.inputStream.use { inp ->
            // RandomAccessFile(rw) 从续传起点分块写入
            RandomAccessFile(dst, "rw").use { raf ->
                raf.seek(downloadedBytes)
                // The RandomAccessFile writes from downloadedBytes, which is 0 after a restart, so
                // old bytes are overwritten from the start.
                val buf = ByteArray(65536)
                var read: Int
                while (inp.read(buf).also { read = it } != -1) {
                    raf.write(buf, 0, read)
                    downloadedBytes += read
                    // Multiplying in Long before dividing avoids truncating to 0, and the result
                    // is capped at 100.
                    if (total > 0) progress(((downloadedBytes * 100) / total).toInt().coerceAtMost(100))
                }
            }
        }
        conn.disconnect()
    }
}
