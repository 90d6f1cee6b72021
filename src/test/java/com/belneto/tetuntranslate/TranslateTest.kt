/*
 * Drives the main screen through AppHarness against a loopback backend and checks what one
 * translation leaves behind: the result card and homophone line, a history row, a user entry in
 * OfflineDictionary, an upload to the backend's dictionary, and how many chat calls reached the AI
 * service. That call count is what tells a cache hit from a fresh translation. Error cases are
 * provoked by rewriting the stored AI settings or by queueing a forced reply on the backend.
 */
package com.belneto.tetuntranslate

import android.view.View
import app.translate.SpanishTransliterator
import com.belneto.tetuntranslate.AppHarness.translate
import com.belneto.tetuntranslate.AppHarness.waitFor
import com.belneto.tetuntranslate.util.OfflineDictionary
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TranslateTest {
    private val backend = AppHarness.backend()
    /**
     * Counts chat calls in the backend's request log, whose lines read "METHOD path"; an unchanged
     * count after a translation means it came from the cache.
     */
    private fun chats() = backend.requests.count { it.endsWith("/chat/completions") }

    @After
    fun stop() = backend.stop()

    @Test
    fun zhToTetIsShownStoredLearnedAndCached() {
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        translate(a, "我明天去市场")
        assertEquals("Aban hau bá merkadu", a.binding.resultText.text.toString())
        assertEquals(View.VISIBLE, a.binding.resultCard.visibility)
        // The expected homophone is computed with SpanishTransliterator itself, so the test checks
        // the label and the wiring, not the transliteration.
        assertEquals("中文谐音：" + SpanishTransliterator.transliterate("Aban hau bá merkadu"), a.binding.homophoneText.text.toString())
        val row = AppHarness.history().single()
        assertEquals(listOf("我明天去市场", "Aban hau bá merkadu", "zh", "tet"), listOf(row.source, row.result, row.fromLang, row.toLang))
        assertTrue(OfflineDictionary.getAllEntries().any { it.zh == "我明天去市场" && it.user })
        // The upload runs in the background, so waitFor polls until the backend holds the pair and
        // returns whether it ever did.
        assertTrue(waitFor { backend.dictionary.any { it.zh == "我明天去市场" && it.tet == "Aban hau bá merkadu" } })
        assertEquals(1, chats())

        // The same text again comes from the cache, and still adds a history row.
        translate(a, "我明天去市场")
        assertEquals(1, chats())
        assertEquals(2, AppHarness.history().size)

        // Another dictionary variant is another cache key.
        a.binding.dictSpinner.setSelection(1)
        // The variant changes through the spinner's listener; without this wait the next
        // translation could still run under the old variant and be served from the cache.
        waitFor { a.dictVariant == "inl" }
        translate(a, "我明天去市场")
        assertEquals(2, chats())
    }

    @Test
    fun tetToZhIsLearnedChineseFirst() {
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        a.binding.btnSwap.performClick()
        waitFor { a.sourceLang == "tet" && a.targetLang == "zh" }
        translate(a, "Obrigadu, hau bá merkadu")
        assertEquals("谢谢, 我去市场", a.binding.resultText.text.toString())
        // The stored pair keeps Chinese in zh and the Tetum source in tet even though Tetum was
        // the input.
        assertTrue(OfflineDictionary.getAllEntries().any { it.zh == "谢谢, 我去市场" && it.tet == "Obrigadu, hau bá merkadu" && it.user })
        assertTrue(waitFor { backend.dictionary.any { it.zh == "谢谢, 我去市场" && it.tet == "Obrigadu, hau bá merkadu" } })
    }

    @Test
    fun tetToPtLearnsNothing() {
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        a.binding.targetSpinner.setSelection(2)
        waitFor { a.targetLang == "pt" }
        a.binding.sourceSpinner.setSelection(1)
        waitFor { a.sourceLang == "tet" }
        val before = OfflineDictionary.getAllEntries().size
        translate(a, "Obrigadu")
        assertEquals(View.VISIBLE, a.binding.resultCard.visibility)
        assertEquals("", a.binding.homophoneText.text.toString())
        assertEquals(before, OfflineDictionary.getAllEntries().size)
        // A check that nothing happened has no condition to poll for, so a fixed pause gives any
        // background upload time to arrive first.
        Thread.sleep(300)
        assertTrue(backend.requests.none { it.startsWith("POST /dictionary") })
    }

    @Test
    fun blankInputAndMissingSettingsSendNothing() {
        // With null in place of the backend the test expects the AI settings to be missing, while
        // the URL still points here so any stray call would be counted.
        AppHarness.configure(null, backend.url())
        val a = AppHarness.startMain().get()
        // Whitespace-only input counts as blank and is refused before the missing settings are
        // noticed.
        translate(a, "   ")
        assertEquals("请输入要翻译的中文", ShadowToast.getTextOfLatestToast())
        translate(a, "你好")
        assertEquals("请先点击 ⚙ 配置 AI 大模型", ShadowToast.getTextOfLatestToast())
        assertEquals(0, chats())
    }

    @Test
    fun eachServiceErrorHasItsMessageAndIsReported() {
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        // Settings are rewritten directly in the ai_settings preferences between calls, so each
        // call meets a different failure.
        val prefs = AppHarness.app().getSharedPreferences("ai_settings", 0)
        prefs.edit().putString("api_key", "wrong").commit()
        translate(a, "你好")
        assertEquals("AI 服务：API Key 无效，请检查设置", ShadowToast.getTextOfLatestToast())
        // With the right key but a base URL ending in /v1/nope, the chat path matches no backend
        // route and gets a 404.
        prefs.edit().putString("api_key", backend.apiKey).putString("base_url", backend.url() + "/v1/nope").commit()
        translate(a, "你好")
        assertEquals("AI 服务：接口地址或模型名可能有误，请检查设置", ShadowToast.getTextOfLatestToast())
        prefs.edit().putString("base_url", backend.url() + "/v1").commit()
        // A forced reply is used by the next chat call only, ahead of the key check.
        backend.failNext(429, "{}")
        translate(a, "你好")
        assertEquals("AI 服务：调用频率超限或额度用完，请稍后再试", ShadowToast.getTextOfLatestToast())
        backend.failNext(500, "boom")
        translate(a, "你好")
        assertEquals("AI 服务请求失败(500)：boom", ShadowToast.getTextOfLatestToast())
        backend.failNext(200, "{\"id\":1}")
        translate(a, "你好")
        assertEquals("AI 返回格式异常：{\"id\":1}", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, a.binding.progressBar.visibility)
        assertEquals(View.GONE, a.binding.resultCard.visibility)
        assertTrue(AppHarness.history().isEmpty())
        // Five failures (401, 404, 429, 500, malformed body) should each send a report; reports
        // are posted in the background, hence the polling.
        assertTrue(waitFor { backend.reports.size >= 5 })
        // Nothing was cached: the next try asks the service again and succeeds.
        translate(a, "你好")
        assertEquals("Olá", a.binding.resultText.text.toString())
    }
}
