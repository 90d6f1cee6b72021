/*
 * Turns clicks on the main screen into one of ten behaviours, chosen by the integer action fixed
 * at construction. These are: opening the records or dictionary screens, editing AI settings in a
 * dialog, translating, swapping the language pair, voice input, picking a capture source, copying
 * the result, marking a favourite and speaking the result. Every branch reads or writes state held
 * on the MainActivity, such as the language codes, lastRecord, the player and the view binding.
 * Any action outside 0 to 9 falls to the else branch.
 */
package app.listeners

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belneto.tetuntranslate.DictionaryActivity
import com.belneto.tetuntranslate.MainActivity
import com.belneto.tetuntranslate.R
import com.belneto.tetuntranslate.RecordsActivity
import com.belneto.tetuntranslate.data.AppDatabase
import com.belneto.tetuntranslate.net.AiSettings
import kotlinx.coroutines.launch
import java.io.File

class MainClickListener(
    private val activity: MainActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Action 0 and the else branch open the same screen and differ only in the history
                // extra, false here and true there.
                activity.startActivity(Intent(activity, RecordsActivity::class.java).putExtra("history", false))
            }
            1 -> {
                val v = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_translate_options, null)
                val urlInput = v.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.ai_url_input)
                val keyInput = v.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.ai_key_input)
                val modelInput = v.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.ai_model_input)
                // The three fields are prefilled from AiSettings. Cancel has a null listener and
                // only dismisses the dialog, so edits take effect only through SaveConfigListener.
                urlInput.setText(AiSettings.baseUrl)
                keyInput.setText(AiSettings.apiKey)
                modelInput.setText(AiSettings.model)
                
                // Each preset listener gets the url and model fields but not the key field, along
                // with its own integer index.
                v.findViewById<View>(R.id.cb_deepseek).setOnClickListener(PresetClickListener(urlInput, modelInput, activity, 1))
                v.findViewById<View>(R.id.cb_qwen).setOnClickListener(PresetClickListener(urlInput, modelInput, activity, 0))
                
                AlertDialog.Builder(activity)
                    .setTitle("AI 大模型设置")
                    .setView(v)
                    .setPositiveButton("保存", SaveConfigListener(urlInput, keyInput, modelInput, activity))
                    .setNegativeButton("取消", null)
                    .create()
                    .show()
            }
            2 -> {
                activity.startActivity(Intent(activity, DictionaryActivity::class.java))
            }
            3 -> {
                activity.translate()
            }
            4 -> {
                // This swaps through a temporary. For example, source zh and target pt become
                // source pt and target zh, so the spinners move to index 2 and index 0 of the zh,
                // tet, pt list.
                val tmp = activity.sourceLang
                activity.sourceLang = activity.targetLang
                activity.targetLang = tmp
                // ignoreSpinnerSelection is true only while the two setSelection calls run and is
                // reset before updateLanguageUi.
                activity.ignoreSpinnerSelection = true
                activity.binding.sourceSpinner.setSelection(
                    listOf("zh", "tet", "pt").indexOf(
                        activity.sourceLang
                    )
                )
                activity.binding.targetSpinner.setSelection(
                    listOf(
                        "zh", "tet", "pt"
                    ).indexOf(activity.targetLang)
                )
                activity.ignoreSpinnerSelection = false
                activity.updateLanguageUi()
                activity.binding.detailCard.visibility = View.GONE
                activity.binding.detailText.setText("")
            }
            5 -> {
                // When permission is already granted, voice input starts at once. Otherwise this
                // click only launches the permission request and does not start input itself.
                if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) activity.startVoiceInput()
                else activity.audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
            6 -> {
                val opts = arrayOf("📷 拍照取词", "🖼 从相册选择", "📄 选择文件（PDF / 图片 / 文本）")
                AlertDialog.Builder(activity)
                    .setTitle("拍照取词")
                    .setItems(
                        opts,
                        DialogClickListener(activity, 0)
                    )
                    .create()
                    .show()
            }
            7 -> {
                // Whatever resultText shows is copied under the label translation, even when it is
                // empty.
                val text = activity.binding.resultText.text.toString()
                (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("translation", text))
                activity.showToast(activity.getString(R.string.copied))
            }
            8 -> {
                // Nothing happens without a last record. The update runs in lifecycleScope, and
                // the toast appears only after setFavorite returns.
                val record = activity.lastRecord
                if (record != null) {
                    activity.lifecycleScope.launch {
                        val dao = AppDatabase.Companion!!.get(activity).recordDao()
                        dao.setFavorite(record.id, true)
                        activity.showToast(activity.getString(R.string.fav_added))
                    }
                }
            }
            9 -> {
                val text = activity.binding.resultText.text.toString().trim()
                // Blank or whitespace-only results stop here with a hint, before the player or the
                // progress bar is touched.
                if (text.isBlank()) {
                    activity.showToast("请先翻译出结果")
                    return
                }
                // Exceptions from release are swallowed, and the field is nulled either way, so a
                // failed release never blocks a new request.
                try {
                    activity.player?.release()
                } catch (_: Exception) {
                }
                activity.player = null
                activity.binding.ttsProgress.visibility = View.VISIBLE
                // The name joins the hex hash to the length. For example, text of length 5 with
                // hashCode 255 gives ff_5.mp3, so two texts share a file only when both values
                // match.
                val fileName = "${Integer.toHexString(text.hashCode())}_${text.length}.mp3"
                val file = File(File(activity.cacheDir, "tts"), fileName)
                // A missing file or one under 1024 bytes counts as not yet generated, and only
                // then does the waiting toast show. SpeakTask is launched in both cases.
                if (!file.exists() || file.length() < 1024) {
                    activity.showToast("正在生成语音，请稍候…")
                }
                activity.lifecycleScope.launch { SpeakTask(activity, fileName, text).run() }
            }
            else -> {
                activity.startActivity(Intent(activity, RecordsActivity::class.java).putExtra("history", true))
            }
        }
    }
}
