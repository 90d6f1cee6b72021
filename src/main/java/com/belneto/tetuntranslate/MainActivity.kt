/*
 * Drives a translation screen for Chinese, Tetun and Portuguese. Text can be typed, read from a
 * photo or picked image with ML Kit text recognition, or spoken through offline Vosk recognition,
 * and every path ends in translate(). translate() starts a TranslateTask on lifecycleScope. The
 * task first looks in TranslationCache; otherwise it sends a prompt-built chat request through
 * AiRequest on the IO dispatcher, stores a Record, shows the result and, for Chinese–Tetun pairs,
 * feeds the offline and shared dictionaries. sourceLang, targetLang and dictVariant are shared
 * mutable state that the tasks read and the spinner listeners change.
 */
package com.belneto.tetuntranslate

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.belneto.tetuntranslate.data.AppDatabase
import com.belneto.tetuntranslate.data.Record
import com.belneto.tetuntranslate.databinding.ActivityMainBinding
import com.belneto.tetuntranslate.net.AiSettings
import com.belneto.tetuntranslate.net.DictSync
import com.belneto.tetuntranslate.net.SessionStore
import app.translate.UpdateManager
import app.translate.CrashReporter
import app.translate.ErrorReporter
import app.translate.SpanishTransliterator
import app.translate.VoskModelEnsure
import app.translate.VoskModelLoader
import com.belneto.tetuntranslate.util.OfflineDictionary
import com.belneto.tetuntranslate.util.TranslationCache
import app.listeners.*
import com.google.gson.JsonParser
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.vosk.Model
import org.vosk.Recognizer
import org.vosk.android.RecognitionListener
import org.vosk.android.SpeechService
import java.io.File
import java.util.UUID
import java.util.regex.Pattern

class MainActivity : AppCompatActivity() {

    /**
     * Public and lateinit, it is assigned in onCreate after inflation, so any listener or callback
     * that touches it before then would throw.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * The timestamp is taken once, on first access, so every camera launch from this activity
     * instance reuses the same file path; launchCamera deletes it before each shot.
     */
    private val photoFile by lazy {
        File(cacheDir, "photos").apply { mkdirs() }
            .resolve("photo_${System.currentTimeMillis()}.jpg")
    }
    /**
     * TakePicture only reports success as a Boolean, so the target URI is kept here for whatever
     * handles the result.
     */
    @JvmField var photoUri: Uri? = null
    /**
     * Launchers are registered as field initialisers because registerForActivityResult must be
     * called before the activity is started; each one forwards its result to MainActivityCallback
     * with its own number.
     */
    @JvmField val audioPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { MainActivityCallback(this, 0).onActivityResult(it) }
    @JvmField val takePhotoLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { MainActivityCallback(this, 1).onActivityResult(it) }
    @JvmField val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { MainActivityCallback(this, 2).onActivityResult(it) }

    @JvmField val pickFileLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { MainActivityCallback(this, 3).onActivityResult(it) }
    @JvmField val openDocumentLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { MainActivityCallback(this, 4).onActivityResult(it) }

    /**
     * Created lazily, so the recognizer client exists only once an image is actually processed.
     */
    val textRecognizer: TextRecognizer by lazy {
        TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
    }

    /**
     * Non-null only while a listening session is open; startVoiceInput uses that to decide whether
     * a tap starts or stops recording.
     */
    private var speechService: SpeechService? = null
    private var voskModel: Model? = null  // 缓存，只加载一次
    private var recognizer: Recognizer? = null
    @JvmField var ignoreSpinnerSelection = false
    /**
     * Set by both the cache path and the network path of TranslateTask, always after the record
     * has received its database id.
     */
    var lastRecord: Record? = null
    /**
     * Also part of the TranslationCache key, so each dictionary keeps its own cached translations.
     */
    @JvmField var dictVariant = "dit"   // 翻译辞典：dit / inl
    @JvmField var player: MediaPlayer? = null
    @JvmField var sourceLang = "zh"     // 内部代码：zh / tet / pt
    /**
     * The defaults zh → tet match the initial spinner selections 0 and 1 in onCreate.
     */
    @JvmField var targetLang = "tet"

