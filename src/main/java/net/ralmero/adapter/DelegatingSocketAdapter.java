/*
 * Puts off choosing a concrete SocketAdapter until a socket arrives. matchesSocket is answered by
 * the factory, while the protocol calls go through findDelegate, which builds the delegate from
 * the first matching socket and keeps it. Until that happens, getSelectedProtocol returns null and
 * configureProtocols does nothing.
 */
package net.ralmero.adapter;

import java.util.List;

import javax.net.ssl.SSLSocket;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Protocol;

public final class DelegatingSocketAdapter implements SocketAdapter {
    public final DelegateFactory factory;
    /**
     * Null until findDelegate sees a matching socket; after that it is reused for every later
     * socket, whether or not that socket matches.
     */
    public SocketAdapter delegate;

    public interface DelegateFactory {
        SocketAdapter createAdapter(SSLSocket sslSocket);

        boolean matchesSocket(SSLSocket sslSocket);
    }

    public DelegatingSocketAdapter(DelegateFactory delegateFactory) {
        this.factory = delegateFactory;
    }

    @Override
    public boolean matchesSocket(SSLSocket sslSocket) {
        return this.factory.matchesSocket(sslSocket);
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        SocketAdapter adapter = findDelegate(sslSocket);
        if (adapter != null) {
            return adapter.getSelectedProtocol(sslSocket);
        }
        return null;
    }

    @Override
    public boolean supportsAlpn() {
        // Reports ALPN support even before any delegate exists.
        return true;
    }

    @Override
    public void configureProtocols(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        SocketAdapter adapter = findDelegate(sslSocket);
        if (adapter != null) {
            adapter.configureProtocols(sslSocket, hostname, protocols);
        }
    }

    // Lazily creates the delegate the first time a matching socket is seen.
    public final synchronized SocketAdapter findDelegate(SSLSocket sslSocket) {
        // Runs inside a synchronized method, so two threads cannot each create a delegate.
        if (this.delegate == null && this.factory.matchesSocket(sslSocket)) {
            this.delegate = this.factory.createAdapter(sslSocket);
        }
        return this.delegate;
    }
}
