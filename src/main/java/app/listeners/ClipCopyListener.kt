/*
 * Dialog button handler that copies the tet text of one dictionary entry to the clipboard as plain
 * text and confirms it with a short toast.
 */
package app.listeners

import android.content.DialogInterface
import com.belneto.tetuntranslate.DictionaryActivity
import com.belneto.tetuntranslate.util.OfflineDictionary

class ClipCopyListener(private val activity: DictionaryActivity, private val entry: OfflineDictionary.Entry) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val cm = activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // The which argument is never read, so any dialog button wired to this listener copies the
        // same entry.
        cm.setPrimaryClip(android.content.ClipData.newPlainText("dict", entry.tet))
        android.widget.Toast.makeText(activity, "已复制", android.widget.Toast.LENGTH_SHORT).show()
    }
}
