/*
 * Drives the word book end to end. A translation through the backend adds a learned entry to the
 * offline dictionary. DictionaryActivity is then opened from MainActivity's started intent, and
 * its list, count line, search filter and copy dialog are checked.
 */
package com.belneto.tetuntranslate

import android.content.ClipboardManager
import android.content.DialogInterface
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belneto.tetuntranslate.AppHarness.waitFor
import com.belneto.tetuntranslate.util.OfflineDictionary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DictionaryTest {
    @Test
    fun wordbookListsFiltersAndCopies() {
        val backend = AppHarness.backend()
        AppHarness.configure(backend)
        val main = AppHarness.startMain().get()
        AppHarness.translate(main, "今天天气很热") // learned into the offline dictionary
        // The backend is stopped, so everything below works from local data only.
        backend.stop()
        main.binding.btnWordbook.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val a = Robolectric.buildActivity(DictionaryActivity::class.java, intent).setup().get()
        val list = a.findViewById<ListView>(R.id.lvDict)
        val count = a.findViewById<TextView>(R.id.tvCount)
        val all = OfflineDictionary.getAllEntries().size
        // The bundled entries number more than 60. The count line shows the total and the shown
        // count, which are equal while nothing is filtered.
        assertTrue(all > 60)
        assertEquals("共 $all 词条 · 当前显示 $all 条", count.text.toString())
        // Each row view is built from the adapter directly, not read from the list's laid-out
        // children.
        fun shown() = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tvZh).text.toString() }
        assertTrue(shown().contains("今天天气很热  （自学习）"))

        val search = a.findViewById<EditText>(R.id.etSearch)
        // The query is trimmed and matched case-insensitively against the Tetun side: " MANU "
        // finds three entries, in the listed order.
        search.setText(" MANU ")
        assertEquals(listOf("鸡", "鸡蛋", "鸟"), shown())
        assertEquals("共 $all 词条 · 当前显示 3 条", count.text.toString())
        search.setText("猪")
        assertEquals(listOf("猪肉", "猪"), shown())
        // A blank query counts as no filter.
        search.setText("  ")
        assertEquals(all, list.adapter.count)

        search.setText("鸡蛋")
        // With one row left, clicking it opens a dialog whose message is that entry's Tetun text;
        // the dialog's positive button copies it.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("tolun manu", d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // One looper round lets the copy's toast post.
        waitFor { true }
        val clip = a.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(listOf("tolun manu", "已复制"), listOf(clip.getItemAt(0).text.toString(), ShadowToast.getTextOfLatestToast()))
    }
}
