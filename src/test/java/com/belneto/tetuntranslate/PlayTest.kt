/*
 * Checks the play button for a Tetun result. Before any translation it only warns. The first play
 * asks the backend's /tts for speech, caches it as an mp3 under cacheDir/tts and plays it, and the
 * second play uses the cached file without a request. Player errors and a failing speech service
 * both end with a message and no player.
 */
package com.belneto.tetuntranslate

import android.view.View
import com.belneto.tetuntranslate.AppHarness.translate
import com.belneto.tetuntranslate.AppHarness.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    @Test
    fun tetunResultIsSpokenOnceThenPlayedFromCache() {
        val backend = AppHarness.backend()
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        a.binding.btnPlay.performClick()
        assertEquals("请先翻译出结果", ShadowToast.getTextOfLatestToast())

        translate(a, "谢谢你")
        val text = "Obrigadu"
        // The cache name is the text's hashCode in hex, an underscore and the text's length:
        // "Obrigadu" ends in _8.mp3 and "Hau la hatene" in _13.mp3.
        val file = File(a.cacheDir, "tts/${Integer.toHexString(text.hashCode())}_${text.length}.mp3")
        // The host knows the media: what a device's decoder would report for the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(500, 0))
        a.binding.btnPlay.performClick()
        // The spinner and the waiting message appear at once on the click, before the speech
        // arrives.
        assertEquals(View.VISIBLE, a.binding.ttsProgress.visibility)
        assertEquals("正在生成语音，请稍候…", ShadowToast.getTextOfLatestToast())
        assertTrue(waitFor { a.player?.isPlaying == true })
        assertEquals(View.GONE, a.binding.ttsProgress.visibility)
        assertTrue(file.length() > 1024)
        assertTrue(waitFor { a.player == null }) // released on completion

        a.binding.btnPlay.performClick()
        assertTrue(waitFor { a.player?.isPlaying == true })
        assertEquals(1, backend.requests.count { it == "POST /tts" })
        val player = a.player!!
        // An error with what 1 and extra -1004 shows both numbers in the message and drops the
        // player.
        shadowOf(player).invokeErrorListener(1, -1004)
        assertEquals("播放失败(1/-1004)，请重试", ShadowToast.getTextOfLatestToast())
        assertNull(a.player)

        translate(a, "我不知道")
        backend.stop() // the speech service fails: a message, nothing cached
        a.binding.btnPlay.performClick()
        assertTrue(waitFor { a.binding.ttsProgress.visibility == View.GONE })
        // The message names the loopback host the request went to.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"))
        assertFalse(File(a.cacheDir, "tts/${Integer.toHexString("Hau la hatene".hashCode())}_13.mp3").exists())
        assertNull(a.player)
    }
}
