/*
 * Looks up four methods by name on a given SSLSocket class and drives ALPN through them.
 * configureProtocols sets session tickets, the SNI hostname and the offered protocol list, and
 * getSelectedProtocol reads back the negotiated protocol. matchesSocket decides which sockets the
 * adapter applies to, and every reflective failure is rethrown unchecked.
 */
package net.ralmero.adapter;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;

/**
 * Sets the hostname and the ALPN protocols on sockets of one SSLSocket class, and reads the
 * selected protocol back, through that class's own public methods found by reflection.
 */
public class BaseSocketAdapter implements SocketAdapter {
    public final Class<?> sslSocketClass;
    public final Method setUseSessionTickets;
    public final Method setHostname;
    public final Method setAlpnProtocols;
    public final Method getAlpnSelectedProtocol;

    /**
     * Throws IllegalArgumentException if any of the four public methods is absent, so a
     * constructed adapter always has all of them, which is why supportsAlpn can answer true.
     */
    public BaseSocketAdapter(Class<?> cls) {
        this.sslSocketClass = cls;
        try {
            this.setUseSessionTickets = cls.getMethod("setUseSessionTickets", boolean.class);
            this.setHostname = cls.getMethod("setHostname", String.class);
            this.setAlpnProtocols = cls.getMethod("setAlpnProtocols", byte[].class);
            this.getAlpnSelectedProtocol = cls.getMethod("getAlpnSelectedProtocol");
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(cls + " has no ALPN methods", e);
        }
    }

    @Override
    public boolean matchesSocket(SSLSocket sslSocket) {
        // isInstance also accepts subclasses of the class.
        return sslSocketClass.isInstance(sslSocket);
    }

    @Override
    public boolean supportsAlpn() {
        return true;
    }

    @Override
    public void configureProtocols(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) {
        try {
            // Session tickets and the hostname are only set when there is a hostname (SNI).
            if (hostname != null) {
                setUseSessionTickets.invoke(sslSocket, true);
                setHostname.invoke(sslSocket, hostname);
            }
            // The list goes out in ALPN wire form, each name preceded by its byte length: h2 and
            // http/1.1 become 2,'h','2',8,'h','t','t','p','/','1','.','1'.
            setAlpnProtocols.invoke(sslSocket, Platform.Companion.concatLengthPrefixed(protocols));
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is a ReflectiveOperationException, so an exception thrown
            // inside the socket's own method also arrives here wrapped.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        try {
            byte[] selected = (byte[]) getAlpnSelectedProtocol.invoke(sslSocket);
            // A null array, meaning nothing was negotiated, yields null instead of a string.
            return selected != null ? new String(selected, StandardCharsets.UTF_8) : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
