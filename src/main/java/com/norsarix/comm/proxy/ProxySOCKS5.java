/*
 * Runs the SOCKS5 handshake on a socket connected to the proxy. It greets offering only
 * no-authentication, sends a CONNECT naming the target host, then reads the whole reply before
 * checking its status.
 */
package com.norsarix.comm.proxy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A SOCKS5 proxy (no authentication), tunnelled through with CONNECT by host name.
 */
public class ProxySOCKS5 extends ProxyBase {

    public void connect(Socket socket, String host, int port) {
        try {
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Version 5, one method, method 0 (no authentication).
            out.write(new byte[] {5, 1, 0});
            out.flush();
            if (in.readByte() != 5 || in.readByte() != 0) throw new IOException("SOCKS5 proxy wants authentication");
            byte[] name = host.getBytes("ISO-8859-1");
            // Version, command 1 (CONNECT), reserved 0, address type 3 (domain), name length,
            // name, then port high and low byte. Port 443 goes out as 1 and 187.
            byte[] req = new byte[7 + name.length];
            req[0] = 5;
            req[1] = 1;
            req[3] = 3;
            req[4] = (byte) name.length;
            System.arraycopy(name, 0, req, 5, name.length);
            req[5 + name.length] = (byte) (port >> 8);
            req[6 + name.length] = (byte) port;
            out.write(req);
            out.flush();
            in.readByte();
            int reply = in.readByte();
            in.readByte();
            int type = in.readByte();
            // Bound address size depends on type: 4 for IPv4, 16 for IPv6, else a length byte; +2
            // covers the bound port.
            int skip = type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte();
            in.readFully(new byte[skip + 2]);
            if (reply != 0) throw new IOException("SOCKS5 proxy refused connection: " + reply);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }
}
