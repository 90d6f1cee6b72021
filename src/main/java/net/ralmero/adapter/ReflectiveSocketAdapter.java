/*
 * Passes the given class to BaseSocketAdapter and inherits all its behaviour.
 */
package net.ralmero.adapter;

public final class ReflectiveSocketAdapter extends BaseSocketAdapter {
    public ReflectiveSocketAdapter(Class<?> cls) {
        super(cls);
    }
}
