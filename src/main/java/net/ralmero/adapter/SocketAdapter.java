/*
 * Contract for an SSLSocket helper: tell whether a socket is handled, set the ALPN protocols to
 * offer and read back the negotiated one.
 */
package net.ralmero.adapter;

import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;

public interface SocketAdapter {
    void configureProtocols(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols);

    String getSelectedProtocol(SSLSocket sslSocket);

    boolean matchesSocket(SSLSocket sslSocket);

    boolean supportsAlpn();
}
