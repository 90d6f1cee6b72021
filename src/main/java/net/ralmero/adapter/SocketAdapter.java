package net.ralmero.adapter;

import T2.r_2;

import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Configures protocols on an SSLSocket and reads back the one selected for it.
 */
public interface SocketAdapter {
    void configureProtocols(SSLSocket sslSocket, String hostname, List<? extends r_2> list);

    String getSelectedProtocol(SSLSocket sslSocket);

    boolean matchesSocket(SSLSocket sslSocket);

    boolean supportsAlpn();
}
