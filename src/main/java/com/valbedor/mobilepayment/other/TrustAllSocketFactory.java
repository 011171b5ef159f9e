/*
 * Apache HttpClient SSL socket factory whose sockets come from its own SSLContext instead of from
 * the base class; that context is initialised with the platform default key managers, trust
 * managers and random source.
 */
package com.valbedor.mobilepayment.other;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Created along with the instance; the init in the constructor must finish before any
     * createSocket call can use it.
     */
    SSLContext sslContext = SSLContext.getInstance("SSL");

    public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // 使用系统默认的证书校验
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an existing socket, as used for proxied connections, and checks the host
        // name as the base class does.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;

    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected SSL socket, which the connection code then connects itself.
        return sslContext.getSocketFactory().createSocket();
    }
}