    /**
     * Also used for the input hint and toast texts; every code in langCodes needs an entry here or
     * the !! in onCreate throws.
     */
    private val languageNames = mapOf(
        "zh" to "中文",
        "tet" to "德顿语 (Tetun)",
        "pt" to "葡萄牙语 (欧葡)"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first: the report thread below reads the server address from these settings.
        if (AiSettings.appContext == null) {
            AiSettings.appContext = applicationContext
        }
        // The null check makes crash handling install only once per process, even when the
        // activity is recreated. The new handler wraps the previous default handler, and reports
        // left from an earlier crash are sent on a background thread.
        if (ErrorReporter.appContext == null) {
            ErrorReporter.appContext = applicationContext
            Thread.setDefaultUncaughtExceptionHandler(CrashReporter(Thread.getDefaultUncaughtExceptionHandler()))
            Thread { ErrorReporter.flushPending() }.start() // 启动时补发上次崩溃
        }
        val view = this.layoutInflater.inflate(R.layout.activity_main, null, false)
        binding = ActivityMainBinding.bind(view)
        setContentView(view)

        SessionStore.init(applicationContext)   // 恢复已保存的会话 Cookie
        OfflineDictionary.initialize(this)
        TranslationCache.init(applicationContext) // 译文长期缓存
        Thread { SessionStore.warmUp() }.start()  // 后台预热连接
        // 众包词库
        if (DictSync.appContext == null) {
            DictSync.appContext = applicationContext
            // A device id is written only when none is stored or it is blank, so once created the
            // same UUID persists across launches.
            val deviceId = DictSync.prefs().getString("device_id", "")
            if ((deviceId ?: "").isBlank()) {
                DictSync.prefs().edit().putString("device_id", UUID.randomUUID().toString()).apply()
            }
        }
        // Runs pullDictionary on the main thread 4000 ms after onCreate.
        Handler(Looper.getMainLooper()).postDelayed({ DictSync.pullDictionary() }, 4000)
        // The update check runs on a plain thread that holds a reference to this activity.
        Thread { UpdateManager.checkForUpdate(this) }.start()

        // ===== 翻译辞典 =====
        val dictOptions = listOf("DIT（学院派，推荐）" to "dit", "INL（政府官方标准）" to "inl")
        // The spinner shows the first element of each pair; PairSelectListener gets the same list,
        // so a position maps back to "dit" or "inl".
        binding.dictSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, dictOptions.map { it.first }).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.dictSpinner.onItemSelectedListener = PairSelectListener(this, dictOptions)

