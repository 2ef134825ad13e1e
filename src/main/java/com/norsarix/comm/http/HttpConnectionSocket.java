/*
 * Sends one HTTP/1.0 request per call over a raw socket and returns the response stream positioned
 * just past the headers. Each thread keeps its own URL, config map, socket, query string, header
 * block and session id in ThreadLocals, so one instance can serve several threads without sharing
 * request state. A caller runs setup and configure, then any of addParameter, addCookie and
 * setRequestHeader, then process, and finally release. process and applySocketParams read the
 * config map without a null check, so configure must come before them. Plain HTTP sockets are
 * opened here, while subclasses supply HTTPS sockets through createSSLSocket.
 */
package com.norsarix.comm.http;

import com.norsarix.config.ConfigException;
import com.norsarix.util.StringConversion;
import com.norsarix.util.UrlCodec;
import com.norsarix.util.ParameterMap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;

/**
 * Provides access to HTTP services via low-level sockets.
 */
public abstract class HttpConnectionSocket extends HttpConnectionBase {

    protected static final String EOL = "\r\n";

    /**
     * Matches one or more printable ASCII characters other than comma, semicolon and whitespace;
     * the second range repeats the first, and the && intersection removes the excluded characters.
     */
    private static final String cookieValueRegex = "[!-~\\u0021-\\u007E&&[^,;\\s]]+";

    private static final Pattern cookieValuePattern = Pattern.compile(cookieValueRegex);

    /**
     * Finds a response line starting with the Set-Cookie header for the session cookie, with group
     * 1 capturing its value; because the value class excludes whitespace, a trailing CR left on
     * the line is never captured.
     */
    private static final Pattern cookieSessionIdPattern =
            Pattern.compile(new StringBuffer()
                    .append("^Set-Cookie: ")
                    .append(J2EE_COOKIE_SESSION_ID)
                    .append("=(")
                    .append(cookieValueRegex)
                    .append(")")
                    .toString());

    /**
     * Per-thread request state: each thread sees only the values it set itself.
     */
    private ThreadLocal url = new ThreadLocal();

    private ThreadLocal socket = new ThreadLocal();

    private ThreadLocal params = new ThreadLocal();

    private ThreadLocal requestHeader = new ThreadLocal();

    private ThreadLocal config = new ThreadLocal();

    private ThreadLocal sessionID = new ThreadLocal();

    /**
     * Closes input, output and socket in turn, each in its own try so that one failure does not
     * skip the rest, then clears the slot so a second call does nothing.
     */
    private void close() {
        Socket socket = (Socket) this.socket.get();
        if (socket != null) {
            try {
                socket.getInputStream().close();
            } catch (IOException e) {
                log.debug(e);
            }
            try {
                socket.getOutputStream().close();
            } catch (IOException e) {
                log.debug(e);
            }
            try {
                socket.close();
            } catch (IOException e) {
                log.debug(e);
            }
            this.socket.set(null);
        }
    }

    @Override
    public void addCookie(String domain, String path, Date expires, String name, String value) {
        // The whole value must match, so a value such as "a b" or "x;y" is logged and dropped with
        // no header added.
        Matcher cookieValueMatcher = cookieValuePattern.matcher(value);
        if (!cookieValueMatcher.matches()) {
            log.error(new StringBuffer()
                    .append("No cookie set due to invalid cookie value \"")
                    .append(value)
                    .append("\"")
                    .toString());
        } else {
            StringBuffer header = (StringBuffer) requestHeader.get();
            if (header == null) {
                header = new StringBuffer();
                requestHeader.set(header);
            }
            // Each call adds its own Cookie line to the shared header block; name "sid", value
            // "abc" and path "/" give "Cookie: sid=abc; Path=/" followed by CRLF.
            header.append("Cookie: ");
            if (name != null) {
                header.append(name);
                header.append("=");
            }
            header.append(value);
            if (domain != null) {
                header.append("; Domain=");
                header.append(domain);
            }
            if (path != null) {
                header.append("; Path=");
                header.append(path);
            }
            if (expires != null) {
                header.append("; Expires=");
                header.append(expires.toString());
            }
            header.append(EOL);
        }
    }

    @Override
    public void addParameter(String key, String value) {
        // The first call creates the buffer without a separator and later calls prefix "&", so
        // keys a and b give "a=x&b=y"; only the value goes through UrlCodec, and the key is
        // appended as given.
        StringBuffer s = (StringBuffer) params.get();
        if (null == s) {
            s = new StringBuffer();
            params.set(s);
        } else {
            s.append("&");
        }
        s.append(key).append("=").append(UrlCodec.encode(value, 1));
    }

