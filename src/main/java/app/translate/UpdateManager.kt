/*
 * Runs the app's self-update. checkForUpdate fetches update.json from the configured server and,
 * when its versionCode is newer than the installed one, offers a dialog whose confirm button calls
 * startUpdate. startUpdate replaces the shared pendingUrls queue, then either asks for the
 * install-unknown-apps permission first or goes straight to doDownload. doDownload pops one URL,
 * enqueues it with DownloadManager and registers a DownloadCompleteReceiver keyed by the new
 * download id; that receiver later launches the installer. Every access to pendingUrls
 * synchronizes on the queue itself, because it is filled and drained from separate calls.
 */
package app.translate

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.compat.ReceiverCompat
import app.listeners.DialogClickListener
import app.ui.ToastRunnable
import com.belneto.tetuntranslate.net.AiSettings
import okhttp3.Request
import org.json.JSONObject

/** 自更新：下载安装包 → 保存 → 弹出安装器；未授"安装未知应用"则先引导授权 */
internal object UpdateManager {

    /** 引导授权时记下的首个下载地址 */
    @Volatile
    @JvmField
    var pendingUrl: String? = null

    /** 待下载的安装包地址队列 */
    @JvmField
    val pendingUrls = ArrayDeque<String>()

    /** 检查新版本（后台线程调用）：服务器版本号高于已安装的就弹窗提示；失败忽略 */
    fun checkForUpdate(activity: Activity) {
        try {
            // The endpoint is AiSettings.serverUrl with "/update.json" appended, fetched
            // synchronously, so this must stay off the main thread.
            val request = Request.Builder().url(AiSettings.serverUrl + "/update.json").build()
            val info = AiSettings.client.newCall(request).execute().use {
                // A non-2xx response throws here, and the outer catch turns every failure,
                // including JSON errors, into a silent return.
                check(it.isSuccessful)
                JSONObject(it.body!!.string())
            }
            val pkg = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // From API 28 longVersionCode is used; older devices fall back to the int versionCode
            // widened to Long.
            @Suppress("DEPRECATION")
            val installed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pkg.longVersionCode else pkg.versionCode.toLong()
            // Only a strictly higher server value continues; for example, a server 42 against an
            // installed 42 returns without a dialog.
            if (info.getLong("versionCode") <= installed) return
            // The dialog must be built on the UI thread because this method runs on a background
            // thread.
            activity.runOnUiThread {
                AlertDialog.Builder(activity)
                    .setTitle("发现新版本 " + info.optString("versionName"))
                    .setMessage(info.optString("notes"))
                    .setPositiveButton("立即更新") { _, _ -> startUpdate(activity, listOf(info.getString("url"))) }
                    .setNegativeButton("稍后", null)
                    .show()
            }
        } catch (_: Exception) {
        }
    }

    /** 开始更新流程：记录下载地址；未授权"安装未知应用"则先弹窗引导，否则直接下载 */
    fun startUpdate(activity: Activity, urls: List<String>) {
        synchronized(pendingUrls) {
            // Clearing first means a new update replaces any URLs left over from an earlier run
            // instead of appending to them.
            pendingUrls.clear()
            pendingUrls.addAll(urls)
        }
        // canRequestPackageInstalls exists from API 26, so older versions skip the permission
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            // 未授权"安装未知应用"：先弹窗引导授权
            pendingUrl = urls.firstOrNull()
            // The queue stays filled while the user grants permission, so a later doDownload call
            // can still drain it.
            AlertDialog.Builder(activity)
                .setTitle("需要安装权限")
                .setMessage("更新 APP 需要允许\"安装未知应用\"权限。\n点击\"去授权\"，在打开的页面中开启允许，返回后就会自动开始下载更新。")
                .setPositiveButton("去授权", DialogClickListener(activity, 1))
                .setNegativeButton("取消", null)
                .show()
        } else {
            doDownload(activity)
        }
    }

    /** 取出队列中的下一个地址交给 DownloadManager 下载；队列为空时返回 false */
    fun doDownload(activity: Activity): Boolean {
        // An empty queue returns false before any toast or download is started.
        val url = synchronized(pendingUrls) { pendingUrls.removeFirstOrNull() } ?: return false

        Toast.makeText(activity, "开始下载更新，完成后会自动弹出安装", Toast.LENGTH_SHORT).show()
        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setTitle("随身翻译-新版本")
            setDescription("正在下载更新安装包…")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Always writes update.apk under the app's external Downloads files directory.
            setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "update.apk")
            setMimeType("application/vnd.android.package-archive")
        }
        val downloadId = try {
            dm.enqueue(request)
        } catch (e: Exception) {
            activity.runOnUiThread(ToastRunnable(activity, 2))
            // The URL has already been removed from the queue, so a failed enqueue still returns
            // true after the toast.
            return true
        }

        // 下载完成 → 弹出安装
        val receiver = DownloadCompleteReceiver(downloadId, activity)
        // Registering on the application context keeps the receiver alive beyond this activity and
        // matches where DownloadCompleteReceiver unregisters.
        val appCtx = activity.applicationContext
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // 以非导出接收器注册；低版本改用权限保护
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED stops other apps from sending this receiver a fake completion
            // broadcast.
            ReceiverCompat.Api33.registerReceiver(appCtx, receiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ReceiverCompat.Api26.registerReceiver(appCtx, receiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED)
        } else {
            // Before API 26 senders are restricted by the permission that
            // ReceiverCompat.downloadPermission supplies.
            @Suppress("UnspecifiedRegisterReceiverFlag")
            appCtx.registerReceiver(receiver, filter, ReceiverCompat.downloadPermission(appCtx), null)
        }
        // True means one URL was taken from the queue and handed to DownloadManager.
        return true
    }
}
