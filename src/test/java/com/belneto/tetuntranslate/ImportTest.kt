/*
 * Tests how MainActivity turns a photo, gallery picture or document into input text and a
 * translation. The tests answer the app's picker and permission requests with receiveResult, serve
 * files through the app's FileProvider from the cache folder, and draw text into bitmaps for
 * recognition to read. HostMedia makes MediaStore return the stored picture itself. Each test gets
 * a fresh backend, stopped afterwards.
 */
package com.belneto.tetuntranslate

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.belneto.tetuntranslate.AppHarness.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Plays the host: the picture behind the uri, decoded (Robolectric's own is a blank 100x100). */
@Implements(MediaStore.Images.Media::class)
class HostMedia {
    companion object {
        /**
         * openInputStream throws for a missing file, which is how the gone.png case fails.
         */
        @JvmStatic @Implementation
        fun getBitmap(cr: ContentResolver, uri: Uri): Bitmap = cr.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }
}

/**
 * NATIVE graphics draws real pixels, so the text in the test images can be recognised.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [HostMedia::class])
class ImportTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own backend, stopped in stop.
     */
    private val backend = AppHarness.backend()
    private lateinit var a: MainActivity

    @After
    fun stop() = backend.stop()

    private fun start() {
        AppHarness.configure(backend)
        // FileProvider keeps the first test's cache folder in a static map: the host starts afresh.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        a = AppHarness.startMain().get()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Draws a 600 by 120 white image with 56-pixel text on baseline 80, so the glyphs sit inside
     * the picture.
     */
    private fun image(text: String) = Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        Canvas(this).drawText(text, 20f, 80f, Paint().apply { textSize = 56f })
    }

    /** A content uri of the app's FileProvider; [write] null leaves the file missing. */
    private fun file(name: String, write: ((File) -> Unit)?): Uri {
        // mkdirs makes sure the photos folder exists before the file is written or its uri is
        // built.
        val f = File(a.cacheDir, "photos").apply { mkdirs() }.resolve(name)
        write?.invoke(f)
        return FileProvider.getUriForFile(a, "com.belneto.tetuntranslate.fileprovider", f)
    }

    private fun picture(name: String, text: String) = file(name) { f -> f.outputStream().use { image(text).compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /** The picker the app started answers with [uri], as the host does; then the work it starts is awaited. */
    private fun pick(action: String, uri: Uri?, result: Intent = Intent().setData(uri)) {
        // Consumes the next for-result start, so each pick must follow exactly one request; the
        // result goes back under the same intent. The wait allows up to 60 seconds, since
        // recognition and translation run on background threads.
        val r = shadowOf(a).nextStartedActivityForResult
        assertEquals(action, r.intent.action)
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, result)
        waitFor(60) { a.binding.progressBar.visibility != View.VISIBLE }
    }

    /**
     * The camera button shows a list: 0 takes a photo, 1 picks from the gallery, 2 opens a
     * document, as the tests below rely on.
     */
    private fun choose(which: Int) {
        a.binding.btnCamera.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, 0)
    }

    @Test
    fun cameraAsksForThePermissionThenReadsAndTranslatesThePhoto() {
        start()
        // The first request is denied and the second granted; once the permission is granted, the
        // capture intent starts.
        for (answer in listOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            choose(0)
            pick(PackageManager.ACTION_REQUEST_PERMISSIONS, null, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                arrayOf(Manifest.permission.CAMERA)).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(answer)))
        }
        // The latest toast is still the denial's, since granting shows none.
        assertEquals("需要相机权限才能拍照取词", toast())
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).nextStartedActivityForResult.intent.action)

        // With the permission held the camera starts at once; it saves the photo into photoUri.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.CAMERA)
        choose(0)
        val shot = shadowOf(a).peekNextStartedActivityForResult().intent
        // The capture intent carries the app's photoUri as output, so the picture is written and
        // read there.
        assertEquals(a.photoUri, shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
        a.contentResolver.openOutputStream(a.photoUri!!)!!.use { image("我明天去市场").compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result intent is empty because the app reads the photo back from photoUri, not from
        // result data.
        pick(MediaStore.ACTION_IMAGE_CAPTURE, null, Intent())
        assertEquals("我明天去市场", a.binding.inputText.text.toString())
        // The number is the count of recognised characters: six here.
        assertEquals("已从图片识别 6 个字", toast())
        assertEquals("Aban hau bá merkadu", a.binding.resultText.text.toString())
    }

    @Test
    fun galleryPictureIsRecognisedBlankAndUnreadableOnesAreTold() {
        start()
        a.binding.btnGallery.performClick()
        pick(Intent.ACTION_GET_CONTENT, picture("g.png", "我明天去市场"))
        assertEquals("Aban hau bá merkadu", a.binding.resultText.text.toString())
        choose(1)
        // A blank image recognises nothing and shows its own message.
        pick(Intent.ACTION_GET_CONTENT, picture("blank.png", ""))
        assertEquals("未识别到文字", toast())
        a.binding.btnGallery.performClick()
        // A uri to a missing file is reported as unreadable.
        pick(Intent.ACTION_GET_CONTENT, file("gone.png", null))
        assertEquals("无法读取照片", toast())
    }

    @Test
    fun documentsAreReadByTheirType() {
        start()
        val chats = { backend.requests.count { it.endsWith("/chat/completions") } }
        a.binding.btnFile.performClick()
        // 1600 repetitions of a two-character word give 3200 characters. After trimming, the input
        // is cut to 3000 characters, that is 1500 repetitions, and one chat request is sent.
        pick(Intent.ACTION_OPEN_DOCUMENT, file("long.txt") { it.writeText("  " + "你好".repeat(1600) + "\n") })
        assertEquals("你好".repeat(1500), a.binding.inputText.text.toString())
        assertEquals("已从文件识别 3000 个字", toast())
        assertEquals(1, chats())

        choose(2)
        // Whitespace only counts as empty. Neither this file nor the zip sends a chat request, so
        // the picture below brings the count only to 2.
        pick(Intent.ACTION_OPEN_DOCUMENT, file("empty.txt") { it.writeText(" \n") })
        assertEquals("文件内容为空", toast())
        a.binding.btnFile.performClick()
        // The type is taken from the .zip name and shown in the message.
        pick(Intent.ACTION_OPEN_DOCUMENT, file("a.zip") { it.writeText("PK") })
        assertEquals("暂不支持这种文件：application/zip", toast())
        a.binding.btnFile.performClick()
        pick(Intent.ACTION_OPEN_DOCUMENT, picture("scan.png", "我明天去市场"))
        assertEquals("已从图片识别 6 个字", toast())
        assertEquals(2, chats())

        // A PDF the job cannot open goes to the recognition failure handler (Robolectric cannot render a real one).
        a.binding.btnFile.performClick()
        // The missing PDF leads to the failure toast, the progress bar hidden again, and a report
        // to the backend naming the file.
        pick(Intent.ACTION_OPEN_DOCUMENT, file("gone.pdf", null))
        assertTrue(toast().startsWith("识别失败: "))
        assertEquals(View.GONE, a.binding.progressBar.visibility)
        assertTrue(waitFor { backend.reports.any { it.contains("\"kind\":\"ocr\"") && it.contains("gone.pdf") } })
    }
}