    protected void applySSLSocketParams(SSLSocket socket) {
        Map p = (Map) config.get();
        String protocols[] = null;
        // A comma-separated list in this entry replaces the socket's enabled protocols; a missing
        // or blank entry leaves the defaults.
        String configProtocols = (String) p.get("enabledProtocols");
        if ((configProtocols != null) && (configProtocols.trim().length() > 0)) {
            protocols = StringConversion.split(configProtocols, ",");
        }
        if (protocols != null) {
            socket.setEnabledProtocols(protocols);
        }
    }

    /**
     * Applies each option whose config entry is present and non-blank and leaves the platform
     * default otherwise. Boolean entries count as true only for "true" in any case, and numeric
     * entries go through Integer.parseInt, whose NumberFormatException is not caught here.
     */
    protected void applySocketParams(Socket socket) throws SocketException {
        Map p = (Map) config.get();
        String s;

        s = (String) p.get("so_keepalive");
        if ((s != null) && (s.trim().length() > 0)) {
            socket.setKeepAlive(Boolean.valueOf(s).booleanValue());
        }

        s = (String) p.get("oobinline");
        if ((s != null) && (s.trim().length() > 0)) {
            socket.setOOBInline(Boolean.valueOf(s).booleanValue());
        }

        s = (String) p.get("so_rcvbuf");
        if ((s != null) && (s.trim().length() > 0)) {
            socket.setReceiveBufferSize(Integer.parseInt(s));
        }

        s = (String) p.get("so_reuseaddr");
        if ((s != null) && (s.trim().length() > 0)) {
            socket.setReuseAddress(Boolean.valueOf(s).booleanValue());
        }

        s = (String) p.get("so_sndbuf");
        if ((s != null) && (s.trim().length() > 0)) {
            socket.setSendBufferSize(Integer.parseInt(s));
        }

        s = (String) p.get("so_linger");
        if ((s != null) && (s.trim().length() > 0)) {
            // This entry only switches lingering on, with the given number of seconds.
            socket.setSoLinger(true, Integer.parseInt(s));
        }

        try {
            // The read timeout is always set, to 30000 ms when the entry is absent; a bad entry
            // surfaces as a SocketException so that it fits this method's throws clause.
            socket.setSoTimeout(getIntParam(p, "so_timeout", 30000));
        } catch (ConfigException e) {
            throw new SocketException(e.getMessage());
        }

        s = (String) p.get("tcp_nodelay");
        if ((s != null) && (s.trim().length() > 0)) {
            socket.setTcpNoDelay(Boolean.valueOf(s).booleanValue());
        }
    }

    @Override
    protected void configure(Map config) {
        this.config.set(config);
    }

    protected abstract Socket createSSLSocket(
        String host,
        int port,
        URL url,
        int timeout,
        short trustFlags)
        throws HttpConnectionException;

    @Override
    public Map getParameters() {
        StringBuffer s = (StringBuffer) params.get();
        // Parses the accumulated query string into a new map on each call; returns null when no
        // parameter was added since setup.
        return (null != s) ? new ParameterMap(s.toString()) : null;
    }

    @Override
    public String getSessionID() {
        return (String) sessionID.get();
    }

    private static String requestTarget(URL url) {
        // getFile is the path and query; an empty path becomes "/".
        String file = url.getFile();
        return file.startsWith("/") ? file : "/" + file;
    }

