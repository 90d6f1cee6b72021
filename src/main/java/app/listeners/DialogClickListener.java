/*
 * Handles button choices from dialogs, choosing the behaviour by a kind code fixed at
 * construction. Kind 0 treats the chosen index as an image source and starts the matching launcher
 * on the hosting MainActivity. Every other kind opens the system screen for allowing installs from
 * unknown sources for this package, and shows a long fixed toast if that screen can't be started.
 */
package app.listeners;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.belneto.tetuntranslate.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the image source choice; any other value selects the unknown-sources settings
     * screen.
     */
    public final int kind;
    public final Activity activity;

    public DialogClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Kind 0 casts the activity to MainActivity, so that kind must be built with a
        // MainActivity or the cast throws ClassCastException.
        switch (kind) {
            case 0:
                {
                    // Image source choice: camera, gallery image or document.
                    MainActivity mainActivity = (MainActivity) activity;
                    // Indexes above 2 match no branch, so the method returns without launching
                    // anything.
                    if (which == 0) {
                        // Without the permission the request goes through cameraPermissionLauncher,
                        // and the camera is not launched here.
                        if (mainActivity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            mainActivity.launchCamera();
                        } else {
                            mainActivity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                        }
                    } else if (which == 1) {
                        mainActivity.pickFileLauncher.launch("image/*");
                    } else if (which == 2) {
                        // The document opener is offered images, PDFs and any text subtype in one
                        // request.
                        mainActivity.openDocumentLauncher.launch(new String[]{"image/*", "application/pdf", "text/*"});
                    }
                    return;
                }
            default:
                // Any exception from startActivity, such as no activity handling the action, is
                // caught and replaced by a long toast.
                try {
                    activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                            Uri.parse("package:" + activity.getPackageName())));
                } catch (Exception e) {
                    Toast.makeText(activity,
                            "\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5141\u8bb8\u5b89\u88c5\u672a\u77e5\u5e94\u7528",
                            Toast.LENGTH_LONG).show();
                }
                return;
        }
    }
}