        // AI 大模型：目前唯一的翻译引擎
        binding.engineSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, listOf("AI 大模型（全部翻译）")).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.engineSpinner.setSelection(0, false)
        binding.engineSpinner.isEnabled = false
        // Only a reminder: a tap on translate still reaches AiRequest, which throws its own
        // message when nothing is configured.
        if (!AiSettings.isConfigured()) {
            showToast("请先配置 AI 大模型（点右侧 ⚙）")
        }

        binding.btnSpeak.setOnClickListener { }

        // The order of langCodes is the spinner order, so position 0 is zh, 1 is tet and 2 is pt.
        val langCodes = listOf("zh", "tet", "pt")
        val langDisplay = langCodes.map { languageNames[it]!! }
        binding.sourceSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, langDisplay).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.targetSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, langDisplay).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.sourceSpinner.setSelection(0)
        binding.targetSpinner.setSelection(1)

        // Both listeners receive langCodes so a selected position can be turned back into a code.
        binding.sourceSpinner.onItemSelectedListener = SourceLanguageListener(this, langCodes)
        binding.targetSpinner.onItemSelectedListener = TargetLanguageListener(this, langCodes)

        // Buttons whose work lives outside this class share MainClickListener and are told apart
        // by the number passed; the gallery, file and translate buttons are handled inline.
        binding.btnCamera.setOnClickListener(MainClickListener(this, 6))
        binding.btnGallery.setOnClickListener {
            pickFileLauncher.launch("image/*")
        }
        binding.btnVoice.setOnClickListener(MainClickListener(this, 5))
        binding.btnFile.setOnClickListener {
            // OpenDocument takes a MIME array: here images, PDFs and any text type.
            openDocumentLauncher.launch(arrayOf("image/*", "application/pdf", "text/*"))
        }
        binding.btnTranslate.setOnClickListener {
            translate()
        }
        binding.btnHandwrite.setOnClickListener { translate() }
        binding.btnPlay.setOnClickListener(MainClickListener(this, 9))
        binding.btnAiAssistant.setOnClickListener { translate() }
        binding.btnWordbook.setOnClickListener(MainClickListener(this, 2))
        binding.btnCopy.setOnClickListener(MainClickListener(this, 7))
        binding.btnSettings.setOnClickListener(MainClickListener(this, 1))
        binding.btnSwap.setOnClickListener(MainClickListener(this, 4))
        binding.btnFavorite.setOnClickListener(MainClickListener(this, 8))
        binding.btnFavorites.setOnClickListener(MainClickListener(this, 0))
        binding.btnHistory.setOnClickListener(MainClickListener(this, 10))
    }

    fun launchCamera() {
        // The directory is created again because the cache can be cleared after the lazy path was
        // built, and the old photo is deleted so the camera writes a fresh file. The authority
        // must match the FileProvider declared for this package.
        photoFile.parentFile?.mkdirs()
        photoFile.delete()
        val uri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", photoFile)
        photoUri = uri
        takePhotoLauncher.launch(uri)
    }

    fun translate() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.inputText.windowToken, 0)
        // Null text becomes "", and input that is empty after trimming is rejected with a toast
        // that names the source language.
        val text = binding.inputText.text?.toString()?.trim().orEmpty()
        if (text.isEmpty()) {
            showToast("请输入要翻译的${languageNames[sourceLang]}")
            return
        }
        // The progress bar is shown and the previous result and homophone line are cleared before
        // the task starts; TranslateTask's finally block hides the bar again.
        binding.progressBar.visibility = View.VISIBLE
        binding.resultCard.visibility = View.GONE
        binding.homophoneText.text = ""
        // 只有中文与德顿语互译的结果才反哺词库
        val useDictionary = (sourceLang == "zh" && targetLang == "tet") || (sourceLang == "tet" && targetLang == "zh")
        // The task runs on lifecycleScope, so it is cancelled with the activity. Its network call
        // moves to Dispatchers.IO, while the UI updates stay on the main thread.
        lifecycleScope.launch {
            TranslateTask(text, useDictionary).run()
        }
    }

    fun startVoiceInput() {
        // Vosk 离线中文语音识别：点一下开始说、再点一下停止
        if (sourceLang != "zh") {
            showToast("语音识别只支持中文，请先把源语言切换为「中文」")
            return
        }
        if (speechService != null) {   // 已在录音 → 再点一下停止
            stopVoiceInput()
            return
        }
        if (!VoskModelLoader.isModelInstalled(this)) {      // 模型未就绪 → 先下载
            binding.btnVoice.text = "⏬ 准备下载语音模型…"
            lifecycleScope.launch {   // 异步下载，不卡界面
                try {
                    // VoskModelEnsure is built with a progress callback and then invoked. The
                    // callback may fire off the main thread, so the label update is posted with
                    // runOnUiThread. Listening starts only after the call returns without
                    // throwing.
                    VoskModelEnsure(this@MainActivity) { percent ->
                        runOnUiThread { binding.btnVoice.text = "⏬ 下载语音模型 $percent%" }
                    }()
                    runOnUiThread { startVoskListening() }
                } catch (e: Exception) {
                    // On failure the button label is restored and the exception message is shown
                    // on the main thread.
                    withContext(Dispatchers.Main) {
                        resetVoiceStatus()
                        showToast(e.message ?: "语音模型准备失败")
                    }
                }
            }
            return
        }
        startVoskListening()
    }

    // 把「声音」按钮恢复初始文字
    private fun resetVoiceStatus() {
        binding.btnVoice.text = getString(R.string.home_voice_label)
    }

    fun recognizeImage(uri: Uri) {
        // ML Kit 识别照片中的文字
        val image = try {
            // fromFilePath throws for unreadable or missing URIs; that case ends here with a
            // toast, before the progress bar is shown.
            InputImage.fromFilePath(this, uri)
        } catch (e: Exception) {
            showToast("无法读取照片")
            return
        }
        binding.progressBar.visibility = View.VISIBLE
        // Recognition is asynchronous. On success the bar is hidden and non-blank text goes to
        // applyRecognizedText, which also starts a translation; failures are passed to
        // MainActivityCallback.
        textRecognizer.process(image)
            .addOnSuccessListener { result ->
                binding.progressBar.visibility = View.GONE
                val text = result.text.trim()
                if (text.isEmpty()) {
                    showToast("未识别到文字")
                } else {
                    applyRecognizedText(text, "图片")
                }
            }
            .addOnFailureListener(MainActivityCallback(this, 3))
    }

    fun playAudio(file: File) {
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Transient focus is requested before playback; any failure here is ignored and
            // playback is still attempted.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        } catch (_: Exception) {}
        try {
            val mediaPlayer = MediaPlayer()
            // The player is stored before preparation so onDestroy can release it. prepareAsync
            // returns at once, and what follows preparation, completion and errors is left to the
            // three listeners.
            player = mediaPlayer
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            mediaPlayer.setVolume(1.0f, 1.0f)
            mediaPlayer.setDataSource(file.absolutePath)
            mediaPlayer.setOnPreparedListener(PlayerPreparedListener())
            mediaPlayer.setOnCompletionListener(PlayerCompletionListener(this))
            mediaPlayer.setOnErrorListener(PlayerErrorListener(this))
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            showToast("播放失败：" + (e.message ?: "未知错误"))
        }
    }

    /** 启动 Vosk 离线中文语音识别；再点一下由 stopVoiceInput 停止 */
    private fun startVoskListening() {
        try {
            // 模型只加载一次，之后复用
            if (voskModel == null) {
                binding.btnVoice.text = "⏳ 加载语音模型…"
                voskModel = Model(File(filesDir, VoskModelLoader.MODEL_DIR).absolutePath)
            }
            // Each session closes the previous recognizer and builds a new one on the cached
            // model, so only the model outlives a session.
            recognizer?.close()
            // The same 16000 Hz rate is given to Recognizer and SpeechService; the two values must
            // agree.
            recognizer = Recognizer(voskModel, 16000.0f)
            binding.btnVoice.text = "🎧 请说中文…说完自动识别"
            speechService = SpeechService(recognizer, 16000.0f).apply {
                startListening(object : RecognitionListener {
                    override fun onError(e: Exception) { runOnUiThread { showToast("语音识别启动失败：${e.message}") } }
                    // onFinalResult and onResult feed the same handler. The first non-blank result
                    // stops the session, and later ones are dropped because speechService is then
                    // null.
                    override fun onFinalResult(hypothesis: String) { handleRecognitionResult(extractJsonText(hypothesis, "text")) }
                    override fun onPartialResult(hypothesis: String) {
                        // 实时显示正在识别的半句（不触发翻译）
                        val partial = extractJsonText(hypothesis, "partial")
                        if (!partial.isNullOrBlank()) runOnUiThread(TextUpdateRunnable(this@MainActivity, partial, 1))
                    }
                    override fun onResult(hypothesis: String) { handleRecognitionResult(extractJsonText(hypothesis, "text")) }
                    // Timeouts are passed to SpeechRetryRunnable on the UI thread.
                    override fun onTimeout() { runOnUiThread(SpeechRetryRunnable(this@MainActivity, 2)) }
                })
            }
        } catch (e: Exception) {
            // A failure while loading the model or opening the recording restores the button and
            // shows the message.
            resetVoiceStatus()
            showToast("语音识别启动失败：${e.message}")
        }
    }

    fun stopVoiceInput() {
        // Stop and shutdown errors are swallowed, so the fields are always cleared and the label
        // reset, which leaves startVoiceInput in its idle state.
        try { speechService?.stop(); speechService?.shutdown() } catch (_: Exception) {}
        speechService = null
        try { recognizer?.close() } catch (_: Exception) {}
        recognizer = null
        resetVoiceStatus()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    // ===== 语言相关 UI =====
    fun updateLanguageUi() {
        // The dictionary choice, homophone line and play button apply only to Tetun output, so
        // they are enabled or shown only when targetLang is "tet".
        val targetIsTet = (targetLang == "tet")
        binding.inputText.hint = "输入${languageNames[sourceLang]}"
        binding.dictSpinner.isEnabled = targetIsTet
        binding.homophoneText.visibility = if (targetIsTet) View.VISIBLE else View.GONE
        binding.btnPlay.visibility = if (targetIsTet) View.VISIBLE else View.GONE
    }

    // ===== 识别文字处理 =====
    /** 把识别到的文字填入输入框并自动翻译（拍照/语音公用） */
    fun applyRecognizedText(text: String, source: String) {
        // Runs of spaces and tabs collapse to one space while line breaks stay, so "Hau  \t la
        // hatene\n" becomes "Hau la hatene" after trim. The toast counts the characters of that
        // processed text, spaces included.
        val processed = text.replace(Regex("[ \\t]+"), " ").trim()
        binding.inputText.setText(processed)
        showToast("已从${source}识别 ${processed.length} 个字")
        translate()
    }

    private fun extractJsonText(json: String?, key: String): String? {
        // Vosk reports JSON such as {"text": "..."} or {"partial": "..."}. A missing key gives ""
        // from optString, which becomes null, and null input or malformed JSON also yields null.
        return try { json?.let { JSONObject(it).optString(key).ifBlank { null }?.let { normalizeCjkSpacing(it) } } } catch (_: Exception) { null }
    }

    private fun normalizeCjkSpacing(text: String): String {
        // Remove whitespace between Chinese characters and/or Chinese punctuation,
        // e.g. "砸 你" -> "砸你". Keep spaces between Latin words.
        val cjk = "\\u4E00-\\u9FFF\\u3400-\\u4DBF\\u3000-\\u303F\\uFF00-\\uFFEF"
        // Two passes: the first removes whitespace preceded by a CJK character, the second
        // whitespace followed by one. "你好 world 吗" becomes "你好world 吗" and then "你好world吗", while
        // "hello world" is unchanged. The ranges also cover CJK punctuation and full-width forms.
        val leftKeep = Pattern.compile("(?<=[$cjk])\\s+")
        val rightKeep = Pattern.compile("\\s+(?=[$cjk])")
        return rightKeep.matcher(leftKeep.matcher(text).replaceAll("")).replaceAll("").trim()
    }

    /** Vosk 回调（后台线程）：解析结果 → 回主线程填框翻译；识别失败则复位 */
    private fun handleRecognitionResult(text: String?) {
        if (speechService == null) return   // 已手动停止/已处理
        // A blank result only resets the label; the session is not stopped, so listening
        // continues.
        if (text.isNullOrBlank()) {
            runOnUiThread { resetVoiceStatus() }
        } else {
            runOnUiThread {
                if (speechService == null) return@runOnUiThread   // 已由先到的结果处理
                // Voice input is stopped before the text is applied, so the translation that
                // follows runs with recording already closed.
                stopVoiceInput()
                applyRecognizedText(text, "语音")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Android 8+ 需先获得"安装未知应用"权限，才能继续安装待装的更新
        val pendingApk = UpdateManager.pendingUrl
        // Before API 26 any pending URL proceeds. From API 26 on, it waits until
        // canRequestPackageInstalls is true, for example on returning from the settings screen.
        // The URL is cleared first so a later resume does not start it again.
        if (pendingApk != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls())) {
            UpdateManager.pendingUrl = null
            UpdateManager.startUpdate(this, listOf(pendingApk))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player and the Vosk service and recognizer; the model, kept across
        // sessions, is freed only here.
        player?.release(); player = null
        try { speechService?.stop(); speechService?.shutdown(); speechService = null; recognizer?.close(); recognizer = null; voskModel?.close(); voskModel = null } catch (_: Exception) {}
    }

    // 翻译任务：先查长期缓存，未命中再走 AI 大模型；中德互译结果反哺离线词库
    private inner class TranslateTask(
        private val text: String,
        private val useDictionary: Boolean
    ) {
        suspend fun run() {
            // The languages of this request, kept even if a spinner changes while it is in flight.
            val sourceLang = this@MainActivity.sourceLang
            val targetLang = this@MainActivity.targetLang
            try {
                // ① 长期缓存：同词翻过就直接取出，不重复请求 API
                val cachedKey = TranslationCache.build(sourceLang, targetLang, dictVariant, text)
                val cachedHit = TranslationCache.get(cachedKey)
                // A hit still adds a new Record and sets lastRecord, but skips the dictionary
                // feedback. It hides the bar itself before returning, and finally does so again.
                if (cachedHit != null) {
                    val db = AppDatabase.Companion!!.get(this@MainActivity)
                    val record = Record(source = text, result = cachedHit, fromLang = sourceLang, toLang = targetLang)
                    record.id = db.recordDao().insert(record)
                    lastRecord = record
                    binding.resultText.text = cachedHit
                    // The homophone line is filled only for Tetun output; for other targets it
                    // stays empty, as translate() left it.
                    if (targetLang == "tet") {
                        binding.homophoneText.text = "中文谐音：${SpanishTransliterator.transliterate(cachedHit)}"
                    }
                    binding.resultCard.visibility = View.VISIBLE
                    binding.progressBar.visibility = View.GONE
                    return
                }

                // ② AI 大模型翻译（所有语言对）
                val translation = withContext(Dispatchers.IO) { AiRequest(text, sourceLang, targetLang).run() }
                // Only a successful response reaches this point; an exception from AiRequest jumps
                // to the catch, so failures are neither cached nor recorded.
                TranslationCache.put(cachedKey, translation)
                val db = AppDatabase.Companion!!.get(this@MainActivity)
                val record = Record(source = text, result = translation, fromLang = sourceLang, toLang = targetLang)
                record.id = db.recordDao().insert(record)
                lastRecord = record
                if (useDictionary) {   // 中德互译 → 反哺离线词库
                    // Entries are (zh, tet) whichever way the translation went.
                    val (zh, tet) = if (sourceLang == "zh") text to translation else translation to text
                    // For example, tet → zh with "Obrigadu" translated as "谢谢" gives the entry
                    // (谢谢, Obrigadu), which is stored locally and submitted to DictSync.
                    OfflineDictionary.addEntry(zh, tet)
                    DictSync.submitEntry(zh, tet)   // 众包上传
                }
                binding.resultText.text = translation
                if (targetLang == "tet") {
                    binding.homophoneText.text = "中文谐音：${SpanishTransliterator.transliterate(translation)}"
                }
                binding.resultCard.visibility = View.VISIBLE
            } catch (e: Exception) {
                // Errors are reported with their message, or the class name when there is none,
                // and then shown in a toast.
                ErrorReporter.reportError("translate",
                    e.message ?: e.javaClass.simpleName, e)
                showToast(e.message ?: "翻译失败")
            } finally {
                binding.progressBar.visibility = View.GONE
            }
        }
    }

    private inner class AiRequest(private val text: String, private val sourceLang: String, private val targetLang: String) {
        suspend fun run(): String {
            // Settings are checked again here, so an unconfigured app fails with a message instead
            // of sending a request.
            if (!AiSettings.isConfigured()) throw Exception("请先点击 ⚙ 配置 AI 大模型")
            // Languages are spelled out in full for the prompt; an unknown code is passed through
            // as it is.
            val langName = mapOf("zh" to "中文", "tet" to "德顿语(Tetun，东帝汶官方语言，拉丁字母，参照 INL/DIT 官方拼写)", "pt" to "欧式葡萄牙语(Português europeu)")
            val src = langName[sourceLang] ?: sourceLang
            val tgt = langName[targetLang] ?: targetLang
            val sysPrompt = """你是专业的${src} → ${tgt} 翻译引擎，长期在东帝汶工作，精通 Tetun Dili。
任务：把用户的${src}翻译成自然、口语化的${tgt}。
硬性规则：
1. 只输出译文，不要解释、不要加引号、不要注音、不要罗列多版本。
2. 德顿语必须使用 INL/DIT 官方正字法，只用德顿语词汇，绝不能混入中文、英文或印尼语单词。
3. 人名、地名、数字、货币、品牌保持原样。
4. 逐句对应原文，不增删信息，不自行发挥。
5. 短词/短语优先给最常用的口语说法。
"""
            // Example translations exist only for zh→tet, tet→zh and zh→pt; other pairs get none.
            val sample = when {
                sourceLang == "zh" && targetLang == "tet" -> """翻译示例（严格模仿风格）：
你好 → Olá
谢谢你 → Obrigadu
我不知道 → Hau la hatene
这个多少钱？ → Idá ne'e folin hira?
我明天去市场 → Aban hau bá merkadu
请帮我看一下 → Favór haree mai
我先回去了 → Hau fila uluk
今天天气很热 → Ohin loron manas tebes
"""
                sourceLang == "tet" && targetLang == "zh" -> """翻译示例：
Obrigadu → 谢谢
Hau la hatene → 我不知道
Folin hira? → 多少钱？
Hau bá merkadu → 我去市场
"""
                sourceLang == "zh" && targetLang == "pt" -> """使用欧式葡萄牙语（Portugal），不用巴西葡语用法。示例：
你好 → Olá
谢谢 → Obrigado
多少钱？ → Quanto custa?
我不知道 → Não sei
"""
                else -> ""
            }

            // 德顿语专项：常用名词对照
            val glossary = if (targetLang == "tet" || sourceLang == "tet") """常用名词对照（必须优先使用这些译法，这些是本地人实际使用的说法）：
虾/海虾 = boek（本地通用说法；不要译成 udang、udan 或 udan tasi）
鱼 = ikan｜鸡 = manu｜鸡蛋 = tolun manu｜肉 = na'an｜猪肉 = na'an fahi｜牛肉 = na'an karau
狗 = asu｜猫 = busa｜鸟 = manu fuik｜猪 = fahi｜水牛 = karau｜马 = kuda
雨 = udan｜海水 = tasi bee｜海 = tasi｜水 = bee｜火 = ahi｜土 = rai｜石头 = fatuk
蔬菜 = modo｜水果 = ai-fuan｜辣椒 = ai-manas｜盐 = masin｜糖 = masin midar
椰子 = nu｜香蕉 = hudi｜芒果 = has｜木瓜 = ai-fuan paia｜玉米 = batar｜米 = fos｜米饭 = etu
咖啡 = kafé｜茶 = xá｜钱 = osan｜市场 = merkadu｜学校 = eskola｜医院 = ospitál
家 = uma｜门 = odamatan｜路 = dalan｜车 = kareta｜摩托车 = motor｜船 = ro'o
白天 = loron｜晚上 = kalan｜今天 = ohin｜明天 = aban｜昨天 = horiseik
数字：1=ida 2=rua 3=tolu 4=haat 5=lima 6=neen 7=hitu 8=walu 9=siwa 10=sanulu
单字/单词查询时，给出德顿语最常用的唯一对应词；若该词与德顿语其他词同形或易混（如 udan），必须用完整词形。
禁止输出印尼语原形：印尼语词尾 -ng 必须按德顿语写作 -n（udang→udan、jalan→dalan、hujan→udan）；绝不能用 udang、jalan、hujan、makan（吃应作 han）、minum（喝应作 hemu）、rumah（家应作 uma）、ayam（鸡应作 manu）、kucing（猫应作 busa）、anjing（狗应作 asu）、babi（猪应作 fahi）、nasi（饭应作 etu）、air（水应作 bee）、matahari（太阳应作 loron）、bulan（月亮应作 fulan）等印尼语词。
""" else ""

            // The grammar notes, and the glossary appended to them, are added only when Tetun is
            // the target.
            val grammar = if (targetLang == "tet") """德顿语要点：
- 代词：我=Hau，你=Ita/O，他/她=Nia，我们（含对方）=Ita，我们（不含对方）=Ami，你们=Imi，他们=Sira。
- 否定用 la（Hau la hatene）；疑问不改变语序，句末用 ka。
- 时态用标记词：已=ona，将=tiha/sei，正在=hela。
- 谢谢：男性说 Obrigadu，女性说 Obrigada。
- 常见词：你好=Olá，再见=Adeus，水=Bee，饭=Han，市场=Merkadu，钱=Osan，多少钱=Folin hira，不知道=La hatene，不明白=La komprende，请帮我看=Favór haree mai。
- 不要使用葡萄牙语变位动词，德顿语动词不变位。
""" + glossary else ""

            // The system prompt is ordered as rules, then grammar and glossary, then examples.
            val system = sysPrompt + grammar + sample
            // The JSON is assembled by hand, with each string value passed through AiSettings.esc
            // before insertion. A temperature of 0.1 keeps sampling close to deterministic.
            val body = """{"model":${AiSettings.esc(AiSettings.model)},"temperature":0.1,"messages":[{"role":"system","content":${AiSettings.esc(system)}},{"role":"user","content":${AiSettings.esc(text)}}]}"""
            // addPathSegments appends "chat/completions" to whatever path baseUrl already has.
            // toHttpUrl throws for a malformed baseUrl, and that surfaces as a translation error.
            val url = AiSettings.baseUrl.toHttpUrl().newBuilder()
                .addPathSegments("chat/completions")
                .build()
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Bearer ${AiSettings.apiKey}")
                .header("Content-Type", "application/json")
                .post(body.toRequestBody("application/json".toMediaType()))
                .build()
            // execute blocks, which is why TranslateTask calls run inside Dispatchers.IO; use
            // closes the response on every path.
            AiSettings.client.newCall(request).execute().use { resp ->
                val raw = resp.body?.string() ?: ""
                // Common status codes get fixed hints. Any other non-2xx status includes at most
                // 120 characters of the body.
                if (!resp.isSuccessful) {
                    val code = resp.code
                    val base = when (code) {
                        401 -> "AI 服务：API Key 无效，请检查设置"
                        404 -> "AI 服务：接口地址或模型名可能有误，请检查设置"
                        429 -> "AI 服务：调用频率超限或额度用完，请稍后再试"
                        else -> "AI 服务请求失败($code)：${raw.take(120)}"
                    }
                    throw Exception(base)
                }
                return try {
                    // The reply is choices[0].message.content, trimmed. A non-JSON body, an empty
                    // array or a missing field becomes a single error showing the first 120
                    // characters.
                    val json = JsonParser.parseString(raw).asJsonObject
                    json.getAsJsonArray("choices").get(0).asJsonObject
                        .getAsJsonObject("message").get("content").asString.trim()
                } catch (parseErr: Exception) {
                    throw Exception("AI 返回格式异常：${raw.take(120)}")
                }
            }
        }
    }

}
