/*
 * Wraps sockets from a proxy-aware parent factory in TLS and then checks the server certificate
 * against the requested host before handing the socket back. Every createSocket variant does the
 * same three steps: it gets a plain or tunnelled socket from the parent, layers an SSL socket from
 * getSSLSocketFactory over it, and passes the result to verifyHostname. verifyHostname first tries
 * the certificate's DNS and IP subject alternative names using matchName, and only then falls back
 * to the subject CN. The certTrustFlags value set at construction controls both which SSL factory
 * is used and whether the CN fallback runs.
 */
package com.norsarix.comm.http;

import com.norsarix.comm.proxy.Proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.log4j.Logger;

public class ConfigurableSSLProtocolSocketFactory extends NoOpProtocolSocketFactory 
            implements SecureProtocolSocketFactory {

    /**
     * Bit value 2 of these flags turns off the CN fallback in verifyHostname. All the flags are
     * also passed on to pick the SSL factory.
     */
    private short certTrustFlags = 0;
    /**
     * When null, setEnabledProtocols is never called and the SSL factory's own protocol set
     * applies. It is read on every verifyHostname call, so a change affects only sockets created
     * afterwards.
     */
    private String[] enabledProtocols = null;

    /**
     * Tag numbers that X509Certificate.getSubjectAlternativeNames uses in the first element of
     * each entry: 2 for a dNSName and 7 for an iPAddress.
     */
    private static final int ALTNAME_DNS = 2;
    private static final int ALTNAME_IP = 7;
    /**
     * Assigned in the static block at the end of the class, which runs when the class is
     * initialised and so before any instance method can log.
     */
    private static Logger log = null;

    /**
     * Leaves the flags at 0, and 0 & 2 is 0, so sockets from this factory always get the CN check
     * when no alternative name matches.
     */
    public ConfigurableSSLProtocolSocketFactory() {
        super(null);
    }

    public ConfigurableSSLProtocolSocketFactory(Proxy proxy, short certificateTrustFlags) {
        super(proxy);
        this.certTrustFlags = certificateTrustFlags;
    }

    /**
     * Looked up anew for every socket, so the factory used depends only on the flags passed at
     * construction.
     */
    private SSLSocketFactory getSSLSocketFactory() {
        return HttpConnectionJava.getSSLSocketFactory(certTrustFlags);
    }

    /**
     * Case-insensitive match of a host against a certificate name. A "*." prefix is honoured only
     * when wildcardMatch is true.
     */
    private static boolean matchName(final String hostname, final String pattern
            , final boolean wildcardMatch) {
        // Simple case.
        if (!pattern.startsWith("*.")) {
            return hostname.equalsIgnoreCase(pattern);
        }
        // Wildcard pattern like "*.host.example"
        if (!wildcardMatch || (pattern.length() <= 3)) {
            return false;
        }

        String matchPattern = pattern.substring(1).toLowerCase();
        return hostname.toLowerCase().endsWith(matchPattern);
    }

    /**
     * Returns the same socket once the host matches a certificate name, or throws
     * UnknownHostException. Non-SSL sockets pass through untouched.
     */
    Socket verifyHostname(final String hostname, final Socket socket)
            throws UnknownHostException, SSLPeerUnverifiedException {

        if (socket instanceof SSLSocket) {
            // Protocols must be set before getSession, because asking for the session starts the
            // handshake.
            if (enabledProtocols != null) {
                ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
            }
            // getPeerCertificates throws SSLPeerUnverifiedException itself if the handshake did
            // not authenticate the peer.
            Certificate[] certs = ((SSLSocket) socket).getSession().getPeerCertificates();
            if (certs == null || certs.length == 0) {
                throw new SSLPeerUnverifiedException("No server certificates found!");
            }
            // The first certificate in the chain is the server's own. The issuers that follow are
            // not checked against the host.
            X509Certificate certificate = (X509Certificate) certs[0];

            String subjectDn = certificate.getSubjectDN().getName();
            Collection subjAltNames = null;
            try {
                // A parsing failure is reported as UnknownHostException, so callers see it the
                // same way as a name mismatch.
                subjAltNames = certificate.getSubjectAlternativeNames();
                log.debug("getSubjectAlternativeNames: " + subjAltNames);
            } catch (CertificateParsingException e) {
                throw new UnknownHostException("Unable to parse SubjectAlternativeNames: "
                        + e.getMessage());
            }

            if (subjAltNames != null) {
                for(Iterator itrSubjAltNames = subjAltNames.iterator(); itrSubjAltNames.hasNext(); ) {
                    // Each entry is a two-element list: an Integer tag, then the name value.
                    // Entries that are shorter are skipped rather than failing.
                    List nextAlt = (List) itrSubjAltNames.next();
                    if (nextAlt != null && nextAlt.size() >= 2) {
                        Integer type = (Integer) nextAlt.get(0);
                        String altName = nextAlt.get(1).toString();

                        if (type.intValue() == ALTNAME_DNS) {
                            log.debug("Find Alternative DNS name: " + altName);
                            // The first DNS name that matches ends the search and returns the
                            // socket. A DNS name that does not match does not stop the loop.
                            if (matchName(hostname, altName, true)) {
                                log.debug("Hostname " + hostname
                                        + " matched to Alternative DNS name: " + altName);
                                return socket;
                            }
                        }
                        if (type.intValue() == ALTNAME_IP) {
                            log.debug("Find Alternative IP: " + altName);
                            // Only a host given as an IP literal (containing ':' or only digits
                            // and dots) is compared with IP entries. For an ordinary host name
                            // ipAddress stays null, so IP entries can never match it.
                            boolean ipLiteral = hostname.indexOf(':') >= 0 || hostname.matches("[0-9.]+");
                            // getByName on a literal parses it without a DNS lookup. The address
                            // is then compared exactly, with no wildcard allowed.
                            String ipAddress = ipLiteral ? InetAddress.getByName(hostname).getHostAddress() : null;
                            log.debug("Host IP: " + ipAddress);
                            if (ipAddress != null && matchName(ipAddress, altName, false)) {
                                log.debug("Hostname IP" + ipAddress
                                        + " matched to Alternative IP: " + altName);
                                return socket;
                            }
                        }
                    }
                }
            }

            // Reached only when no alternative name matched or there were none. With bit 2 set,
            // for example with flags 15 (15 & 2 = 2), the socket is returned without any CN check.
            if ((certTrustFlags & 2) != 2) {
                // Find CN in Subject DN, then verify it matches 'hostname'
                try {
                    LdapName subjectDnName = new LdapName(subjectDn);
                    // getRdns lists RDNs from the rightmost one in the DN string. The first CN met
                    // in that order alone decides the result, and a mismatch throws at once
                    // without looking at any other CN.
                    for(Iterator itrRdns = subjectDnName.getRdns().iterator(); itrRdns.hasNext(); ) {
                        Rdn nextRdn = (Rdn) itrRdns.next();
                        if (nextRdn.getType().equalsIgnoreCase("CN")) {

                            // Re-verify correct hostname
                            String commonName = nextRdn.getValue().toString();
                            if (matchName(hostname, commonName, true)) {
                                return socket;
                            }
                            throw new UnknownHostException("\"" + hostname
                                    + "\" doesn't match Subject DN or not in SubjectAlternativeNames");
                        }
                    }
                    throw new UnknownHostException("Unable to find CN in subject DN \"" + subjectDn + "\"");
                } catch (InvalidNameException e) {
                    throw new UnknownHostException("Unable to parse Subject DN \"" + subjectDn + "\"");
                }
            }
        }
        return socket;
    }

    /**
     * Attempts to get a new socket connection to the given host.
     *
     * @param host         the host name/IP
     * @param port         the port on the host
     * @param localAddress the local host name/IP to bind the socket to
     * @param localPort    the port on the local machine
     * @return Socket a new socket
     * @throws IOException                 if an I/O error occurs while creating the socket
     * @throws UnknownHostException        if the IP address of the host cannot be determined, or the host
     *                                     name does not match the server certificate
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException {

        // The plain socket from the parent is wrapped with autoClose true, so closing the returned
        // SSL socket also closes it.
        Socket socket = super.createSocket(host, port, localAddress, localPort);
        return verifyHostname(host, getSSLSocketFactory().createSocket(socket, host, port, true));
    }

    /**
     * Attempts to get a new socket connection to the given host within the given time limit.
     *
     * @param host         the host name/IP
     * @param port         the port on the host
     * @param localAddress the local host name/IP to bind the socket to
     * @param localPort    the port on the local machine
     * @param params       {@link org.apache.commons.httpclient.params.HttpConnectionParams Http connection
     *                     parameters}
     * @return Socket a new socket
     * @throws IOException                 if an I/O error occurs while creating the socket
     * @throws UnknownHostException        if the IP address of the host cannot be determined, or the host
     *                                     name does not match the server certificate
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort
            , HttpConnectionParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {

        // Same as the variant above, except that the parent applies the connection params (such as
        // the timeout) while opening the plain socket.
        Socket socket = super.createSocket(host, port, localAddress, localPort, params);
        return verifyHostname(host, getSSLSocketFactory().createSocket(socket, host, port, true));
    }

    /**
     * Attempts to get a new socket connection to the given host.
     *
     * @param host       the host name/IP
     * @param port       the port on the host
     * @return Socket a new socket
     * @throws IOException                 if an I/O error occurs while creating the socket
     * @throws UnknownHostException        if the IP address of the host cannot be determined, or the host
     *                                     name does not match the server certificate
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {

        Socket socket = super.createSocket(host, port);
        return verifyHostname(host, getSSLSocketFactory().createSocket(socket, host, port, true));
    }

    /**
     * Returns a socket connected to the given host that is
     * layered over an existing socket. Used primarily for creating secure sockets through proxies.
     *
     * @param socket   the existing socket
     * @param host     the host name/IP
     * @param port     the port on the host
     * @param autoClose a flag for closing the underling socket when this socket is closed
     * @return Socket a new socket
     * @throws IOException                 if an I/O error occurs while creating the socket
     * @throws UnknownHostException        if the IP address of the host cannot be determined, or the host
     *                                     name does not match the server certificate
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {

        // The parent's tunnelSetup runs on the existing socket before TLS is layered over it. The
        // caller's autoClose is kept here, unlike the other variants.
        tunnelSetup(socket, host, port);
        return verifyHostname(host, getSSLSocketFactory().createSocket(socket, host, port, autoClose));
    }

    /**
     * @return the enabledProtocols, or null when the platform's default protocols are used
     */
    public String[] getEnabledProtocols() {
        return enabledProtocols;
    }

    /**
     * @param enabledProtocols the enabledProtocols to set
     */
    public void setEnabledProtocols(String[] enabledProtocols) {
        this.enabledProtocols = enabledProtocols;
    }

    static {
        log = Logger.getLogger(ConfigurableSSLProtocolSocketFactory.class);
    }

}
