/*
 * Tests voice input on Robolectric: the microphone permission prompt, the refusal when the source
 * is not Chinese, and the Vosk model's download, resume, unpacking and use through the
 * SpeechService listener. The model zip comes from the loopback backend. ensure() runs
 * VoskModelEnsure to completion and returns the exception message, or null on success. The second
 * test is ordered: the downloaded bytes are reused to build the bad and good zips, and the
 * activity starts only after the good model is installed.
 */
package com.belneto.tetuntranslate

import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import app.translate.VoskModelEnsure
import app.translate.VoskModelLoader
import com.belneto.tetuntranslate.AppHarness.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import org.vosk.android.SpeechService
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    private val backend = AppHarness.backend()
    private val app = AppHarness.app()
    private val label get() = app.getString(R.string.home_voice_label)

    @After
    fun stop() = backend.stop()

    private fun ensure(): String? = try { runBlocking { VoskModelEnsure(app) {}() }; null } catch (e: Exception) { e.message }

    @Test
    fun voiceNeedsChineseAndTheMicrophoneAndReportsAFailedModelDownload() {
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        // Clicks the voice button, checks that RECORD_AUDIO alone was requested, and replies with
        // the given result by calling onRequestPermissionsResult with the recorded request code.
        fun answer(result: Int) {
            a.binding.btnVoice.performClick()
            val asked = shadowOf(a).lastRequestedPermission
            assertEquals(listOf(RECORD_AUDIO), asked.requestedPermissions.toList())
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        }
        answer(PERMISSION_DENIED)
        assertEquals("需要麦克风权限才能语音输入", getTextOfLatestToast())
        // Granted: the model is missing and no source can be reached (the host is offline: every
        // connection outside loopback goes to a closed port), so the download fails.
        val old = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(u: URI) = listOf(if (u.host == "127.0.0.1") Proxy.NO_PROXY else Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            override fun connectFailed(u: URI, s: SocketAddress, e: IOException) {}
        })
        try {
            answer(PERMISSION_GRANTED)
            assertEquals("⏬ 准备下载语音模型…", a.binding.btnVoice.text.toString())
            assertTrue(waitFor { a.binding.btnVoice.text.toString() == label })
        } finally {
            ProxySelector.setDefault(old)
        }
        assertTrue(getTextOfLatestToast().startsWith("语音模型下载失败："))
        // With the permission already granted the next click skips the prompt, so the toast about
        // the source language is what stops it.
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        a.binding.sourceSpinner.setSelection(2)
        waitFor { a.sourceLang == "pt" }
        a.binding.btnVoice.performClick()
        assertEquals("语音识别只支持中文，请先把源语言切换为「中文」", getTextOfLatestToast())
    }

    @Test
    fun modelIsDownloadedResumedUnpackedAndListenedWith() {
        val url = backend.url() + "/vosk-model.zip"
        val whole = File(app.cacheDir, "vosk-model-small-cn-0.22.zip")
        val seen = mutableListOf<Int>()
        VoskModelLoader.downloadModel(url, whole) { seen += it }
        // The last report is 100 and sorting leaves the list unchanged, so progress never went
        // backwards.
        assertEquals(100, seen.last())
        assertEquals(seen.sorted(), seen)
        val bytes = whole.readBytes()
        assertTrue(bytes.size > 1_000_000)
        // Resume: a half-done .part is completed from where it stopped; a complete one is left as is (416).
        val part = File(app.cacheDir, "x.part").apply { writeBytes(bytes.copyOf(bytes.size / 2)) }
        seen.clear()
        VoskModelLoader.downloadModel(url, part) { seen += it }
        // A first report of 50 or more shows the call continued from the half already on disk
        // instead of starting over.
        assertTrue(seen.first() >= 50)
        // On a complete file the server answers 416; this callback adds a 0 each time it runs, so
        // the last value still being 100 shows it never ran.
        VoskModelLoader.downloadModel(url, part) { seen += 0 }
        assertEquals(100, seen.last())
        assertTrue(bytes.contentEquals(part.readBytes()))

        // A cut-off zip is cleaned up; an entry escaping the model folder is refused.
        whole.writeBytes(bytes.copyOf(1_000_001))
        assertTrue(ensure()!!.startsWith("语音模型文件损坏"))
        assertFalse(whole.exists() || File(app.filesDir, VoskModelLoader.MODEL_DIR).exists())
        ZipOutputStream(whole.outputStream()).use { z ->
            for (n in listOf("vosk-model-small-cn-0.22/am/final.mdl", "../x")) {
                z.putNextEntry(ZipEntry(n)); z.write(Random.nextBytes(600_000))
            }
        }
        assertTrue(ensure()!!.startsWith("语音模型文件损坏"))
        // Unpacked under the model folder in filesDir, ../x would resolve to filesDir/x; the test
        // checks nothing was written there.
        assertFalse(File(app.filesDir, "x").exists())
        assertFalse(VoskModelLoader.isModelInstalled(app))
        // The good zip: unpacked without its top folder, then removed.
        whole.writeBytes(bytes)
        assertEquals(null, ensure())
        // Each entry loses its top folder, so the archive's conf/model.conf ends up directly under
        // model-small-cn.
        assertTrue(File(app.filesDir, "model-small-cn/conf/model.conf").isFile)
        assertFalse(whole.exists())
        assertTrue(VoskModelLoader.isModelInstalled(app))

        AppHarness.configure(backend)
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val a = AppHarness.startMain().get()
        // speechService is private, so it is read by reflection; listener() gives null while that
        // field is null.
        val f = MainActivity::class.java.getDeclaredField("speechService").apply { isAccessible = true }
        fun listener() = (f.get(a) as SpeechService?)?.listener
        val voice = a.binding.btnVoice
        voice.performClick()
        assertEquals("🎧 请说中文…说完自动识别", voice.text.toString())
        // The partial JSON has spaces between characters; the input box is expected to show them
        // joined.
        listener()!!.onPartialResult("{\"partial\":\"你 好\"}")
        assertEquals("你好", a.binding.inputText.text.toString())
        // Vosk's thread may hand over one utterance twice: it is translated once.
        val l = listener()!!
        // One background thread delivers onResult and then onFinalResult with the same text; join
        // makes sure both calls are made before the checks.
        thread { l.onResult("{\"text\":\"你 好 吗\"}"); l.onFinalResult("{\"text\":\"你 好 吗\"}") }.join()
        assertTrue(waitFor { a.binding.resultCard.visibility == 0 })
        // A condition that is never true, so this wait always runs out and leaves time for a
        // duplicate translation to show in the chat count.
        waitFor(1) { false }
        assertEquals("你好吗", a.binding.inputText.text.toString())
        assertEquals("已从语音识别 3 个字", getTextOfLatestToast())
        assertEquals(1, backend.requests.count { it.endsWith("/chat/completions") })

        voice.performClick()
        // These two clicks leave listening stopped: the label is back and no service is held.
        voice.performClick()
        assertEquals(label, voice.text.toString())
        assertEquals(null, listener())
        voice.performClick()
        // A timeout shows its toast and also stops listening, as the label and the null listener
        // show.
        listener()!!.onTimeout()
        assertEquals("没有听到声音，请靠近麦克风再试", getTextOfLatestToast())
        assertEquals(label, voice.text.toString())
        assertEquals(null, listener())
    }
}
