/*
 * Attaches a suppressed exception to a cause. It calls Throwable.addSuppressed directly on SDK 19
 * or later, or when the SDK level can't be read, and uses the base class's reflective lookup below
 * 19.
 */
package compat.suppress;

import core.suppress.ThrowableSuppressor;

public class SdkSuppressor extends ThrowableSuppressor {
    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        Integer num = SdkIntHolder.sdkInt;
        // A null level, as when the Android Build class can't be read, takes the direct path.
        if (num != null && num.intValue() < 19) {
            super.addSuppressed(cause, exception);
        } else {
            cause.addSuppressed(exception);
        }
    }

    public static final class SdkIntHolder {
        // SDK level read reflectively; null when unavailable or not positive.
        public static final Integer sdkInt;

        static {
            Integer value;
            try {
                Object sdk = Class.forName("android.os.Build$VERSION")
                        .getField("SDK_INT")
                        .get(null);
                value = !(sdk instanceof Integer) ? null : (Integer) sdk;
            } catch (Throwable ignore) {
                value = null;
            }
            sdkInt = value != null && value.intValue() > 0 ? value : null;
        }
    }
}
