/*
 * Wraps another SSLSocketFactory. Each createSocket variant asks the delegate for a socket and
 * passes it through enableModernTls, while cipher suite queries are forwarded unchanged.
 */
package app.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    public SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableModernTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableModernTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableModernTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableModernTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing connected socket; autoClose decides whether closing the new
        // socket also closes s.
        return enableModernTls(delegate.createSocket(s, host, port, autoClose));
    }

    public static Socket enableModernTls(Socket socket) {
        // Non-SSL sockets and null are returned as they are.
        if (socket != null && (socket instanceof SSLSocket)) {

            SSLSocket sslSocket = (SSLSocket) socket;

            System.out.println("__prova__ :: " + sslSocket.getSupportedProtocols().toString());

            boolean hasModernTls = false;
            // Stops at the first supported TLSv1.1 or TLSv1.2 entry; a socket offering neither
            // keeps its default enabled protocols.
            for (String supported : sslSocket.getSupportedProtocols()) {
                if (supported.equals("TLSv1.1") || supported.equals("TLSv1.2")) {
                    hasModernTls = true;
                    break;
                }
            }

            // Replaces the enabled list with exactly TLSv1.2 and TLSv1.1, so a socket supporting
            // TLSv1, TLSv1.1 and TLSv1.2 ends up with TLSv1 disabled.
            if (hasModernTls)
                sslSocket.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.1"});
        }

        return socket;
    }
}
