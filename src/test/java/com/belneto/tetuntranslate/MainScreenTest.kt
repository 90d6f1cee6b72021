/*
 * Tests MainActivity's own controls: the AI settings dialog, the language pickers with their swap
 * button, and copy, favourite, history and favourites screens. Each test points the app at a
 * backend with AppHarness.configure, starts MainActivity and clicks views through its binding,
 * with waitFor running posted work between steps. The backend records requests, so saved settings
 * are checked in the chat body it received.
 */
package com.belneto.tetuntranslate

import android.content.ClipboardManager
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belneto.tetuntranslate.AppHarness.translate
import com.belneto.tetuntranslate.AppHarness.waitFor
import com.belneto.tetuntranslate.net.AiSettings
import com.google.android.material.textfield.TextInputEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Built per test instance and stopped after each test.
     */
    private val backend = AppHarness.backend()

    @After
    fun stop() = backend.stop()

    @Test
    fun settingsDialogShowsFillsAndSaves() {
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        a.binding.btnSettings.performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        val url = d.findViewById<TextInputEditText>(R.id.ai_url_input)!!
        val key = d.findViewById<TextInputEditText>(R.id.ai_key_input)!!
        val model = d.findViewById<TextInputEditText>(R.id.ai_model_input)!!
        // The dialog opens filled with what configure saved.
        assertEquals(listOf(backend.url() + "/v1", backend.apiKey, "stand-in"), listOf(url, key, model).map { it.text.toString() })
        // Each preset checkbox overwrites the URL and model but leaves the key as typed.
        d.findViewById<View>(R.id.cb_deepseek)!!.performClick()
        assertEquals(listOf("https://api.deepseek.com/v1", "deepseek-chat"), listOf(url, model).map { it.text.toString() })
        d.findViewById<View>(R.id.cb_qwen)!!.performClick()
        assertEquals(listOf("https://open.bigmodel.cn/api/paas/v4", "glm-4-flash"), listOf(url, model).map { it.text.toString() })
        assertEquals(backend.apiKey, key.text.toString())
        // Saving normalises both fields: trailing slashes go, so "/v1//" is saved as "/v1", and "
        // m2 " is trimmed to "m2".
        url.setText(backend.url() + "/v1//")
        model.setText("  m2 ")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
        assertEquals("AI 配置已保存", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(backend.url() + "/v1", "m2"), listOf(AiSettings.baseUrl, AiSettings.model))
        translate(a, "你好")
        // The saved model reaches the next chat request.
        assertTrue(backend.lastBody("/v1/chat/completions").contains("\"model\":\"m2\""))

        a.binding.btnSettings.performClick()
        val d2 = ShadowDialog.getLatestDialog() as AlertDialog
        // A key of only spaces counts as missing, so saving reports the setup as incomplete.
        d2.findViewById<TextInputEditText>(R.id.ai_key_input)!!.setText(" ")
        d2.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
        assertEquals("配置不完整，AI 引擎暂不可用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun languagesNeverMatchAndSwap() {
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        val b = a.binding
        // Spinner position 0 is Chinese, 1 Tetun and 2 Portuguese, as the assertions show.
        b.sourceSpinner.setSelection(1) // Tetun, which the target holds: the target moves to Chinese
        waitFor { a.sourceLang == "tet" }
        assertEquals(listOf("tet", "zh", 0), listOf(a.sourceLang, a.targetLang, b.targetSpinner.selectedItemPosition))
        // With Tetun as source, the homophone text and play button are hidden and the dictionary
        // picker is disabled.
        assertEquals(listOf(View.GONE, View.GONE, false), listOf(b.homophoneText.visibility, b.btnPlay.visibility, b.dictSpinner.isEnabled))
        b.targetSpinner.setSelection(1) // Tetun again, now on the target side: the source moves
        waitFor { a.targetLang == "tet" }
        assertEquals(listOf("zh", 0), listOf(a.sourceLang, b.sourceSpinner.selectedItemPosition))
        // Made visible here only to show that a swap hides it.
        b.detailCard.visibility = View.VISIBLE
        // From Chinese to Tetun, a swap gives Tetun to Chinese and moves both spinners.
        b.btnSwap.performClick()
        waitFor { true }
        assertEquals(listOf("tet", "zh", 1, 0), listOf(a.sourceLang, a.targetLang, b.sourceSpinner.selectedItemPosition, b.targetSpinner.selectedItemPosition))
        assertEquals(View.GONE, b.detailCard.visibility)
        assertEquals("输入德顿语 (Tetun)", b.inputText.hint.toString())
        // Swapping back to Chinese to Tetun shows the homophone, play button and dictionary picker
        // again.
        b.btnSwap.performClick()
        waitFor { true }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, true), listOf(b.homophoneText.visibility, b.btnPlay.visibility, b.dictSpinner.isEnabled))
    }

    @Test
    fun copyFavoriteHistoryAndFavorites() {
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        a.binding.btnFavorite.performClick() // nothing translated yet: nothing happens
        waitFor { true }
        assertNull(ShadowToast.getLatestToast())
        translate(a, "谢谢你")
        translate(a, "我不知道")
        // Copy takes the latest result, that of 我不知道.
        a.binding.btnCopy.performClick()
        val clip = (a.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text
        assertEquals(listOf("Hau la hatene", "已复制"), listOf(clip.toString(), ShadowToast.getTextOfLatestToast()))
        // Favouriting marks that latest record.
        a.binding.btnFavorite.performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "已加入收藏" })
        a.binding.targetSpinner.setSelection(2)
        waitFor { a.targetLang == "pt" }
        translate(a, "谢谢")

        a.binding.btnHistory.performClick()
        val history = open(shadowOf(a).nextStartedActivity)
        assertEquals("翻译记录", history.findViewById<TextView>(R.id.titleText).text.toString())
        val list = history.findViewById<RecyclerView>(R.id.recordList)
        // Both the adapter and the laid-out rows must reach 3 before rows are read.
        assertTrue(waitFor { list.adapter!!.itemCount == 3 && list.childCount == 3 })
        // Rows are newest first: the top row is the Portuguese translation, whose time line begins
        // with the language pair.
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.recordTime).text.startsWith("中文 → 葡萄牙语 · "))
        assertEquals("Hau la hatene", list.getChildAt(1).findViewById<TextView>(R.id.recordResult).text.toString())
        assertEquals("谢谢你", list.getChildAt(2).findViewById<TextView>(R.id.recordSource).text.toString())

        a.binding.btnFavorites.performClick()
        val favorites = open(shadowOf(a).nextStartedActivity)
        assertEquals("收藏夹", favorites.findViewById<TextView>(R.id.titleText).text.toString())
        val favList = favorites.findViewById<RecyclerView>(R.id.recordList)
        assertTrue(waitFor { favList.childCount == 1 })
        // Deleting in favourites removes the record itself. History keeps only the other two
        // records, newest first, and none of them is a favourite.
        favList.getChildAt(0).findViewById<View>(R.id.recordDelete).performClick()
        assertTrue(waitFor { favList.adapter!!.itemCount == 0 })
        assertEquals(View.VISIBLE, favorites.findViewById<View>(R.id.emptyText).visibility)
        assertEquals(listOf("谢谢", "谢谢你"), AppHarness.history().map { it.source })
        assertTrue(AppHarness.history().none { it.favorite })
    }

    /**
     * History and favourites are both RecordsActivity, told apart by the intent; the title line
     * shows which one opened.
     */
    private fun open(intent: android.content.Intent): RecordsActivity {
        assertEquals(RecordsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(RecordsActivity::class.java, intent).setup().get()
    }
}
