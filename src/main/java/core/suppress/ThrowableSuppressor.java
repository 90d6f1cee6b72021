/*
 * Adds a suppressed exception to a cause through reflection. The addSuppressed(Throwable) method
 * is found once among Throwable's public methods when the holder class first loads, then invoked
 * on each call. If no such method exists, the call does nothing.
 */
package core.suppress;

import java.lang.reflect.Method;

public class ThrowableSuppressor {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method method = AddSuppressedMethod.addSuppressedMethod;
            if (method != null) {
                // Errors thrown inside addSuppressed arrive wrapped in InvocationTargetException
                // and are rethrown as that wrapper, not unwrapped.
                method.invoke(cause, exception);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Throws the given throwable unchanged without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates and the declared
        // RuntimeException is never returned; callers write throw rethrow(t) to satisfy the
        // compiler.
        throw (T) thrown;
    }

    public static final class AddSuppressedMethod {
        public static final Method addSuppressedMethod;

        static {
            Method method = null;
            Method[] methods = Throwable.class.getMethods();
            int length = methods.length;
            int i = 0;
            while (i < length) {
                Method candidate = methods[i];
                if (candidate.getName().equals("addSuppressed")) {
                    Class<?>[] parameterTypes = candidate.getParameterTypes();
                    // Only an overload taking exactly one Throwable qualifies, and the first match
                    // ends the scan.
                    if (parameterTypes.length == 1 && parameterTypes[0] == Throwable.class) {
                        method = candidate;
                        break;
                    }
                }
                i++;
            }
            addSuppressedMethod = method;
            // getSuppressed is looked up as well, but the result is not kept.
            length = methods.length;
            int i2 = 0;
            while (i2 < length && !methods[i2].getName().equals("getSuppressed")) {
                i2++;
            }
        }
    }
}
