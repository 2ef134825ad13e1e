/*
 * Builds HTTPS sockets for HttpConnectionSocket on top of the TinySSL SSL class. It connects,
 * applies the configured socket options and tunnel setup, and then runs the handshake with a fixed
 * cipher list.
 */
package com.norsarix.comm.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import org.ibex.net.SSL;

/**
 * Provides access to HTTPS services via the TinySSL library.
 */
public class HttpConnectionTinySSL extends HttpConnectionSocket {

    // Cipher suite ids offered during negotiation
    private static final byte[] SUPPORTED_CIPHERS = { 5 };

    @Override
    protected Socket createSSLSocket(
            String host,
            int port,
            URL url,
            int connectionTimeout,
            short certificateTrustFlags)
            throws HttpConnectionException {
        SSL socket;
        try {
            // The URL's own host name goes to SSL separately from the connect address, which comes
            // from the host and port passed in and can differ from it.
            socket =
                    new SSL(
                            url.getHost(),
                            new InetSocketAddress(host, port),
                            connectionTimeout,
                            false,
                            certificateTrustFlags);
            applySocketParams(socket);
            tunnelSetup(socket, url);
        } catch (UnknownHostException e) {
            throw new HttpConnectionException(1, e);
        } catch (IOException e) {
            throw new HttpConnectionException(2, e);
        }
        try {
            // The handshake runs only after tunnelSetup, and its failure gets its own error code,
            // distinct from the connect errors.
            socket.negotiate(SUPPORTED_CIPHERS);
        } catch (IOException e) {
            throw new HttpConnectionException(3, e);
        }
        return socket;
    }
}
