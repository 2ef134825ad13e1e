// Stand-in for outside code that no package registry serves: a TLS client socket, handing on to
// the JDK's SSL sockets. The cipher list given to negotiate is not used; the JDK's defaults apply.
package org.ibex.net;

import com.norsarix.comm.http.HttpConnectionJava;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public class SSL extends Socket {

    private final String host;
    private final short trustFlags;
    private SSLSocket tls;

    /** Connects to addr; TLS starts with negotiate, so a proxy tunnel can be set up first. */
    public SSL(String host, InetSocketAddress addr, int timeout, boolean unused, short trustFlags) throws IOException {
        this.host = host;
        this.trustFlags = trustFlags;
        connect(addr, timeout);
    }

    public void negotiate(byte[] cipherIds) throws IOException {
        tls = (SSLSocket) HttpConnectionJava.getSSLSocketFactory(trustFlags).createSocket(this, host, getPort(), true);
        tls.startHandshake();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return tls != null ? tls.getInputStream() : super.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return tls != null ? tls.getOutputStream() : super.getOutputStream();
    }

    @Override
    public synchronized void close() throws IOException {
        if (tls != null) tls.close();
        super.close();
    }
}
