/*
 * Wraps Context.registerReceiver in two holders, one per API level, that forward the receiver,
 * filter, handler and flags unchanged. Api33 passes the caller's permission as given. Api26
 * substitutes the download permission when none is supplied, so below 33 the receiver is never
 * registered without a sender permission.
 */
package app.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/** registerReceiver by API level: 33+ can register a non-exported receiver; below that a permission guards it. */
public final class ReceiverCompat {

    /** The permission only the system download manager holds, so no other app can send a fake completion. */
    public static String downloadPermission(Context context) {
        // A constant; the context argument is not read.
        return "android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }

    public static final class Api33 {
        public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                              String permission, Handler handler, int flags) {
            // Flags go straight through, so the caller supplies the exported or not-exported flag.
            return context.registerReceiver(receiver, filter, permission, handler, flags);
        }
    }

    public static final class Api26 {
        public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                              String permission, Handler handler, int flags) {
            // The not-exported flag only exists from 33, so the receiver is guarded by the permission.
            return context.registerReceiver(receiver, filter, permission != null ? permission : downloadPermission(context), handler, flags);
        }
    }
}
