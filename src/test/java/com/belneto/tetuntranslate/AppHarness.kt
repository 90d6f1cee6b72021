/*
 * Holds the helpers every app test shares. backend starts a fresh server, configure resets the
 * app's singletons and rewrites the ai_settings preferences, startMain builds MainActivity, and
 * waitFor drives the main looper while background threads run. The expected order is backend,
 * configure, then startMain, since the activity reads the settings as it starts. translate and
 * history then act on that activity and inspect its database.
 */
package com.belneto.tetuntranslate

import android.app.Application
import android.os.Looper
import app.translate.ErrorReporter
import backend.BackendServer
import com.belneto.tetuntranslate.data.AppDatabase
import com.belneto.tetuntranslate.data.Record
import com.belneto.tetuntranslate.net.AiSettings
import com.belneto.tetuntranslate.net.DictSync
import com.google.mlkit.common.internal.MlKitInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import kotlinx.coroutines.flow.first
import java.nio.file.Files

/** Plays the host's part: the backend stand-in on loopback, the app's settings pointing at it, MainActivity started. */
object AppHarness {
    /**
     * A new temp directory per call keeps each server's files apart.
     */
    fun backend(): BackendServer = BackendServer.start(Files.createTempDirectory("backend").toFile())

    fun app(): Application = RuntimeEnvironment.getApplication()

    /** Points the AI service and the app's server at [b] (null: AI not configured). */
    fun configure(b: BackendServer?, serverUrl: String? = b?.url()) {
        // The singletons outlive one Robolectric test; each test's application starts them again.
        ErrorReporter.appContext = null
        AiSettings.appContext = null
        DictSync.appContext = null
        // Closes the database singleton through reflection and clears it, so the next application
        // opens its own database instead of one bound to the previous test's context.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.run {
            (get(null) as AppDatabase?)?.close()
            set(null, null)
        }
        // clear runs first, so keys from an earlier test never leak; with b null no AI key is
        // written and the AI counts as unconfigured.
        val e = app().getSharedPreferences("ai_settings", 0).edit().clear()
        if (b != null) e.putString("base_url", b.url() + "/v1").putString("api_key", b.apiKey).putString("model", "stand-in")
        // commit writes synchronously, so the activity started next reads these values. Without a
        // backend, the server URL falls back to a fixed loopback address.
        e.putString("server_url", serverUrl ?: "http://127.0.0.1:9").commit()
    }

    fun startMain(): ActivityController<MainActivity> {
        try { // ML Kit's context is process-wide: the first test's provider made it
            // Registering the provider again throws IllegalStateException once ML Kit is set up in
            // this process, so later tests ignore the exception.
            Robolectric.setupContentProvider(MlKitInitProvider::class.java, "com.belneto.tetuntranslate.mlkitinitprovider")
        } catch (_: IllegalStateException) {
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Runs the main looper (its clock too) until [done] holds; background threads get real time. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 20 ms so posted delays elapse, and the real sleep
            // gives worker threads time. waitFor { true } therefore runs one round and flushes
            // posted work. With 20 seconds the loop stops after at most about a thousand rounds
            // and returns false.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun history(): List<Record> = kotlinx.coroutines.runBlocking {
        // first takes the flow's current list once, so the call returns rather than collecting
        // forever.
        AppDatabase.Companion!!.get(app()).recordDao().history().first()
    }

    fun translate(a: MainActivity, text: String) {
        a.binding.inputText.setText(text)
        a.binding.btnTranslate.performClick()
        // The result is ignored: after a timeout, the callers' own assertions report what went
        // wrong.
        waitFor { a.binding.progressBar.visibility != android.view.View.VISIBLE }
    }
}
