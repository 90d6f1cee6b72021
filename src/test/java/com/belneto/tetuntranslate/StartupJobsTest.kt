/*
 * Tests the jobs MainActivity starts on its own. The update check offers a newer version, sends
 * the user to allow installs when needed, downloads through DownloadManager and opens the
 * installer. The crash handler reports to the backend, passes the crash on and retries refused
 * reports at the next start. The crowd dictionary pull runs four seconds after start, and saved
 * session cookies and the AI warm-up are checked across restarts. Each restart is configure then
 * startMain against the same backend, whose counters keep growing.
 */
package com.belneto.tetuntranslate

import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import androidx.appcompat.app.AlertDialog
import app.translate.UpdateManager
import backend.BackendServer
import com.belneto.tetuntranslate.AppHarness.waitFor
import com.belneto.tetuntranslate.net.DictSync
import com.belneto.tetuntranslate.util.OfflineDictionary
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What MainActivity starts by itself: update check, crash reports, crowd pull, session cookies. */
@RunWith(RobolectricTestRunner::class)
class StartupJobsTest {
    private val backend = AppHarness.backend()
    /**
     * The app installs its own default handler, so the original is restored after each test.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Requests are logged as method and path, for example "GET /update.json".
     */
    private fun count(r: String) = backend.requests.count { it == r }
    private fun clickOk() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs what the click posted, such as the next dialog.
        shadowOf(getMainLooper()).idle()
    }

    @After
    fun stop() {
        Thread.setDefaultUncaughtExceptionHandler(handler)
        backend.stop()
    }

    @Test
    fun newerVersionIsDownloadedOnceInstallsAreAllowedThenInstalled() {
        // This version is higher than the installed one, so an update is offered.
        backend.versionCode = 2
        AppHarness.configure(backend)
        val pm = shadowOf(AppHarness.app().packageManager)
        // Without install permission, accepting the update leads to guidance toward the settings
        // screen instead of a download.
        pm.setCanRequestPackageInstalls(false)
        val c = AppHarness.startMain()
        val a = c.get()
        assertTrue(waitFor { ShadowDialog.getLatestDialog() != null })
        clickOk() // 立即更新 -> the permission guidance
        clickOk() // 去授权
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(a).nextStartedActivity.action)
        val apk = backend.url() + "/app.apk"
        // The download URL is held until the permission comes back.
        assertEquals(apk, UpdateManager.pendingUrl)
        val dm = a.getSystemService(DownloadManager::class.java)
        assertEquals(0, shadowOf(dm).requestCount)

        // Back from the settings with the permission: the download starts, its completion opens the installer.
        pm.setCanRequestPackageInstalls(true)
        // Resuming with the permission now held starts the pending download.
        c.pause().resume()
        fun finish(status: Int): Intent? {
            val id = shadowOf(dm).requestCount - 1L
            val r = shadowOf(shadowOf(dm).getRequest(id))
            assertEquals(apk, r.uri.toString())
            r.status = status
            // Sets the newest download's status, broadcasts its completion with its id, and
            // returns whatever activity that started.
            a.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            shadowOf(getMainLooper()).idle()
            return shadowOf(a).nextStartedActivity
        }
        val install = finish(DownloadManager.STATUS_SUCCESSFUL)!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The installer is opened on the downloaded file with the APK type.
        assertEquals(dm.getUriForDownloadedFile(shadowOf(dm).requestCount - 1L), install.data)
        assertEquals("application/vnd.android.package-archive", install.type)

        // The next start, permission held: straight to the download, which fails.
        AppHarness.configure(backend)
        // The previous dialog is remembered so the wait can tell the new start's dialog from it.
        val shown = ShadowDialog.getLatestDialog()
        AppHarness.startMain()
        assertTrue(waitFor { ShadowDialog.getLatestDialog() !== shown })
        clickOk()
        // A failed download starts nothing and shows a failure toast.
        assertEquals(null, finish(DownloadManager.STATUS_FAILED))
        assertEquals("\u66f4\u65b0\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", ShadowToast.getTextOfLatestToast())

        // The installed version: nothing is offered.
        backend.versionCode = 1
        AppHarness.configure(backend)
        val last = ShadowDialog.getLatestDialog()
        AppHarness.startMain()
        // The third update check has run. Sleeping and idling give a dialog time to appear, and
        // none does.
        assertTrue(waitFor { count("GET /update.json") == 3 })
        Thread.sleep(300)
        shadowOf(getMainLooper()).idle()
        assertSame(last, ShadowDialog.getLatestDialog())
    }

    @Test
    fun crashIsReportedPassedOnAndRefusedReportsGoAtTheNextStart() {
        val passed = mutableListOf<Throwable>()
        // Takes the place of the handler that was there before the app's.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passed += e }
        AppHarness.configure(backend)
        AppHarness.startMain()
        val boom = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
        // The app's handler passes the exception on unchanged and posts a crash report titled with
        // its message.
        assertEquals(listOf<Throwable>(boom), passed)
        assertTrue(waitFor { backend.reports.size == 1 })
        assertTrue(backend.reports[0].contains("\"kind\":\"crash\",\"title\":\"boom\""))

        backend.refuseReports = true
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), RuntimeException("later"))
        // The refused report was still sent, making two POSTs, while the backend kept only the
        // first.
        assertEquals(2, count("POST /reports"))
        backend.refuseReports = false
        AppHarness.configure(backend)
        AppHarness.startMain()
        assertTrue(waitFor { backend.reports.size == 2 })
        assertTrue(backend.reports[1].contains("\"title\":\"later\""))
        Thread.sleep(300)
        // At the next start the kept report is sent once more and stored; the total of 3 shows it
        // is not sent again.
        assertEquals(3, count("POST /reports"))
    }

    @Test
    fun crowdPairsArriveFourSecondsAfterStartAndAFailedPullChangesNothing() {
        // An entry with timestamp 1234, which becomes last_pull after a successful pull.
        backend.dictionary.add(BackendServer.Entry("众包词", "liafuan", 1234L))
        // The server URL points at a loopback address where the pull fails.
        AppHarness.configure(backend, "http://127.0.0.1:9")
        AppHarness.startMain()
        val before = OfflineDictionary.getAllEntries()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))
        Thread.sleep(500)
        // A failed pull leaves the dictionary and last_pull untouched.
        assertEquals(before, OfflineDictionary.getAllEntries())
        assertEquals(0L, DictSync.prefs().getLong("last_pull", 0))

        AppHarness.configure(backend)
        AppHarness.startMain()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        Thread.sleep(300)
        // At three seconds no pull has happened yet.
        assertEquals(0, count("GET /dictionary"))
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One more second triggers the pull, and the pair merges into the offline dictionary.
        assertTrue(waitFor { OfflineDictionary.getAllEntries().any { it.zh == "众包词" && it.tet == "liafuan" } })
        assertTrue(waitFor { DictSync.prefs().getLong("last_pull", 0) == 1234L })
    }

    @Test
    fun sessionCookieIsSentAgainAfterRestartAndWarmUpNeedsTheAi() {
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        // At start the app sends the warm-up GET to the AI base URL and checks for updates.
        assertTrue(waitFor { count("GET /v1") == 1 && count("GET /update.json") == 1 })
        Thread.sleep(300)
        // The translation is what sets the session cookie.
        AppHarness.translate(a, "你好")
        val cookie = backend.lastCookie
        assertNotNull(cookie)

        AppHarness.configure(backend)
        AppHarness.startMain()
        assertTrue(waitFor { count("GET /v1") == 2 && count("GET /update.json") == 2 })
        // configure leaves the session_cookies preferences alone, so the new start sends the same
        // cookie from storage.
        assertEquals(cookie, backend.lastCookie)

        AppHarness.configure(backend)
        // Without an API key the AI is unconfigured, so warmUp sends nothing and the count stays
        // 2.
        AppHarness.app().getSharedPreferences("ai_settings", 0).edit().remove("api_key").commit()
        AppHarness.startMain()
        assertTrue(waitFor { count("GET /update.json") == 3 })
        Thread.sleep(300)
        assertEquals(2, count("GET /v1"))
    }
}
