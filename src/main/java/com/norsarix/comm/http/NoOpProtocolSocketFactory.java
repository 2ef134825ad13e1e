/*
 * Creates sockets for commons-httpclient connections. With a proxy, every socket connects to the
 * proxy's host and port, and the proxy is then asked to open a tunnel to the requested host.
 * Without one, sockets connect directly and tunnelSetup does nothing.
 */
package com.norsarix.comm.http;

import com.norsarix.comm.proxy.Proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import lombok.SneakyThrows;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * Protocol socket factory for HTTP connections that are optionally tunneled
 * through a proxy.
 */
public class NoOpProtocolSocketFactory implements ProtocolSocketFactory {

    /**
     * Null means direct connections.
     */
    protected Proxy _proxy = null;

    public NoOpProtocolSocketFactory(Proxy proxy) {
        _proxy = proxy;
    }

    /**
     * Substitutes the proxy address for the connect, while tunnelSetup still receives the original
     * host and port.
     */
    private String getHost(String host) {
        return (_proxy != null) ? _proxy.getHost() : host;
    }

    private int getPort(int port) {
        return (_proxy != null) ? _proxy.getPort() : port;
    }

    @SneakyThrows
    public Socket createSocket(final String host, final int port) throws IOException {
        Socket socket = new Socket(getHost(host), getPort(port));
        tunnelSetup(socket, host, port);
        return socket;
    }

    @SneakyThrows
    public Socket createSocket(
            final String host,
            final int port,
            final InetAddress localAddress,
            final int localPort) throws IOException {
        Socket socket = new Socket(getHost(host), getPort(port), localAddress, localPort);
        tunnelSetup(socket, host, port);
        return socket;
    }

    @SneakyThrows
    public Socket createSocket(
            final String host,
            final int port,
            final InetAddress localAddress,
            final int localPort,
            final HttpConnectionParams params) throws IOException {

        Socket socket = new Socket();
        // Negative values from params mean unset and leave the socket default in place.
        int timeout = params.getSoTimeout();
        if (timeout >= 0) {
            socket.setSoTimeout(timeout);
        }
        socket.setTcpNoDelay(params.getTcpNoDelay());
        int buffer = params.getSendBufferSize();
        if (buffer >= 0) {
            socket.setSendBufferSize(buffer);
        }
        buffer = params.getReceiveBufferSize();
        if (buffer >= 0) {
            socket.setReceiveBufferSize(buffer);
        }
        int linger = params.getLinger();
        if (linger >= 0) {
            // A linger of 0 turns lingering off, and a positive value turns it on for that many
            // seconds.
            socket.setSoLinger(linger > 0, linger);
        }
        InetSocketAddress localAddr = new InetSocketAddress(localAddress, localPort);
        InetSocketAddress remoteAddr = new InetSocketAddress(getHost(host), getPort(port));
        // Binding before connecting makes the given local address and port apply to the outgoing
        // connection.
        socket.bind(localAddr);
        timeout = params.getConnectionTimeout();
        // A negative connection timeout connects with no time limit.
        if (timeout >= 0) {
            socket.connect(remoteAddr, timeout);
        } else {
            socket.connect(remoteAddr);
        }
        tunnelSetup(socket, host, port);
        return socket;
    }

    protected void tunnelSetup(Socket socket, String host, int port) {
        if (_proxy != null) {
            _proxy.connect(socket, host, port);
        }
    }

}
