/*
 * Waits for the completion broadcast of one DownloadManager download, then unregisters itself and
 * hands the downloaded APK to the system installer. UpdateManager.doDownload creates it with the
 * id returned by enqueue and registers it on the application context, so onReceive unregisters
 * from that same context. A failed or missing download shows a toast instead of launching
 * anything.
 */
package app.translate

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.ui.ToastRunnable

/** 下载完成时由 [UpdateManager] 注册，收到本次下载的完成广播后反注册并弹出安装。 */
class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val activity: Activity,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or missing extra falls back to -1, which is then compared like any other
        // id.
        val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L
        if (id != downloadId) return  // 不是我们的更新下载，忽略
        try {
            // Exceptions are swallowed so that a receiver that is already unregistered does not
            // crash the callback.
            activity.applicationContext.unregisterReceiver(this)
        } catch (_: Exception) {
        }

        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val cursor = dm.query(DownloadManager.Query().setFilterById(id))
        val uri: Uri? = cursor?.use { c ->
            if (c.moveToFirst()) {
                val status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                // Only a successful row yields a URI; any other status, or an empty cursor, leaves
                // uri null and takes the toast path.
                if (status == DownloadManager.STATUS_SUCCESSFUL) dm.getUriForDownloadedFile(id) else null
            } else null
        }
        if (uri == null) {
            activity.runOnUiThread(ToastRunnable(activity, 3))
            return
        }

        // 下载完成 → 弹出安装
        val installIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the installer read the content URI returned by DownloadManager.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            activity.startActivity(installIntent)
        } catch (e: Exception) {
            // Reached when no activity can handle the intent or the launch is refused.
            Toast.makeText(activity, "无法启动安装，请允许\"安装未知应用\"后重试", Toast.LENGTH_SHORT).show()
        }
    }
}
