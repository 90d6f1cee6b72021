/*
 * A Runnable that shows one short toast on the given activity, with the message chosen by kind. It
 * must run on a thread with a Looper, such as the UI thread, as Toast requires.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final int kind;
    public final Activity activity;

    public ToastRunnable(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kind 2: the download could not be queued. Kind 3: the download finished without a file.
        switch (kind) {
            case 2:
                {
                    Toast.makeText(activity, "\u65e0\u6cd5\u5f00\u59cb\u4e0b\u8f7d\u66f4\u65b0\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Every kind other than 2 lands here, not only 3.
            default:
                {
                    Toast.makeText(activity, "\u66f4\u65b0\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
