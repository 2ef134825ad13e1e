/*
 * Declares a proxy's address plus the handshake run on a socket already opened to it.
 */
package com.norsarix.comm.proxy;

import java.net.Socket;

/**
 * A proxy that connections to the key server go through.
 */
public interface Proxy {

    String getHost();

    int getPort();

    /** Opens a tunnel to host:port over a socket already connected to the proxy. */
    void connect(Socket socket, String host, int port);
}
