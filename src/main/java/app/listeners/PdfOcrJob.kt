/*
 * Extracts text from a PDF by rendering its pages to bitmaps and running ML Kit text recognition
 * on each one, then hands at most 3000 characters to the activity. All file and recognition work
 * runs on the IO dispatcher, and only the result handling runs back in the caller's context. Any
 * exception ends in MainActivityCallback with code 4, whether it comes from opening the file or
 * from recognition.
 */
package app.listeners

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.view.View
import com.belneto.tetuntranslate.MainActivity
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** PDF 取词：逐页渲染成图片 → 文字识别 → 填入输入框并翻译（最多 3000 字）；失败交给 MainActivityCallback */
class PdfOcrJob(
    private val activity: MainActivity,
    private val uri: Uri,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val text = withContext(Dispatchers.IO) {
                val sb = StringBuilder()
                activity.contentResolver.openFileDescriptor(uri, "r")!!.use { fd ->
                    PdfRenderer(fd).use { renderer ->
                        for (i in 0 until renderer.pageCount) {
                            // Checked before each page, so the last page read can push the text
                            // past 3000, and take(3000) below cuts it back. For example, 2900
                            // characters plus a 500-character page becomes 3000.
                            if (sb.length >= 3000) break
                            val page = renderer.openPage(i)
                            // Renders at twice the page's size in points. A new ARGB_8888 bitmap
                            // is transparent until the next line erases it to white.
                            val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            // PdfRenderer allows only one open page at a time, so the page is
                            // closed before the next openPage.
                            page.close()
                            // Tasks.await blocks this IO thread until recognition finishes and
                            // rethrows its failure, which the catch below handles.
                            sb.append(Tasks.await(activity.textRecognizer.process(InputImage.fromBitmap(bitmap, 0))).text).append('\n')
                        }
                    }
                }
                sb.toString().trim()
            }
            if (text.isEmpty()) {
                activity.binding.progressBar.visibility = View.GONE
                activity.showToast("未识别到文字")
            } else {
                activity.applyRecognizedText(text.take(3000), "文件")
            }
        } catch (e: Exception) {
            MainActivityCallback(activity, 4).onFailure(e)
        }
    }
}
