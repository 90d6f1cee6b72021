/*
 * Makes sure the offline speech model is unpacked under filesDir, doing all work on the IO
 * dispatcher. If the model is already installed it returns at once. Otherwise it obtains the zip
 * in cacheDir, either reusing one over 1,000,000 bytes or downloading it through VoskModelLoader
 * with mirrors ranked by a HEAD probe, then extracts it into a freshly emptied model directory. A
 * failed download keeps its .part file so the next call can resume, while a zip that fails to
 * extract is deleted so the next call downloads it again. Errors surface as exceptions carrying
 * user-facing messages.
 */
package app.translate

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream

/** 确保Vosk模型就绪：已安装则跳过→缓存zip存在则复用→否则下载。解压异常删缓存zip下次重下。 */
internal class VoskModelEnsure(private val context: Context, private val progressListener: (Int) -> Unit) {
    internal suspend operator fun invoke(): Unit = withContext(Dispatchers.IO) {
        val zip = File(context.cacheDir, "vosk-model-small-cn-0.22.zip")
        // Downloads go to the .part file and are renamed to the zip only after they pass checks,
        // so an existing zip means a finished download.
        val tmp = File(context.cacheDir, "vosk-model-small-cn-0.22.zip.part")

        // 已安装 → 无需任何下载/解压
        if (VoskModelLoader.isModelInstalled(context)) return@withContext

        // 第一阶段：ZIP 文件不存在或不完整时下载
        if (!zip.exists() || zip.length() <= 1_000_000) {
            val urls = VoskModelLoader.MODEL_URLS
            // 按探测延迟从低到高排序，探测失败的源排在最后
            val sorted = urls.map { u ->
                val latency = try {
                    val conn = URL(u).openConnection() as HttpURLConnection
                    conn.requestMethod = "HEAD"
                    conn.connectTimeout = 4000
                    conn.readTimeout = 4000
                    val t = System.currentTimeMillis()
                    conn.connect()
                    val ok = conn.responseCode in 200..399
                    conn.disconnect()
                    // A failed connection or a status outside 200..399 ranks last; for example,
                    // latencies 300, failed, 120 order the sources third, first, second, and
                    // sortedBy keeps list order on ties.
                    if (ok) System.currentTimeMillis() - t else Long.MAX_VALUE
                } catch (_: Exception) { Long.MAX_VALUE }
                u to latency
            }.sortedBy { it.second }.map { it.first }

            var downloaded = false
            var lastErr: Exception? = null
            for (url in sorted) {
                // Each attempt resumes from whatever the .part file already holds.
                for (attempt in 1..2) { // 每个源试2次
                    try {
                        VoskModelLoader.downloadModel(url, tmp, progressListener)
                        // 尝试解析ZIP完整性（读第一个entry）
                        ZipInputStream(BufferedInputStream(FileInputStream(tmp), 8192)).use { it.getNextEntry() }
                        // A file of 1,000,000 bytes or less is not promoted, so the loop retries
                        // instead.
                        if (tmp.length() > 1_000_000) { zip.delete(); tmp.renameTo(zip); downloaded = true }
                    } catch (e: Exception) { lastErr = e }
                    if (downloaded) break
                }
                if (downloaded) break
            }
            if (!downloaded) {
                val detail = lastErr?.message ?: "网络不稳定"
                // Only the last error's message is kept, whichever source produced it.
                throw Exception("语音模型下载失败：$detail。\n已下载的部分会保留，下次点语音可从断点续传。")
            }
        }

        // 第二阶段：解压 ZIP → 验证 → 成功后删缓存 / 失败则清理并报错
        val destDir = File(context.filesDir, VoskModelLoader.MODEL_DIR)
        // Wiping the directory removes files left by any earlier, partial extraction.
        destDir.deleteRecursively()
        destDir.mkdirs()
        if (!try {
                ZipInputStream(BufferedInputStream(FileInputStream(zip), 8192)).use { zin ->
                    var entry = zin.getNextEntry()
                    while (entry != null) {
                        var rel = entry.name
                        // Either known top-level folder name is stripped so files land directly in
                        // destDir.
                        rel = rel.removePrefix("vosk-model-small-cn-0.22/").removePrefix("model-small-cn/")
                        if (!rel.isBlank() && !entry.isDirectory) {
                            val outFile = File(destDir, rel)
                            val basePath = destDir.canonicalPath + File.separator
                            // An entry whose canonical path escapes destDir, such as one named
                            // with "../", aborts the extraction.
                            if (!outFile.canonicalPath.startsWith(basePath)) throw Exception("压缩包条目路径无效：${entry.name}")
                            outFile.parentFile?.mkdirs()
                            // copyTo reads only up to the end of the current entry.
                            outFile.outputStream().use { fos -> zin.copyTo(fos) }
                        }
                        entry = zin.getNextEntry()
                    }
                }
                true
            } catch (_: Exception) { false }
        ) {
            // The zip and the half-written directory are both removed, so the next call starts
            // with a fresh download.
            zip.delete()
            destDir.deleteRecursively()
            throw Exception("语音模型文件损坏，已清理，请重新下载")
        }
        zip.delete()
        // The zip is already gone here, so a failed marker check means the next call downloads
        // again.
        if (!VoskModelLoader.isModelInstalled(context)) throw Exception("语音模型解压异常，请重试")
    }
}