    @Override
    public InputStream process() throws HttpConnectionException {
        Socket socket = null;
        InputStream responseStream = null;
        URL url = (URL) this.url.get();
        Map p = (Map) config.get();
        // A thread with no parameters sends an empty POST body or no query string.
        StringBuffer s = (StringBuffer) params.get();
        if (s == null) {
            s = new StringBuffer();
        }
        StringBuffer r = (StringBuffer) requestHeader.get();
        int connectionTimeout;
        short certificateTrustFlags;
        int port = getSocketPort(url);
        String host = getSocketHost(url);

        try {
            // The connect timeout defaults to 20000 ms and the trust flags to 15; a config error
            // in either aborts before any socket is opened.
            connectionTimeout = getIntParam(p, "connection_timeout", 20000);
            certificateTrustFlags =
                getShortParam(p, "certificate_trust_flags", (short) 15);
        } catch (ConfigException e) {
            throw new HttpConnectionException(8, e);
        }

        // Establish socket, closing any left by a failed earlier attempt ...

        close();
        // HTTPS sockets come wholly from the subclass. For plain HTTP the socket is stored before
        // tunnelSetup, so that close or release can still reach it if tunnelling fails.
        if (url.getProtocol().equalsIgnoreCase("https")) {
            socket =
                createSSLSocket(host, port, url, connectionTimeout, certificateTrustFlags);
            this.socket.set(socket);
        } else {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), connectionTimeout);
                applySocketParams(socket);
                this.socket.set(socket);
                tunnelSetup(socket, url);
            } catch (UnknownHostException e) {
                throw new HttpConnectionException(
                    1,
                    e);
            } catch (IOException e) {
                throw new HttpConnectionException(
                    2,
                    e);
            }
        }

        // Reading the options back shows the values actually in force, including the ones the
        // platform chose.
        if (log.isDebugEnabled()) {
            try {
                StringBuffer buffer =
                    new StringBuffer(
                        new StringBuffer()
                            .append("\n")
                            .append(getClass().getName())
                            .append(" connection parameters:")
                            .toString());
                buffer.append("\n\tso_keepalive: ").append(socket.getKeepAlive());
                buffer.append("\n\toobinline: ").append(socket.getOOBInline());
                buffer.append("\n\tso_rcvbuf: ").append(socket.getReceiveBufferSize());
                buffer.append("\n\tso_reuseaddr: ").append(socket.getReuseAddress());
                buffer.append("\n\tso_sndbuf: ").append(socket.getSendBufferSize());
                buffer.append("\n\tso_linger: ").append(socket.getSoLinger());
                buffer.append("\n\tso_timeout: ").append(socket.getSoTimeout());
                buffer.append("\n\ttcp_nodelay: ").append(socket.getTcpNoDelay());
                buffer.append("\n\tconnection_timeout: ").append(connectionTimeout);
                log.debug(buffer.toString());
            } catch (SocketException e) {
                log.debug("Unable to dump socket parameters", e);
            }
        }

        // Process request...

        PrintWriter request;

        try {
            request =
                new PrintWriter(socket.getOutputStream());
        } catch (IOException e) {
            log.error("Unable to write HTTP request", e);
            throw new HttpConnectionException(
                4,
                e);
        }

        // POST sends the parameters as the body after the header block and a blank line, with
        // Content-Length set to the character count of that buffer.
        if (usePost()) {
            request.print("POST ");
            request.print(requestTarget(url));
            request.print(" HTTP/1.0");
            request.print(EOL);
            if (r != null) {
                request.print(r.toString());
            }
            request.print("Content-Length: ");
            request.print(s.length());
            request.print(EOL);
            request.print(EOL);
            request.print(s.toString());
        } else {
            request.print("GET ");
            request.print(requestTarget(url));
            if (s.length() > 0) {
                request.print((url.getQuery() != null) ? "&" : "?");
                request.print(s.toString());
            }
            request.print(" HTTP/1.0");
            request.print(EOL);
            if (r != null) {
                request.print(r.toString());
            }
            request.print(EOL);
            request.print(EOL);
        }

        // PrintWriter buffers, so nothing reaches the server until this flush. The writer is left
        // open because closing it would close the socket stream needed for the response.
        request.flush();

        // Process response....

        try {
            responseStream = new BufferedInputStream(socket.getInputStream());

            StringBuffer header = new StringBuffer();

            // Read characters one at a time...
            //     cookie strings accumulated and tested by regex
            //     two \r\n sequences typically terminate header
            //         note that occasionally EOL is represented by single \n
            while (true) {
                // Header lines build up until an LF; each finished line is tested for the session
                // cookie and then cleared.
                int c = responseStream.read();
                if (c < 0) {
                    break;
                } else if (c == 10) {
                    if (header.length() > 0) {
                        Matcher m = cookieSessionIdPattern.matcher(header.toString());
                        if (m.find()) {
                            // A later matching line overwrites an earlier one, so the last session
                            // cookie wins.
                            sessionID.set(m.group(1));
                        }
                        header.setLength(0);
                    }
                    c = responseStream.read();
                    if (c == 13) {
                        // expect LF
                        c = responseStream.read();
                    }
                    if (c == 10) {
                        break;
                    }
                }
                // Represent codepoint as string...
                header.append(Character.toChars(c));
            }
        } catch (IOException e) {
            log.error("Unable to read HTTP response", e);
            throw new HttpConnectionException(
                5,
                e);
        }

        // The stream is left at the first body byte, and the socket stays open until release or
        // the next process call on this thread.
        return responseStream;
    }

    @Override
    public void release() {
        // Clears everything except sessionID, which stays readable until the next setup.
        close();
        url.set(null);
        socket.set(null);
        params.set(null);
        requestHeader.set(null);
        config.set(null);
        super.release();
    }

    @Override
    public void setRequestHeader(String key, String value) {
        StringBuffer s = (StringBuffer) requestHeader.get();
        if (null == s) {
            s = new StringBuffer();
            requestHeader.set(s);
        }
        // Headers accumulate in call order, and repeated keys are sent as separate lines; they
        // share one buffer with the addCookie lines.
        s.append(key).append(": ").append(value).append(EOL);
    }

    @Override
    protected void setup(URL url) {
        // Resets the per-request builders and the session id but keeps config and any open socket,
        // which process closes before it connects.
        this.url.set(url);
        params.set(null);
        requestHeader.set(null);
        sessionID.set(null);
    }

}
