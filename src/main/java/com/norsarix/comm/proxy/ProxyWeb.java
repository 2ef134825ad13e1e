/*
 * Opens an HTTP CONNECT tunnel on a socket connected to the proxy and succeeds only on a 2xx
 * status line.
 */
package com.norsarix.comm.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An HTTP proxy, tunnelled through with CONNECT.
 */
public class ProxyWeb extends ProxyBase {

    public void connect(Socket socket, String host, int port) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(("CONNECT " + host + ":" + port + " HTTP/1.0\r\nHost: " + host + ":" + port + "\r\n\r\n")
                    .getBytes("ISO-8859-1"));
            out.flush();
            InputStream in = socket.getInputStream();
            StringBuilder head = new StringBuilder();
            int c;
            // Reads one byte at a time up to the blank line, so no tunnelled bytes after the
            // header are consumed; end of stream also stops it.
            while ((c = in.read()) >= 0) {
                head.append((char) c);
                if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) break;
            }
            String status = head.toString();
            // (?s) lets the pattern span header lines: "HTTP/1.1 200 Connection established"
            // passes, while a 407 or an empty reply fails.
            if (!status.matches("(?s)HTTP/1\\.[01] 2\\d\\d.*"))
                throw new IOException("proxy refused CONNECT: " + status.split("\r\n", 2)[0]);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }
}
